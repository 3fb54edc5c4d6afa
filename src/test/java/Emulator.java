/*
 * Runs the game MIDlet inside MicroEmulator's headless mode and gives tests one place to start or
 * restart it, feed keys and touches, wait for screens and read what is drawn. Every key or touch
 * is followed by a no-op queued on the emulator's event thread, so the event has been handled
 * before the test reads anything. Game fields and methods are reached by reflection through the
 * MIDlet's own class loader, because each restart loads new classes with their own static state.
 * Screens are told apart by the static GameCanvas.currentState, which waitFor and assertState
 * poll.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs MainMidlet in MicroEmulator's headless mode. Keys and touches go in through the emulator's
 * display, on its event thread, as the window's would; the game's fields are read by reflection
 * through the MIDlet's own class loader.
 */
final class Emulator {
    /**
     * Raw key codes handed to the display as a handset would send them; the tests pass these and
     * no Canvas game actions.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Collects the text of every message the emulator reports; pressToEnd reads it to learn what
     * the MIDlet asked the device for when it ended.
     */
    static final Vector messages = new Vector();
    /**
     * False only until the first launch has booted the headless emulator; later launches reuse
     * that emulator.
     */
    private static boolean started;

    private Emulator() {
    }

    /** Starts MainMidlet afresh (new classes, so a new trial; the record stores stay) and waits for the main menu. */
    static void startToMenu() throws Exception {
        // Up to 20 s, since the logos and the loading screen come first.
        launch();
        waitFor(2, 20000);
    }

    static void launch() throws Exception {
        // The listener is added only on the first launch, so each message is recorded once however
        // often the MIDlet restarts.
        if (!started) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    messages.addElement(text);
                }
            });
            // A resizable device of 240 by 320; the pixel and touch coordinates in the tests
            // assume this size.
            Headless.main(new String[]{"--resizableDevice", "240", "320", "MainMidlet"});
            started = true;
        } else {
            // The old game loop is stopped and its thread joined for up to 5 s before the MIDlet
            // is destroyed and loaded again.
            if (midletRunning()) {
                set(get("MainMidlet", "gameCanvas"), "running", Boolean.FALSE);
                ((Thread) get("MainMidlet", "gameThread")).join(5000);
                MIDletBridge.notifyDestroyed();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
    }

    static boolean midletRunning() {
        // pressToEnd relies on this turning false once the MIDlet has ended and lost its context.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet != null && midlet.getClass().getName().equals("MainMidlet")
                && MIDletBridge.getMIDletContext(midlet) != null;
    }

    static int state() throws Exception {
        // Read straight from the test thread, not between frames, so it may change right after it
        // is read.
        return ((Integer) get("GameCanvas", "currentState")).intValue();
    }

    static void waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 5 ms; on timeout the message gives both the state reached and the one
        // wanted.
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + state() + " after " + millis + " ms, waiting for state " + state);
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the condition holds, checking it on the event thread between frames. */
    static void waitUntil(String what, long millis, final Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition runs on the event thread, so all the fields it reads come from the same
        // moment between two frames.
        while (!((Boolean) onEventThread(condition)).booleanValue()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " after " + millis + " ms, in state " + state());
            }
            Thread.sleep(20);
        }
    }

    static void frames(int count) throws InterruptedException {
        // Waits by time at 100 ms a frame, not by the game's frame counter, so the number of
        // frames that pass is approximate.
        Thread.sleep(count * 100L);
    }

    static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // The no-op is queued behind the key event, so once it returns the game has handled the
        // key.
        sync();
    }

    static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sync();
    }

    static void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    /** Presses a key and waits for the screen it leads to. */
    static void go(int key, int state) throws Exception {
        tap(key);
        waitFor(state, 5000);
    }

    static void touch(int x, int y) throws Exception {
        // Only a press is sent; no pointer release follows.
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        sync();
    }

    /** The colour, 0xRRGGBB, at a point of the last frame shown. */
    static int pixel(int x, int y) {
        MutableImage frame = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // -1 before any frame is shown; no masked colour equals it, because masking keeps only 0
        // to 0xFFFFFF.
        if (frame == null) {
            return -1;
        }
        int[] argb = new int[1];
        frame.getRGB(argb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte: 0xFF336699 becomes 0x336699, comparable with colourOf.
        return argb[0] & 0xffffff;
    }

    /** The colour, 0xRRGGBB, of a placeholder image in the MIDlet's jar. */
    static int colourOf(String path) throws Exception {
        // Loaded through the MIDlet's class so the resource comes from its jar; only the top-left
        // pixel is compared.
        return ImageIO.read(type("MainMidlet").getResourceAsStream(path)).getRGB(0, 0) & 0xffffff;
    }

    /** Runs the call on the event thread, between two frames, and returns its result. */
    static Object onEventThread(final Callable call) throws Exception {
        // Already on the event thread, the call runs at once; queuing it and waiting would make
        // the thread wait for itself until the 5 s timeout.
        if ("event-thread".equals(Thread.currentThread().getName())) {
            return call.call();
        }
        // Slot 0 holds the result, slot 1 any exception, so the failure is thrown again on the
        // test thread.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    result[1] = e;
                }
                done.countDown();
            }
        });
        // Fails if the event thread has not run the call within 5 s.
        if (!done.await(5, TimeUnit.SECONDS)) {
            fail("event thread busy");
        }
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return result[0];
    }

    static void sync() throws Exception {
        onEventThread(new Callable() {
            public Object call() {
                return null;
            }
        });
    }

    static Class type(String name) throws ClassNotFoundException {
        // Goes through the MIDlet's loader; the test's own loader would give other classes whose
        // static fields the running game never touches.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private static Field field(Class type, String name) throws Exception {
        // Finds only fields declared on exactly this class, not inherited ones; setAccessible
        // opens private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A field of an object, or a static field of the named class. */
    static Object get(Object target, String name) throws Exception {
        // A String target means a class name, and its static field is read.
        if (target instanceof String) {
            return field(type((String) target), name).get(null);
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            field(type((String) target), name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    static int getInt(Object target, String name) throws Exception {
        // Number covers byte, short and int fields alike.
        return ((Number) get(target, name)).intValue();
    }

    /** Calls a method, of an object or static of the named class, on the event thread. */
    static Object call(final Object target, final String name, final Object... args) throws Exception {
        return onEventThread(new Callable() {
            public Object call() throws Exception {
                Class type = target instanceof String ? type((String) target) : target.getClass();
                // Takes the first declared method whose name and argument count match; overloads
                // with the same count are not told apart. A String target calls the method
                // statically, and the boxed arguments are unboxed by invoke.
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target instanceof String ? null : target, args);
                    }
                }
                throw new NoSuchMethodException(name);
            }
        });
    }

    static void assertState(int state) throws Exception {
        assertEquals("screen", state, state());
    }
}
