/*
 * Runs a scrolling shooter on a 240x320 MIDP canvas as one state machine keyed by currentState.
 * The run() loop repaints at most ten times a second. paint() draws the current state and, for
 * loading and game states, also advances it. keyPressed and keyReleased move between states or set
 * the shared key flags. Loading screens create resources over several frames, and screens drop
 * images with nulls and System.gc() as they leave. Shots and enemy bullets live in fixed-size
 * parallel static arrays in eighth-pixel fixed point; spawnShot and spawnBullet fill them, and
 * drawGame moves, draws and collides them. A SaveBuy count and a trial frame counter decide
 * whether starting a game leads to the purchase screens.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the canvas can drive itself: run() only loops while running is true and
 * only triggers repaints, so all per-frame drawing and game logic happens inside paint().
 */
public final class GameCanvas extends Canvas implements LayoutData, Runnable {
    /**
     * State id of the exit confirmation screen that the last main-menu item opens; keyPressed and
     * paint handle it under case 103.
     */
    private int exitStateId = 103;
    private SaveBuy saveBuy;
    private boolean cantPorting;
    private int logoMode;
    private String gameName;
    private boolean timeLimited;
    /**
     * Counts game frames in drawGame, stopping at 1000. Once it reaches trialTimeLimit it is
     * pinned at 1000, so every later game frame repeats the purchase check.
     */
    private int playTime;
    /**
     * The run loop spends at least 100 ms per frame, so 400 game frames means at least 40 seconds
     * of play before an unpaid player is sent to the purchase screen.
     */
    private int trialTimeLimit = 400;
    /**
     * State id of the purchase screen. run() moves on from it to 101 when the send succeeds and to
     * 102 when it fails.
     */
    private int buyStateId = 100;
    /**
     * Set from the integer quotient of the profile's height by its width and passed to SaveBuy;
     * the byte cast keeps only the low eight bits.
     */
    private byte purchaseLevel;
    /**
     * Key handlers on the portal and purchase screens set this flag, and run() consumes it. run()
     * clears it before acting, so one press leads to one request.
     */
    private boolean confirmPressed;
    private int time;
    /**
     * Vertical offset of wrapped text on the help, about and purchase screens. It is zero or
     * negative and changes by one font height per scrollByKey step.
     */
    private int textScrollY;
    private Image triangleImage;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Holds the wrapped lines of the help or about text. The same wrapText call also sets
     * lineCount, which the scroll limits read.
     */
    private static String[] textLines;
    private String aboutText;
    private static Graphics g;
    static Random random;
    private static Bomb boss;
    private static Player2 player;
    /**
     * Advances once per updating game frame. Its low bits choose animation frames (frameTick & 1,
     * frameTick % 4) and pace damage from beam-type shots.
     */
    static int frameTick = 0;
    /**
     * Holds the state that was current before the last setState. The help and settings screens
     * return to it, so they can be opened from either the main menu or the pause menu.
     */
    private static int previousState;
    private static int currentState = 0;
    private static int highScore = 0;
    private int pauseMenuIndex;
    private Image pauseBg;
    private Image pauseMenuImage;
    private Image pauseMenuSelected;
    private Image pointerImage;
    private Image hpImage;
    private Image bossHpImage;
    private Image headImage;
    private static Image bombImage;
    private Image energyImage;
    private Image[] bossHeads = new Image[6];
    private static Image[] map;
    private int map_y;
    /**
     * Forty offsets that trace a loop of radius about 10: index 0 is (10, 0), 8 is (0, -10), 16 is
     * (-10, 0) and 24 is (0, 10). Entries 32 to 39 repeat entries 0 to 7, so reading up to eight
     * entries past 31 stays on the loop.
     */
    static final int[] xOffsets = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3,
            -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
    static final int[] yOffsets = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10,
            10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};
    private static Image title_bc;
    private static Image menu_choose;
    private static Image menu_bc;
    private int menuItemIndex;
    private static Image stageBg;
    private static Image arcImage;
    private static Image number;
    private int roleIndex;
    private int selectIndex = 0;
    private boolean isHurt = true;
    private static int score = 0;
    /**
     * Parallel arrays for 30 player-shot slots, all indexed by the same slot number. Positions are
     * stored shifted left by 3 (eighths of a pixel), tx and ty are added each frame in the same
     * units, and countIndex counts frames since the shot was spawned.
     */
    private static boolean[] shot_active = new boolean[30];
    private static int[] shot_x = new int[30];
    private static int[] shot_y = new int[30];
    private static int[] shot_tx = new int[30];
    private static int[] shot_ty = new int[30];
    private static int[] shot_type = new int[30];
    private static int[] shot_countIndex = new int[30];
    private int bg_y;
    /**
     * Set by keyPressed and cleared by keyReleased in the game state. All five are also cleared
     * when the pause menu opens and when a stage finishes loading, so a held direction does not
     * carry over.
     */
    static boolean key_up = false;
    static boolean key_down = false;
    static boolean key_left = false;
    static boolean key_right = false;
    static boolean key_fire = false;
    /**
     * Parallel arrays for 100 enemy-bullet slots in the same eighth-pixel units as the shots.
     * bornTime is the bullet's age in frames, which type -5 bullets use to time their stop and
     * re-aim.
     */
    private static boolean[] bullet_active = new boolean[100];
    private static int[] bullet_type = new int[100];
    private static int[] bullet_x = new int[100];
    private static int[] bullet_y = new int[100];
    private static int[] bullet_tx = new int[100];
    private static int[] bullet_ty = new int[100];
    private static int[] bullet_bornTime = new int[100];
    private byte logoStep;
    private int stepTime;
    private int stageLoadTime;
    private int menuTime;
    private static Image splashImage;
    /**
     * Set to 0 when a character is confirmed and raised by the stage-clear screen. Stages 0 to 4
     * use scrolling tile maps from LayoutData, and stage 5 uses one centred image and ends with
     * the win screen.
     */
    private static int stage = 1;
    private int gameTick;
    /**
     * drawGame reads this after each updating frame and leaves for a result screen when it is
     * true. It is reset to false whenever a stage finishes loading.
     */
    static boolean stageCleared = false;
    private boolean running;
    private static Image cloudImage;
    private int[] cloud_frame;
    private int[] cloud_x;
    private int[] cloud_y;
    /**
     * Each byte is the character code of a digit, which equals the key code mapKeyCode returns for
     * that digit key; for example '2' is 50 and '8' is 56.
     */
    private static final byte[] cheatCode;
    private int cheatIndex;
    /**
     * While true, bullets still vanish when they touch the player but player.hurt() is skipped.
     */
    private boolean invincible;
    private int cheatFlashTime;
    private static Animation charSelectAnim;
    private static Animation bombAttack;
    private static Animation efx;
    private Image[] resultImages;
    private Image loadingBg;
    private boolean isPause;
    private int lastKeyCode;
    /**
     * Number of lines produced by the most recent wrapText call, empty lines included. Scroll
     * limits read it, so any later wrapText call, including the per-frame ones on the portal
     * screens, changes those limits.
     */
    private static int lineCount;
    private Image loadingBar;
    private Image[] backgrounds;
    private Image exitImage;
    private String portalUrl;
    private static Player midi_player;
    /**
     * setMusic does nothing while this is false; the settings screen flips it with the left soft
     * key.
     */
    public static boolean isPlayMusic;
    private String helpText;
    private static int musicIndex_game;

    static {
        // Converts the cheat digits to their character values once, so keyReleased can compare
        // mapped key codes against bytes directly.
        String s = "228846465";
        cheatCode = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            cheatCode[i] = (byte) s.charAt(i);
        }
        // With index 1, setMusic loads the resource "/1.mid".
        musicIndex_game = 1;
    }

    /**
     * Draws the purchase screen: wrapped lines over black, centred at x 120 and shifted by
     * textScrollY, then a footer showing page/pageCount between two rules, with the soft-key
     * labels below. time counts calls so the more-text arrow blinks, showing when time % 10 is 4
     * to 9, which is six frames of every ten. The triangle image is loaded on the first call.
     */
    private void drawPagedText(Graphics graphics, int width, int height, String[] lines, int page, int pageCount) {
        this.time++;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 120, 10 + this.textScrollY + i * font.getHeight(), 17);
        }
        if (this.triangleImage == null) {
            try {
                this.triangleImage = Image.createImage("/triangle.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // blinking arrow while more text remains below
        if (this.textScrollY > -(lineCount * font.getHeight() - 160) && this.time % 10 > 3) {
            graphics.drawImage(this.triangleImage, 225, 260, 24);
        }
        graphics.drawLine(0, 265, 240, 265);
        graphics.drawString(new StringBuffer().append("").append(page).append("/").append(pageCount).toString(), 120, 270, 17);
        graphics.drawLine(0, 290, 240, 290);
        graphics.drawString("\u786e\u5b9a", 3, 317, 36);
        graphics.drawString("\u8fd4\u56de", 237, 317, 40);
    }

    /**
     * Up (-1 or key 2) moves the text down one line while the offset is below 0. Down (-2 or key
     * 8) moves it up one line while the offset is still above -(lineCount * height - 160). With 20
     * lines of height 15 the floor is -140, and steps from 0 go -15 ... -135 and then -150,
     * because -135 is still above the floor.
     */
    private void scrollByKey(int key) {
        if ((isEqual(key, -1) || isEqual(key, 50)) && this.textScrollY < 0) {
            this.textScrollY += font.getHeight();
        }
        if ((isEqual(key, -2) || isEqual(key, 56))
                && this.textScrollY > -(lineCount * font.getHeight() - 160)) {
            this.textScrollY -= font.getHeight();
        }
    }

    private static boolean isEqual(int a, int b) {
        return a == b;
    }

    /**
     * Returns null when the resource is missing or unreadable and prints the path. Callers such as
     * drawBackground and the stage loader test for null before drawing.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Not find Image ").append(path).toString());
            return null;
        }
    }

    /**
     * Sets the run flag and allocates three cloud slots. It then reads the device profile and the
     * stored purchase count and leaves the machine in the logo state for the first paint.
     */
    GameCanvas() {
        this.logoStep = 0;
        this.stepTime = 0;
        this.stageLoadTime = 0;
        this.menuTime = 0;
        this.gameTick = 0;
        this.running = true;
        this.cloud_frame = new int[3];
        this.cloud_x = new int[3];
        this.cloud_y = new int[3];
        this.cheatIndex = 0;
        this.invincible = false;
        this.cheatFlashTime = 0;
        this.portalUrl = "http://games.example/portal";
        this.helpText = "\u64cd\u4f5c\u65b9\u6cd5\uff1a\n\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u83dc\u5355\u9009\u9879\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u53d6\u6d88\n\u65b9\u5411\u952e\u4e0a/2\u952e\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b/8\u952e\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6/4\u952e\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3/6\u952e\uff1a\u5411\u53f3\u79fb\u52a8\n\u786e\u8ba4\u952e/5\u952e\uff1a\u6309\u4f4f\u201c\u84c4\u529b\u201d\n0\u952e\uff1a\u653e\u4fdd\u9669";
        setFullScreenMode(true);
        // This shared generator supplies the random cloud positions in drawGame.
        random = new Random();
        DeviceProfile profile = new DeviceProfile("/qy", "n73");
        this.timeLimited = profile.isFlipY();
        // substring's end index is exclusive, so the +1 makes the name run from starts[0] to
        // ends[0] inclusive.
        this.gameName = profile.segments.substring(profile.starts[0], profile.ends[0] + 1);
        this.aboutText = profile.getTitle();
        this.purchaseLevel = (byte) (profile.getHeight() / profile.getWidth());

        try {
            RecordStore recordStore = RecordStore.openRecordStore("buytime", false);
            recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }

        this.backgrounds = new Image[3];
        this.backgrounds[0] = loadImage("/bj.png");
        this.loadingBar = loadImage("/lod2.png");
        this.loadingBg = loadImage("/bw7_02.png");
        // Index 0 and index 2 are the centred images of the stage-result and win screens; index 1
        // is the bottom-left label both screens share.
        this.resultImages = new Image[3];
        this.resultImages[0] = loadImage("/rwwc.png");
        this.resultImages[1] = loadImage("/sure.png");
        this.resultImages[2] = loadImage("/win.png");
        // State 1 is the logo and loading sequence that the first paint runs.
        currentState = 1;
        this.cantPorting = profile.isSolid();
        this.logoMode = profile.getLevel();
        // The purchase screen's lines come from wrapping gameName to 230 pixels. This wrapText
        // call also sets lineCount, which later scrolling reads.
        this.saveBuy = new SaveBuy("KDYG_1", this.purchaseLevel, (byte) this.buyStateId, wrapText(this.gameName, 230, font, 'n'));
        SaveBuy buy = this.saveBuy;

        // The stored purchase count is byte 0 of record 1. openRecordStore without the create flag
        // throws a RecordStoreException subclass when the store does not exist, and the count then
        // starts at zero.
        try {
            RecordStore recordStore = RecordStore.openRecordStore(buy.storeName, false);
            buy.current = recordStore.getRecord(1)[0];
            recordStore.closeRecordStore();
        } catch (RecordStoreException exception) {
            buy.current = 0;
        }

        // When the profile reports this flag, every purchase counts as made. Starting a game then
        // goes straight to character selection, and the trial check in drawGame never opens the
        // purchase screen.
        if (this.cantPorting) {
            this.saveBuy.current = this.saveBuy.total;
        }

        this.logoStep = 0;
        this.stepTime = 0;
        loadImage("/key0.png");
        // This call has no effect unless isPlayMusic is already true.
        setMusic(musicIndex_game);
    }

    /**
     * Every state change through here remembers the old state. The pause-menu confirmation assigns
     * currentState directly instead, so the return target stays unchanged.
     */
    private static final void setState(int state) {
        previousState = currentState;
        currentState = state;
    }

    /**
     * Each pass first handles any confirm press left by the key handlers, then paints
     * synchronously through repaint() and serviceRepaints(), then sleeps for the rest of 100 ms.
     * For example, a 30 ms paint is followed by a 70 ms sleep, and a paint of 100 ms or more only
     * yields.
     */
    public final void run() {
        while (this.running) {
            // Portal prompt (52) and the exit portal screen (53) both open portalUrl and then end
            // the MIDlet. A failed platformRequest is ignored, so the exit happens either way.
            if (currentState == 52 && this.confirmPressed) {
                this.confirmPressed = false;

                try {
                    MainMidlet.instance.platformRequest(this.portalUrl);
                } catch (Exception exception) {
                }

                MainMidlet.instance.notifyDestroyed();
            }

            if (currentState == 53 && this.confirmPressed) {
                this.confirmPressed = false;

                try {
                    MainMidlet.instance.platformRequest(this.portalUrl);
                } catch (Exception exception) {
                }

                MainMidlet.instance.notifyDestroyed();
            }

            // The purchase send runs here on the loop thread, not in the key handler. The handler
            // only sets confirmPressed, so the next frame shows the success or failure screen once
            // the send returns.
            if (currentState == this.buyStateId && this.confirmPressed) {
                this.confirmPressed = false;

                // On success the count grows by one and is stored as a one-byte record 1, created
                // with the store if needed. addRecord writes the first record of an empty store,
                // which gets id 1, and setRecord overwrites it afterwards. A storage failure is
                // ignored, and the success screen still follows.
                if (SmsBilling.send(this.saveBuy.storeName)) {
                    this.saveBuy.current++;

                    try {
                        RecordStore recordStore = RecordStore.openRecordStore(this.saveBuy.storeName, true);
                        byte[] record = new byte[]{this.saveBuy.current};
                        if (recordStore.getNumRecords() == 0) {
                            recordStore.addRecord(record, 0, 1);
                        } else {
                            recordStore.setRecord(1, record, 0, 1);
                        }
                        recordStore.closeRecordStore();
                    } catch (RecordStoreException exception) {
                    }

                    setState(101);
                } else {
                    setState(102);
                }
            }

            // This paces frames to at most ten per second, so all frame counts in this class are
            // at least tenths of a second.
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (Exception exception) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * The platform calls this when the canvas stops being shown. It pauses only if not already
     * paused and not on a portal screen. During play it also opens the pause menu, so after the
     * right soft key lifts the pause the player lands in that menu. Music stops and is restarted
     * on unpause.
     */
    protected final void hideNotify() {
        if (!this.isPause && currentState != 53 && currentState != 52) {
            this.isPause = !this.isPause;
            if (currentState == 8) {
                openPauseMenu();
            }

            stopMusic();
        }
    }

    /**
     * State -2 makes the next paint reload the title and menu images and show the main menu.
     * releaseImages drops the static stage resources first.
     */
    static void resetGame() {
        setState(-2);
        releaseImages();
    }

    /**
     * Drops only the static stage resources, so each stage load creates them again. HUD images,
     * efx and number stay loaded between stages.
     */
    private static void releaseImages() {
        player = null;
        boss = null;
        stageBg = null;
        cloudImage = null;
        bombAttack = null;
        map = null;
        System.gc();
    }

    // releases all held keys and opens the pause menu
    private void openPauseMenu() {
        key_up = false;
        key_down = false;
        key_left = false;
        key_right = false;
        key_fire = false;
        // Game state 8 becomes previousState, and the cursor always starts on the first row.
        setState(9);
        this.pauseMenuIndex = 0;
    }

    /**
     * Maps touches to keys. During play, a 40x30 box at the lower left acts as key 0 and drops a
     * bomb. Otherwise the lower-left corner (x < 40, y > 255) sends -6 and the lower-right corner
     * (x > 170) sends -7. For example, a touch at (20, 300) during play misses the bomb box and
     * sends -6.
     */
    public final void pointerPressed(int x, int y) {
        if (currentState == 8 && x > 0 && x < 40 && y > 260 && y < 290) {
            keyPressed(48);
        } else if (x > 0 && x < 40 && y > 255 && y < 320) {
            keyPressed(-6);
        } else if (x > 170 && x < 240 && y > 255 && y < 320) {
            keyPressed(-7);
        }
    }

    // maps device key codes to the game's own key codes
    private int mapKeyCode(int keyCode) {
        // Normalises key codes in three passes. Game actions turn the arrows into -1 to -4.
        // Absolute codes 5/8/20, 6/21 and 7/22 become -5, -6 and -7, which is why a raw -6 from a
        // soft key or pointerPressed stays -6. Last, the raw code maps digits and the listed
        // letter codes onto digit codes and overrides the earlier passes; for example, 116 or 50
        // gives 50 even when the device reports UP for it. Handlers accept both -1 and 50.
        this.lastKeyCode = Math.abs(keyCode);
        int rawKeyCode = this.lastKeyCode;

        // getGameAction throws IllegalArgumentException for codes the device does not know. The
        // abs value then passes on to the later passes.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    this.lastKeyCode = -1;
                    break;
                case LEFT:
                    this.lastKeyCode = -3;
                    break;
                case RIGHT:
                    this.lastKeyCode = -4;
                    break;
                case DOWN:
                    this.lastKeyCode = -2;
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
        }

        switch (this.lastKeyCode) {
            case 5:
            case 8:
            case 20:
                this.lastKeyCode = -5;
                break;
            case 6:
            case 21:
                this.lastKeyCode = -6;
                break;
            case 7:
            case 22:
                this.lastKeyCode = -7;
                break;
            default:
                break;
        }

        switch (rawKeyCode) {
            case 35:
            case 106:
                this.lastKeyCode = 35;
                break;
            case 42:
            case 117:
                this.lastKeyCode = 42;
                break;
            case 48:
            case 109:
                this.lastKeyCode = 48;
                break;
            case 49:
            case 114:
                this.lastKeyCode = 49;
                break;
            case 50:
            case 116:
                this.lastKeyCode = 50;
                break;
            case 51:
            case 121:
                this.lastKeyCode = 51;
                break;
            case 52:
            case 102:
                this.lastKeyCode = 52;
                break;
            case 53:
            case 103:
                this.lastKeyCode = 53;
                break;
            case 54:
            case 104:
                this.lastKeyCode = 54;
                break;
            case 55:
            case 118:
                this.lastKeyCode = 55;
                break;
            case 56:
            case 98:
                this.lastKeyCode = 56;
                break;
            case 57:
            case 110:
                this.lastKeyCode = 57;
                break;
            default:
                break;
        }

        return this.lastKeyCode;
    }

    /**
     * Every code is normalised first, so the cases below see only the mapped values.
     */
    protected final void keyPressed(int key_code) {
        key_code = mapKeyCode(key_code);
        // While paused, only the right soft key does anything: it lifts the pause and restarts the
        // game tune. paint shows the pause screen until then.
        if (this.isPause) {
            if (key_code == -7) {
                this.isPause = !this.isPause;
                setMusic(musicIndex_game);
            }
            return;
        }

        switch (currentState) {
            case 2:
                switch (key_code) {
                    case -6:
                    case -5:
                    case 53:
                        switch (this.menuItemIndex) {
                            case 0:
                                title_bc = null;
                                this.backgrounds[0] = null;
                                // A fully paid player always goes to character selection. The
                                // trial test below sends a time-limited player there too while
                                // playTime is under the limit, and otherwise sends unpaid players
                                // to the purchase screen. For example, with timeLimited true and
                                // playTime 150, the game starts; after the trial, playTime is 1000
                                // and the purchase screen opens.
                                if (this.saveBuy.current >= this.saveBuy.total) {
                                    setState(-15);
                                    releaseMenuImages();
                                }

                                if (this.timeLimited && this.playTime < this.trialTimeLimit) {
                                    setState(-15);
                                    releaseMenuImages();
                                } else if (this.saveBuy.current < this.saveBuy.total) {
                                    setState(this.buyStateId);
                                }
                                break;
                            // Item 1 opens the portal prompt, 2 the music settings and 3 the help
                            // text. Item 4 wraps the about text the same way as help, and item 5
                            // asks before exiting.
                            case 1:
                                title_bc = null;
                                setState(52);
                                break;
                            case 2:
                                title_bc = null;
                                this.backgrounds[0] = loadImage("/bj.png");
                                setState(11);
                                break;
                            case 3:
                                title_bc = null;
                                this.backgrounds[0] = loadImage("/bj.png");
                                // Help lines are wrapped to 205 pixels on '\n' and scrolling
                                // restarts at the top.
                                textLines = wrapText(this.helpText, 205, font, '\n');
                                this.textScrollY = 0;
                                setState(10);
                                break;
                            case 4:
                                title_bc = null;
                                this.backgrounds[0] = loadImage("/bj.png");
                                textLines = wrapText(this.aboutText, 205, font, '\n');
                                this.textScrollY = 0;
                                setState(3);
                                break;
                            case 5:
                                title_bc = null;
                                this.backgrounds[0] = loadImage("/bj.png");
                                setState(this.exitStateId);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Right or key 6 moves to the next item and wraps from 5 to 0; left or key 4
                    // wraps from 0 to 5. Resetting menuTime hides the menu row for one frame,
                    // because paint draws it only when menuTime > 0.
                    case -4:
                    case 54:
                        if (this.menuItemIndex == 5) {
                            this.menuItemIndex = 0;
                        } else {
                            ++this.menuItemIndex;
                        }

                        this.menuTime = 0;
                        break;
                    case -3:
                    case 52:
                        if (this.menuItemIndex == 0) {
                            this.menuItemIndex = 5;
                        } else {
                            --this.menuItemIndex;
                        }

                        this.menuTime = 0;
                        break;
                    default:
                        break;
                }
                break;
            // About screen: up and down scroll, and the right soft key returns to the main menu.
            case 3:
                scrollByKey(key_code);
                switch (key_code) {
                    case -7:
                        setState(2);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (key_code) {
                    // The right soft key pauses fully: isPause is set, the pause menu opens and
                    // music stops. The left soft key opens the pause menu without isPause, so
                    // music keeps playing.
                    case -7:
                        if (!this.isPause) {
                            this.isPause = !this.isPause;
                            if (currentState == 8) {
                                openPauseMenu();
                            }

                            stopMusic();
                        }
                        break;
                    case -6:
                        openPauseMenu();
                        break;
                    case -5:
                    case 53:
                        key_fire = true;
                        break;
                    case -4:
                    case 54:
                        key_right = true;
                        break;
                    case -3:
                    case 52:
                        key_left = true;
                        break;
                    case -2:
                    case 56:
                        key_down = true;
                        break;
                    case -1:
                    case 50:
                        key_up = true;
                        break;
                    // Key 0, or a touch in the bomb box, drops a bomb.
                    case 48:
                        player.dropBomb();
                        break;
                    default:
                        break;
                }
                break;
            // Pause menu rows: 0 resumes, 1 shows help, 2 opens settings and 3 asks whether to
            // quit to the main menu.
            case 9:
                switch (key_code) {
                    case -7:
                        setState(8);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        switch (this.pauseMenuIndex) {
                            case 0:
                                this.backgrounds[0] = null;
                                setState(8);
                                break;
                            case 1:
                                textLines = wrapText(this.helpText, 205, font, '\n');
                                this.textScrollY = 0;
                                setState(10);
                                break;
                            case 2:
                                setState(11);
                                break;
                            case 3:
                                // Direct assignment leaves previousState as it was. The
                                // confirmation screen returns to the pause menu the same way.
                                currentState = 51;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Down wraps the cursor from 3 to 0, and up wraps it from 0 to 3.
                    case -2:
                    case 56:
                        if (this.pauseMenuIndex < 3) {
                            ++this.pauseMenuIndex;
                        } else {
                            this.pauseMenuIndex = 0;
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.pauseMenuIndex > 0) {
                            --this.pauseMenuIndex;
                        } else {
                            this.pauseMenuIndex = 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                scrollByKey(key_code);
                switch (key_code) {
                    case -7:
                        // Returns to the screen that opened help: the main menu (2) or the pause
                        // menu (9).
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (key_code) {
                    case -7:
                        setState(previousState);
                        break;
                    case -6:
                        // The left soft key toggles music. Turning it on restarts the game tune
                        // from the start.
                        isPlayMusic = !isPlayMusic;
                        if (!isPlayMusic) {
                            stopMusic();
                        } else {
                            setMusic(musicIndex_game);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (key_code) {
                    case -6:
                        // After the final stage (5), the left soft key shows the win screen.
                        // Otherwise the next stage loads with its timer reset, so loading starts
                        // from the first step.
                        if (stage >= 5) {
                            setState(13);
                            break;
                        }
                        stage++;
                        this.stageLoadTime = 0;
                        setState(14);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (key_code) {
                    case -6:
                        setState(-2);
                        break;
                    default:
                        break;
                }
                break;
            // Directions choose a portrait: up 0, right 1, down 2, left 3. Confirming starts at
            // stage 0 with the score reset. Both confirming and backing out release the selection
            // animation.
            case 15:
                switch (key_code) {
                    case -7:
                        setState(-2);
                        charSelectAnim = null;
                        System.gc();
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.roleIndex = this.selectIndex;
                        this.stageLoadTime = 0;
                        stage = 0;
                        score = 0;
                        setState(14);
                        charSelectAnim = null;
                        System.gc();
                        break;
                    case -4:
                    case 54:
                        this.selectIndex = 1;
                        break;
                    case -3:
                    case 52:
                        this.selectIndex = 3;
                        break;
                    case -2:
                    case 56:
                        this.selectIndex = 2;
                        break;
                    case -1:
                    case 50:
                        this.selectIndex = 0;
                        break;
                    default:
                        break;
                }
                System.out.println(new StringBuffer().append("charCursor == ").append(this.selectIndex).toString());
                break;
            case 50:
                break;
            // Quit confirmation: right soft key goes back to the pause menu without touching
            // previousState, and left soft key returns to the main menu through resetGame.
            case 51:
                switch (key_code) {
                    case -7:
                        currentState = 9;
                        break;
                    case -6:
                        this.backgrounds[0] = null;
                        resetGame();
                        break;
                    default:
                        break;
                }
                break;
            // The left soft key only sets confirmPressed; run() then opens the portal and exits.
            // The right soft key reloads the menu images and returns to the main menu.
            case 52:
                if (key_code == -6 || key_code == -21 || key_code == 21) {
                    this.confirmPressed = true;
                }
                if (key_code != -7 && key_code != -22 && key_code != 22) {
                    break;
                }
                this.exitImage = null;
                title_bc = createImage("/title.png");
                System.gc();
                menu_bc = createImage("/menu.png");
                menu_choose = createImage("/arrow.png");
                this.menuItemIndex = 0;
                setState(2);
                break;
            case 53:
                if (key_code == -6 || key_code == -21 || key_code == 21) {
                    this.confirmPressed = true;
                }
                if (key_code != -7 && key_code != -22 && key_code != 22) {
                    break;
                }
                // The exit portal screen's right soft key ends the loop and destroys the MIDlet
                // here directly, clearing MainMidlet's canvas and thread references.
                this.running = false;
                Display.getDisplay(MainMidlet.instance).setCurrent(null);
                MainMidlet.instance.notifyDestroyed();
                MainMidlet.gameCanvas = null;
                MainMidlet.gameThread = null;
                System.gc();
                break;
            case 100:
                handleBuyKey(key_code);
                break;
            case 101:
                handleBuyKey(key_code);
                break;
            case 102:
                handleBuyKey(key_code);
                break;
            case 103:
                // Confirming exit does not end the program; it goes to the exit portal screen
                // (53). The right soft key returns to the main menu.
                if (key_code == -6 || key_code == -21 || key_code == 21) {
                    setState(53);
                }
                if (key_code != -7 && key_code != -22 && key_code != 22) {
                    break;
                }
                this.exitImage = null;
                serviceRepaints();
                title_bc = createImage("/title.png");
                System.gc();
                menu_bc = createImage("/menu.png");
                menu_choose = createImage("/arrow.png");
                this.menuItemIndex = 0;
                setState(2);
                break;
            default:
                break;
        }
    }

    // splits text into lines at the separator or where a line gets wider than maxWidth
    private static String[] wrapText(String text, int maxWidth, Font textFont, char separator) {
        lineCount = 0;
        Vector vector = new Vector();
        int start = 0;
        int length = text.length();
        while (start < length) {
            lineCount++;
            // A separator at the start of a line yields an empty line; this is how blank lines in
            // help text appear.
            if (text.charAt(start) == separator) {
                vector.addElement("");
                start++;
                continue;
            }
            boolean lineEnded = false;
            for (int count = 1; start + count < length; count++) {
                if (text.charAt(start + count) == separator) {
                    vector.addElement(text.substring(start, start + count));
                    start += count + 1;
                    lineEnded = true;
                    break;
                }
                // Tests the width of count + 1 characters. When it exceeds maxWidth the line takes
                // only count characters, and the extra character starts the next line. Because
                // count starts at 1, every line holds at least one character even if that
                // character alone is too wide.
                if (textFont.charsWidth(text.toCharArray(), start, count + 1) > maxWidth) {
                    vector.addElement(text.substring(start, start + count));
                    start += count;
                    lineEnded = true;
                    break;
                }
            }
            // The rest of the text fits without a break, so it becomes the last line.
            if (!lineEnded) {
                vector.addElement(text.substring(start));
                break;
            }
        }
        int size = vector.size();
        String[] lines = new String[size];
        for (int i = 0; i < size; i++) {
            lines[i] = (String) vector.elementAt(i);
        }
        return lines;
    }

    /**
     * Only game play and the help screen react to releases.
     */
    protected final void keyReleased(int key_code) {
        key_code = mapKeyCode(key_code);
        switch (currentState) {
            case 8:
                switch (key_code) {
                    case -5:
                    case 53:
                        key_fire = false;
                        return;
                    case -4:
                    case 54:
                        key_right = false;
                        return;
                    case -3:
                    case 52:
                        key_left = false;
                        return;
                    case -2:
                    case 56:
                        key_down = false;
                        return;
                    case -1:
                    case 50:
                        key_up = false;
                        return;
                    default:
                        return;
                }
            case 10:
                // entering the cheat code on the help screen toggles invincibility
                if (cheatCode[this.cheatIndex] == key_code) {
                    this.cheatIndex++;
                } else {
                    // A wrong key resets progress without being retested as a first digit. For
                    // example, pressing "2228846465" fails: the third 2 does not match '8', and
                    // the remaining keys cannot complete the code.
                    this.cheatIndex = 0;
                }
                // A full match toggles invincibility, so entering the code again turns it off. It
                // also sets the help screen's flash counter.
                if (this.cheatIndex == cheatCode.length) {
                    this.invincible = !this.invincible;
                    this.cheatIndex = 0;
                    this.cheatFlashTime = 10;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the graphics context in g for drawImageOffset, then clears the device's full reported
     * size before any state draws its 240x320 area.
     */
    protected final void paint(Graphics graphics) {
        graphics.setFont(font);
        g = graphics;
        short width = (short) getWidth();
        short height = (short) getHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Pause screen only: a centred message and the right soft-key label, with no game drawing.
        if (this.isPause) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 120, 160, 17);
            graphics.drawString("\u8fd4\u56de", 238, 318, 40);
            return;
        }
        clearScreen(graphics);
        switch (currentState) {
            // Transitional state: it builds the selection animation during paint and switches to
            // 15, so the next frame draws the selection screen.
            case -15:
                clearScreen(graphics);
                this.selectIndex = 0;
                charSelectAnim = new Animation("/cs");
                System.gc();
                setState(15);
                return;
            // Transitional state: it reloads the title, menu and arrow images and shows the main
            // menu from the first item on the next frame.
            case -2:
                clearScreen(graphics);
                title_bc = createImage("/title.png");
                System.gc();
                menu_bc = createImage("/menu.png");
                menu_choose = createImage("/arrow.png");
                this.menuItemIndex = 0;
                setState(2);
                return;
            case 1:
                // logoMode 0 skips the splashes and goes straight to loading; 1 shows one splash;
                // 2 shows two splashes. Each splash lasts until stepTime reaches 20. The mode is
                // then set to 100 so this skip runs only once.
                if (this.logoMode == 0) {
                    this.logoStep = 2;
                    this.logoMode = 100;
                }
                fillScreen(graphics, 16777215);
                if (splashImage != null) {
                    graphics.drawImage(splashImage, 120, 160, 3);
                }
                switch (this.logoStep) {
                    case 0:
                        if (splashImage == null) {
                            splashImage = createImage("/net.png");
                        }
                        if (this.stepTime == 20) {
                            if (this.logoMode == 1) {
                                this.logoStep = 2;
                            }
                            if (this.logoMode == 2) {
                                this.logoStep = 1;
                            }
                            this.stepTime = 0;
                            splashImage = null;
                            System.gc();
                        }
                        break;
                    case 1:
                        if (splashImage == null) {
                            splashImage = createImage("/sp.png");
                        }
                        if (this.stepTime == 20) {
                            this.logoStep = 2;
                            this.stepTime = 0;
                            splashImage = null;
                            System.gc();
                        }
                        break;
                    case 2:
                        if (this.loadingBg == null) {
                            this.loadingBg = loadImage("/bw7_02.png");
                        }
                        if (this.loadingBar == null) {
                            this.loadingBar = loadImage("/lod2.png");
                        }
                        // The bar's clip grows 12 pixels per frame, so it is 228 wide at frame 19.
                        // Shared resources are created at frames 1, 3, 7 and 17 while it fills.
                        if (this.stepTime < 20) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 240, 320);
                            graphics.drawImage(this.loadingBg, 0, 0, 0);
                            graphics.setClip(0, 0, this.stepTime * 12, 320);
                            graphics.drawImage(this.loadingBar, 1, 218, 0);
                            splashImage = null;
                            // resources are loaded step by step while the bar fills
                            switch (this.stepTime) {
                                case 1:
                                    if (arcImage == null) {
                                        arcImage = createImage("/arc.png");
                                    }
                                    break;
                                case 3:
                                    this.hpImage = createImage("/life0.png");
                                    this.bossHpImage = createImage("/life1.png");
                                    this.energyImage = createImage("/energy.png");
                                    this.pauseBg = createImage("/bgingame.png");
                                    this.pauseMenuImage = createImage("/mig01.png");
                                    this.pauseMenuSelected = createImage("/mig02.png");
                                    this.pointerImage = createImage("/point.png");
                                    break;
                                case 7:
                                    efx = new Animation("/es");
                                    break;
                                case 17:
                                    if (number == null) {
                                        number = createImage("/number.png");
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // At frame 20 the bar is drawn at full width, the state moves to -2 and
                        // the loading images are released.
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.loadingBg, 0, 0, 0);
                        graphics.setClip(0, 0, this.stepTime * 12, 320);
                        graphics.drawImage(this.loadingBar, 1, 218, 0);
                        setState(-2);
                        this.loadingBar = null;
                        this.loadingBg = null;
                        splashImage = null;
                        System.gc();
                        break;
                    default:
                        break;
                }
                // This also runs on the frame that resets stepTime to 0, so the next step starts
                // counting at 1.
                this.stepTime++;
                return;
            case 2: {
                if (this.backgrounds[0] != null) {
                    this.backgrounds[0] = null;
                }
                clearScreen(graphics);
                if (title_bc == null) {
                    title_bc = loadImage("/title.png");
                }
                if (title_bc != null) {
                    graphics.drawImage(title_bc, 120, 160, 3);
                }
                if (menu_bc == null) {
                    menu_bc = loadImage("/menu.png");
                }
                // menu.png holds six stacked rows, one per menu item. A clip window of one row
                // sits at y 285, and the image is shifted up by itemHeight * menuItemIndex so the
                // current item's row lands inside it. For example, with itemHeight 20 and index 2
                // the image is drawn at 245, and row 2 covers 285 to 305.
                int halfWidth = menu_bc.getWidth() >> 1;
                int menuWidth = menu_bc.getWidth();
                int itemHeight = menu_bc.getHeight() / 6;
                if (this.menuTime > 0) {
                    graphics.setClip(120 - halfWidth, 285, menuWidth, itemHeight);
                    graphics.drawImage(menu_bc, 120 - halfWidth, 320 - itemHeight * this.menuItemIndex - 35, 20);
                }
                // The arrows show two of every four frames. The left clip shows the first 14
                // pixels of arrow.png; the right one draws the image 14 pixels further left, so
                // its clip shows the next 14 pixels.
                if (this.menuTime % 4 < 2) {
                    graphics.setClip(120 - halfWidth - 20 - 14, 290, 14, 21);
                    graphics.drawImage(menu_choose, 120 - halfWidth - 20 - 14, 290, 20);
                    graphics.setClip(halfWidth + 120 + 20, 290, 14, 21);
                    graphics.drawImage(menu_choose, halfWidth + 120 + 20 - 14, 290, 20);
                }
                graphics.setClip(0, 0, 240, 320);
                this.menuTime++;
                return;
            }
            case 3:
                drawBackground(graphics);
                drawScrollText(graphics, 240, 320, textLines);
                graphics.setColor(255, 240, 0);
                drawOutlinedString("\u8fd4\u56de", 238, 318, 40, graphics);
                return;
            case 8:
                drawGame(graphics, true);
                return;
            case 9: {
                // Draws the game without updating, so the scene stays frozen behind the menu.
                drawGame(graphics, false);
                int bgWidth = this.pauseBg.getWidth();
                int bgHeight = this.pauseBg.getHeight();
                graphics.setClip((240 - bgWidth) / 2, (320 - bgHeight) / 2, bgWidth, bgHeight);
                graphics.drawImage(this.pauseBg, (240 - bgWidth) / 2, (320 - bgHeight) / 2, 20);
                int menuWidth = this.pauseMenuImage.getWidth();
                int menuHeight = this.pauseMenuImage.getHeight();
                graphics.setClip((240 - menuWidth) / 2, (320 - menuHeight) / 2, menuWidth, menuHeight);
                graphics.drawImage(this.pauseMenuImage, (240 - menuWidth) / 2, (320 - menuHeight) / 2, 20);
                // The clip covers only the selected row's band, one quarter of the menu's height,
                // widened leftwards for the pointer column. Of the four pointers drawn and the
                // highlighted image, only what falls inside that band appears.
                graphics.setClip((240 - menuWidth) / 2 - this.pointerImage.getWidth() - 5,
                        (320 - menuHeight) / 2 + this.pauseMenuIndex * menuHeight / 4,
                        menuWidth + this.pointerImage.getWidth() + 5, menuHeight / 4);
                graphics.drawImage(this.pauseMenuSelected, (240 - menuWidth) / 2, (320 - menuHeight) / 2, 20);
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(this.pointerImage, (240 - menuWidth) / 2 - this.pointerImage.getWidth() - 5,
                            (320 - menuHeight) / 2 + i * (menuHeight / 4 + 2), 20);
                }
                graphics.setClip(0, 0, 240, 320);
                return;
            }
            case 10:
                // The help fill turns blue on even, positive values of cheatFlashTime.
                // drawBackground then paints bj.png over it when that image loads.
                if (this.cheatFlashTime > 0 && (this.cheatFlashTime & 1) == 0) {
                    fillScreen(graphics, 255);
                } else {
                    fillScreen(graphics, 2960424);
                }
                drawBackground(graphics);
                drawScrollText(graphics, 240, 320, textLines);
                drawOutlinedString("\u8fd4\u56de", 238, 318, 40, graphics);
                return;
            case 11:
                drawBackground(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 240, 0);
                if (isPlayMusic) {
                    drawOutlinedString("\u97f3\u4e50\uff1a\u5f00\u542f", 120, 160, 17, graphics);
                } else {
                    drawOutlinedString("\u97f3\u4e50\uff1a\u5173\u95ed", 120, 160, 17, graphics);
                }
                drawOutlinedString("\u66f4\u6539", 2, 318, 36, graphics);
                drawOutlinedString("\u8fd4\u56de", 238, 318, 40, graphics);
                return;
            case 12:
                fillScreen(graphics, 2960424);
                drawBackground(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawImage(this.resultImages[0], 120, 160, 17);
                graphics.drawImage(this.resultImages[1], 2, 318, 36);
                // Stage resources are released on every frame of this screen, so they are gone
                // before the next stage loads.
                releaseImages();
                return;
            case 13:
                clearScreen(graphics);
                drawBackground(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawImage(this.resultImages[2], 120, 160, 17);
                graphics.drawImage(this.resultImages[1], 2, 318, 36);
                break;
            case 14:
                if (title_bc != null) {
                    title_bc = null;
                }
                if (this.backgrounds[0] != null) {
                    this.backgrounds[0] = null;
                }
                if (this.loadingBg == null) {
                    this.loadingBg = loadImage("/bw7_02.png");
                }
                if (this.loadingBar == null) {
                    this.loadingBar = loadImage("/lod2.png");
                }
                if (this.loadingBg != null) {
                    graphics.drawImage(this.loadingBg, 0, 0, 0);
                }
                if (this.loadingBar != null) {
                    // stageLoadTime grows 5 per frame and the clip is four times that, so the bar
                    // gains 20 pixels a frame and reaches 240 at 60. Resources are created at 5,
                    // 10, 15, 20, 30, 40 and 45; the other steps only collect garbage.
                    graphics.setClip(0, 0, this.stageLoadTime << 2, 320);
                    graphics.drawImage(this.loadingBar, 1, 218, 0);
                }
                this.stageLoadTime += 5;
                if (this.stageLoadTime > 0 && this.stageLoadTime <= 60) {
                    // stage resources are loaded step by step while the bar fills
                    switch (this.stageLoadTime) {
                        case 5:
                            player = new Player2(this.roleIndex);
                            this.headImage = createImage(new StringBuffer().append("/charhead_").append(this.roleIndex)
                                    .append(".png").toString());
                            bombImage = createImage(new StringBuffer().append("/bombicon_").append(this.roleIndex)
                                    .append(".png").toString());
                            break;
                        case 10:
                            stageBg = createImage(new StringBuffer().append("/stage").append(stage).append(".png").toString());
                            // Stage 5 has no tile map; drawGame draws its stageBg centred instead.
                            if (stage < 5) {
                                // Tile images are named "/<stage><index>.png", and
                                // LayoutData.tileCounts gives their count for the stage.
                                map = new Image[LayoutData.tileCounts[stage]];
                                for (int i = 0; i < map.length; i++) {
                                    map[i] = createImage(new StringBuffer().append("/").append(stage).append(i)
                                            .append(".png").toString());
                                }
                            }
                            break;
                        case 15:
                            boss = new Bomb(stage);
                            break;
                        case 20:
                            cloudImage = createImage("/cloud.png");
                            this.bossHeads[stage] = createImage(new StringBuffer().append("/bosshead_").append(stage)
                                    .append(".png").toString());
                            break;
                        case 30:
                            bombAttack = new Animation(new StringBuffer().append("/s").append(this.roleIndex).toString());
                            break;
                        case 40:
                            // Clears every shot and bullet left over from the previous stage.
                            for (int i = 0; i < 30; i++) {
                                shot_active[i] = false;
                            }
                            for (int i = 0; i < 100; i++) {
                                bullet_active[i] = false;
                            }
                            break;
                        case 45:
                            // Clouds start low and drift down to 400, where drawGame respawns them
                            // at random positions above the top.
                            for (int i = 0; i < this.cloud_frame.length; i++) {
                                this.cloud_y[i] = 300;
                            }
                            break;
                        default:
                            break;
                    }
                    System.gc();
                }
                // The first frame past 60 (65) resets scrolling, key flags and the hurt gate, then
                // enters play.
                if (this.stageLoadTime > 60) {
                    this.loadingBg = null;
                    this.loadingBar = null;
                    stageCleared = false;
                    this.isHurt = true;
                    this.bg_y = 0;
                    this.map_y = 480;
                    key_up = false;
                    key_down = false;
                    key_left = false;
                    key_right = false;
                    key_fire = false;
                    this.gameTick = 0;
                    setState(8);
                }
                return;
            case 15:
                fillScreen(graphics, 16777215);
                // Frame 0 is the base picture, and selectIndex + 1 draws the highlight for the
                // chosen portrait.
                charSelectAnim.drawFrame(120, 160, 0);
                charSelectAnim.drawFrame(120, 160, this.selectIndex + 1);
                resetClip(graphics);
                return;
            case 50:
                drawBackground(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 240, 0);
                if (isPlayMusic) {
                    drawOutlinedString("\u97f3\u4e50\uff1a\u5f00\u542f", 120, 160, 17, graphics);
                } else {
                    drawOutlinedString("\u97f3\u4e50\uff1a\u5173\u95ed", 120, 160, 17, graphics);
                }
                drawOutlinedString("\u66f4\u6539", 2, 318, 36, graphics);
                drawOutlinedString("\u8fd4\u56de", 238, 318, 40, graphics);
                return;
            case 51:
                drawBackground(graphics);
                graphics.setColor(255, 240, 0);
                drawOutlinedString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, 17, graphics);
                drawOutlinedString("\u662f", 2, 318, 36, graphics);
                drawOutlinedString("\u5426", 238, 318, 40, graphics);
                return;
            case 52:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (this.exitImage == null) {
                    try {
                        this.exitImage = Image.createImage("/logo/exit.png");
                    } catch (Exception exception) {
                    }
                }
                if (this.exitImage != null) {
                    // Subtraction binds before the shift, so this is (320 - height) / 2, the top
                    // edge that centres the image vertically. For example, a height of 100 gives
                    // 110.
                    graphics.drawImage(this.exitImage, 120, 320 - this.exitImage.getHeight() >> 1, 17);
                }
                graphics.setColor(-1);
                // The prompt is wrapped again on every frame, which also resets lineCount.
                drawCenteredText(graphics, 240, 320,
                        wrapText("\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053\n\u5e76\u9000\u51fa\u6e38\u620f\u5417?",
                                220, font, '\n'));
                graphics.drawString("\u662f", 2, 315, 36);
                graphics.drawString("\u5426", 238, 315, 40);
                return;
            case 53:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (this.exitImage == null) {
                    try {
                        this.exitImage = Image.createImage("/logo/exit.png");
                    } catch (Exception exception) {
                    }
                }
                if (this.exitImage != null) {
                    graphics.drawImage(this.exitImage, 120, 320 - this.exitImage.getHeight() >> 1, 17);
                }
                graphics.setColor(-1);
                drawCenteredText(graphics, 240, 320,
                        wrapText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.portal.example",
                                220, font, '\n'));
                graphics.drawString("\u8bbf\u95ee", 2, 315, 36);
                graphics.drawString("\u9000\u51fa", 238, 315, 40);
                return;
            case 100:
                // The page indicator shows purchases made against the total, as current/total.
                drawPagedText(graphics, 240, 320, this.saveBuy.texts, this.saveBuy.current, this.saveBuy.total);
                return;
            case 101:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("\u53d1\u9001\u6210\u529f", 120, 160, 17);
                graphics.drawString("\u786e\u5b9a", 2, 318, 36);
                return;
            case 102:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("\u53d1\u9001\u5931\u8d25", 120, 160, 17);
                graphics.drawString("\u91cd\u8bd5", 0, 320, 36);
                graphics.drawString("\u8fd4\u56de", 240, 320, 40);
                return;
            case 103:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawBackground(graphics);
                graphics.setColor(255, 240, 0);
                drawOutlinedString("\u662f\u5426\u9000\u51fa\uff1f", 120, 160, 17, graphics);
                drawOutlinedString("\u662f", 2, 318, 36, graphics);
                drawOutlinedString("\u5426", 238, 318, 40, graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Purchase screen (100): the right soft key returns to the menu, the confirm keys leave the
     * send to run(), and up/down scroll. Success screen (101): confirming goes straight to
     * character selection. Failure screen (102): confirming retries from the purchase screen, and
     * the right soft key returns to the menu.
     */
    private void handleBuyKey(int key) {
        switch (currentState) {
            case 100:
                switch (key) {
                    case -7:
                        serviceRepaints();
                        title_bc = createImage("/title.png");
                        System.gc();
                        menu_bc = createImage("/menu.png");
                        menu_choose = createImage("/arrow.png");
                        this.menuItemIndex = 0;
                        setState(2);
                        break;
                    case -6:
                    case -5:
                        this.confirmPressed = true;
                        return;
                    case -2:
                    case -1:
                        scrollByKey(key);
                        return;
                    default:
                        break;
                }
                return;
            case 101:
                switch (key) {
                    case -6:
                    case -5:
                        serviceRepaints();
                        this.selectIndex = 0;
                        charSelectAnim = new Animation("/cs");
                        System.gc();
                        setState(15);
                        break;
                    default:
                        break;
                }
                return;
            case 102:
                switch (key) {
                    case -7:
                        serviceRepaints();
                        title_bc = createImage("/title.png");
                        System.gc();
                        menu_bc = createImage("/menu.png");
                        menu_choose = createImage("/arrow.png");
                        this.menuItemIndex = 0;
                        setState(2);
                        return;
                    case -6:
                    case -5:
                        setState(this.buyStateId);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Centres the lines at x 120 from y 130, one font height apart. The clip leaves a bottom strip
     * of one font height plus 5 pixels, so the text never covers the soft-key labels.
     */
    private static void drawCenteredText(Graphics graphics, int width, int height, String[] lines) {
        graphics.setClip(0, 0, 240, 320 - font.getHeight() - 5);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 120, 130 + i * font.getHeight(), 17);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Does nothing for index -1 or while music is off. Otherwise it stops the current tune and
     * plays "/<index>.mid" from the JAR root, looping it indefinitely through loop count -1. Any
     * failure is swallowed and leaves silence.
     */
    private static void setMusic(int index) {
        if (index != -1 && isPlayMusic) {
            try {
                stopMusic();
                midi_player = Manager.createPlayer("".getClass()
                        .getResourceAsStream(new StringBuffer().append("/").append(index).append(".mid").toString()),
                        "audio/midi");
                midi_player.realize();
                midi_player.prefetch();
                midi_player.setLoopCount(-1);
                midi_player.start();
                isPlayMusic = true;
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Stops, deallocates and closes the player, then forgets it, so setMusic always builds a fresh
     * player.
     */
    private static void stopMusic() {
        try {
            if (midi_player != null) {
                midi_player.stop();
                midi_player.deallocate();
                midi_player.close();
                midi_player = null;
            }
        } catch (Exception exception) {
        }
    }

    // draws the running game; when update is true the game state also advances one frame
    private void drawGame(Graphics graphics, boolean update) {
        if (this.playTime < 1000) {
            this.playTime++;
        }
        if (this.playTime >= this.trialTimeLimit) {
            this.playTime = 1000;
            if (this.saveBuy.current < this.saveBuy.total) {
                setState(this.buyStateId);
            }
        }
        // While the boss's flash time is 1 to 19, the screen alternates black and white in place
        // of the background.
        if (boss.getFlashTime() > 0 && boss.getFlashTime() < 20) {
            if ((boss.getFlashTime() & 1) == 0) {
                clearScreen(graphics);
            } else {
                fillScreen(graphics, 16777215);
            }
        } else if (stage < 5) {
            // Three copies of stageBg are anchored bottom-centre at bg_y + 320, + 160 and + 0.
            // bg_y cycles 0 to 158 in steps of 2, so the copies repeat every 160 pixels.
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(stageBg, 120, this.bg_y + 320 - i * 160, 33);
            }
            // Tiles are offset by map_y - 480. map_y starts at 480, so the first frame shows the
            // layout at its stored positions, and it wraps from 780 back to 0.
            for (int i = 0; i < LayoutData.tilePositions[stage].length; i++) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(map[LayoutData.tileIds[stage][i]], LayoutData.tilePositions[stage][i][0],
                        LayoutData.tilePositions[stage][i][1] + this.map_y - 480, 20);
            }
        } else {
            graphics.drawImage(stageBg, 120, 160, 3);
        }
        boss.paint(graphics);
        for (int i = 0; i < 30; i++) {
            // Hits are tested only on updating frames. A shot whose position leaves x 0 to 230 or
            // y -10 to 420 is freed.
            if (update && shot_active[i]) {
                int x = shot_x[i] >> 3;
                int y = shot_y[i] >> 3;
                if (x >= 0 && x <= 230 && y >= -10 && y <= 420) {
                    switch (shot_type[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Types 0 to 3 vanish on their first hit and deal 1 damage.
                            if (boss.hitTest(x, y)) {
                                shot_active[i] = false;
                                boss.hurt(1);
                            }
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            // Types 10 to 13 stay active and deal 10 damage on every fourth frame
                            // while they overlap the boss. For example, eight frames of overlap
                            // give two hits, 20 damage. Types 20 to 23 are never hit-tested here.
                            if (boss.hitTest(x, y) && frameTick % 4 == 0) {
                                boss.hurt(10);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    shot_active[i] = false;
                }
            }
        }
        int bombFrame = player.getBombFrame();
        for (int i = 0; i < 30; i++) {
            if (shot_active[i]) {
                int x = shot_x[i] >> 3;
                int y = shot_y[i] >> 3;
                switch (shot_type[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        player.drawShot(x, y, 0, frameTick & 1);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        player.drawShot(x, y, 1, frameTick & 1);
                        break;
                    case 20:
                    case 23:
                        // Types 20 and 23 show the bomb sequence frame given by the player's bomb
                        // frame and draw nothing once that frame passes the sequence length.
                        if (bombFrame < bombAttack.getFrameCount(0)) {
                            bombAttack.drawFrame(x, y, bombAttack.getSequenceValue(0, bombFrame));
                        }
                        break;
                    case 21:
                    case 22:
                        // Types 21 and 22 cycle through the first four entries of the sequence.
                        bombAttack.drawFrame(x, y, bombAttack.getSequenceValue(0, frameTick % 4));
                        break;
                    default:
                        break;
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        player.paint(graphics);
        byte frame = (byte) (frameTick % 4);
        for (int i = 0; i < 100; i++) {
            if (bullet_active[i]) {
                int x = bullet_x[i] >> 3;
                int y = bullet_y[i] >> 3;
                int type = bullet_type[i];
                switch (bullet_type[i]) {
                    case -5:
                    case -3:
                    case -2:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        // Negative types reuse the action of their magnitude; for example, -5 uses
                        // action 5.
                        int action = type < 0 ? -type : type;
                        efx.drawFrame(x, y, efx.getSequenceValue(action, frame));
                        break;
                    }
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Types 11 to 15 use actions 7 to 11; for example, type 13 uses action 9.
                        efx.drawFrame(x, y, efx.getSequenceValue(type - 4, frame));
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, 240, 320);
            }
        }
        if (cloudImage != null) {
            for (int i = 0; i < this.cloud_frame.length; i++) {
                // Each cloud is a 95x79 window centred on its position. The image is shifted left
                // by 95 * frame, so one of four cloud shapes shows.
                graphics.setClip(this.cloud_x[i] - 47, this.cloud_y[i] - 39, 95, 79);
                graphics.drawImage(cloudImage, this.cloud_x[i] - 47 - 95 * this.cloud_frame[i], this.cloud_y[i] - 39, 20);
            }
        }
        int hpWidth = this.hpImage.getWidth();
        int hpHeight = this.hpImage.getHeight();
        // life0.png holds the empty bar in its top half and the full bar in its bottom half. The
        // empty half is drawn first, then the full half is drawn shifted up by half the height and
        // clipped to a width proportional to HP out of 20. For example, a width of 100 and 15 HP
        // fill 75 pixels.
        int hpFill = hpWidth * player.getHp() / 20;
        int barHeight = hpHeight >> 1;
        int barX = this.headImage.getWidth() - 10;
        graphics.setClip(barX, 25, hpWidth, barHeight);
        graphics.drawImage(this.hpImage, barX, 25, 20);
        graphics.setClip(barX, 25, hpFill, barHeight);
        graphics.drawImage(this.hpImage, barX, 25 - barHeight, 20);
        resetClip(graphics);
        graphics.drawImage(this.headImage, 0, 0, 20);
        if (player.isEnergyFull()) {
            if ((frameTick & 1) == 0) {
                graphics.drawImage(this.energyImage, 0, 43, 20);
            }
        } else {
            int energy = player.getEnergy();
            // The gauge is 22 pixels tall and fills from the bottom. For example, energy 8 reveals
            // y 57 to 65. A full gauge blinks instead.
            graphics.setClip(0, 43 + (22 - energy), 23, energy);
            graphics.drawImage(this.energyImage, 0, 43, 20);
        }
        resetClip(graphics);
        // Bomb icons start at x 56, each one icon width plus 2 pixels from the last.
        int iconStep = bombImage.getWidth() + 2;
        for (int i = 0; i < player.getBombCount(); i++) {
            graphics.drawImage(bombImage, 56 + iconStep * i, 38, 20);
        }
        int bossBarWidth = this.bossHpImage.getWidth();
        int bossBarFullHeight = this.bossHpImage.getHeight();
        // The boss bar works like the player's, sits at the bottom-right 5 pixels above the edge,
        // and is scaled by the boss's maximum HP.
        int bossFill = bossBarWidth * boss.getHp() / boss.getMaxHp();
        int bossBarHeight = bossBarFullHeight >> 1;
        int bossBarX = 240 - bossBarWidth;
        int bossBarY = 320 - bossBarHeight - 5;
        graphics.setClip(bossBarX, bossBarY, bossBarWidth, bossBarHeight);
        graphics.drawImage(this.bossHpImage, bossBarX, bossBarY, 20);
        graphics.setClip(bossBarX, bossBarY, bossFill, bossBarHeight);
        graphics.drawImage(this.bossHpImage, bossBarX, bossBarY - bossBarHeight, 20);
        resetClip(graphics);
        graphics.drawImage(this.bossHeads[stage], 230, bossBarY - 5, 40);
        resetClip(graphics);
        // Paused frames stop here, so nothing moves while the pause menu is open.
        if (!update) {
            return;
        }
        frameTick++;
        if (stage < 5) {
            // Both scroll positions advance 2 pixels a frame and wrap at 160 and 780; stage 5 does
            // not scroll.
            this.bg_y += 2;
            if (this.bg_y == 160) {
                this.bg_y = 0;
            }
            this.map_y += 2;
            if (this.map_y == 780) {
                this.map_y = 0;
            }
        }
        for (int i = 0; i < this.cloud_frame.length; i++) {
            // The masked value is a non-negative 24-bit number. For example, rand = 1000 gives
            // frame 0 (1000 & 3), x = 232 (1000 & 255) and y = -(1000 % 128) + 30 = -74.
            int rand = random.nextInt() & 0xffffff;
            if (this.cloud_y[i] >= 400) {
                this.cloud_frame[i] = rand & 3;
                this.cloud_x[i] = (rand & 0xff) % 240;
                // rand minus (rand >> 7 << 7) is rand mod 128, so respawned clouds start between y
                // -97 and 30.
                this.cloud_y[i] = -(rand - (rand >> 7 << 7)) + 30;
            } else {
                // Frames 0 to 3 fall at 4, 5, 7 and 11 pixels per frame.
                this.cloud_y[i] += (1 << this.cloud_frame[i]) + 3;
            }
        }
        // Every slot moves, active or not; spawnShot resets position, velocity and counter before
        // a slot is reused.
        for (int i = 0; i < 30; i++) {
            shot_x[i] += shot_tx[i];
            shot_y[i] += shot_ty[i];
            shot_countIndex[i]++;
        }
        for (int i = 0; i < 100; i++) {
            if (bullet_active[i]) {
                // x and y are read before the move, so the bounds and contact tests below use last
                // frame's position.
                int x = bullet_x[i] >> 3;
                int y = bullet_y[i] >> 3;
                bullet_bornTime[i]++;
                switch (bullet_type[i]) {
                    case -5:
                        // stops for a while, then aims at the player
                        if (bullet_bornTime[i] >= 20 && bullet_bornTime[i] < 30) {
                            bullet_tx[i] = 0;
                            bullet_ty[i] = 0;
                            break;
                        }
                        if (bullet_bornTime[i] == 30) {
                            StepCalculator.scratch = StepCalculator.computeStep(x, y, Player2.getX(), Player2.getY(), 4);
                            bullet_tx[i] = StepCalculator.scratch[0];
                            bullet_ty[i] = StepCalculator.scratch[1];
                        }
                        break;
                    case -2:
                        // bounces off the side edges
                        if (x > 0 && x < 240) {
                            break;
                        }
                        bullet_tx[i] = -bullet_tx[i];
                        break;
                    default:
                        break;
                }
                bullet_x[i] += bullet_tx[i];
                bullet_y[i] += bullet_ty[i];
                if (x >= -10 && x <= 250 && y >= -10 && y <= 330) {
                    // Contact means within 4 pixels horizontally and 5 pixels vertically of the
                    // player. Bullets that leave x -10 to 250 or y -10 to 330 are freed.
                    if (this.isHurt && Math.abs(x - Player2.getX()) <= 4 && Math.abs(y - Player2.getY()) <= 5) {
                        bullet_active[i] = false;
                        if (!this.invincible) {
                            player.hurt();
                        }
                    }
                } else {
                    bullet_active[i] = false;
                }
            }
        }
        // The boss and player update after bullets move, so anything they spawn first appears next
        // frame.
        boss.update();
        player.update();
        // The last stage (5) ends on the win screen, and every other stage ends on the result
        // screen.
        if (stageCleared) {
            if (stage < 5) {
                setState(12);
            } else {
                setState(13);
            }
            stageBg = null;
        }
    }

    /**
     * Draws yellow outlined lines centred at x 120 from y 5 plus textScrollY. The clip stops a
     * font height plus 5 pixels above the bottom, keeping the soft-key label clear.
     */
    private void drawScrollText(Graphics graphics, int width, int height, String[] lines) {
        graphics.setColor(255, 240, 0);
        graphics.setClip(0, 0, 240, 320 - font.getHeight() - 5);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedString(lines[i], 120, 5 + this.textScrollY + i * font.getHeight(), 17, graphics);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static final void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    private static final void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Reloads bj.png when a screen transition has dropped it and skips drawing if the load fails.
     */
    private final void drawBackground(Graphics graphics) {
        if (this.backgrounds[0] == null) {
            this.backgrounds[0] = loadImage("/bj.png");
        }
        if (this.backgrounds[0] != null) {
            graphics.drawImage(this.backgrounds[0], 0, 0, 0);
        }
    }

    /**
     * Takes velocity before position, the opposite of spawnBullet. It fills the first free of 30
     * slots and storing position times 8; for example, x 100 becomes 800, and tx 16 then moves the
     * shot 2 pixels a frame. When all slots are busy the shot is dropped.
     */
    static void spawnShot(int type, int tx, int ty, int x, int y) {
        for (int i = 0; i < 30; i++) {
            if (!shot_active[i]) {
                shot_active[i] = true;
                shot_type[i] = type;
                shot_countIndex[i] = 0;
                shot_x[i] = x << 3;
                shot_y[i] = y << 3;
                shot_tx[i] = tx;
                shot_ty[i] = ty;
                return;
            }
        }
    }

    /**
     * The compound assignment updates score first, so highScore follows any new maximum.
     */
    static void addScore(int points) {
        if ((score += points) > highScore) {
            highScore = score;
        }
    }

    /**
     * Takes position before velocity, fills the first free of 100 slots and restarts the bullet's
     * age. When all slots are busy the bullet is dropped.
     */
    static void spawnBullet(int type, int x, int y, int tx, int ty) {
        for (int i = 0; i < 100; i++) {
            if (!bullet_active[i]) {
                bullet_active[i] = true;
                bullet_type[i] = type;
                bullet_x[i] = x << 3;
                bullet_y[i] = y << 3;
                bullet_tx[i] = tx;
                bullet_ty[i] = ty;
                bullet_bornTime[i] = 0;
                return;
            }
        }
    }

    /**
     * Frees every enemy bullet and leaves player shots untouched.
     */
    static void clearBullets() {
        for (int i = 0; i < 100; i++) {
            bullet_active[i] = false;
        }
    }

    private static void releaseMenuImages() {
        title_bc = null;
        menu_bc = null;
        menu_choose = null;
        System.gc();
    }

    /**
     * Like loadImage but also prints the exception text, and returns null on failure.
     */
    static Image createImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("initImage ### ").append(path).append(" ### error  &&  ")
                    .append(exception.toString()).toString());
        }
        return image;
    }

    // draws text with a black outline
    private static void drawOutlinedString(String text, int x, int y, int anchor, Graphics graphics) {
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        // The text always finishes in fixed yellow 0xFFF000, the same as (255, 240, 0). Whatever
        // colour the caller set is replaced, and the context is left yellow.
        graphics.setColor(16773120);
        graphics.drawString(text, x, y, anchor);
    }

    // draws one 35x28 cell of a horizontal strip image centred at x, y
    static void drawStrip(Graphics graphics, Image image, int frame, int x, int y) {
        graphics.setClip(x - 17, y - 14, 35, 28);
        switch (frame % 10) {
            case 0:
            case 1:
                graphics.drawImage(image, x + 70, y, 3);
                break;
            case 2:
            case 3:
                graphics.drawImage(image, x + 35, y, 3);
                break;
            case 4:
            case 5:
                graphics.drawImage(image, x, y, 3);
                break;
            case 6:
            case 7:
                graphics.drawImage(image, x - 35, y, 3);
                break;
            case 8:
            case 9:
                graphics.drawImage(image, x - 70, y, 3);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    static final void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws through g as set by the latest paint. It clips to the destination rectangle and shifts
     * the image so its point (srcX, srcY) lands at (destX, destY). For example, srcX 35 and destX
     * 100 place the image at x 65, showing source columns 35 onwards.
     */
    static final void drawImageOffset(Image image, int srcX, int srcY, int width, int height, int destX, int destY, int transform) {
        g.setClip(destX, destY, width, height);
        g.drawImage(image, destX - srcX, destY - srcY, 20);
    }
}
