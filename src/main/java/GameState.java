import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen: it owns the one GameScreen, runs the frame loop on its own thread and holds
 * the current state: 7 play, 10 a message, 15 the load of a room. The lcdui Canvas is named in
 * full, because the game's own static helper class Canvas hides it.
 */
public final class GameState extends javax.microedition.lcdui.Canvas implements Runnable {
    static GameState instance;
    static byte screen;
    /** Set to 0 when a message opens; not otherwise used. */
    static int score;
    /** The message id of state 10. */
    static short messageId;
    /** The portrait of state 10, -1 for none. */
    static byte portraitId;
    /** The name plate of state 10, -1 for none. */
    static byte namePlate;

    private static final String SAVE = "save";
    /** 1000 * sin of 0 to 90 degrees. */
    private static final short[] SINES = {0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259,
            276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588,
            602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839,
            848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978,
            982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000};

    private GameScreen game;
    /** Set by the loop before each repaint, so that paint draws (and advances) once per frame. */
    private boolean pending = false;

    public GameState() {
        setFullScreenMode(true);
        instance = this;
        // The one GameScreen: Hero and Enemy keep the first one they see.
        game = new GameScreen();
        if (!restore()) {
            newGame();
        }
        new Thread(this).start();
    }

    static void enter(byte s) {
        // Role calls enter(15) on every tick while dead, so the load starts only on the first.
        if (s == 15 && screen != 15) {
            instance.game.loadStep = 0;
        }
        screen = s;
    }

    /**
     * Returns 1000 * sin(deg). The callers use sin for x and cos for y with angle 0 pointing down
     * (+y): projectile 98 starts at (0, +56) from its centre at angle 0 and at (+56, 0) at 90.
     */
    int sin(int deg) {
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return SINES[deg];
        }
        if (deg <= 180) {
            return SINES[180 - deg];
        }
        if (deg <= 270) {
            return -SINES[deg - 180];
        }
        return -SINES[360 - deg];
    }

    /** Returns 1000 * cos(deg); see sin. */
    int cos(int deg) {
        return sin(deg + 90);
    }

    /** Saves the progress (the save point of scene 5). */
    void saveProgress() throws Exception {
        // Takes the party's present state (the hp just refilled, who is in the party) into
        // roleRows, as a room change does.
        game.saveEntityStates();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(game.currentRoom);
        out.writeByte(game.previousRoom);
        out.write(GameScreen.activeOrder);
        out.writeByte(GameScreen.activeIndex);
        out.writeByte(GameScreen.formation);
        out.writeByte(GameScreen.partySize);
        out.writeByte(game.chainSize);
        out.writeByte(game.portalsOpen);
        for (int i = 0; i < GameScreen.flags.length; i++) {
            out.write(GameScreen.flags[i]);
        }
        for (int i = 0; i < GameScreen.roleRows.length; i++) {
            for (int k = 0; k < GameScreen.roleRows[i].length; k++) {
                out.writeShort(GameScreen.roleRows[i][k]);
            }
        }
        out.close();
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(SAVE, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** Reads the saved progress, if there is one, and starts the load of the saved room. */
    private boolean restore() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            game.currentRoom = in.readByte();
            game.previousRoom = in.readByte();
            in.readFully(GameScreen.activeOrder);
            GameScreen.activeIndex = in.readByte();
            GameScreen.formation = in.readByte();
            GameScreen.partySize = in.readByte();
            game.chainSize = in.readByte();
            game.portalsOpen = in.readByte();
            for (int i = 0; i < GameScreen.flags.length; i++) {
                in.readFully(GameScreen.flags[i]);
            }
            for (int i = 0; i < GameScreen.roleRows.length; i++) {
                for (int k = 0; k < GameScreen.roleRows[i].length; k++) {
                    GameScreen.roleRows[i][k] = in.readShort();
                }
            }
        } catch (Exception e) {
            // No record (or an unreadable one): a new game resets everything read so far.
            return false;
        }
        screen = 15;
        game.loadStep = 0;
        return true;
    }

    /** Resets the progress; room 11 then loads, and its opening scene (scene 0) plays. */
    private void newGame() {
        while (!game.resetProgress()) {
        }
        game.pendingAction = 0;
        game.inputLocked = true;
        screen = 15;
        game.loadStep = 0;
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            tick();
            pending = true;
            repaint();
            serviceRepaints();
            long rest = GameMIDlet.speedSetting - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of game logic. State 10 runs none: the scene clock stands still. */
    private synchronized void tick() {
        if (screen == 15) {
            // Scene 19, the last boss, ends with state 15 and gameWon: the game is
            // completed, and a new game begins.
            if (GameScreen.gameWon) {
                GameScreen.gameWon = false;
                try {
                    RecordStore.deleteRecordStore(SAVE);
                } catch (Exception e) {
                }
                newGame();
            }
            if (game.loadLevelStep()) {
                screen = 7;
            }
        }
        if (screen == 7) {
            game.update();
        }
    }

    protected void paint(Graphics g) {
        if (!pending) {
            return;
        }
        pending = false;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (screen != 7 && screen != 10) {
            // The loading screen: a bar for the load step.
            g.setColor(0xffffff);
            g.fillRect(60, 156, game.loadStep * 120 / 7, 8);
            return;
        }
        game.drawScene(g);
        Canvas.flush(g);
        // The boss's energy bar: only room 36 has enemies[0] as its boss.
        if (game.currentRoom == 36) {
            game.drawBossBar(g);
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (screen == 10) {
            // The message box: the texts are not written, so the numbers stand in their place.
            int textX = 12;
            g.setColor(0x000040);
            g.fillRect(4, 236, 232, 80);
            g.setColor(0xffffff);
            g.drawRect(4, 236, 231, 79);
            if (portraitId != -1) {
                g.drawRect(10, 244, 63, 63);
                g.drawString(String.valueOf(portraitId), 42, 268, Graphics.TOP | Graphics.HCENTER);
                textX = 82;
            }
            if (namePlate != -1) {
                g.setColor(0x000040);
                g.fillRect(4, 216, 80, 20);
                g.setColor(0xffffff);
                g.drawRect(4, 216, 79, 19);
                g.drawString(String.valueOf(namePlate), 44, 218, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawString(String.valueOf(messageId), textX, 244, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (screen == 10) {
            screen = 7;
            return;
        }
        if (screen != 7) {
            return;
        }
        // The number keys and * go as their key codes; Role reads 50/52/54/56/53 as the
        // directions and fire, so their game actions are not sent again. Other keys (the arrows
        // and select) go as their game actions.
        if (keyCode == KEY_STAR || (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)) {
            game.handleKey(keyCode);
            return;
        }
        int action = getGameAction(keyCode);
        if (action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE) {
            game.handleKey(action);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // Releasing a direction ends the walk step (Role.onKeyRelease), but not while a scene runs.
        if (screen != 7 || game.inputLocked) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == UP || action == LEFT || action == RIGHT || action == DOWN || keyCode == KEY_NUM2
                || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM8) {
            game.entities[GameScreen.activeIndex].onKeyRelease();
        }
    }
}
