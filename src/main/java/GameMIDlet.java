import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: creates the game screen and shows it.
 */
public final class GameMIDlet extends MIDlet {
    /**
     * The frame period of the game loop in milliseconds. Role's * key toggles it between 100 and
     * 1000 (slow motion).
     */
    static short speedSetting = 100;
    private GameState screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameState();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
