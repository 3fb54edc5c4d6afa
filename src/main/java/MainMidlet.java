/*
 * Creates the shared GameCanvas and shows it on the display, then starts it on a thread the first
 * time startApp runs; the null check stops a resume from starting a second thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    public static GameCanvas gameCanvas;

    public static GameCanvas gameStage;

    public static Thread gameThread;

    static MainMidlet instance;

    protected void startApp() {
        if (gameThread == null) {
            gameThread = new Thread(gameCanvas);
            gameThread.start();
        }
	}

    protected void pauseApp() {}

    protected void destroyApp(boolean b) {}

    public MainMidlet() {
        instance = this;
        gameCanvas = new GameCanvas();

        Display display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
    }

}
