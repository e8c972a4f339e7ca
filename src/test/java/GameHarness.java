import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Starts the game once, as GameMIDlet and GameState create it, in MicroEmulator headless with an
 * in-memory record store. While a test runs it holds the screen's lock, so the game's own loop
 * waits, and the test runs the frames itself: one tick of the loop, then one paint.
 */
abstract class GameHarness {
    static GameState screen;
    static GameScreen game;
    private static Method tick;
    private static Field pending;
    private static Graphics graphics;
    /** What the last frame painted. */
    static Image image;

    @Rule
    public TestRule loopPaused = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            synchronized (screen) {
                // A paint of the loop's that is under way ends before the test begins.
                Thread.sleep(30);
                base.evaluate();
            }
        }
    };

    @BeforeClass
    public static void startGame() throws Exception {
        if (screen != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        for (int i = 0; i < 500 && GameState.instance == null; i++) {
            Thread.sleep(20);
        }
        screen = GameState.instance;
        Field field = GameState.class.getDeclaredField("game");
        field.setAccessible(true);
        game = (GameScreen) field.get(screen);
        tick = GameState.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        pending = GameState.class.getDeclaredField("pending");
        pending.setAccessible(true);
        image = Image.createImage(240, 320);
        graphics = image.getGraphics();
    }

    /** Runs n frames of the game. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            tick.invoke(screen);
            pending.set(screen, Boolean.TRUE);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            screen.paint(graphics);
        }
    }

    /** Runs frames until the condition holds, at most n; returns whether it held. */
    static boolean until(java.util.function.BooleanSupplier condition, int n) throws Exception {
        for (int i = 0; i < n && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    /** A new game as GameState makes one (its newGame), with the opening scene played out. */
    static void newGame() throws Exception {
        Method newGame = GameState.class.getDeclaredMethod("newGame");
        newGame.setAccessible(true);
        newGame.invoke(screen);
        until(() -> GameState.screen != 15, 20);
        playScene(300);
    }

    /** Enters room to from room from by way of door doorIndex, as an exit does. */
    static void enterRoom(int to, int from, int doorIndex) throws Exception {
        game.currentRoom = (byte) to;
        game.previousRoom = (byte) from;
        game.doorIndex = (byte) doorIndex;
        GameState.enter((byte) 15);
        until(() -> GameState.screen == 7, 20);
    }

    static Role leader() {
        return game.entities[GameScreen.activeIndex];
    }

    /** Holds a key for n frames, then lets it go, as the phone passes them on. */
    static void hold(int keyCode, int n) throws Exception {
        screen.keyPressed(keyCode);
        frames(n);
        screen.keyReleased(keyCode);
        frames(1);
    }

    /** The key code the phone sends for a game action (javax.microedition.lcdui.Canvas.UP, FIRE, ...). */
    static int key(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    static void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        frames(1);
    }

    /** Presses 0 until the member leads, as a player turns the formation. */
    static void lead(int member) throws Exception {
        for (int i = 0; i < 3 && GameScreen.activeIndex != member; i++) {
            press(javax.microedition.lcdui.Canvas.KEY_NUM0);
            frames(8);
        }
    }

    /** Plays the running scene to its end (at most n frames), closing each message with fire. */
    static void playScene(int n) throws Exception {
        for (int i = 0; i < n && game.inputLocked; i++) {
            if (GameState.screen == 10) {
                press(key(GameState.FIRE));
            } else {
                frames(1);
            }
        }
    }
}
