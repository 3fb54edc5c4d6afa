/*
 * Tests the main menu and the screens it leads to: the start-up sequence, help and about text with
 * their scrolling, the music switch, the screens that end the MIDlet, and touches and other
 * handsets' key codes that stand in for soft keys. Each test after the first restarts the MIDlet
 * at the menu, then drives it with keys and checks screen numbers, canvas fields and pixel colours
 * through Emulator.
 */
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    /**
     * What the message list must end with when the MIDlet asks to open the portal.
     */
    private static final String PORTAL = "http://games.example/portal";

    /**
     * The index of the highlighted main-menu item, read from the canvas instance.
     */
    private static int menuItem() throws Exception {
        return Emulator.getInt(Emulator.get("MainMidlet", "gameCanvas"), "menuItemIndex");
    }

    private static void openMenuItem(int index, int state) throws Exception {
        // Relies on RIGHT cycling through the six items, so index must lie from 0 to 5 or this
        // never stops.
        while (menuItem() != index) {
            Emulator.tap(Emulator.RIGHT);
        }
        Emulator.go(Emulator.FIRE, state);
    }

    /** Presses a key that ends the MIDlet, waits for its end and returns what it asked the device for. */
    private static String pressToEnd(int key) throws Exception {
        // Cleared first so only messages from this ending are seen.
        Emulator.messages.removeAllElements();
        // Sent without sync, because the MIDlet ends in answer; its end is detected by polling
        // instead.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while (Emulator.midletRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("the MIDlet ended", Emulator.midletRunning());
        // Gives messages sent as the MIDlet ends time to arrive before they are read.
        Thread.sleep(500);
        // Vector.toString gives "[]" when nothing was asked for, otherwise the texts in brackets,
        // so endsWith checks the last one.
        return Emulator.messages.toString();
    }

    @Test
    public void startShowsBothLogosAndTheLoadingBarThenAMenuThatCyclesBothWays() throws Exception {
        // launch rather than startToMenu, so the logos and the loading screen can still be
        // watched.
        Emulator.launch();
        final Vector centre = new Vector();
        int bar = Emulator.colourOf("/lod2.png");
        boolean barShown = false;
        while (Emulator.state() != 2) {
            // Both pixels are read in one event-thread call, so they come from the same frame.
            Integer[] seen = (Integer[]) Emulator.onEventThread(new Callable() {
                public Object call() {
                    return new Integer[]{new Integer(Emulator.pixel(120, 160)), new Integer(Emulator.pixel(200, 225))};
                }
            });
            // A colour is added only when the centre changes, so the vector holds the sequence of
            // distinct pictures in the order shown.
            if (centre.isEmpty() || !centre.lastElement().equals(seen[0])) {
                centre.addElement(seen[0]);
            }
            barShown |= seen[1].intValue() == bar;
            Thread.sleep(30);
        }
        // indexOf gives each picture's first appearance, which is what the order check compares.
        int net = centre.indexOf(new Integer(Emulator.colourOf("/net.png")));
        int sp = centre.indexOf(new Integer(Emulator.colourOf("/sp.png")));
        int loading = centre.indexOf(new Integer(Emulator.colourOf("/bw7_02.png")));
        assertTrue("logos, then loading: " + centre, net >= 0 && net < sp && sp < loading);
        assertTrue("loading bar filled", barShown);

        // Taps RIGHT six times from item 0 and expects 1, 2, 3, 4, 5 and then 0 again, as i % 6
        // gives.
        for (int i = 1; i <= 6; i++) {
            Emulator.tap(Emulator.RIGHT);
            assertEquals(i % 6, menuItem());
        }
        // LEFT from item 0 wraps back to item 5.
        Emulator.tap(Emulator.LEFT);
        assertEquals(5, menuItem());
        Emulator.tap(Emulator.LEFT);
        assertEquals(4, menuItem());
    }

    @Test
    public void helpShowsTheControlsAndStaysPutWhileTheyFit() throws Exception {
        Emulator.startToMenu();
        openMenuItem(3, 10);
        String[] lines = (String[]) Emulator.get("GameCanvas", "textLines");
        // Nine lines fit on the screen, so DOWN must leave the scroll offset at 0.
        assertEquals(9, lines.length);
        assertTrue(lines[0].startsWith("\u64cd\u4f5c\u65b9\u6cd5"));
        Emulator.tap(Emulator.DOWN);
        assertEquals(0, Emulator.getInt(Emulator.get("MainMidlet", "gameCanvas"), "textScrollY"));
        Emulator.go(Emulator.RIGHT_SOFT, 2);
    }

    @Test
    public void aboutShowsTheSettingsTextAndScrollsWithinIt() throws Exception {
        Emulator.startToMenu();
        openMenuItem(4, 3);
        Object canvas = Emulator.get("MainMidlet", "gameCanvas");
        String[] lines = (String[]) Emulator.get("GameCanvas", "textLines");
        assertEquals("\u5173\u4e8e\u672c\u6e38\u620f", lines[0]);
        // The small plain proportional font; textScrollY moves one of its line heights per key.
        int lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        Emulator.tap(Emulator.UP);
        assertEquals("no scrolling above the top", 0, Emulator.getInt(canvas, "textScrollY"));
        Emulator.tap(Emulator.DOWN);
        assertEquals(-lineHeight, Emulator.getInt(canvas, "textScrollY"));
        // More taps than there are lines, to push past the end and see where scrolling stops.
        for (int i = 0; i < lines.length; i++) {
            Emulator.tap(Emulator.DOWN);
        }
        int bottom = Emulator.getInt(canvas, "textScrollY");
        // With 20 lines of height 16, the text is 320 high and the limit is -160, so bottom must
        // be at most -160 and above -176.
        assertTrue("stops near the last line: " + bottom, bottom <= -(lines.length * lineHeight - 160)
                && bottom > -(lines.length * lineHeight - 160) - lineHeight);
        Emulator.tap(Emulator.UP);
        assertEquals(bottom + lineHeight, Emulator.getInt(canvas, "textScrollY"));
        Emulator.go(Emulator.RIGHT_SOFT, 2);
    }

    @Test
    public void settingsSwitchMusicOnAndOff() throws Exception {
        Emulator.startToMenu();
        openMenuItem(2, 11);
        // Assumes music starts off: the first tap turns it on and creates the player, the second
        // turns it off and drops the player.
        Emulator.tap(Emulator.LEFT_SOFT);
        assertTrue((Boolean) Emulator.get("GameCanvas", "isPlayMusic"));
        assertNotNull("a MIDI player for /1.mid", Emulator.get("GameCanvas", "midi_player"));
        Emulator.tap(Emulator.LEFT_SOFT);
        assertFalse((Boolean) Emulator.get("GameCanvas", "isPlayMusic"));
        assertEquals(null, Emulator.get("GameCanvas", "midi_player"));
        Emulator.go(Emulator.RIGHT_SOFT, 2);
    }

    @Test
    public void gameChannelNoReturnsYesOpensThePortalAndEnds() throws Exception {
        Emulator.startToMenu();
        openMenuItem(1, 52);
        // Coming back from this screen leaves item 0 highlighted, not item 1.
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        assertEquals(0, menuItem());
        openMenuItem(1, 52);
        assertTrue(pressToEnd(Emulator.LEFT_SOFT).endsWith(PORTAL + "]"));
    }

    @Test
    public void exitNoReturnsYesShowsMoreGamesWhoseVisitOpensThePortalAndEnds() throws Exception {
        Emulator.startToMenu();
        // Item 5 opens a yes/no screen; the right soft key answers no and returns to the menu.
        openMenuItem(5, 103);
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        openMenuItem(5, 103);
        // Yes leads to the more-games screen, whose left soft key ends the MIDlet asking for the
        // portal.
        Emulator.go(Emulator.LEFT_SOFT, 53);
        assertTrue(pressToEnd(Emulator.LEFT_SOFT).endsWith(PORTAL + "]"));
    }

    @Test
    public void moreGamesExitEndsWithoutVisiting() throws Exception {
        Emulator.startToMenu();
        openMenuItem(5, 103);
        Emulator.go(Emulator.LEFT_SOFT, 53);
        // Leaving by the right soft key ends the MIDlet without asking the device for anything.
        assertEquals("[]", pressToEnd(Emulator.RIGHT_SOFT));
    }

    @Test
    public void touchesOnTheSoftKeyCornersActAsTheSoftKeys() throws Exception {
        Emulator.startToMenu();
        // The bottom-left corner of the 240 by 320 screen acts as the left soft key, which opens
        // character select from the menu; the bottom-right corner acts as the right soft key and
        // returns.
        Emulator.touch(20, 310);
        Emulator.waitFor(15, 5000);
        Emulator.touch(220, 310);
        Emulator.waitFor(2, 5000);
    }

    @Test
    public void otherHandsetsSoftKeyCodesAndLetterKeysMapToTheSameActions() throws Exception {
        Emulator.startToMenu();
        // Key code 21 opens character select as the left soft key does; 104 moves the pick as
        // RIGHT does; -22 returns to the menu as the right soft key does.
        Emulator.go(21, 15);
        Emulator.tap(104);
        assertEquals(1, Emulator.getInt(Emulator.get("MainMidlet", "gameCanvas"), "selectIndex"));
        Emulator.go(-22, 2);
    }
}
