/*
 * Plays the game itself: character choice, movement, automatic, charged and bomb fire, hits both
 * ways, pausing, stage clears, losing and the help-screen cheat code. Each test restarts the
 * MIDlet, enters play through play(), then acts partly with keys and partly by calling the game's
 * methods on the event thread, such as spawnBullet to put an enemy bullet on the player or hurt to
 * damage the boss. Results are read from GameCanvas statics, the player and boss objects, and
 * pixels of the HP, charge and bomb displays.
 */
import java.util.concurrent.Callable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    /**
     * Typed one character at a time on the help screen; each char is passed as its key code.
     */
    private static final String CHEAT = "228846465";

    private static Object canvas() throws Exception {
        return Emulator.get("MainMidlet", "gameCanvas");
    }

    /**
     * The player object lives in a static field; its position is read through static Player2
     * methods instead.
     */
    private static Object player() throws Exception {
        return Emulator.get("GameCanvas", "player");
    }

    private static Object boss() throws Exception {
        return Emulator.get("GameCanvas", "boss");
    }

    private static int playerHp() throws Exception {
        return ((Integer) Emulator.call(player(), "getHp")).intValue();
    }

    /** From the main menu, picks a character and waits until the stage is in play. */
    private static void play(int direction) throws Exception {
        Emulator.go(Emulator.FIRE, 15);
        Emulator.tap(direction);
        Emulator.go(Emulator.FIRE, 14);
        Emulator.waitFor(8, 10000);
    }

    /** Puts one enemy bullet on the player, as the boss's spawnBullet does, once a hit can count. */
    private static void shootPlayer() throws Exception {
        // A hit counts only with the player in state 1 and cooldown at 0; otherwise the bullet
        // could land while the player blinks and change nothing.
        Emulator.waitUntil("the player in place, not blinking", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emulator.getInt(player(), "state") == 1 && Emulator.getInt(player(), "cooldown") == 0;
            }
        });
        int x = ((Integer) Emulator.call("Player2", "getX")).intValue();
        int y = ((Integer) Emulator.call("Player2", "getY")).intValue();
        // Type 1 at the player's own position with the last two arguments zero, so it hits on the
        // next update.
        Emulator.call("GameCanvas", "spawnBullet", 1, x, y, 0, 0);
    }

    private static boolean anyActive(String flags, String types, int type) throws Exception {
        boolean[] active = (boolean[]) Emulator.get("GameCanvas", flags);
        // A null types name means any active slot counts, whatever its kind.
        int[] kind = types == null ? null : (int[]) Emulator.get("GameCanvas", types);
        for (int i = 0; i < active.length; i++) {
            if (active[i] && (kind == null || kind[i] == type)) {
                return true;
            }
        }
        return false;
    }

    private static Callable<Boolean> shotOfType(final int type) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return anyActive("shot_active", "shot_type", type);
            }
        };
    }

    @Test
    public void startGamePicksACharacterThenMovesFiresChargesBombsAndTradesHits() throws Exception {
        Emulator.startToMenu();
        Emulator.go(Emulator.FIRE, 15);
        int[] keys = {Emulator.RIGHT, Emulator.LEFT, Emulator.DOWN, Emulator.UP};
        // The selectIndex expected after each of the four keys above, in turn.
        int[] picks = {1, 3, 2, 0};
        for (int i = 0; i < keys.length; i++) {
            Emulator.tap(keys[i]);
            assertEquals(picks[i], Emulator.getInt(canvas(), "selectIndex"));
        }
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        play(Emulator.RIGHT);

        // Type 1 shots appear with no key held, which shows the firing is automatic.
        Emulator.waitUntil("automatic fire", 5000, shotOfType(1));
        int x = ((Integer) Emulator.call("Player2", "getX")).intValue();
        // Held across about four frames so the move shows in the X position.
        Emulator.press(Emulator.LEFT);
        Emulator.frames(4);
        Emulator.release(Emulator.LEFT);
        assertTrue("moved left", ((Integer) Emulator.call("Player2", "getX")).intValue() < x);

        final int energy = Emulator.colourOf("/energy.png");
        // The meter pixel must not show the energy colour before FIRE is held, so the later match
        // proves the meter filled.
        assertFalse("charge meter empty", Emulator.pixel(11, 44) == energy);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("full charge", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) Emulator.call(player(), "isEnergyFull") && Emulator.pixel(11, 44) == energy;
            }
        });
        Emulator.release(Emulator.FIRE);
        // Releasing a full charge fires a type 11 shot.
        Emulator.waitUntil("charged shot", 2000, shotOfType(11));

        final int bombIcon = Emulator.colourOf("/bombicon_1.png");
        // Bomb icons sit 14 px apart from x 56, so with offset 5 the third is sampled at 89 and
        // the second at 75.
        assertEquals("third bomb shown", bombIcon, Emulator.pixel(56 + 14 * 2 + 5, 43));
        // One enemy bullet is put on screen so the bomb has something to clear.
        Emulator.call("GameCanvas", "spawnBullet", 1, 20, 20, 0, 0);
        // The '0' key drops a bomb: three bombs become two.
        Emulator.tap('0');
        assertEquals(2, ((Integer) Emulator.call(player(), "getBombCount")).intValue());
        assertFalse("bullets cleared", anyActive("bullet_active", null, 0));
        Emulator.waitUntil("two bombs shown", 2000, new Callable<Boolean>() {
            public Boolean call() {
                return Emulator.pixel(56 + 14 * 2 + 5, 43) != bombIcon && Emulator.pixel(56 + 14 + 5, 43) == bombIcon;
            }
        });
        // A touch low on the left side drops a bomb without leaving play.
        Emulator.touch(20, 275);
        assertEquals("a touch on the bomb area bombs", 1, ((Integer) Emulator.call(player(), "getBombCount")).intValue());
        Emulator.assertState(8);

        final int empty = Emulator.colourOf("/life0.png");
        // Assumes 20 HP at the start; one hit gives 19, which empties the bar at x 148 but not at
        // x 140.
        assertTrue("HP bar full", Emulator.pixel(148, 29) != empty);
        shootPlayer();
        Emulator.waitUntil("a hit on the player", 2000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return playerHp() == 19 && Emulator.pixel(148, 29) == empty && Emulator.pixel(140, 29) != empty;
            }
        });

        // Up to 20 s for the player's automatic fire to lower the boss's HP below its maximum.
        Emulator.waitUntil("hits on the boss", 20000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) Emulator.call(boss(), "getHp") < (Integer) Emulator.call(boss(), "getMaxHp");
            }
        });
    }

    @Test
    public void shotsOnTheBossWaitWhilePausedAndHitOnceResumed() throws Exception {
        Emulator.startToMenu();
        play(Emulator.LEFT);
        Emulator.waitUntil("the boss in place", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Boss state 1 means it has finished entering and can be hit.
                return ((Number) Emulator.get(boss(), "state")).intValue() == 1;
            }
        });
        Emulator.go(Emulator.LEFT_SOFT, 9);
        final int hp = ((Integer) Emulator.call(boss(), "getHp")).intValue();
        // Type 1 shot placed right on the boss's position while the game is paused.
        Emulator.call("GameCanvas", "spawnShot", 1, 0, 0, Emulator.get(boss(), "posX"), Emulator.get(boss(), "posY"));
        // About five frames pass, yet neither the HP nor the shot may change while paused.
        Emulator.frames(5);
        assertEquals("no hits while paused", hp, ((Integer) Emulator.call(boss(), "getHp")).intValue());
        assertTrue("the shot waits", anyActive("shot_active", "shot_type", 1));
        // FIRE continues from the pause menu, and the waiting shot then lands.
        Emulator.go(Emulator.FIRE, 8);
        Emulator.waitUntil("the hit once resumed", 2000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) Emulator.call(boss(), "getHp") < hp;
            }
        });
    }

    @Test
    public void eachBossKilledClearsItsStageUntilTheSixthGivesTheAllClearThenTheMenu() throws Exception {
        Emulator.startToMenu();
        play(Emulator.UP);
        for (int stage = 0; stage < 6; stage++) {
            assertEquals(stage, Emulator.getInt("GameCanvas", "stage"));
            // 1000 damage kills any stage's boss at once; stages 0 to 4 then show a clear screen
            // whose left soft key starts the next stage.
            Emulator.call(boss(), "hurt", 1000);
            if (stage < 5) {
                Emulator.waitFor(12, 6000);
                Emulator.go(Emulator.LEFT_SOFT, 14);
                Emulator.waitFor(8, 10000);
            }
        }
        // After the sixth boss, state 13 comes instead and leads back to the menu.
        Emulator.waitFor(13, 6000);
        Emulator.go(Emulator.LEFT_SOFT, 2);
    }

    @Test
    public void losingTheLastHpExplodesThePlayerThenShowsTheMenu() throws Exception {
        Emulator.startToMenu();
        play(Emulator.DOWN);
        // One life left, so this single hit ends the game.
        Emulator.set(player(), "lifeCounter", 1);
        shootPlayer();
        Emulator.waitUntil("explosion", 2000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Player state 2 is its explosion, a separate thing from game state 2, the menu.
                return ((Number) Emulator.get(player(), "state")).intValue() == 2;
            }
        });
        Emulator.waitFor(2, 10000);
    }

    @Test
    public void pauseMenuContinuesOpensHelpAndSettingsAndQuitsBehindYesNo() throws Exception {
        Emulator.startToMenu();
        play(Emulator.LEFT);
        Emulator.go(Emulator.LEFT_SOFT, 9);
        // DOWN cycles the four pause items 1, 2, 3 and back to 0; UP from 0 wraps to 3.
        int[] down = {1, 2, 3, 0};
        for (int i = 0; i < down.length; i++) {
            Emulator.tap(Emulator.DOWN);
            assertEquals(down[i], Emulator.getInt(canvas(), "pauseMenuIndex"));
        }
        Emulator.tap(Emulator.UP);
        assertEquals(3, Emulator.getInt(canvas(), "pauseMenuIndex"));
        Emulator.tap(Emulator.DOWN);
        // Item 0 continues play.
        Emulator.go(Emulator.FIRE, 8);

        Emulator.go(Emulator.LEFT_SOFT, 9);
        // Pause items 1, 2 and 3 open these screens, and the right soft key returns to the pause
        // menu each time, keeping the index.
        int[] screens = {10, 11, 51};
        for (int i = 0; i < screens.length; i++) {
            Emulator.tap(Emulator.DOWN);
            Emulator.go(Emulator.FIRE, screens[i]);
            Emulator.go(Emulator.RIGHT_SOFT, 9);
        }
        // The index is left at 3, so FIRE opens the quit yes/no screen, and yes goes to the menu.
        Emulator.go(Emulator.FIRE, 51);
        Emulator.go(Emulator.LEFT_SOFT, 2);
    }

    @Test
    public void rightSoftKeyAndHideNotifyPauseUntilTheRightSoftKey() throws Exception {
        Emulator.startToMenu();
        play(Emulator.RIGHT);
        // The right soft key pauses play; the left soft key and FIRE are ignored until it is
        // pressed again.
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertTrue((Boolean) Emulator.get(canvas(), "isPause"));
        Emulator.tap(Emulator.LEFT_SOFT);
        Emulator.tap(Emulator.FIRE);
        assertTrue("other keys wait", (Boolean) Emulator.get(canvas(), "isPause"));
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertFalse((Boolean) Emulator.get(canvas(), "isPause"));
        // Unpausing leaves the pause menu showing; its right soft key returns to play.
        Emulator.assertState(9);
        Emulator.go(Emulator.RIGHT_SOFT, 8);

        // Losing visibility pauses the game the same way.
        Emulator.call(canvas(), "hideNotify");
        assertTrue((Boolean) Emulator.get(canvas(), "isPause"));
        // frameTick must not advance during about five frames while paused.
        int tick = Emulator.getInt("GameCanvas", "frameTick");
        Emulator.frames(5);
        assertEquals("the game stands still", tick, Emulator.getInt("GameCanvas", "frameTick"));
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertFalse((Boolean) Emulator.get(canvas(), "isPause"));
    }

    @Test
    public void cheatCodeTypedOnHelpTogglesInvincibility() throws Exception {
        Emulator.startToMenu();
        play(Emulator.UP);
        for (int round = 0; round < 2; round++) {
            // Each round opens help from the pause menu, types the code, and returns to play.
            Emulator.go(Emulator.LEFT_SOFT, 9);
            Emulator.tap(Emulator.DOWN);
            Emulator.go(Emulator.FIRE, 10);
            for (int i = 0; i < CHEAT.length(); i++) {
                Emulator.tap(CHEAT.charAt(i));
            }
            Emulator.go(Emulator.RIGHT_SOFT, 9);
            Emulator.go(Emulator.RIGHT_SOFT, 8);
            int hp = playerHp();
            shootPlayer();
            final int tick = Emulator.getInt("GameCanvas", "frameTick");
            // Two game frames let the bullet reach the player and any hit be counted.
            Emulator.waitUntil("two frames", 2000, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return Emulator.getInt("GameCanvas", "frameTick") >= tick + 2;
                }
            });
            // The first round turns invincibility on, so HP stays; the second turns it off again,
            // so one HP is lost.
            assertEquals(round == 0 ? hp : hp - 1, playerHp());
        }
    }
}
