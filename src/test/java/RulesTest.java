/*
 * Checks single rules apart from play: aimed step sizes, the settings decoded from the jar,
 * wrapping of the buy text, the boss's hit box and death, animation frame counts, and the player's
 * hit blinking and bomb limit. Game objects are built by reflection through the MIDlet's class
 * loader, and their methods are called on the event thread; StepCalculator is called directly.
 */
import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class; the tests share that run and its statics.
        Emulator.startToMenu();
    }

    /** The settings as the game reads them, through the MIDlet's class loader. */
    private static Object profile() throws Exception {
        Constructor constructor = Emulator.type("DeviceProfile").getDeclaredConstructor(String.class, String.class);
        // Built the same way the game builds its settings, through the MIDlet's loader.
        return constructor.newInstance("/qy", "n73");
    }

    private static Object create(String type, int argument) throws Exception {
        // Reaches the single-int constructor even when it is not public.
        Constructor constructor = Emulator.type(type).getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        return constructor.newInstance(argument);
    }

    private static boolean anyBullet() throws Exception {
        for (boolean active : (boolean[]) Emulator.get("GameCanvas", "bullet_active")) {
            if (active) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aimedStepsRunAlongTheLongerAxisAtNinePerSpeed() {
        // X is the longer axis here, so it gets 9 per unit of speed, 9, and Y gets 9 × 50 / 100,
        // cut to 4.
        assertArrayEquals(new int[]{9, 4}, StepCalculator.computeStep(0, 0, 100, 50, 1));
        assertArrayEquals(new int[]{-8, 18}, StepCalculator.computeStep(0, 0, -50, 100, 2));
        assertArrayEquals(new int[]{-27, -27}, StepCalculator.computeStep(10, 10, 0, 0, 3));
    }

    @Test
    public void settingsDecodeShiftedCharactersTheTrialAndThePurchaseSteps() throws Exception {
        Object profile = profile();
        assertTrue(((String) Emulator.call(profile, "getTitle")).startsWith("\u5173\u4e8e\u672c\u6e38\u620f\n"));
        assertTrue("free trial", (Boolean) Emulator.call(profile, "isFlipY"));
        assertFalse("not bought", (Boolean) Emulator.call(profile, "isSolid"));
        assertEquals(1, (Integer) Emulator.call(profile, "getHeight") / (Integer) Emulator.call(profile, "getWidth"));
        assertEquals(2, ((Integer) Emulator.call(profile, "getLevel")).intValue());
        String segments = (String) Emulator.get(profile, "segments");
        assertTrue(segments.startsWith("\u8bd5\u73a9\u7ed3\u675f"));
        // The first segment runs from 0 to the last index, so it spans the whole string.
        assertEquals(0, ((short[]) Emulator.get(profile, "starts"))[0]);
        assertEquals(segments.length() - 1, ((short[]) Emulator.get(profile, "ends"))[0]);
    }

    @Test
    public void buyTextWrapsWithinTheScreenWidth() throws Exception {
        Object saveBuy = Emulator.get(Emulator.get("MainMidlet", "gameCanvas"), "saveBuy");
        String[] lines = (String[]) Emulator.get(saveBuy, "texts");
        assertTrue(lines.length > 1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Each wrapped line must be at most 230 px wide in the small font.
            assertTrue(lines[i], Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(lines[i]) <= 230);
            text.append(lines[i]);
        }
        // Joined again, the lines must equal the source text, so wrapping only splits and drops or
        // adds no characters.
        assertEquals(Emulator.get(profile(), "segments"), text.toString());
    }

    @Test
    public void bossIsHitOnlyInsideItsBoxOnceInPlaceAndDiesAtZero() throws Exception {
        Object boss = create("Bomb", 0);
        Emulator.set(boss, "posY", 60);
        // Boss state 0 ignores hits, even at its centre.
        assertFalse("not while entering", (Boolean) Emulator.call(boss, "hitTest", 120, 60));
        Emulator.set(boss, "state", (byte) 1);
        // The hit box reaches 30 px each side of x 120 and 20 px each side of the boss's Y: 150
        // hits, 151 and 81 miss.
        assertTrue((Boolean) Emulator.call(boss, "hitTest", 120 + 30, 60 - 20));
        assertFalse((Boolean) Emulator.call(boss, "hitTest", 120 + 31, 60));
        assertFalse((Boolean) Emulator.call(boss, "hitTest", 120, 60 + 21));

        Emulator.call("GameCanvas", "spawnBullet", 1, 20, 20, 0, 0);
        // 199 damage leaves 1 HP, so the boss starts with 200.
        Emulator.call(boss, "hurt", 199);
        assertEquals(1, ((Integer) Emulator.call(boss, "getHp")).intValue());
        assertEquals("alive at 1", 1, ((Number) Emulator.get(boss, "state")).intValue());
        assertTrue(anyBullet());
        Emulator.call(boss, "hurt", 1);
        assertEquals(2, ((Number) Emulator.get(boss, "state")).intValue());
        assertFalse("its death clears the bullets", anyBullet());
        // Assumes the score starts at 0 on the menu, so the kill alone is worth 10000.
        assertEquals(10000, Emulator.getInt("GameCanvas", "score"));
    }

    @Test
    public void frameCountIsTheAskedSequencesLength() throws Exception {
        Object animation = Emulator.type("Animation").getConstructor(String.class).newInstance("/s0");
        // Replaces the loaded sequence lengths so the result depends only on the array given.
        Emulator.set(animation, "sequenceCounts", new byte[]{8, 3});
        assertEquals(3, ((Integer) Emulator.call(animation, "getFrameCount", 1)).intValue());
    }

    @Test
    public void playerIsSpareAfterAHitAndHasOnlyThreeBombs() throws Exception {
        Object player = create("Player2", 0);
        Emulator.call(player, "hurt");
        Emulator.call(player, "hurt");
        // Two hits at once cost only one HP, 20 becoming 19.
        assertEquals("a second hit within the blink is lost", 19, ((Integer) Emulator.call(player, "getHp")).intValue());
        // 34 updates let the fly-in and the blink end, so the next hit counts and HP drops to 18.
        for (int i = 0; i < 14 + 20; i++) { // flies in, then blinks for 20 frames
            Emulator.call(player, "update");
        }
        Emulator.call(player, "hurt");
        assertEquals(18, ((Integer) Emulator.call(player, "getHp")).intValue());

        for (int i = 0; i < 3; i++) {
            Emulator.call(player, "dropBomb");
        }
        assertEquals(0, ((Integer) Emulator.call(player, "getBombCount")).intValue());
        Emulator.call("GameCanvas", "spawnBullet", 1, 20, 20, 0, 0);
        Emulator.call(player, "dropBomb");
        // With no bombs left, dropBomb leaves the bullet in place.
        assertTrue("no fourth bomb", anyBullet());
        // Clears the bullet so tests that follow start without one.
        Emulator.call("GameCanvas", "clearBullets");
    }
}
