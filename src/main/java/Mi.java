/*
 * Creates the one ChessCanvas on the first start and shows it; pause is handed to the canvas, and
 * destroy or exit stops its game thread and the shared sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mi extends MIDlet {
    public ChessCanvas canvas;

    /**
     * The first start makes the canvas, runs its game thread and loads stage 1 behind the
     * loading screen; every start shows it.
     */
    public void startApp() {
        // A start after pauseApp shows the same canvas instead of building a second one with a
        // second thread.
        if (this.canvas == null) {
            this.canvas = new ChessCanvas(this);
            this.canvas.startThread();
            this.canvas.startFade(1, false);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    /**
     * Pauses the game as the canvas's hideNotify does.
     */
    public void pauseApp() {
        // Needs startApp to have run first, since canvas is null until then.
        this.canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        this.canvas.stopThread();
        ChessCanvasBase.stopSound();
    }

    public void exit() {
        // destroyApp is called here because the platform does not call it after notifyDestroyed.
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
