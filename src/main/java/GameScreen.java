import java.util.Random;
import java.util.Vector;

/**
 * Holds the per-level setup of roles, NPCs and enemies for one screen. Many fields are static, so
 * their values are shared by every instance and kept from one level load to the next.
 */
public final class GameScreen {
    GameState game;
    Level level;
    Role[] entities;
    Enemy[] enemies;
    Hero[] items;
    private int hitWidth;
    private int hitHeight;
    public static byte[] activeOrder = new byte[]{0, 1, 2};
    /**
     * Index into entities and levelSpawns. It must stay within 0 to 2.
     */
    public static byte activeIndex = 0;
    private short[][] collisionBoxes;
    private short[][] layoutCopy;
    private Vector events;
    byte cooldown;
    byte attackPower;
    byte mode = 0;
    private static Random random = new Random();
    public static boolean enemiesLoaded = false;
    public static byte currentLevel = 0;
    /**
     * One row per role: columns 0 and 1 are x and y, column 4 is the facing, and setRolePosition
     * also overwrites column 3. Because the array is static and edited in place, these values are
     * not reset to the initial ones when a new level loads.
     */
    public static short[][] levelSpawns = new short[][]{{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3}, {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
    public static byte levelMode = 3;
    public static byte formation = 3;
    /**
     * Only column 1 of each pair is read in this file, and the value 1 counts as set. Valid flag
     * indexes are 0 to 38.
     */
    public static byte[][] flags = new byte[39][2];
    boolean blocked = false;
    boolean active = true;
    byte phase = 0;
    private int countdown = 0;
    private int elapsed = 0;
    boolean inputLocked = false;
    boolean dialogOpen = false;
    boolean interactPressed = false;
    byte pendingAction;
    private byte animStep = 0;
    private boolean animating = false;
    private static byte soundCode = 0;
    boolean turnLeft = false;
    boolean lost = false;
    byte cycleIndex = 0;
    private byte nextIndex = 0;
    private byte direction = 0;
    private byte counter = 0;
    private byte delay = 0;
    private byte prevFrame = 0;
    private byte[] frameTable;
    private byte[] roleDirs;
    private boolean frameDirty = false;
    boolean ready = false;
    private byte stage = 1;
    boolean busy = false;
    boolean done = false;
    private static boolean alarmTriggered = false;
    byte selected = -1;
    boolean flashing = false;
    int offsetX = 0;
    int offsetY = 0;
    private byte fade = 0;
    public static boolean paused = false;
    byte bonusLevel = 1;
    byte animFrame = 0;
    private byte animFrame2 = 0;
    private byte cameraX = 0;
    private byte cameraY = 0;
    private boolean transitioning = false;
    boolean gameOver = false;
    short coins = 0;
    byte actionTick = 0;
    private byte[] badgeFrame;
    private byte[] buffer = new byte[5];
    byte impulse = 0;
    private byte[][] hitboxes = new byte[][]{{0, 0, 12, 13}, {13, 0, 12, 12}, {0, 14, 12, 13}, {13, 14, 12, 12}, {0, 28, 12, 13}, {13, 28, 12, 12}};
    int cursorX = 0;
    int cleanupStep = 0;
    private static Vector messages = new Vector();
    boolean saved = false;
    boolean musicOn = false;
    boolean bossAlive = false;
    public boolean gameOver2 = false;
    boolean dragging = false;
    boolean dirty = false;
    private byte spare;

    public GameScreen() {
        // Takes the shared static GameState.traps rather than creating its own state.
        this.game = GameState.traps;
        this.level = new Level(this, 240, 320);
    }

    /**
     * entities is built by loadRoles, so this must not run before a level has been loaded.
     */
    public final void updateRole() {
        this.entities[activeIndex].update();
    }

    public final void handleKey(int keyCode) {
        // Keys are dropped, not queued, while animating or inputLocked is true.
        if (!this.animating && !this.inputLocked) {
            this.entities[activeIndex].handleKey(keyCode);
        }
    }

    // The last parameter is not used.
    private static void setRolePosition(int index, int x, int y, byte facing, int unused) {
        // Writes straight into the static levelSpawns row, so the change lasts for every later
        // loadRoles call. index must be 0, 1 or 2, because the table has three rows; any other
        // value throws ArrayIndexOutOfBoundsException.
        levelSpawns[index][0] = (short) x;
        levelSpawns[index][1] = (short) y;
        levelSpawns[index][4] = (short) facing;
        // Column 3 is always forced to 5, whatever the row held before.
        levelSpawns[index][3] = 5;
    }

    /**
     * Places the active role for levelId. attackPower is compared against values that also appear
     * as level ids in this switch, and mode picks between alternate points. Any combination not
     * listed, and any level id not listed, leaves levelSpawns as it was, so the role keeps the
     * position written by an earlier load.
     */
    private void loadRoles(int levelId) {
        switch (levelId) {
            case 10:
                if (this.attackPower == 14) {
                    setRolePosition(activeIndex, 104, 432, (byte) 0, 5);
                }
                break;
            case 11:
                if (flags[1][1] != 1) {
                    setRolePosition(activeIndex, 192, 128, (byte) 1, 5);
                } else {
                    setRolePosition(activeIndex, 120, 184, (byte) 0, 5);
                }
                break;
            case 12:
                setRolePosition(activeIndex, 112, 144, (byte) 1, 5);
                break;
            case 13:
                if (this.attackPower == 11) {
                    setRolePosition(activeIndex, 600, 64, (byte) 1, 5);
                } else if (this.attackPower == 15) {
                    setRolePosition(activeIndex, 1024, 512, (byte) 0, 5);
                } else if (this.attackPower == 14) {
                    setRolePosition(activeIndex, 1016, 64, (byte) 1, 5);
                } else if (this.attackPower == 114) {
                    setRolePosition(activeIndex, 848, 96, (byte) 2, 5);
                }
                break;
            case 14:
                if (this.attackPower == 13) {
                    setRolePosition(activeIndex, 392, 640, (byte) 0, 5);
                } else if (this.attackPower == 10) {
                    setRolePosition(activeIndex, 392, 96, (byte) 1, 5);
                } else if (this.attackPower == 24) {
                    setRolePosition(activeIndex, 592, 344, (byte) 2, 5);
                }
                break;
            case 15:
                if (this.attackPower == 13) {
                    setRolePosition(activeIndex, 176, 96, (byte) 1, 5);
                } else if (this.attackPower == 16) {
                    // Any mode other than 0 takes the second point here. In cases 21, 22, 110 and
                    // 111 the switch on mode has no default, so a mode outside 0 to 2 sets nothing
                    // there.
                    if (this.mode == 0) {
                        setRolePosition(activeIndex, 744, 112, (byte) 1, 5);
                    } else {
                        setRolePosition(activeIndex, 320, 224, (byte) 2, 5);
                    }
                } else if (this.attackPower == 110) {
                    setRolePosition(activeIndex, 16, 208, (byte) 3, 5);
                }
                break;
            case 16:
                if (this.attackPower == 15) {
                    if (this.mode == 0) {
                        setRolePosition(activeIndex, 328, 496, (byte) 0, 5);
                    } else {
                        setRolePosition(activeIndex, 16, 320, (byte) 3, 5);
                    }
                } else if (this.attackPower == 17) {
                    // These are two separate ifs, so mode 2 sets no position for this entry.
                    if (this.mode == 0) {
                        setRolePosition(activeIndex, 104, 64, (byte) 1, 5);
                    }
                    if (this.mode == 1) {
                        setRolePosition(activeIndex, 232, 64, (byte) 1, 5);
                    }
                } else if (this.attackPower == 19) {
                    setRolePosition(activeIndex, 328, 64, (byte) 1, 5);
                } else if (this.attackPower == 110) {
                    setRolePosition(activeIndex, 16, 324, (byte) 3, 5);
                } else if (this.attackPower == 113) {
                    setRolePosition(activeIndex, 512, 240, (byte) 2, 5);
                }
                break;
            case 17:
                if (this.attackPower == 16) {
                    if (this.mode == 0) {
                        setRolePosition(activeIndex, 400, 880, (byte) 0, 5);
                    }
                    if (this.mode == 1) {
                        setRolePosition(activeIndex, 280, 880, (byte) 0, 5);
                    }
                } else if (this.attackPower == 18) {
                    setRolePosition(activeIndex, 272, 112, (byte) 1, 5);
                } else if (this.attackPower == 114) {
                    setRolePosition(activeIndex, 16, 848, (byte) 3, 5);
                }
                break;
            case 18:
                if (this.attackPower == 17) {
                    setRolePosition(activeIndex, 120, 512, (byte) 0, 5);
                } else {
                    setRolePosition(activeIndex, 544, 816, (byte) 3, 5);
                }
                break;
            case 19:
                if (this.attackPower == 18) {
                    setRolePosition(activeIndex, 336, 112, (byte) 1, 5);
                } else {
                    setRolePosition(activeIndex, 88, 704, (byte) 0, 5);
                }
                break;
            case 21:
                if (this.attackPower == 13) {
                    setRolePosition(activeIndex, 48, 464, (byte) 0, 5);
                } else if (this.attackPower == 23) {
                    setRolePosition(activeIndex, 232, 96, (byte) 1, 5);
                } else if (this.attackPower == 22) {
                    switch (this.mode) {
                        case 0:
                            setRolePosition(activeIndex, 488, 416, (byte) 0, 5);
                            break;
                        case 1:
                            setRolePosition(activeIndex, 40, 160, (byte) 0, 5);
                            break;
                        case 2:
                            setRolePosition(activeIndex, 488, 192, (byte) 0, 5);
                            break;
                    }
                }
                break;
            case 22:
                if (this.attackPower == 21) {
                    switch (this.mode) {
                        case 0:
                            setRolePosition(activeIndex, 464, 320, (byte) 1, 5);
                            break;
                        case 1:
                            setRolePosition(activeIndex, 48, 112, (byte) 1, 5);
                            break;
                        case 2:
                            setRolePosition(activeIndex, 432, 112, (byte) 1, 5);
                            break;
                    }
                }
                break;
            case 23:
                if (this.attackPower == 24) {
                    setRolePosition(activeIndex, 24, 288, (byte) 0, 5);
                } else if (this.attackPower == 21) {
                    setRolePosition(activeIndex, 264, 288, (byte) 0, 5);
                }
                break;
            case 24:
                if (this.attackPower == 23) {
                    setRolePosition(activeIndex, 960, 256, (byte) 2, 5);
                }
                if (this.attackPower == 14) {
                    setRolePosition(activeIndex, 16, 288, (byte) 3, 5);
                }
                break;
            case 31:
                if (this.attackPower == 10) {
                    setRolePosition(activeIndex, 232, 944, (byte) 0, 5);
                }
                if (this.attackPower == 32) {
                    setRolePosition(activeIndex, 664, 96, (byte) 1, 5);
                }
                break;
            case 32:
                if (this.attackPower == 31) {
                    setRolePosition(activeIndex, 32, 368, (byte) 1, 5);
                } else if (this.attackPower == 33) {
                    setRolePosition(activeIndex, 384, 272, (byte) 1, 5);
                }
                break;
            case 33:
                if (this.attackPower == 32) {
                    setRolePosition(activeIndex, 88, 608, (byte) 0, 5);
                } else if (this.attackPower == 34) {
                    setRolePosition(activeIndex, 896, 64, (byte) 1, 5);
                }
                break;
            case 34:
                if (this.attackPower == 33) {
                    setRolePosition(activeIndex, 432, 512, (byte) 0, 5);
                } else if (this.attackPower == 35) {
                    setRolePosition(activeIndex, 560, 80, (byte) 1, 5);
                }
                break;
            case 35:
                if (this.attackPower == 34) {
                    setRolePosition(activeIndex, 448, 1264, (byte) 0, 5);
                }
                break;
            case 36:
                setRolePosition(activeIndex, 104, 416, (byte) 0, 5);
                break;
            case 110:
                if (this.attackPower == 15) {
                    setRolePosition(activeIndex, 464, 96, (byte) 2, 5);
                }
                if (this.attackPower == 111) {
                    switch (this.mode) {
                        case 0:
                            setRolePosition(activeIndex, 216, 688, (byte) 0, 5);
                            break;
                        case 1:
                            setRolePosition(activeIndex, 16, 256, (byte) 3, 5);
                            break;
                        case 2:
                            setRolePosition(activeIndex, 16, 112, (byte) 3, 5);
                            break;
                    }
                }
                if (this.attackPower == 112) {
                    setRolePosition(activeIndex, 768, 640, (byte) 1, 5);
                }
                break;
            case 111:
                if (this.attackPower == 110) {
                    switch (this.mode) {
                        case 0:
                            setRolePosition(activeIndex, 632, 320, (byte) 1, 5);
                            break;
                        case 1:
                            setRolePosition(activeIndex, 608, 144, (byte) 2, 5);
                            break;
                        case 2:
                            setRolePosition(activeIndex, 40, 96, (byte) 1, 5);
                            break;
                    }
                }
                break;
            case 112:
                if (this.attackPower == 110) {
                    setRolePosition(activeIndex, 88, 176, (byte) 0, 5);
                }
                if (this.attackPower == 113) {
                    setRolePosition(activeIndex, 448, 112, (byte) 3, 5);
                }
                break;
            case 113:
                if (this.attackPower == 112) {
                    setRolePosition(activeIndex, 80, 672, (byte) 1, 5);
                }
                if (this.attackPower == 16) {
                    setRolePosition(activeIndex, 16, 96, (byte) 1, 5);
                }
                break;
            case 114:
                if (this.attackPower == 17) {
                    // This break leaves the whole switch, so the check for 13 below runs only when
                    // attackPower is not 17.
                    setRolePosition(activeIndex, 304, 208, (byte) 2, 5);
                    break;
                }
                if (this.attackPower == 13) {
                    setRolePosition(activeIndex, 48, 112, (byte) 1, 5);
                }
                break;
        }
        // levelSpawns starts non-null, so the failure branch runs only if the array is set to null
        // somewhere else.
        if (levelSpawns != null) {
            // New Role objects are built on every load, and each gets its levelSpawns row through
            // setState.
            this.entities = new Role[levelSpawns.length];
            for (int i = 0; i < levelSpawns.length; i++) {
                this.entities[i] = new Role(this);
                this.entities[i].setState(levelSpawns[i]);
            }
            // Counts roles whose hidden flag is false after setState. When exactly one is visible,
            // all three are hidden and only activeIndex is shown again, even if the visible one
            // was a different role. Indexes 0 to 2 are hard-coded, so entities must hold at least
            // three roles. With zero visible roles, or two or more, visibility is left as setState
            // set it.
            int count = 0;
            for (int index = 0; index < this.entities.length; index++) {
                if (!((Actor) this.entities[index]).hidden) {
                    count++;
                }
            }
            // When only one role is visible, it becomes the active one.
            if (count == 1) {
                ((Actor) this.entities[0]).hidden = true;
                ((Actor) this.entities[1]).hidden = true;
                ((Actor) this.entities[2]).hidden = true;
                ((Actor) this.entities[activeIndex]).hidden = false;
            }
        } else {
            System.out.println("Load role Data Fail");
        }
        // Direction bytes are reset to zero for all three roles on every load.
        this.roleDirs = new byte[]{0, 0, 0};
        updateFrameTable();
    }

    /**
     * Rows hold 7 shorts each. For level ids not listed, layoutCopy and items stay null and the
     * failure message is printed, so code that reads items has to allow null.
     */
    private void loadNpcs(int levelId) {
        this.items = null;
        this.layoutCopy = null;
        switch (levelId) {
            case 10:
                this.layoutCopy = new short[][]{{104, 144, 11, 51, 0, -1, 0}, {144, 144, 6, 52, 0, -1, 2}, {48, 320, 12, 148, 0, -1, 0}, {48, 368, 12, 148, 0, -1, 0}, {48, 416, 12, 148, 0, -1, 0}, {160, 320, 12, 148, 0, 0, 0}, {160, 368, 12, 148, 0, 0, 0}, {160, 416, 12, 148, 0, 0, 0}};
                // Flag 28 takes priority. Once it is set, the second branch is used whether or not
                // flag 26 is set.
                if (flags[26][1] == 1 && flags[28][1] != 1) {
                    this.layoutCopy[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    this.layoutCopy[1] = new short[]{144, 144, 6, 106, 0, -1, 2};
                } else if (flags[28][1] == 1) {
                    this.layoutCopy[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    this.layoutCopy[1] = new short[]{184, 144, 6, 106, 0, -1, 2};
                }
                break;
            case 13:
                this.layoutCopy = new short[][]{{432, 336, 4, 31, 0, -1, 1}, {1016, 352, 1, 30, 1, -1, 1}, {1008, 480, 0, 36, 0, -1, 0}, {768, 492, 4, 32, 0, -1, 1}, {608, 400, 7, 33, 0, -1, 0}, {1024, 320, 7, 34, 0, -1, 0}, {832, 160, 2, 34, 0, -1, 0}, {256, 128, 3, 35, 0, -1, 0}};
                // The branches are tried in order, so flag 18 only matters when the first two
                // conditions fail. For example, with flags 13 and 18 set and 14 not set, the first
                // branch wins.
                if (flags[13][1] == 1 && flags[14][1] != 1) {
                    this.layoutCopy[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                } else if (flags[14][1] == 1 && flags[18][1] != 1) {
                    this.layoutCopy[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                    this.layoutCopy[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                } else if (flags[18][1] == 1) {
                    this.layoutCopy[1] = new short[]{1216, 448, 1, 39, 0, -1, 2};
                    this.layoutCopy[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                }
                break;
            case 14:
                // Row 2 starts at -100,-100 and is moved to 392,560 only when flag 26 is set. The
                // array is new on each call, so this edit does not carry over to a later load.
                this.layoutCopy = new short[][]{{368, 112, 12, 148, 0, -1, 0}, {416, 112, 12, 148, 0, 0, 0}, {-100, -100, 1, 94, 0, -1, 0}};
                if (flags[26][1] == 1) {
                    this.layoutCopy[2][0] = 392;
                    this.layoutCopy[2][1] = 560;
                }
                break;
            case 15:
                this.layoutCopy = new short[][]{{48, 200, 9, 153, 0, -1, 0}};
                break;
            case 16:
                this.layoutCopy = new short[][]{{96, 96, 10, 147, 0, -1, 0}, {224, 240, 5, 20, 1, 5, 0}, {64, 352, 3, 154, 0, -1, 0}};
                break;
            case 18:
                this.layoutCopy = new short[][]{{160, 512, 7, 149, 0, -1, 0}};
                break;
            case 21:
                this.layoutCopy = new short[][]{{128, 160, 12, 151, 0, -1, 0}, {336, 160, 12, 151, 0, 0, 0}, {304, 288, 4, 150, 0, -1, 0}};
                break;
            case 23:
                this.layoutCopy = new short[][]{{144, 128, 8, 85, 0, -1, 0}};
                break;
            case 31:
                // When flag 31 is set, the first NPC is dropped, and the remaining NPC moves to
                // index 0 of items.
                if (flags[31][1] != 1) {
                    this.layoutCopy = new short[][]{{224, 848, 6, 52, 0, -1, 1}, {208, 784, 5, 20, 1, 5, 0}};
                } else {
                    this.layoutCopy = new short[][]{{208, 784, 5, 20, 1, 5, 0}};
                }
                break;
            case 33:
                this.layoutCopy = new short[][]{{96, 480, 5, 20, 1, 5, 0}, {304, 512, 3, 152, 0, -1, 0}};
                break;
            case 36:
                this.layoutCopy = new short[][]{{-100, -480, 13, 20, -1, -1, 0}};
                break;
            case 112:
                this.layoutCopy = new short[][]{{208, 96, 5, 20, 1, 5, 0}};
                break;
        }
        if (this.layoutCopy != null) {
            this.items = new Hero[this.layoutCopy.length];
            for (int i = 0; i < this.layoutCopy.length; i++) {
                this.items[i] = new Hero(this);
                this.items[i].setState(this.layoutCopy[i]);
            }
            return;
        }
        System.out.println("Load npc Data Fail");
    }

    /**
     * Rows hold 9 shorts each. enemiesLoaded is cleared here and is not set to true in this
     * method. Level ids not listed leave enemies null and print the failure message.
     */
    private void loadEnemies(int levelId) {
        enemiesLoaded = false;
        this.enemies = null;
        this.collisionBoxes = null;
        switch (levelId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 21:
            case 22:
            case 24:
            case 34:
                // Every listed level gets one row at -100,-100, so enemies is non-null and holds
                // one Enemy even there. The literal builds fresh arrays on each call, so these
                // levels never share a row.
                this.collisionBoxes = new short[][]{{-100, -100, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 15:
                this.collisionBoxes = new short[][]{{304, 458, 4, 0, 2, 48, 104, 1, -1}, {720, 168, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 16:
                this.collisionBoxes = new short[][]{{256, 440, 4, 0, 2, 48, 104, 1, -1}, {448, 216, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 17:
                this.collisionBoxes = new short[][]{{176, 440, 4, 0, 2, 48, 104, 1, -1}, {256, 328, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 19:
                this.collisionBoxes = new short[][]{{384, 152, 4, 0, 2, 48, 104, 1, -1}, {160, 648, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 23:
                this.collisionBoxes = new short[][]{{56, 90, 2, 14, 0, 128, 160, 1, -1}, {136, 88, 7, 14, 0, 128, 160, 1, -1}, {232, 86, 6, 14, 0, 128, 160, 1, -1}};
                break;
            case 31:
                this.collisionBoxes = new short[][]{{464, 272, 2, 5, 0, 464, 272, 20, 1}, {208, 160, 7, 5, 0, 208, 160, 1, -1}};
                break;
            case 32:
                this.collisionBoxes = new short[][]{{64, 128, 6, 5, 0, 128, 160, 1, -1}};
                break;
            case 33:
                // Some rows repeat the same values. Each one still becomes its own Enemy object.
                this.collisionBoxes = new short[][]{{256, 384, 1, 5, 0, 256, 384, 7, -1}, {256, 340, 1, 5, 0, 256, 340, 7, -1}, {256, 296, 1, 5, 0, 256, 288, 7, -1}, {360, 296, 1, 5, 0, 360, 296, 7, -1}, {400, 296, 1, 5, 0, 400, 296, 7, -1}, {420, 296, 1, 5, 0, 420, 296, 7, -1}, {704, 208, 0, 5, 0, 704, 208, 12, -1}, {784, 128, 0, 5, 0, 784, 128, 12, 0}, {670, 128, 1, 5, 0, 670, 128, 7, -1}, {688, 224, 1, 5, 0, 688, 224, 7, -1}, {736, 176, 1, 5, 0, 736, 176, 7, -1}, {736, 176, 1, 5, 0, 736, 176, 7, -1}};
                break;
            case 35:
                this.collisionBoxes = new short[][]{{432, 976, 1, 5, 0, 432, 976, 12, 1}, {384, 656, 0, 5, 0, 384, 656, 12, 2}, {384, 656, 1, 5, 0, 384, 656, 7, -1}, {320, 640, 1, 5, 0, 320, 640, 7, -1}, {464, 640, 1, 5, 0, 464, 640, 7, -1}, {304, 720, 1, 5, 0, 304, 720, 7, -1}, {224, 384, 1, 5, 0, 224, 384, 7, -1}, {224, 336, 1, 5, 0, 224, 336, 7, -1}, {224, 288, 1, 5, 0, 224, 288, 7, -1}, {208, 208, 0, 5, 0, 208, 208, 12, -1}, {224, 240, 0, 5, 0, 224, 240, 12, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 0, 5, 0, 816, 560, 12, 3}, {816, 400, 0, 5, 0, 816, 400, 12, 4}, {816, 400, 0, 5, 0, 816, 400, 12, -1}, {816, 400, 1, 5, 0, 816, 400, 7, -1}, {816, 400, 1, 5, 0, 816, 400, 7, -1}, {752, 224, 0, 5, 0, 752, 224, 12, 5}, {752, 224, 0, 5, 0, 752, 224, 12, -1}, {752, 224, 0, 5, 0, 752, 224, 12, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}};
                break;
            case 36:
                this.collisionBoxes = new short[][]{{104, 309, 5, 87, 1, 104, 288, 51, -1}, {56, 80, 0, 7, 1, 56, 272, 7, -1}, {56, 128, 1, 7, 1, 56, 368, 7, -1}, {152, 80, 1, 7, 1, 152, 272, 7, -1}, {152, 128, 1, 7, 1, 152, 368, 7, -1}};
                break;
            case 110:
                this.collisionBoxes = new short[][]{{48, 100, 4, 0, 2, 48, 104, 1, -1}, {272, 324, 4, 0, 2, 48, 104, 1, -1}, {224, 468, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 111:
                this.collisionBoxes = new short[][]{{480, 406, 4, 0, 2, 48, 104, 1, -1}, {400, 102, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 112:
                this.collisionBoxes = new short[][]{{992, 110, 1, 5, 0, 992, 110, 7, 0}, {992, 110, 1, 5, 0, 992, 110, 7, -1}, {992, 110, 1, 5, 0, 992, 110, 7, -1}, {792, 110, 1, 5, 0, 792, 110, 19, 1}, {792, 110, 1, 5, 0, 792, 110, 7, -1}, {792, 110, 1, 5, 0, 792, 110, 7, -1}, {600, 110, 1, 5, 0, 600, 110, 19, 2}, {600, 110, 1, 5, 0, 600, 110, 7, -1}, {600, 110, 1, 5, 0, 600, 110, 7, -1}};
                break;
            case 113:
                this.collisionBoxes = new short[][]{{352, 678, 4, 0, 2, 48, 104, 1, -1}, {416, 88, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 114:
                this.collisionBoxes = new short[][]{{240, 152, 4, 0, 2, 48, 104, 1, -1}};
                break;
        }
        if (this.collisionBoxes != null) {
            this.enemies = new Enemy[this.collisionBoxes.length];
            for (int i = 0; i < this.collisionBoxes.length; i++) {
                this.enemies[i] = new Enemy(this);
                this.enemies[i].setState(this.collisionBoxes[i]);
            }
            return;
        }
        System.out.println("Load Enemy Data Fail");
    }
}
