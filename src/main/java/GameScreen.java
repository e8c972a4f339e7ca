import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs play for a party of three members in entities: loads each room's roles, NPCs and enemies,
 * and handles combat, switches and triggers, talking to NPCs, laying the chain, room exits,
 * scripted scenes and the status bar. The static fields (activeOrder, formation, flags, roleRows)
 * outlive any instance and are kept from one room load to the next.
 */
public final class GameScreen {
    GameState game;
    /** Active level instance used by collisions and camera logic. */
    Level level;
    /**
     * Indexed by activeIndex, 0 to 2; each element is the Role of one party member.
     */
    Role[] entities;
    Enemy[] enemies;
    Hero[] npcs;
    private int hitWidth;
    private int hitHeight;
    /**
     * Relative control order for active characters.
     * Party order with the leader first; -1 marks an empty slot.
     */
    public static byte[] activeOrder = new byte[]{0, 1, 2};
    /**
     * Currently controlled hero index.
     * Index into entities and roleRows. It must stay within 0 to 2.
     * The steering and overlap checks read the position of this entity.
     */
    public static byte activeIndex = 0;
    private short[][] enemyRows;
    private short[][] npcRows;
    private Vector hazards;
    /**
     * Current room id; previousRoom holds the previous one. isAtExit opens the exit only in rooms
     * 113 and 32.
     */
    byte currentRoom;
    byte previousRoom;
    byte doorIndex = 0;
    private static Random random = new Random();
    public static boolean gameWon = false;
    public static byte shakeTicks = 0;
    /**
     * Each row holds one entity's saved values; saveEntityStates writes columns 5, 6, 8, 10, 11
     * and 12.
     * One row per role: columns 0 and 1 are x and y, column 4 is the facing, and setRolePosition
     * also overwrites column 3. Because the array is static and edited in place, these values are
     * not reset to the initial ones when a new level loads.
     */
    public static short[][] roleRows = new short[][]{{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3}, {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
    public static byte partySize = 3;
    /**
     * Number of members moving together, 1 to 3.
     */
    public static byte formation = 3;
    /**
     * Only column 1 of each pair is read in this file, and the value 1 counts as set. Valid flag
     * indexes are 0 to 38.
     * Column 1 marks a one-shot event as done; once set to 1 it is never cleared in update.
     */
    public static byte[][] flags = new byte[39][2];
    boolean blocked = false;
    boolean swapAllowed = true;
    byte portalsOpen = 0;
    private int sceneTick = 0;
    private int sceneLength = 0;
    boolean inputLocked = false;
    boolean atDoor = false;
    boolean interactPressed = false;
    byte pendingAction;
    private byte animStep = 0;
    private boolean animating = false;
    private static byte gaugeRate = 0;
    boolean nextPressed = false;
    boolean prevPressed = false;
    byte cycleIndex = 0;
    private byte nextIndex = 0;
    private byte prevIndex = 0;
    private byte abilityFrame = 0;
    private byte nextAbilityFrame = 0;
    private byte prevAbilityFrame = 0;
    private byte[] frameTable;
    private byte[] savedCycle;
    private boolean frameDirty = false;
    boolean swapPressed = false;
    private byte stage = 1;
    boolean busy = false;
    boolean done = false;
    private static boolean sparkQueued = false;
    byte dropIndex = -1;
    boolean dropPending = false;
    int offsetX = 0;
    int offsetY = 0;
    private byte npcIndex = 0;
    public static boolean layingChain = false;
    byte chainSize = 1;
    byte heldBlock = 0;
    private byte ringFrame = 0;
    private byte blinkStep = 0;
    private byte bounceStep = 0;
    private boolean iconShown = false;
    boolean noticeShown = false;
    short noticeTime = 0;
    byte barState = 0;
    private byte[] badgeFrame;
    /**
     * Status for drawStatusBar: three party frames into hudFrames (-1 for none), then health, then
     * maxHealth.
     */
    private byte[] barStatus = new byte[5];
    byte gaugeFill = 0;
    /**
     * Rows are x, y, width, height source rectangles; the blinking icon uses rows 0 and 1.
     */
    private byte[][] blinkFrames = new byte[][]{{0, 0, 12, 13}, {13, 0, 12, 12}, {0, 14, 12, 13}, {13, 14, 12, 12}, {0, 28, 12, 13}, {13, 28, 12, 12}};
    int resetStep = 0;
    int loadStep = 0;
    private static Vector spawnQueue = new Vector();
    boolean portalPressed = false;
    boolean holdPressed = false;
    boolean onHoldPoint = false;
    public boolean exitPressed = false;
    boolean splitPressed = false;
    boolean atSplitPoint = false;
    private byte thirdMember;

    public GameScreen() {
        // Takes the shared static GameState.instance rather than creating its own state.
        this.game = GameState.instance;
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
        // Writes straight into the static roleRows row, so the change lasts for every later
        // loadRoles call. index must be 0, 1 or 2, because the table has three rows; any other
        // value throws ArrayIndexOutOfBoundsException.
        roleRows[index][0] = (short) x;
        roleRows[index][1] = (short) y;
        roleRows[index][4] = facing;
        // Column 3 is always forced to 5, whatever the row held before.
        roleRows[index][3] = 5;
    }

    /**
     * Places the active role for levelId. previousRoom is compared against values that also
     * appear as level ids in this switch, and doorIndex picks between alternate points. Any
     * combination not listed, and any level id not listed, leaves roleRows as it was, so the role
     * keeps the position written by an earlier load.
     */
    private void loadRoles(int levelId) {
        switch (levelId) {
            case 10:
                if (this.previousRoom == 14) {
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
                if (this.previousRoom == 11) {
                    setRolePosition(activeIndex, 600, 64, (byte) 1, 5);
                } else if (this.previousRoom == 15) {
                    setRolePosition(activeIndex, 1024, 512, (byte) 0, 5);
                } else if (this.previousRoom == 14) {
                    setRolePosition(activeIndex, 1016, 64, (byte) 1, 5);
                } else if (this.previousRoom == 114) {
                    setRolePosition(activeIndex, 848, 96, (byte) 2, 5);
                }
                break;
            case 14:
                if (this.previousRoom == 13) {
                    setRolePosition(activeIndex, 392, 640, (byte) 0, 5);
                } else if (this.previousRoom == 10) {
                    setRolePosition(activeIndex, 392, 96, (byte) 1, 5);
                } else if (this.previousRoom == 24) {
                    setRolePosition(activeIndex, 592, 344, (byte) 2, 5);
                }
                break;
            case 15:
                if (this.previousRoom == 13) {
                    setRolePosition(activeIndex, 176, 96, (byte) 1, 5);
                } else if (this.previousRoom == 16) {
                    // Any doorIndex other than 0 takes the second point here. In cases 21, 22, 110
                    // and 111 the switch on doorIndex has no default, so a value outside 0 to 2
                    // sets nothing there.
                    if (this.doorIndex == 0) {
                        setRolePosition(activeIndex, 744, 112, (byte) 1, 5);
                    } else {
                        setRolePosition(activeIndex, 320, 224, (byte) 2, 5);
                    }
                } else if (this.previousRoom == 110) {
                    setRolePosition(activeIndex, 16, 208, (byte) 3, 5);
                }
                break;
            case 16:
                if (this.previousRoom == 15) {
                    if (this.doorIndex == 0) {
                        setRolePosition(activeIndex, 328, 496, (byte) 0, 5);
                    } else {
                        setRolePosition(activeIndex, 16, 320, (byte) 3, 5);
                    }
                } else if (this.previousRoom == 17) {
                    // These are two separate ifs, so doorIndex 2 sets no position for this entry.
                    if (this.doorIndex == 0) {
                        setRolePosition(activeIndex, 104, 64, (byte) 1, 5);
                    }
                    if (this.doorIndex == 1) {
                        setRolePosition(activeIndex, 232, 64, (byte) 1, 5);
                    }
                } else if (this.previousRoom == 19) {
                    setRolePosition(activeIndex, 328, 64, (byte) 1, 5);
                } else if (this.previousRoom == 110) {
                    setRolePosition(activeIndex, 16, 324, (byte) 3, 5);
                } else if (this.previousRoom == 113) {
                    setRolePosition(activeIndex, 512, 240, (byte) 2, 5);
                }
                break;
            case 17:
                if (this.previousRoom == 16) {
                    if (this.doorIndex == 0) {
                        setRolePosition(activeIndex, 400, 880, (byte) 0, 5);
                    }
                    if (this.doorIndex == 1) {
                        setRolePosition(activeIndex, 280, 880, (byte) 0, 5);
                    }
                } else if (this.previousRoom == 18) {
                    setRolePosition(activeIndex, 272, 112, (byte) 1, 5);
                } else if (this.previousRoom == 114) {
                    setRolePosition(activeIndex, 16, 848, (byte) 3, 5);
                }
                break;
            case 18:
                if (this.previousRoom == 17) {
                    setRolePosition(activeIndex, 120, 512, (byte) 0, 5);
                } else {
                    setRolePosition(activeIndex, 544, 816, (byte) 3, 5);
                }
                break;
            case 19:
                if (this.previousRoom == 18) {
                    setRolePosition(activeIndex, 336, 112, (byte) 1, 5);
                } else {
                    setRolePosition(activeIndex, 88, 704, (byte) 0, 5);
                }
                break;
            case 21:
                if (this.previousRoom == 13) {
                    setRolePosition(activeIndex, 48, 464, (byte) 0, 5);
                } else if (this.previousRoom == 23) {
                    setRolePosition(activeIndex, 232, 96, (byte) 1, 5);
                } else if (this.previousRoom == 22) {
                    switch (this.doorIndex) {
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
                if (this.previousRoom == 21) {
                    switch (this.doorIndex) {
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
                if (this.previousRoom == 24) {
                    setRolePosition(activeIndex, 24, 288, (byte) 0, 5);
                } else if (this.previousRoom == 21) {
                    setRolePosition(activeIndex, 264, 288, (byte) 0, 5);
                }
                break;
            case 24:
                if (this.previousRoom == 23) {
                    setRolePosition(activeIndex, 960, 256, (byte) 2, 5);
                }
                if (this.previousRoom == 14) {
                    setRolePosition(activeIndex, 16, 288, (byte) 3, 5);
                }
                break;
            case 31:
                if (this.previousRoom == 10) {
                    setRolePosition(activeIndex, 232, 944, (byte) 0, 5);
                }
                if (this.previousRoom == 32) {
                    setRolePosition(activeIndex, 664, 96, (byte) 1, 5);
                }
                break;
            case 32:
                if (this.previousRoom == 31) {
                    setRolePosition(activeIndex, 32, 368, (byte) 1, 5);
                } else if (this.previousRoom == 33) {
                    setRolePosition(activeIndex, 384, 272, (byte) 1, 5);
                }
                break;
            case 33:
                if (this.previousRoom == 32) {
                    setRolePosition(activeIndex, 88, 608, (byte) 0, 5);
                } else if (this.previousRoom == 34) {
                    setRolePosition(activeIndex, 896, 64, (byte) 1, 5);
                }
                break;
            case 34:
                if (this.previousRoom == 33) {
                    setRolePosition(activeIndex, 432, 512, (byte) 0, 5);
                } else if (this.previousRoom == 35) {
                    setRolePosition(activeIndex, 560, 80, (byte) 1, 5);
                }
                break;
            case 35:
                if (this.previousRoom == 34) {
                    setRolePosition(activeIndex, 448, 1264, (byte) 0, 5);
                }
                break;
            case 36:
                setRolePosition(activeIndex, 104, 416, (byte) 0, 5);
                break;
            case 110:
                if (this.previousRoom == 15) {
                    setRolePosition(activeIndex, 464, 96, (byte) 2, 5);
                }
                if (this.previousRoom == 111) {
                    switch (this.doorIndex) {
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
                if (this.previousRoom == 112) {
                    setRolePosition(activeIndex, 768, 640, (byte) 1, 5);
                }
                break;
            case 111:
                if (this.previousRoom == 110) {
                    switch (this.doorIndex) {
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
                if (this.previousRoom == 110) {
                    setRolePosition(activeIndex, 88, 176, (byte) 0, 5);
                }
                if (this.previousRoom == 113) {
                    setRolePosition(activeIndex, 448, 112, (byte) 3, 5);
                }
                break;
            case 113:
                if (this.previousRoom == 112) {
                    setRolePosition(activeIndex, 80, 672, (byte) 1, 5);
                }
                if (this.previousRoom == 16) {
                    setRolePosition(activeIndex, 16, 96, (byte) 1, 5);
                }
                break;
            case 114:
                if (this.previousRoom == 17) {
                    // This break leaves the whole switch, so the check for 13 below runs only when
                    // previousRoom is not 17.
                    setRolePosition(activeIndex, 304, 208, (byte) 2, 5);
                    break;
                }
                if (this.previousRoom == 13) {
                    setRolePosition(activeIndex, 48, 112, (byte) 1, 5);
                }
                break;
        }
        // roleRows starts non-null, so the failure branch runs only if the array is set to null
        // somewhere else.
        if (roleRows != null) {
            // New Role objects are built on every load, and each gets its roleRows row through
            // applyStats.
            this.entities = new Role[roleRows.length];
            for (int i = 0; i < roleRows.length; i++) {
                this.entities[i] = new Role(this);
                this.entities[i].applyStats(roleRows[i]);
            }
            // Counts roles whose hidden flag is false after applyStats. When exactly one is visible,
            // all three are hidden and only activeIndex is shown again, even if the visible one
            // was a different role. Indexes 0 to 2 are hard-coded, so entities must hold at least
            // three roles. With zero visible roles, or two or more, visibility is left as applyStats
            // set it.
            int count = 0;
            for (int index = 0; index < this.entities.length; index++) {
                if (!this.entities[index].hidden) {
                    count++;
                }
            }
            // When only one role is visible, it becomes the active one.
            if (count == 1) {
                this.entities[0].hidden = true;
                this.entities[1].hidden = true;
                this.entities[2].hidden = true;
                this.entities[activeIndex].hidden = false;
            }
        } else {
            System.out.println("Load role Data Fail");
        }
        // savedCycle, each member's saved ability index (cycleIndex), is zeroed on every load.
        this.savedCycle = new byte[]{0, 0, 0};
        updateFrameTable();
    }

    /**
     * Rows hold 7 shorts each. For level ids not listed, npcRows and npcs stay null and the
     * failure message is printed, so code that reads npcs has to allow null.
     */
    private void loadNpcs(int levelId) {
        this.npcs = null;
        this.npcRows = null;
        switch (levelId) {
            case 10:
                this.npcRows = new short[][]{{104, 144, 11, 51, 0, -1, 0}, {144, 144, 6, 52, 0, -1, 2}, {48, 320, 12, 148, 0, -1, 0}, {48, 368, 12, 148, 0, -1, 0}, {48, 416, 12, 148, 0, -1, 0}, {160, 320, 12, 148, 0, 0, 0}, {160, 368, 12, 148, 0, 0, 0}, {160, 416, 12, 148, 0, 0, 0}};
                // Flag 28 takes priority. Once it is set, the second branch is used whether or not
                // flag 26 is set.
                if (flags[26][1] == 1 && flags[28][1] != 1) {
                    this.npcRows[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    this.npcRows[1] = new short[]{144, 144, 6, 106, 0, -1, 2};
                } else if (flags[28][1] == 1) {
                    this.npcRows[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    this.npcRows[1] = new short[]{184, 144, 6, 106, 0, -1, 2};
                }
                break;
            case 13:
                this.npcRows = new short[][]{{432, 336, 4, 31, 0, -1, 1}, {1016, 352, 1, 30, 1, -1, 1}, {1008, 480, 0, 36, 0, -1, 0}, {768, 492, 4, 32, 0, -1, 1}, {608, 400, 7, 33, 0, -1, 0}, {1024, 320, 7, 34, 0, -1, 0}, {832, 160, 2, 34, 0, -1, 0}, {256, 128, 3, 35, 0, -1, 0}};
                // The branches are tried in order, so flag 18 only matters when the first two
                // conditions fail. For example, with flags 13 and 18 set and 14 not set, the first
                // branch wins.
                if (flags[13][1] == 1 && flags[14][1] != 1) {
                    this.npcRows[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                } else if (flags[14][1] == 1 && flags[18][1] != 1) {
                    this.npcRows[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                    this.npcRows[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                } else if (flags[18][1] == 1) {
                    this.npcRows[1] = new short[]{1216, 448, 1, 39, 0, -1, 2};
                    this.npcRows[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                }
                break;
            case 14:
                // Row 2 starts at -100,-100 and is moved to 392,560 only when flag 26 is set. The
                // array is new on each call, so this edit does not carry over to a later load.
                this.npcRows = new short[][]{{368, 112, 12, 148, 0, -1, 0}, {416, 112, 12, 148, 0, 0, 0}, {-100, -100, 1, 94, 0, -1, 0}};
                if (flags[26][1] == 1) {
                    this.npcRows[2][0] = 392;
                    this.npcRows[2][1] = 560;
                }
                break;
            case 15:
                this.npcRows = new short[][]{{48, 200, 9, 153, 0, -1, 0}};
                break;
            case 16:
                this.npcRows = new short[][]{{96, 96, 10, 147, 0, -1, 0}, {224, 240, 5, 20, 1, 5, 0}, {64, 352, 3, 154, 0, -1, 0}};
                break;
            case 18:
                this.npcRows = new short[][]{{160, 512, 7, 149, 0, -1, 0}};
                break;
            case 21:
                this.npcRows = new short[][]{{128, 160, 12, 151, 0, -1, 0}, {336, 160, 12, 151, 0, 0, 0}, {304, 288, 4, 150, 0, -1, 0}};
                break;
            case 23:
                this.npcRows = new short[][]{{144, 128, 8, 85, 0, -1, 0}};
                break;
            case 31:
                // When flag 31 is set, the first NPC is dropped, and the remaining NPC moves to
                // index 0 of npcs.
                if (flags[31][1] != 1) {
                    this.npcRows = new short[][]{{224, 848, 6, 52, 0, -1, 1}, {208, 784, 5, 20, 1, 5, 0}};
                } else {
                    this.npcRows = new short[][]{{208, 784, 5, 20, 1, 5, 0}};
                }
                break;
            case 33:
                this.npcRows = new short[][]{{96, 480, 5, 20, 1, 5, 0}, {304, 512, 3, 152, 0, -1, 0}};
                break;
            case 36:
                this.npcRows = new short[][]{{-100, -480, 13, 20, -1, -1, 0}};
                break;
            case 112:
                this.npcRows = new short[][]{{208, 96, 5, 20, 1, 5, 0}};
                break;
        }
        if (this.npcRows != null) {
            this.npcs = new Hero[this.npcRows.length];
            for (int i = 0; i < this.npcRows.length; i++) {
                this.npcs[i] = new Hero(this);
                this.npcs[i].setState(this.npcRows[i]);
            }
            return;
        }
        System.out.println("Load npc Data Fail");
    }

    /**
     * Rows hold 9 shorts each. gameWon is cleared here and is not set to true in this
     * method. Level ids not listed leave enemies null and print the failure message.
     */
    private void loadEnemies(int levelId) {
        gameWon = false;
        this.enemies = null;
        this.enemyRows = null;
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
                this.enemyRows = new short[][]{{-100, -100, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 15:
                this.enemyRows = new short[][]{{304, 458, 4, 0, 2, 48, 104, 1, -1}, {720, 168, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 16:
                this.enemyRows = new short[][]{{256, 440, 4, 0, 2, 48, 104, 1, -1}, {448, 216, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 17:
                this.enemyRows = new short[][]{{176, 440, 4, 0, 2, 48, 104, 1, -1}, {256, 328, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 19:
                this.enemyRows = new short[][]{{384, 152, 4, 0, 2, 48, 104, 1, -1}, {160, 648, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 23:
                this.enemyRows = new short[][]{{56, 90, 2, 14, 0, 128, 160, 1, -1}, {136, 88, 7, 14, 0, 128, 160, 1, -1}, {232, 86, 6, 14, 0, 128, 160, 1, -1}};
                break;
            case 31:
                this.enemyRows = new short[][]{{464, 272, 2, 5, 0, 464, 272, 20, 1}, {208, 160, 7, 5, 0, 208, 160, 1, -1}};
                break;
            case 32:
                this.enemyRows = new short[][]{{64, 128, 6, 5, 0, 128, 160, 1, -1}};
                break;
            case 33:
                // Some rows repeat the same values. Each one still becomes its own Enemy object.
                this.enemyRows = new short[][]{{256, 384, 1, 5, 0, 256, 384, 7, -1}, {256, 340, 1, 5, 0, 256, 340, 7, -1}, {256, 296, 1, 5, 0, 256, 288, 7, -1}, {360, 296, 1, 5, 0, 360, 296, 7, -1}, {400, 296, 1, 5, 0, 400, 296, 7, -1}, {420, 296, 1, 5, 0, 420, 296, 7, -1}, {704, 208, 0, 5, 0, 704, 208, 12, -1}, {784, 128, 0, 5, 0, 784, 128, 12, 0}, {670, 128, 1, 5, 0, 670, 128, 7, -1}, {688, 224, 1, 5, 0, 688, 224, 7, -1}, {736, 176, 1, 5, 0, 736, 176, 7, -1}, {736, 176, 1, 5, 0, 736, 176, 7, -1}};
                break;
            case 35:
                this.enemyRows = new short[][]{{432, 976, 1, 5, 0, 432, 976, 12, 1}, {384, 656, 0, 5, 0, 384, 656, 12, 2}, {384, 656, 1, 5, 0, 384, 656, 7, -1}, {320, 640, 1, 5, 0, 320, 640, 7, -1}, {464, 640, 1, 5, 0, 464, 640, 7, -1}, {304, 720, 1, 5, 0, 304, 720, 7, -1}, {224, 384, 1, 5, 0, 224, 384, 7, -1}, {224, 336, 1, 5, 0, 224, 336, 7, -1}, {224, 288, 1, 5, 0, 224, 288, 7, -1}, {208, 208, 0, 5, 0, 208, 208, 12, -1}, {224, 240, 0, 5, 0, 224, 240, 12, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 1, 5, 0, 816, 560, 7, -1}, {816, 560, 0, 5, 0, 816, 560, 12, 3}, {816, 400, 0, 5, 0, 816, 400, 12, 4}, {816, 400, 0, 5, 0, 816, 400, 12, -1}, {816, 400, 1, 5, 0, 816, 400, 7, -1}, {816, 400, 1, 5, 0, 816, 400, 7, -1}, {752, 224, 0, 5, 0, 752, 224, 12, 5}, {752, 224, 0, 5, 0, 752, 224, 12, -1}, {752, 224, 0, 5, 0, 752, 224, 12, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}, {752, 224, 1, 5, 0, 752, 224, 7, -1}};
                break;
            case 36:
                this.enemyRows = new short[][]{{104, 309, 5, 87, 1, 104, 288, 51, -1}, {56, 80, 0, 7, 1, 56, 272, 7, -1}, {56, 128, 1, 7, 1, 56, 368, 7, -1}, {152, 80, 1, 7, 1, 152, 272, 7, -1}, {152, 128, 1, 7, 1, 152, 368, 7, -1}};
                break;
            case 110:
                this.enemyRows = new short[][]{{48, 100, 4, 0, 2, 48, 104, 1, -1}, {272, 324, 4, 0, 2, 48, 104, 1, -1}, {224, 468, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 111:
                this.enemyRows = new short[][]{{480, 406, 4, 0, 2, 48, 104, 1, -1}, {400, 102, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 112:
                this.enemyRows = new short[][]{{992, 110, 1, 5, 0, 992, 110, 7, 0}, {992, 110, 1, 5, 0, 992, 110, 7, -1}, {992, 110, 1, 5, 0, 992, 110, 7, -1}, {792, 110, 1, 5, 0, 792, 110, 19, 1}, {792, 110, 1, 5, 0, 792, 110, 7, -1}, {792, 110, 1, 5, 0, 792, 110, 7, -1}, {600, 110, 1, 5, 0, 600, 110, 19, 2}, {600, 110, 1, 5, 0, 600, 110, 7, -1}, {600, 110, 1, 5, 0, 600, 110, 7, -1}};
                break;
            case 113:
                this.enemyRows = new short[][]{{352, 678, 4, 0, 2, 48, 104, 1, -1}, {416, 88, 4, 0, 2, 48, 104, 1, -1}};
                break;
            case 114:
                this.enemyRows = new short[][]{{240, 152, 4, 0, 2, 48, 104, 1, -1}};
                break;
        }
        if (this.enemyRows != null) {
            this.enemies = new Enemy[this.enemyRows.length];
            for (int i = 0; i < this.enemyRows.length; i++) {
                this.enemies[i] = new Enemy(this);
                this.enemies[i].loadState(this.enemyRows[i]);
            }
            return;
        }
        System.out.println("Load Enemy Data Fail");
    }

    public final void updateEnemies() {
		if (enemies != null) {
			for (int i1 = 0; i1 < enemies.length; i1++)
				enemies[i1].update();
		}
    }
    
	public final void updateNpcs() {
		if (npcs != null) {
			for (int i1 = 0; i1 < npcs.length; i1++)
				npcs[i1].update();
		}
	}

    public final void updateEntities() {
        if (entities != null) {
            // The loop runs over roleRows rows, so entities needs at least that many slots.
            // Only rows with column 11 equal to 1 are updated.
            for (int i = 0; i < roleRows.length; i++) {
                if (roleRows[i][11] == 1) {
                    entities[i].update();
                }
            }
        }
    }

	/**
	 * Acts only while sceneTick is strictly between startTick and endTick. Directions 0 and 1
	 * compare the active entity's y, 2 and 3 its x. While short of desiredPos, entity i is set to
	 * state 4 facing that way; once reached or passed, to state 5.
	 */
	private void steerEntity(int startTick, int endTick, int entityType, int i, byte targetState, byte direction, int desiredPos) {
		if (sceneTick > startTick && sceneTick < endTick) {
			// Either coordinate equal to desiredPos stops the entity, whatever the direction.
			if (entities[activeIndex].posY == desiredPos || entities[activeIndex].posX == desiredPos) {
				entities[i].setState((byte) 5);
				return;
			}
			if ((direction == 0 && entities[activeIndex].posY < desiredPos || direction == 1 && entities[activeIndex].posY > desiredPos || direction == 2 && entities[activeIndex].posX < desiredPos || direction == 3 && entities[activeIndex].posX > desiredPos) && entities[i].state == 4) {
				entities[i].setState((byte) 5);
				return;
			}
			if (entities[i].state != 4 && (direction == 0 && entities[activeIndex].posY > desiredPos || direction == 1 && entities[activeIndex].posY < desiredPos || direction == 2 && entities[activeIndex].posX > desiredPos || direction == 3 && entities[activeIndex].posX < desiredPos)) {
				entities[i].setState((byte) 4);
				entities[i].direction = direction;
			}
		}
    }

	private void applyStateByType(int startTick, int endTick, int entityType, int i, byte targetState, byte direction) {
		if (entityType == 0) {
			// Bounds are exclusive, and the state check means facing is set once, on the first
			// frame of the window. Type 0 is entities, 1 enemies, 2 npcs.
			if (sceneTick > startTick && sceneTick < endTick && entities[i].state != targetState) {
				entities[i].setState(targetState);
				entities[i].direction = direction;
				return;
            }
		} else if (entityType == 1) {
			if (sceneTick > startTick && sceneTick < endTick && enemies[i].state != targetState) {
				enemies[i].setState(targetState);
				enemies[i].direction = direction;
				return;
            }
		} else if (entityType == 2 && sceneTick > startTick && sceneTick < endTick && npcs[i].state != targetState) {
			npcs[i].setAction(targetState);
			npcs[i].direction = direction;
        }
    }

	private void applyStateAtFrame(int frame, int entityType, int i, byte targetState, byte direction) {
		if (entityType == 0) {
			// Unlike enemies and npcs, entities are set at this frame even if already in
			// targetState.
			if (sceneTick == frame) {
				entities[i].setState(targetState);
				entities[i].direction = direction;
				return;
            }
		} else if (entityType == 1) {
			if (enemies[i].state != targetState && sceneTick == frame) {
				enemies[i].setState(targetState);
				enemies[i].direction = direction;
				return;
            }
		} else if (entityType == 2 && npcs[i].state != targetState && sceneTick == frame) {
			npcs[i].setAction(targetState);
			npcs[i].direction = direction;
        }
    }

	private void showMessageAt(int frame, int messageId, int portraitId, int namePlate) {
		if (sceneTick == frame) {
			showMessage(messageId, portraitId, namePlate);
        }
    }
    
	// health bar of the first enemy, fading from red to green
	public final void drawBossBar(Graphics g) {
		g.setColor(3695093);
        g.fillRect(Level.scrollX + 5, Level.scrollY + Level.viewHeight - 8, 102, 3);
        // Red and green fade with health. At 50, red is 10 and green 255; at 25 both are 255; at
        // 10, red is 255 and green 100. Below 26 red stays full, and above 25 green stays full.
        g.setColor(enemies[0].health >= 26 ? (51 - enemies[0].health) * 10 : 255, enemies[0].health >= 25 ? 255 : enemies[0].health * 10, 0);
        // The bar width is health doubled, so health 50 fills 100 of the 102 pixels behind it.
        g.fillRect(Level.scrollX + 5, Level.scrollY + Level.viewHeight - 8, enemies[0].health << 1, 3);
        g.setColor(0);
        g.drawRect(Level.scrollX + 4, Level.scrollY + Level.viewHeight - 9, 103, 4);
    }

	public final void drawScene(Graphics graphics) {
		// From here on, world coordinates are shifted by the scroll, and the HUD below adds the
		// same offsets back. The translation is not undone in this method.
		graphics.translate(-Level.scrollX, -Level.scrollY);
        level.draw(graphics);
        if (entities != null) {
            for (int i = 0; i < roleRows.length; i++) {
                if (roleRows[i][11] == 1) {
                    entities[i].draw();
                }
            }
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].draw();
            }
        }
        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].draw();
            }
        }
        if (GameState.screen == 7 && !inputLocked) {
            int x = Level.scrollX;
            int y = Level.scrollY;
            // Unlisted activeIndex or cycleIndex values keep the previous gaugeRate.
            switch (activeIndex) {
                case 0:
					if (cycleIndex == 0)
						gaugeRate = 7;
					if (cycleIndex == 1) 
						gaugeRate = 2;
                    break;
                case 1:
					if (cycleIndex == 0)
						gaugeRate = 3;
					if (cycleIndex == 1)
						gaugeRate = 2;
                    break;
                case 2:
					if (cycleIndex == 0)
						gaugeRate = 3;
					if (cycleIndex == 1) 
						gaugeRate = 1;
					if (cycleIndex == 2) 
						gaugeRate = 10;
                    break;
            }
			switch (barState) {
				case 0:
				{
					packState();
					byte[] bounce = {-22, -14, -7, 1, -1, 0};
					// The character drops from 22 pixels above and settles. The index clamps at
					// the last offset, and barState 2 then draws it at rest.
					drawStatusBar(x, y + bounce[bounceStep], barStatus);
					if (++bounceStep >= bounce.length) {
						bounceStep = (byte) (bounce.length - 1);
						barState = 2;
                    }
                    break;
                }
				case 2:
				{
					packState();
					drawStatusBar(x, y, barStatus);
					bounceStep = 0;
                    break;
                }
            }
			// The first matching condition wins, so this order decides which icon shows when
			// several apply.
			if (hasAdjacentBlock()) {
				badgeFrame = new byte[]{0, 0, 16, 16};
				iconShown = true;
			} else if (findTriggerIndex((byte) 44) != -1 && !hasAdjacentBlock()) {
				badgeFrame = new byte[]{64, 0, 16, 16};
				iconShown = true;
			} else if (canLayChain()) {
				badgeFrame = new byte[]{48, 0, 16, 16};
				iconShown = true;
			} else if (facingNpc()) {
				badgeFrame = new byte[]{16, 0, 16, 16};
				iconShown = true;
			} else if (findTriggerIndex((byte) 31) != -1) {
				badgeFrame = new byte[]{32, 0, 16, 16};
				iconShown = true;
			} else if (isAtExit()) {
				badgeFrame = new byte[]{96, 0, 16, 16};
				iconShown = true;
			} else if (atDoor) {
				badgeFrame = new byte[]{80, 0, 16, 16};
				iconShown = true;
			} else {
				iconShown = false;
				blinkStep = 0;
            }
			if (iconShown) {
				// The blink runs over six frames: row 0 for four, row 1 for two. blinkStep is
				// zeroed when no icon shows, so the blink restarts.
				byte[] anim = {0, 0, 0, 0, 1, 1};
				Canvas.drawSprite(71, x + Level.viewWidth - 15, y + Level.viewHeight - 5, blinkFrames[anim[blinkStep]], 36, (byte) 0, 9000);
				Canvas.drawSprite(57, x + Level.viewWidth - 35, y + Level.viewHeight - 5, badgeFrame, 36, (byte) 0, 9000);
				if (++blinkStep >= anim.length)
					blinkStep = 0;
            }
			if (noticeShown) {
				// The count drops by one per frame while not busy and stops at zero.
				if (!busy && noticeTime > 0) {
					noticeTime--;
                }
				int ycoord = y + Level.viewHeight - 5;
				int xcoord = x + 5;
				byte[][] digitsframes = {{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}};
				// Hundreds, tens and ones each index the 11-frame table, so 125 draws 1, 2, frame
				// 10, then 5. Only counts 0 to 1099 keep the hundreds digit in range.
				byte digit2 = (byte) (noticeTime / 100);
				byte digit1 = (byte) (noticeTime % 100 / 10);
				byte digit0 = (byte) (noticeTime % 10);
				Canvas.drawSprite(70, xcoord, ycoord, digitsframes[digit2], 36, (byte) 0, 9000);
				Canvas.drawSprite(70, xcoord + 10, ycoord, digitsframes[digit1], 36, (byte) 0, 9000);
				// Frame 10 sits between tens and ones, so the ones digit is drawn 30 pixels in.
				Canvas.drawSprite(70, xcoord + 20, ycoord, digitsframes[10], 36, (byte) 0, 9000);
				Canvas.drawSprite(70, xcoord + 30, ycoord, digitsframes[digit0], 36, (byte) 0, 9000);
            }
			if (!swapAllowed)
                Canvas.drawSprite(57, x + 20, y + Level.viewHeight - 5, 112, 0, 16, 16, 36, (byte) 0, 9000);
        }
        if (GameState.screen == 7 || GameState.screen == 10) {
			// one-shot effect animations, removed after their last frame
			for (int idx = 0; idx < spawnQueue.size(); idx++) {
				int[] data = (int[]) spawnQueue.elementAt(idx);
                int spriteId = -1;
				byte[] framesSeq = null;
                short[][] sourceRects = null;
                short[] offsetsY = null;
                byte[] offsetsX = null;
                int depth = 0;
                switch (data[3]) {
                    case 0:
                        sourceRects = new short[][]{{0, 0, 18, 19}, {18, 0, 37, 37}, {55, 0, 47, 47}, {1, 37, 54, 53}, {55, 47, 49, 47}};
                        framesSeq = new byte[]{0, 1, 2, 3, 4};
                        offsetsX = new byte[]{0, -8, -13, -20, -19};
                        offsetsY = new short[]{0, 12, 18, 22, 18};
                        spriteId = 39;
                        // A depth of y plus 100 sorts by vertical position; the fixed 5000 used by
                        // some types does not follow y.
                        depth = data[1] + 100;
                        break;
                    case 1:
                        sourceRects = new short[][]{{0, 0, 11, 11}, {59, 16, 18, 17}, {0, 12, 24, 21}, {25, 11, 32, 32}, {12, 0, 32, 11}, {45, 0, 32, 10}, {0, 0, 0, 0}};
                        framesSeq = new byte[]{0, 1, 2, 3, 4, 5, 6};
                        offsetsX = new byte[]{0, -4, -7, -11, -11, -11, 0};
                        offsetsY = new short[]{0, 3, 5, 10, 2, 5, 0};
                        spriteId = 40;
                        depth = data[1] + 100;
                        break;
                    case 2:
                        sourceRects = new short[][]{{45, 42, 13, 12}, {59, 43, 18, 16}, {78, 43, 17, 15}, {0, 0, 0, 0}};
                        framesSeq = new byte[]{0, 0, 0, 1, 2, 3};
                        offsetsX = new byte[]{0, 1, -1, -2, -2, 0};
                        offsetsY = new short[]{0, 0, 0, 2, 1, 0};
                        spriteId = 105;
                        depth = 5000;
                        break;
                    case 3:
                        sourceRects = new short[][]{{0, 0, 29, 20}, {0, 20, 28, 15}, {30, 2, 27, 18}, {29, 20, 26, 18}};
                        framesSeq = new byte[]{0, 1, 2, 3};
                        offsetsX = new byte[]{0, 0, 2, 2};
                        offsetsY = new short[]{0, -6, -8, -11};
                        spriteId = 0;
                        depth = data[1] + 100;
                        break;
                    case 4:
                        sourceRects = new short[][]{{0, 39, 35, 18}, {0, 0, 35, 19}, {0, 20, 34, 18}};
                        framesSeq = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2};
                        offsetsX = new byte[]{0, 1, -3, 0, 1, -3, 0, 1, -3};
                        offsetsY = new short[]{0, -1, 2, 0, -1, 2, 0, -1, 2};
                        spriteId = 21;
                        depth = data[1] + 100;
                        break;
                    case 5:
                        sourceRects = new short[][]{{2, 0, 15, 15}, {0, 15, 30, 31}, {30, 0, 29, 29}, {30, 29, 29, 29}};
                        framesSeq = new byte[]{0, 1, 2, 3, 1, 0};
                        offsetsX = new byte[]{0, -8, -7, -6, -8, 0};
                        offsetsY = new short[]{0, 8, 7, 7, 8, 0};
                        spriteId = 43;
                        depth = data[1] + 100;
                        break;
                    case 7:
                        sourceRects = new short[][]{{98, 64, 8, 8}, {0, 0, 37, 43}, {38, 0, 41, 46}, {0, 44, 43, 47}, {44, 47, 41, 46}, {80, 0, 42, 43}};
                        framesSeq = new byte[]{0, 1, 2, 3, 4, 5};
                        offsetsX = new byte[]{0, -15, -16, -17, -16, -17};
                        offsetsY = new short[]{0, 18, 21, 20, 19, 17};
                        spriteId = 29;
                        depth = data[1] + 100;
                        break;
                    case 8:
                        sourceRects = new short[][]{{84, 6, 22, 26}, {0, 0, 32, 33}, {36, 0, 36, 39}, {0, 33, 38, 38}, {38, 39, 41, 36}, {79, 39, 44, 36}};
                        framesSeq = new byte[]{0, 1, 2, 3, 4, 5};
                        offsetsX = new byte[]{0, -4, -7, -9, -10, -11};
                        offsetsY = new short[]{0, 2, 4, 4, 3, 6};
                        spriteId = 17;
                        depth = data[1] + 100;
                        break;
                    case 9:
                        sourceRects = new short[][]{{0, 0, 22, 19}, {23, 0, 30, 27}, {0, 27, 32, 27}, {32, 27, 32, 29}};
                        framesSeq = new byte[]{0, 1, 2, 3};
                        offsetsX = new byte[]{0, -4, -5, -5};
                        offsetsY = new short[]{0, 4, 4, 4};
                        spriteId = 20;
                        depth = data[1] + 100;
                        break;
                    case 10:
                        sourceRects = new short[][]{{0, 0, 28, 28}, {29, 0, 30, 30}, {60, 0, 30, 30}, {91, 0, 30, 30}};
                        framesSeq = new byte[]{0, 1, 2, 3};
                        offsetsX = new byte[]{0, -1, -1, -1};
                        offsetsY = new short[]{0, 1, 1, 1};
                        spriteId = 30;
                        depth = 5000;
                        break;
                    case 13:
                        sourceRects = new short[][]{{0, 0, 26, 23}, {0, 23, 37, 17}, {0, 41, 32, 9}};
                        framesSeq = new byte[]{0, 1, 2};
                        offsetsX = new byte[]{0, -5, -5};
                        offsetsY = new short[]{0, -10, -19};
                        spriteId = 1;
                        depth = data[1] + 30;
                        break;
                    case 14:
                        sourceRects = new short[][]{{0, 9, 28, 24}, {29, 0, 32, 33}, {62, 3, 36, 30}, {99, 4, 36, 29}};
                        framesSeq = new byte[]{0, 1, 2, 3};
                        offsetsX = new byte[]{0, -3, -4, -4};
                        offsetsY = new short[]{0, 0, -1, -2};
                        spriteId = 76;
                        depth = data[1] + 30;
                        break;
                    case 15:
                        sourceRects = new short[][]{{0, 0, 23, 23}, {23, 0, 23, 23}, {46, 0, 23, 23}};
                        framesSeq = new byte[]{0, 1, 2, 0, 1, 2};
                        offsetsX = new byte[]{0, 0, 0, 0, 0, 0};
                        offsetsY = new short[]{0, 0, 0, 0, 0, 0};
                        spriteId = 88;
                        depth = data[1] + 30;
                        break;
                    case 16:
                        sourceRects = new short[][]{{0, 0, 12, 12}, {13, 0, 16, 16}, {30, 0, 20, 20}, {51, 0, 19, 19}, {71, 0, 18, 16}};
                        framesSeq = new byte[]{0, 1, 2, 3, 4};
                        offsetsX = new byte[]{0, -2, -4, -4, -3};
                        offsetsY = new short[]{0, 2, 4, 3, 3};
                        spriteId = 2;
                        depth = data[1] + 200;
                        break;
                }
                // Slots 0 and 1 are the position, 2 the frame step, 3 the effect type and 4 the
                // transform passed as the byte argument. Only types with a case above set the
                // tables read here.
                Canvas.drawSprite(spriteId, data[0] + offsetsX[data[2]], data[1] + offsetsY[data[2]], sourceRects[framesSeq[data[2]]], 36, (byte) data[4], depth);
                // The step advances after drawing, so each frame shows once. On removal idx steps
                // back so the element moved into this slot is not skipped.
                if (++data[2] >= framesSeq.length) {
					sparkQueued = false;
					spawnQueue.removeElementAt(idx);
					idx--;
                }
            }

			// move bombs and ring shots
			for (int idx = hazards.size() - 1; idx >= 0; idx--) {
				int[] data = (int[]) hazards.elementAt(idx);
				switch (data[2]) {
					case 33:
						if (data[7] != 0) {
							data[0] += data[5];
							data[1] += data[6];
						}
						data[8] = data[7] % 2;
						// Movement is skipped on tick 0. After ten ticks the bomb is replaced by a
						// type 10 effect 8 pixels left and 8 below, then dropped.
						if (++data[7] >= 10) {
							queueSpawn(data[0] - 8, data[1] + 8, 10, 0);
                            hazards.removeElementAt(idx);
                        }
						break;
					case 96:
						// A shot of the enemy's six-shot ring spirals out from slots 6 and 7. Cos
						// and sin are divided by 1000, the angle grows 20 and the radius 2 per
						// frame, and the shot is removed after 54 frames.
						data[0] = data[6] + (game.sin(data[4]) * data[5] / 1000);
						data[1] = data[7] + (game.cos(data[4]) * data[5] / 1000);
						data[4] += 20;
						data[5] += 2;
						if (++data[8] >= 54)
							hazards.removeElementAt(idx);
						break;
				}
			}

			// This draw loop runs forwards, so a removal must lower both idx and count to reach
			// the next entry and stay within the list.
			int count = hazards.size();
            
			for (int idx = 0; idx < count; idx++) {
				int[] data = (int[]) hazards.elementAt(idx);
				switch (data[2]) {
					case 33:
					{
						byte[][] bombframeXYs2 = {{12, 2, 8, 8}, {0, 0, 12, 12}};
						byte[][] bombframeXYs = {{0, -2}, {0, 2}};
						// Slot 8 is the tick parity. Even ticks draw the 8 by 8 frame in place;
						// odd ticks draw the 12 by 12 frame 2 pixels left and 2 down.
						Canvas.drawSprite(33, data[0] + bombframeXYs[0][data[8]], data[1] + bombframeXYs[1][data[8]], bombframeXYs2[data[8]], 36, (byte) 0, 100 + data[1]);
						break;
                    }
					case 96:
					{
						byte[][] sourceRects = {{0, 0, 12, 12}, {0, 12, 12, 12}, {12, 0, 12, 12}, {12, 12, 12, 12}, {24, 0, 12, 12}, {24, 12, 12, 12}};
						Canvas.drawSprite(96, data[0], data[1], sourceRects[data[8] % 6], 36, (byte) 0, 5000);
						break;
                    }
                    case 104:
					{
						byte[][] strikeRects = {{0, 0, 28, 13}, {0, 13, 26, 15}, {0, 28, 16, 16}, {0, 44, 31, 38}};
						byte[] strikeFrames = {0, 1, 2, 3, 3, 3, 2, 1, 0};
						// Type 104 advances only here in the draw pass. Nine ticks play frames
						// 0,1,2,3,3,3,2,1,0 with matching offsets, then it is removed.
						data[8] = strikeFrames[data[7]];
						byte[][] posXys = {{0, 0, 6, -1, -1, -1, 6, 0, 0}, {0, 0, 0, 6, 6, 6, 0, 0, 0}};
						Canvas.drawSprite(104, data[0] + posXys[0][data[7]], data[1] + posXys[1][data[7]], strikeRects[data[8]], 36, (byte) 0, data[1] + 30);
						if (++data[7] >= strikeFrames.length) {
							hazards.removeElementAt(idx);
							idx--;
							count--;
						}
						break;
                    }
                }
            }
            Role.updateEffects();
        }
	}

	private boolean wholePartyIn(int left, int top, int boxWidth, int boxHeight) {
        // True only when the active entity's 16 by 8 box at its position overlaps the given
        // rectangle and formation is above 2.
        if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, left, top, boxWidth, boxHeight) && formation > 2) {
            return true;
        }
        return false;
    }

	public final void saveEntityStates() {
		for (int i = 0; i < roleRows.length; i++) {
            // There is no null check here, unlike the update loops, so entities must be filled for
            // every row.
            roleRows[i][5] = (short) (entities[i].enabled ? 1 : 0);
            roleRows[i][6] = (short) (entities[i].hidden ? 1 : 0);
			roleRows[i][8] = entities[i].abilityCount;
			roleRows[i][10] = entities[i].maxHealth;
			roleRows[i][11] = entities[i].power;
			roleRows[i][12] = entities[i].health;
		}
    }

	private void changeRoom(byte toRoom, byte fromRoom) {
        currentRoom = toRoom;
        previousRoom = fromRoom;
        entities[activeIndex].state = 5;
        // The snapshot is taken after the active entity is set to state 5 and before the state
        // change, so the stored values are those at the switch.
        saveEntityStates();
        GameState.enter((byte) 15);
		atDoor = false;
		interactPressed = false;
    }

	// Per-frame logic: combat, triggers, scripted scenes, room exits and party formation
	public final void update() {
		if (enemies != null || Level.objects != null) {
			useSwitch((byte) 2, (byte) 0);
			useSwitch((byte) 2, (byte) 1);

			// While dropIndex names an object, controls and motion are off until panTo
			// reports arrival. The object is then set to state 0 and marked in field 8,
			// dropIndex is cleared and busy released. done prevents a second pan.
			if (dropIndex != -1) {
				byte c = dropIndex;
				if (!done && dropPending) {
					busy = true;
					Role.horizontal = true;
					Role.vertical = true;

					if (panTo(Level.objects[c][0], Level.objects[c][1])) {
						Level.setSlotState(c, (byte) 0);
						Level.objects[c][8] = 1;
						done = true;
						busy = false;
						dropPending = false;
						dropIndex = -1;
					}
				}
			}
			for (int i = 0; i < enemies.length; i++) {
				// A swing lands only while the active hero is in state 8 on one of its impact
				// frames. These are 16, 20 or 24 for member 0; 19, 23 or 27 for member 1; and 25,
				// 31 or 36 for member 2. Enemies in state 7 are skipped.
				if (entities[activeIndex].state == 8 && enemies[i].state != 7 && (activeIndex == 0
						&& (entities[activeIndex].frame == 16 || entities[activeIndex].frame == 20 || entities[activeIndex].frame == 24)
						|| activeIndex == 1 && (entities[activeIndex].frame == 19 || entities[activeIndex].frame == 23 || entities[activeIndex].frame == 27)
						|| activeIndex == 2 && (entities[activeIndex].frame == 25 || entities[activeIndex].frame == 31 || entities[activeIndex].frame == 36))) {
					boolean hit = false;
					switch (enemies[i].type) {
					case 0:
					case 1:
						// Types 0 and 1 are hit as a 16x8 box at their position. Types 2 and 5
						// below use 16x16 and take damage only while in state 6.
						hit = Canvas.overlaps(entities[activeIndex].posX + entities[activeIndex].hitOffsetX, entities[activeIndex].posY + entities[activeIndex].hitOffsetY, entities[activeIndex].hitWidth, entities[activeIndex].hitHeight, enemies[i].posX, enemies[i].posY, 16, 8);
						if (hit) {
							enemies[i].health -= entities[activeIndex].attackDamage;
							if (enemies[i].type == 1) {
								// Type 1 is also turned to the attacker's direction and forced
								// into action 6. Type 0 only gets the effect spawn.
								queueSpawn(enemies[i].posX - 1, enemies[i].posY - 12, 0, 0);
								enemies[i].direction = entities[activeIndex].direction;
								Enemy.globalTimer = 5;
								enemies[i].setState((byte) 6);
							}
							if (enemies[i].type == 0)
								queueSpawn(enemies[i].posX - 1, enemies[i].posY - 12, 0, 0);
						}
						break;
					case 2:
						hit = Canvas.overlaps(entities[activeIndex].posX + entities[activeIndex].hitOffsetX, entities[activeIndex].posY + entities[activeIndex].hitOffsetY, entities[activeIndex].hitWidth, entities[activeIndex].hitHeight, enemies[i].posX, enemies[i].posY, 16, 16);
						if (hit) {
							if (enemies[i].state == 6) {
								queueSpawn(enemies[i].posX + (enemies[i].direction == 2 ? -14 : 12), enemies[i].posY - 19, 0, 0);
								enemies[i].health -= entities[activeIndex].attackDamage;
							}
						}
						break;
					case 5:
						hit = Canvas.overlaps(entities[activeIndex].posX + entities[activeIndex].hitOffsetX, entities[activeIndex].posY + entities[activeIndex].hitOffsetY, entities[activeIndex].hitWidth, entities[activeIndex].hitHeight, enemies[i].posX, enemies[i].posY, 16, 16);
						if (hit) {
							if (enemies[i].state == 6) {
								queueSpawn(enemies[i].posX - 3, enemies[i].posY - 5, 0, 0);
								enemies[i].health -= entities[activeIndex].attackDamage;
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
		if (enemies != null || Level.objects != null) {
			if (findTriggerIndex((byte) 22) != -1)
				takeHit(1);
			if (findTriggerIndex((byte) 38) != -1)
				takeHit(1);

			if (findTriggerIndex((byte) 59) != -1) {
				takeHit(1);
				entities[activeIndex].setState((byte) 17);
			}

			if (findTriggerIndex((byte) 44) != -1) {
				int e = findTriggerIndex((byte) 44);
				if (portalPressed) {
					for (int i = 0; i < Level.objects.length; i++) {
						// Every other type-44 object sharing field 6 with the touched one is its
						// partner; the touched object itself is excluded. Each partner spawns
						// effect 13 and acts on blocks whose field 8 is 1, on type-7 enemies and,
						// when currentRoom is 36, on the boss platform.
						if (Level.objects[i][2] == 44 && Level.objects[i][6] == Level.objects[e][6] && i != e) {
							queueSpawn(Level.objects[i][0] + 4, Level.objects[i][1] - 8, 13, 0);
							if (Level.blocks != null) {
								for (int j = 0; j < Level.blocks.length; j++) {
									if (Level.blocks[j][8] == 1) {
										if (Canvas.overlaps(Level.blocks[j][0], Level.blocks[j][1], 32, 32, Level.objects[i][0], Level.objects[i][1], 16, 16))
											Level.setBlockState(j, (byte) 2);
									}
								}
							}
							if (enemies != null) {
								for (int j = 0; j < enemies.length; j++) {
									if (enemies[j].type == 7 && enemies[j].state != 7 && enemies[j].state != 6) {
										// Both boxes are 24x24 shifted by (+4, -4), so they meet
										// when the two origins are less than 24 pixels apart on
										// each axis.
										boolean hit = Canvas.overlaps(enemies[j].posX + 4, enemies[j].posY - 4, 24, 24, Level.objects[i][0] + 4, Level.objects[i][1] - 4, 24, 24);
										if (hit) enemies[j].setState((byte) 6);
									}
								}
								if (currentRoom == 36 && Enemy.platformState[2] == 1) {
									boolean hit = Canvas.overlaps(Enemy.platformState[0] + 4, Enemy.platformState[1] - 4, 24, 24, Level.objects[i][0] + 4, Level.objects[i][1] - 4, 24, 24);
									if (hit) {
										Enemy.platformState[3] = 0;
										Enemy.platformState[2] = 2;
										// Enemy 0 faces direction 2 when the platform is right of
										// x = 112, and direction 3 otherwise.
										enemies[0].direction = ((Enemy.platformState[0] > 112) ? (byte) 2 : (byte) 3);
										enemies[0].setState((byte) 13);
									}
								}
							}
						}
						// portalPressed is cleared after the partners are processed, so one press
						// drives one round of partner effects even if the trigger stays touched.
						portalPressed = false;
					}
				}
			}
			if (findAttackTarget(29) != -1) {
				int e = findAttackTarget(29);
				Level.objects[e][3] = 2;
			}
			if (findTriggerIndex((byte) 24) != -1) {
				int e = findTriggerIndex((byte) 24);
				// maxHealth is capped at 6. At the cap the pickup raises neither max nor current
				// health, but it still spawns its effect and is marked used.
				if (entities[activeIndex].maxHealth != 6) {
					entities[activeIndex].maxHealth++;
					entities[activeIndex].health++;
				}
				queueSpawn(entities[activeIndex].posX - 1, entities[activeIndex].posY - 11, 5, 0);
				Level.objects[e][3] = 1;
				// The pickup is recorded per currentRoom value: 12 sets flag 11, 13 sets flag 20,
				// 16 sets flag 21, 110 sets flag 22, 112 sets flag 23 and 34 sets flag 29. Any
				// other value records nothing.
				if (currentRoom == 12)
					flags[11][1] = 1;
				else if (currentRoom == 13)
					flags[20][1] = 1;
				else if (currentRoom == 16)
					flags[21][1] = 1;
				else if (currentRoom == 110)
					flags[22][1] = 1;
				else if (currentRoom == 112)
					flags[23][1] = 1;
				else if (currentRoom == 34)
					flags[29][1] = 1;
			}

			if (Level.blockTouching(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8) != -1) {
				int e = Level.blockTouching(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8);
				if (Level.blocks[e][10] == 1)
					takeHit(1);
			}
			// A hero at 0 hp or below is put in state 7 (once, so that its fall starts at step 0), and
			// all contact damage is skipped this frame.
			if (entities[activeIndex].health <= 0) {
				if (entities[activeIndex].state != 7)
					entities[activeIndex].setState((byte) 7);
			} else {
				// The size is taken before the contact loop, so anything appended after this point
				// is not examined until a later frame. Walking from the end means
				// removeElementAt(i) only shifts elements already visited.
				int eventCount = hazards.size();

				for (int i = 0; i < enemies.length; i++) {
					// Contact is checked only while Role.cooldown is 0 and the hero is in
					// neither state 7 nor state 17. Only under that condition do type 1 enemies
					// get setHitBox on each pass.
					if (Role.cooldown == 0 && entities[activeIndex].state != 7 && entities[activeIndex].state != 17) {
						boolean hit = false;
						switch (enemies[i].type) {
						case 0:
							if (enemies[i].state == 8) {
								// Type 0 hurts only on step 13, over a 66x58 area offset by (-25,
								// +25) from the enemy.
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, enemies[i].posX - 25, enemies[i].posY + 25, 66, 58);
								if (hit)
									if (enemies[i].step == 13) takeHit(1);
							}
							break;
						case 1:
							enemies[i].setHitBox(1, enemies[i].frameIndex);
							if (enemies[i].state == 8) {
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, enemies[i].posX + enemies[i].hitOffsetX, enemies[i].posY + enemies[i].hitOffsetY, enemies[i].hitWidth, enemies[i].hitHeight);
								if ((hit) && ((enemies[i].frameIndex == 19) || (enemies[i].frameIndex == 23) || (enemies[i].frameIndex == 26)))
									takeHit(1);
							}
							break;
						case 2:
							if (enemies[i].state == 8) {
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, enemies[i].posX - 16, enemies[i].posY + 8, 48, 24);
								if (hit)
									if (enemies[i].step == 23) {
										takeHit(1);
										entities[activeIndex].setState((byte) 17);
									}
							}
							break;
						case 5:
							// Type 5 hurts through the boss platform rather than its body. This
							// happens only in aiState 1 with platform fields 2 and 3 equal to 6
							// and 2, over a 32x32 box at the platform.
							if ((enemies[i].aiState == 1) && (Enemy.platformState[2] == 6) && (Enemy.platformState[3] == 2)) {
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, Enemy.platformState[0], Enemy.platformState[1], 32, 32);
								if (hit) {
									takeHit(1);
									entities[activeIndex].setState((byte) 17);
								}
							}
							break;
						case 6:
							if (enemies[i].state == 8) {
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, enemies[i].posX - 8, enemies[i].posY + 4, 32, 24);
								if (hit) takeHit(1);
							}
							break;
						case 7:
							if (enemies[i].state != 7) {
								hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, enemies[i].posX + 1, enemies[i].posY - 1, 30, 30);
								if (hit) {
									takeHit(1);
									entities[activeIndex].setState((byte) 17);
								}
							}
							break;
						default:
							break;
						}
					}
				}
				// Types 33 and 96 are consumed on contact and removed. Type 104 stays, and hurts
				// only while its field 7 is 6.
				for (int i = eventCount - 1; i >= 0; i--) {
					int[] e = (int[]) hazards.elementAt(i);
					boolean hit = false;
					switch (e[2]) {
					case 33:
						hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, e[0], e[1], 8, 8);
						if (hit && Role.cooldown == 0 && entities[activeIndex].state != 7) {
							takeHit(1);
							queueSpawn(e[0] - 8, e[1] + 8, 10, 0);
							hazards.removeElementAt(i);
						}
						break;
					case 96:
						hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, e[0], e[1], 12, 12);
						if (hit && Role.cooldown == 0 && entities[activeIndex].state != 7) {
							takeHit(1);
							queueSpawn(e[0] - 8, e[1] + 8, 10, 0);
							hazards.removeElementAt(i);
						}
						break;
					case 104:
						hit = Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, e[0] + 4, e[1] - 4, 8, 8);
						if (hit && e[7] == 6) {
							if ((Role.cooldown == 0) && entities[activeIndex].state != 7)
								takeHit(1);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		// While trigger 0 is touched and splitPressed is set, the hero snaps to the object and the
		// party splits there. From formation 2 the follower is set down 16 pixels to the right and
		// activeOrder is emptied. From formation 3, members 1 and 2 are both set down there,
		// whichever member is active.
		if (findTriggerIndex((byte) 0) != -1) {
			int e = findTriggerIndex((byte) 0);
			atSplitPoint = true;
			if (splitPressed) {
				entities[activeIndex].posX = Level.objects[e][0];
				entities[activeIndex].posY = Level.objects[e][1] - 4;

				if (formation == 1) {
					entities[activeIndex].setState((byte) 12);
					splitPressed = false;
				}
				else if (formation == 2) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeIndex].posY;
					entities[activeOrder[1]].setState((byte) 24);

					entities[activeIndex].setState((byte) 12);
					entities[activeOrder[1]].hidden = false;
					activeOrder = new byte[] { -1, -1, -1 };
					formation = 1;
					// stage is capped at 3. At 3, the formation-1 join code at the end of update
					// lets the hero rejoin either other member.
					if (stage < 3) stage++;
					splitPressed = false;
				}
				else if (formation == 3) {
					entities[1].posX = entities[2].posX = entities[activeIndex].posX + 16;
					entities[1].posY = entities[2].posY = entities[activeIndex].posY;
					entities[1].setState((byte) 24);

					entities[activeIndex].setState((byte) 12);
					entities[1].hidden = false;
					activeOrder = new byte[] { 1, 2, -1 };
					formation = 1;
					stage = 2;
					splitPressed = false;
				}
				barState = 0;
			}
		} else
			atSplitPoint = false;
		if (findTriggerIndex((byte) 31) != -1) {
			// The object right after trigger 31 in Level.objects supplies the position used below,
			// so the two must stay adjacent in the level data.
			int e = findTriggerIndex((byte) 31) + 1;
			onHoldPoint = true;
			if (holdPressed) {
				entities[1].posX = Level.objects[e][0] - 16;
				entities[1].posY = Level.objects[e][1] - 4;

				// From formation 3, members 0 and 2 move 20 pixels left of the hero and member 2
				// becomes the leader of a pair. formation is then 2, so the formation-1 branch
				// below does not also run.
				if (formation == 3) {
					entities[0].posX = entities[2].posX = entities[activeIndex].posX - 20;
					entities[0].posY = entities[2].posY = entities[activeIndex].posY;
					entities[2].setState((byte) 24);
					entities[1].setState((byte) 14);
					activeOrder = new byte[] { 2, 0, -1 };
					formation = 2;
					activeIndex = 2;
					entities[2].hidden = false;
					stage = 2;
				}
				if (formation == 1) {
					entities[1].setState((byte) 14);
					formation = 2;
					activeIndex = activeOrder[0];
				}
				Level.objects[e][3] = 0;
				int o = Level.findSlot((byte) e);
				if (Level.objects[o][3] != 0)
					Level.setSlotState((byte) o, (byte) 0);
				if (Level.objects[o][12] != 0)
					Level.setSlotState((byte) (o + 1), (Level.objects[o + 1][3] == 0 ? (byte) 1
							: (byte) 0));
				holdPressed = false;
				barState = 0;
			}
		} else
			onHoldPoint = false;

		// Type-7 objects switch on while a party member or a block rests on them; the linked object follows
		if (Level.objects != null) {
			for (int i = 0; i < Level.objects.length; i++) {
				if (Level.objects[i][2] == 7) {
					boolean hit = false;
					short x = Level.objects[i][0];
					short y = Level.objects[i][1];
					hitWidth = 32;
					hitHeight = 32;
					// padding = (32 - 24) / 2 = 4, which centres a 24x24 test box in the 32x32
					// plate. The four block probes sit 4 pixels in from each corner.
					int padding = (hitWidth - 24) / 2;

					for (int j = 0; j < entities.length; j++) {
						if (Canvas.overlaps(entities[j].posX, entities[j].posY, 16, 8, x + padding, y - padding, 24, 24)
								&& formation - Level.objects[i][11] >= 1 && !entities[j].hidden) {
							hit = true;
							break;
						}
					}
					// Only the first corner that has a block is tested; if that block is too light,
					// the other corners are not tried. A block counts when its field 6 is at least
					// field 11 + 1.
					if (Level.blockAt(x + padding, y - padding) != -1) {
						byte z = (byte) Level.blockAt(x + padding, y - padding);
						if (Level.blocks[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.blockAt(x + hitWidth - padding, y - padding) != -1) {
						byte z = (byte) Level.blockAt(x + hitWidth - padding, y - padding);
						if (Level.blocks[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.blockAt(x + padding, y - hitHeight + padding) != -1) {
						byte z = (byte) Level.blockAt(x + padding, y - hitHeight + padding);
						if (Level.blocks[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.blockAt(x + hitWidth - padding, y - hitHeight + padding) != -1) {
						byte z = (byte) Level.blockAt(x + hitWidth - padding, y - hitHeight + padding);
						if (Level.blocks[z][6] >= Level.objects[i][11] + 1) hit = true;
					}
					if (hit) {
						Level.objects[i][3] = 1;
						if (Level.findSlot((byte) i) != -1) {
							int j = Level.findSlot((byte) i);
							if (Level.objects[j][3] != 0) Level.objects[j][3] = 0;
						}
					} else {
						Level.objects[i][3] = 0;
						if (Level.findSlot((byte) i) != -1) {
							int j = Level.findSlot((byte) i);
							// On release, the linked object returns to state 1 only while
							// level.anyPlatePressed() is false; otherwise it keeps its state.
							if (Level.objects[j][3] != 1 && !level.anyPlatePressed()) Level.objects[j][3] = 1;
						}
					}
				}
			}
		}
		if (enemies != null || Level.objects != null) {
			for (int i = 0; i < enemies.length; i++) {
				boolean hit = false;
				for (int j = Role.effects.size() - 1; j >= 0; j--) {
					int[] e = (int[]) Role.effects.elementAt(j);
					switch (e[2]) {
					case 89:
					case 98:
						switch (enemies[i].type) {
						case 2:
							hit = Canvas.overlaps(e[0], e[1], 16, 16, enemies[i].posX, enemies[i].posY, 16, 16);
							if (hit) {
								if ((enemies[i].state == 5) || (enemies[i].state == 12)) {
									// Compares centres: a projectile at or right of the enemy's
									// centre gives direction 2, one left of it gives 3.
									if (e[0] + 8 >= enemies[i].posX + 8)
										enemies[i].direction = 2;
									else
										enemies[i].direction = 3;
									enemies[i].setState((byte) 6);
									queueSpawn(enemies[i].posX + 3, enemies[i].posY - 25, 1, 0);
								}
							}
							break;
						case 5:
							hit = Canvas.overlaps(e[0], e[1], 16, 16, enemies[i].posX, enemies[i].posY, 16, 24);
							if (hit) {
								// Requiring aiState 2 and then resetting it to 0 means a second hit
								// does nothing until aiState is 2 again.
								if (enemies[i].state != 6 && enemies[i].aiState == 2) {
									enemies[i].setState((byte) 6);
									enemies[i].aiState = 0;
									queueSpawn(enemies[i].posX + 3, enemies[i].posY - 14, 1, 0);
								}
							}
							break;
						default:
							break;
						}
						// This break leaves the outer effect-type switch; the inner switch already
						// ended at its own break.
						break;
					default:
						break;
					}
				}
			}
		}
		// exitPressed is handled once. The hero moves to object 0 offset by 8 on each axis, scene 6
		// is queued, and the party drops to formation 1 with stage 2.
		if (exitPressed) {
			entities[activeIndex].posX = Level.objects[0][0] + 8;
			entities[activeIndex].posY = Level.objects[0][1] + 8;
			pendingAction = 6;
			inputLocked = true;
			// From formation 3, members 0 and 1 are set down 16 pixels right of the hero, and
			// activeOrder becomes {0, 1, -1}.
			if (formation == 3) {
				entities[0].posX = entities[activeIndex].posX + 16;
				entities[0].posY = entities[activeIndex].posY;
				entities[1].posX = entities[activeIndex].posX + 16;
				entities[1].posY = entities[activeIndex].posY;
				entities[0].setState((byte) 24);
				entities[0].hidden = false;
				activeOrder = new byte[] { 0, 1, -1 };
			}
			formation = 1;
			stage = 2;
			exitPressed = false;
			barState = 0;
		}

		// One-shot triggers for the value of currentRoom. Each is guarded by its row in flags, with
		// column 1 set to 1 when it fires, so it never repeats. Those that set pendingAction and
		// inputLocked start their scene later in this same update.
		switch (currentRoom) {
		case 10:
			// Flag 28 is tried first. When it fires, the break skips the flag-12 trigger at the
			// same spot for this frame, and flag 28 keeps it from taking over scene 17 on the next.
			if (wholePartyIn(96, 224, 32, 16) && flags[27][1] == 1 && flags[28][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 17;
				inputLocked = true;
				flags[28][1] = 1;
				break;
			}
			if (wholePartyIn(96, 224, 32, 16) && flags[12][1] != 1 && flags[28][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 7;
				inputLocked = true;
				flags[12][1] = 1;
			}
			break;
		case 12:
			if (wholePartyIn(112, 224, 96, 48) && flags[2][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(10, 2, 2);
				flags[2][1] = 1;
			}
			if (wholePartyIn(112, 256, 64, 16) && flags[3][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(11, 2, 2);
				flags[3][1] = 1;
			}
			if (wholePartyIn(192, 336, 80, 16) && flags[4][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 1;
				inputLocked = true;
				flags[4][1] = 1;
			}
			if (wholePartyIn(304, 400, 16, 32) && flags[5][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 2;
				inputLocked = true;
				flags[5][1] = 1;
			}
			if (wholePartyIn(464, 384, 16, 32) && flags[6][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 3;
				inputLocked = true;
				flags[6][1] = 1;
			}
			if (wholePartyIn(640, 464, 16, 128) && flags[7][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(15, 2, 2);
				flags[7][1] = 1;
			}
			if (wholePartyIn(704, 240, 32, 16) && flags[8][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 4;
				inputLocked = true;
				Level.objects[0][3] = 1;
				flags[8][1] = 1;
				chainSize = 2;
			}
			if (wholePartyIn(576, 160, 16, 64) && flags[9][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(19, -1, 9);
				flags[9][1] = 1;
			}
			if (wholePartyIn(720, 160, 16, 64) && flags[10][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(20, -1, 9);
				flags[10][1] = 1;
			}
			break;
		case 13:
			// Outside all four strips, blocked keeps its last value; one pair of strips sets it
			// and the other pair clears it.
			if (wholePartyIn(736, 176, 64, 16) || wholePartyIn(464, 224, 16, 48)) blocked = true;
			else if (wholePartyIn(416, 240, 48, 16) || wholePartyIn(736, 112, 64, 16)) blocked = false;
			if (wholePartyIn(992, 384, 64, 16) && flags[13][1] != 1) {
				pendingAction = 8;
				inputLocked = true;
				flags[13][1] = 1;
			} else if (wholePartyIn(992, 416, 64, 16) && flags[14][1] != 1
					&& flags[12][1] == 1) {
				pendingAction = 9;
				inputLocked = true;
				flags[14][1] = 1;
			} else if (wholePartyIn(96, 480, 16, 80) && flags[18][1] != 1) {
				pendingAction = 13;
				inputLocked = true;
				flags[18][1] = 1;
				Level.objects[1][3] = 0;
				Level.objects[2][3] = 0;
			} else if (wholePartyIn(1104, 464, 16, 48) && flags[18][1] == 1
					&& flags[19][1] != 1) {
				pendingAction = 14;
				inputLocked = true;
				flags[19][1] = 1;
			}
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 224, 208, 144, 128)) swapAllowed = false;
			else swapAllowed = true;
			break;
		case 14:
			// These checks are chained, so the scene-16 trigger is tried only while the hero is on
			// none of the four strips.
			if (wholePartyIn(496, 352, 16, 32) || wholePartyIn(304, 352, 16, 32)) blocked = true;
			else if (wholePartyIn(528, 352, 16, 32) || wholePartyIn(256, 352, 16, 32)) blocked = false;
			else if (wholePartyIn(352, 544, 16, 32) && flags[27][1] != 1
					&& flags[26][1] == 1) {
				pendingAction = 16;
				inputLocked = true;
				flags[27][1] = 1;
			}
			break;
		case 19:
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 288, 288, 16, 32) && flags[16][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 11;
				inputLocked = true;
				flags[16][1] = 1;
				chainSize = 3;
			}
			if (wholePartyIn(128, 336, 48, 48) && Level.objects[2][3] != 1)
				Level.objects[2][3] = 1;
			break;
		case 21:
			if (Level.objects[0][3] == 1 && flags[24][1] != 1) flags[24][1] = 1;
			if (Level.objects[2][3] == 1 && flags[25][1] != 1) flags[25][1] = 1;
			break;
		case 23:
			if (wholePartyIn(256, 224, 32, 16) && flags[30][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 20;
				inputLocked = true;
				flags[30][1] = 1;
			}
			break;
		case 24:
			if (wholePartyIn(656, 128, 64, 48) && flags[26][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 15;
				inputLocked = true;
				entities[1].abilityCount = 3;
				// roleRows is static, so this change outlives the screen.
				roleRows[1][8] = 3;
				flags[26][1] = 1;
			}
			break;
		case 31:
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 128, 176, 208, 96) || Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 368, 320, 224, 112)) {
				swapAllowed = false;
				if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 128, 176, 208, 96))
					if (Level.objects[0][3] != 1)
						Level.objects[0][3] = 1;
				if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 368, 320, 224, 112)) {
					enemies[0].aiState = 1;
					if (Level.objects[2][3] != 1)
						Level.objects[2][3] = 1;
				}
			} else
				swapAllowed = true;
			// Object 0 is switched off once enemy 1 is in state 7.
			if (enemies[1].state == 7 && Level.objects[0][3] != 0) Level.objects[0][3] = 0;
			if (wholePartyIn(160, 176, 144, 96) && flags[36][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(144, -1, 9);
				flags[36][1] = 1;
			}
			if (wholePartyIn(448, 432, 64, 64) && flags[34][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(143, -1, 9);
				flags[34][1] = 1;
			}
			if (wholePartyIn(400, 320, 176, 96) && flags[37][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(145, -1, 9);
				flags[37][1] = 1;
			}
			// The way in from room 10 (232,944) starts scene 21, in which the first NPC leaves.
			if (wholePartyIn(224, 944, 32, 16) && flags[31][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 21;
				inputLocked = true;
				flags[31][1] = 1;
			}
			break;
		case 32:
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 16, 192, 208, 112)) {
				swapAllowed = false;
				if (Level.objects[1][3] != 1) Level.objects[1][3] = 1;
			} else swapAllowed = true;
			if (wholePartyIn(48, 176, 80, 80) && flags[38][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(146, -1, 9);
				flags[38][1] = 1;
			}
			break;
		case 111:
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 208, 192, 32, 16) && flags[15][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 10;
				inputLocked = true;
				flags[15][1] = 1;
				portalsOpen = 1;
			}
			if (wholePartyIn(256, 448, 16, 48) && flags[32][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(140, -1, 9);
				flags[32][1] = 1;
			}
			if (wholePartyIn(352, 192, 128, 96) && flags[35][1] != 1 && portalsOpen == 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(141, -1, 9);
				flags[35][1] = 1;
			}
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 178, 352, 92, 208)) swapAllowed = false;
			else swapAllowed = true;
			break;
		case 113:
			if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, 240, 128, 64, 48) && flags[17][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				pendingAction = 12;
				inputLocked = true;
				flags[17][1] = 1;
				chainSize = 4;
			}
			if (wholePartyIn(240, 688, 64, 16) && flags[33][1] != 1) {
				entities[activeIndex].setState((byte) 5);
				showMessage(142, -1, 9);
				flags[33][1] = 1;
			}
			break;
		case 36:
			// Scene 18 wakes the boss from its load state 87, on every entry (no flag: after a
			// death the room and the boss load again).
			if (enemies[0].state == 87 && !inputLocked) {
				pendingAction = 18;
				inputLocked = true;
			}
			break;
		default:
			break;
		}
		// Scrolling is held during the swap effect, while the chain is laid or holdFrames runs.
		if (animating || layingChain || Level.holdFrames > 0)
			;
		else
			level.updateScroll();

		if (inputLocked) {
			// The scene clock does not advance while GameState.screen is 10, so tick-keyed steps
			// hold their place until that state ends.
			if (GameState.screen != 10) sceneTick++;
			// Each scene is a timeline keyed on sceneTick. A trigger earlier in this same update
			// sets pendingAction, so the first tick seen here is 1. Each case sets sceneLength, the
			// tick at which the check below ends the scene.
			switch (pendingAction) {
			case 0:
				sceneLength = 28;
				showMessageAt(1, 0, 2, 2);
				showMessageAt(2, 1, 0, 0);
				showMessageAt(3, 2, 1, 1);
				showMessageAt(4, 3, 2, 2);
				showMessageAt(5, 4, 1, 1);
				showMessageAt(6, 5, 0, 0);
				showMessageAt(7, 6, 2, 2);
				showMessageAt(8, 7, 0, 0);
				showMessageAt(9, 8, 1, 1);
				applyStateByType(10, 14, 0, 1, (byte) 4, (byte) 0);
				applyStateByType(10, 14, 0, 2, (byte) 4, (byte) 0);
				applyStateAtFrame(14, 0, 1, (byte) 5, (byte) 2);
				applyStateAtFrame(14, 0, 2, (byte) 5, (byte) 3);
				applyStateByType(14, 18, 0, 1, (byte) 4, (byte) 2);
				applyStateByType(14, 18, 0, 2, (byte) 4, (byte) 3);
				applyStateByType(18, 25, 0, 2, (byte) 24, (byte) 3);
				applyStateAtFrame(25, 0, 1, (byte) 5, (byte) 2);
				applyStateAtFrame(25, 0, 2, (byte) 5, (byte) 3);
				if (sceneTick == 17) {
					entities[1].hidden = true;
					entities[2].hidden = true;
				}
				showMessageAt(27, 9, 2, 2);
				break;
			case 1:
				sceneLength = 22;
				// The pan runs on ticks 1 to 20 with busy set, which suspends the updates and
				// following further down; tick 21 releases it.
				if (sceneTick > 0 && sceneTick < 21) { busy = true; panTo(176, 480); }
				showMessageAt(20, 12, 2, 2);
				if (sceneTick == 21) busy = false;
				break;
			case 2:
				sceneLength = 22;
				if (sceneTick > 0 && sceneTick < 21) { busy = true; panTo(416, 352); }
				showMessageAt(20, 13, 2, 2);
				if (sceneTick == 21) busy = false;
				break;
			case 3:
				sceneLength = 22;
				if (sceneTick > 0 && sceneTick < 21) { busy = true; panTo(528, 384); }
				showMessageAt(20, 14, 2, 2);
				if (sceneTick == 21) busy = false;
				break;
			case 4:
				sceneLength = 40;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				applyStateByType(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(9, 0, activeIndex, (byte) 5, (byte) 2);
				steerEntity(9, 25, 0, activeIndex, (byte) 4, (byte) 2, 668);
				applyStateAtFrame(25, 0, activeIndex, (byte) 5, (byte) 0);
				showMessageAt(26, 16, 2, 2);
				if (sceneTick == 27) queueSpawn(661, 179, 9, 0);
				if (sceneTick == 28) Level.objects[1][3] = 1;
				if (sceneTick == 32) queueSpawn(entities[activeIndex].posX - 3, entities[activeIndex].posY - 5, 9, 0);
				applyStateAtFrame(32, 0, activeIndex, (byte) 5, (byte) 1);
				showMessageAt(38, 17, -1, 9);
				showMessageAt(39, 18, -1, 9);
				break;
			case 5:
				sceneLength = 6;
				showMessageAt(1, 21, -1, 10);
				// Tick 2 restores every member's hp. The loop runs roleRows.length times, so
				// entities needs at least that many entries. Any exception from
				// game.saveProgress() is ignored and the scene continues.
				if (sceneTick == 2) {
					for (int i = 0; i < roleRows.length; i++) {
						entities[i].health = entities[i].maxHealth;
					}
					try { game.saveProgress(); } catch (Exception e) {}
				}
				if (sceneTick == 4)
					queueSpawn(entities[activeIndex].posX - 6, entities[activeIndex].posY - 9, 3, 0);
				break;
			case 6:
				sceneLength = 17;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 6) {
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				applyStateByType(7, 16, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(16, 0, activeIndex, (byte) 5, (byte) 0);
				break;
			case 7:
				sceneLength = 50;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				applyStateByType(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 24) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				// The party scenes index activeOrder[1] and [2], so they need a full formation.
				// Followers are set down 16 pixels either side of the leader at one tick, unmerged
				// a few ticks later, and merged back near the end.
				if (sceneTick == 18) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				showMessageAt(28, 37, 5, 5);
				showMessageAt(29, 38, 0, 0);
				showMessageAt(30, 39, 5, 5);
				showMessageAt(31, 40, 2, 2);
				showMessageAt(32, 41, 1, 1);
				showMessageAt(33, 42, 7, 6);
				showMessageAt(34, 43, 0, 0);
				showMessageAt(35, 44, 5, 5);
				showMessageAt(36, 45, 0, 0);
				showMessageAt(37, 46, 7, 6);
				showMessageAt(38, 47, 1, 1);
				showMessageAt(39, 48, 5, 5);
				showMessageAt(40, 49, 2, 2);
				showMessageAt(41, 50, 5, 5);
				if (sceneTick == 42)
					npcs[0].bubbleActive = false;
				if (sceneTick == 43) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				applyStateByType(42, 49, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(42, 49, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(49, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(49, 0, activeOrder[2], (byte) 5, (byte) 0);
				break;
			case 8:
				sceneLength = 36;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				// Direction comes from the sign of the distance: a target at or right of the hero
				// gives 3, otherwise 2. At x = 1000, 1016 - 1000 = 16 ≥ 0, so 3.
				steerEntity(1, 9, 0, activeIndex, (byte) 4, 1016 - entities[activeIndex].posX >= 0 ? (byte) 3 : (byte) 2, 1016);
				applyStateAtFrame(9, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 9) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(9, 16, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(9, 16, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(16, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(16, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 14) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(18, 22, 4, 4);
				showMessageAt(19, 23, 2, 2);
				showMessageAt(20, 24, 1, 1);
				showMessageAt(21, 25, 4, 4);
				showMessageAt(22, 26, 1, 1);
				showMessageAt(23, 27, 4, 4);
				showMessageAt(24, 28, 0, 0);
				showMessageAt(25, 29, 1, 1);
				if (sceneTick == 29) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
					npcs[1].bubbleActive = false;
				}
				applyStateByType(28, 35, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(28, 35, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(35, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(35, 0, activeOrder[2], (byte) 5, (byte) 0);
				break;
			case 9:
				sceneLength = 100;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 1);
				steerEntity(1, 9, 0, activeIndex, (byte) 4, 1008 - entities[activeIndex].posX >= 0 ? (byte) 3 : (byte) 2, 1008);
				applyStateAtFrame(9, 0, activeIndex, (byte) 5, (byte) 1);
				applyStateByType(9, 19, 0, activeIndex, (byte) 4, (byte) 1);
				applyStateAtFrame(19, 0, activeIndex, (byte) 5, (byte) 1);
				if (sceneTick == 19) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY - 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 1;
				}
				applyStateByType(19, 26, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(19, 26, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(26, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(26, 0, activeOrder[2], (byte) 5, (byte) 1);
				if (sceneTick == 24) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(27, 53, 1, 1);
				showMessageAt(28, 54, 3, 3);
				showMessageAt(29, 55, 1, 1);
				showMessageAt(30, 56, 3, 3);
				applyStateByType(30, 40, 2, 2, (byte) 4, (byte) 0);
				applyStateAtFrame(40, 2, 2, (byte) 5, (byte) 0);
				applyStateByType(40, 90, 2, 2, (byte) 4, (byte) 3);
				applyStateAtFrame(90, 2, 2, (byte) 5, (byte) 2);
				if (sceneTick == 92) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
					npcs[2].posX = 1216;
					npcs[2].posY = 448;
				}
				applyStateByType(91, 98, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(91, 98, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(98, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(98, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 10:
				sceneLength = 29;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				applyStateByType(1, 5, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(5, 0, activeIndex, (byte) 5, (byte) 1);
				if (sceneTick == 8) queueSpawn(213, 147, 9, 0);
				if (sceneTick == 9) Level.objects[0][3] = 1;
				if (sceneTick == 18) queueSpawn(entities[activeIndex].posX - 3, entities[activeIndex].posY - 5, 9, 0);
				showMessageAt(28, 58, -1, 9);
				break;
			case 11:
				sceneLength = 29;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 2);
				applyStateByType(1, 5, 0, activeIndex, (byte) 4, (byte) 2);
				applyStateAtFrame(5, 0, activeIndex, (byte) 5, (byte) 2);
				if (sceneTick == 8) queueSpawn(245, 259, 9, 0);
				if (sceneTick == 9) Level.objects[3][3] = 1;
				if (sceneTick == 18) queueSpawn(entities[activeIndex].posX - 3, entities[activeIndex].posY - 5, 9, 0);
				showMessageAt(28, 59, -1, 9);
				break;
			case 12:
				sceneLength = 29;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 8) queueSpawn(261, 83, 9, 0);
				if (sceneTick == 9) Level.objects[1][3] = 1;
				if (sceneTick == 18) queueSpawn(entities[activeIndex].posX - 3, entities[activeIndex].posY - 5, 9, 0);
				showMessageAt(28, 60, -1, 9);
				break;
			case 13:
				sceneLength = 121;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 1);
				// Same rule on y: 448 - y ≥ 0 gives 1, otherwise 0.
				steerEntity(1, 9, 0, activeIndex, (byte) 4, 448 - entities[activeIndex].posY >= 0 ? (byte) 1 : (byte) 0, 448);
				applyStateAtFrame(9, 0, activeIndex, (byte) 5, (byte) 2);
				if (sceneTick == 9) {
					entities[activeOrder[1]].posX = entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeIndex].posY - 16;
					entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 2;
				}
				applyStateByType(9, 16, 0, activeOrder[1], (byte) 24, (byte) 2);
				applyStateByType(9, 16, 0, activeOrder[2], (byte) 24, (byte) 2);
				applyStateAtFrame(16, 0, activeOrder[1], (byte) 5, (byte) 2);
				applyStateAtFrame(16, 0, activeOrder[2], (byte) 5, (byte) 2);
				if (sceneTick == 14) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(17, 61, 2, 2);
				showMessageAt(18, 62, 4, 4);
				showMessageAt(19, 63, 1, 1);
				showMessageAt(20, 64, 4, 4);
				showMessageAt(21, 65, 1, 1);
				showMessageAt(22, 66, 4, 4);
				if (sceneTick == 23)
					npcs[1].bubbleActive = false;
				applyStateByType(22, 28, 2, 1, (byte) 4, (byte) 1);
				applyStateAtFrame(28, 2, 1, (byte) 5, (byte) 1);
				applyStateByType(28, 112, 2, 1, (byte) 4, (byte) 3);
				applyStateAtFrame(112, 2, 1, (byte) 5, (byte) 2);
				if (sceneTick == 114) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
					npcs[1].posX = 1216;
					npcs[1].posY = 448;
				}
				applyStateByType(113, 120, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(113, 120, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(120, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(120, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 14:
				sceneLength = 60;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 3);
				steerEntity(1, 9, 0, activeIndex, (byte) 4, 448 - entities[activeIndex].posY >= 0 ? (byte) 1 : (byte) 0, 448);
				applyStateAtFrame(9, 0, activeIndex, (byte) 5, (byte) 3);
				applyStateByType(9, 31, 0, activeIndex, (byte) 4, (byte) 3);
				applyStateAtFrame(31, 0, activeIndex, (byte) 5, (byte) 3);
				if (sceneTick == 31) {
					entities[activeOrder[1]].posX = entities[activeOrder[2]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[1]].posY = entities[activeIndex].posY - 16;
					entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 3;
				}
				applyStateByType(31, 38, 0, activeOrder[1], (byte) 24, (byte) 3);
				applyStateByType(31, 38, 0, activeOrder[2], (byte) 24, (byte) 3);
				applyStateAtFrame(38, 0, activeOrder[1], (byte) 5, (byte) 3);
				applyStateAtFrame(38, 0, activeOrder[2], (byte) 5, (byte) 3);
				if (sceneTick == 32) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(39, 67, 4, 4);
				if (sceneTick == 41) {
					// Setting shakeTicks to 5 starts the five-frame shake applied near the end
					// of update.
					shakeTicks = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				showMessageAt(50, 68, 4, 4);
				showMessageAt(51, 69, 1, 1);
				if (sceneTick == 52) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				applyStateByType(51, 58, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(51, 58, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(58, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(58, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 15:
				sceneLength = 29;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 1);
				if (sceneTick == 8) queueSpawn(677, 83, 9, 0);
				if (sceneTick == 9) Level.objects[0][3] = 1;
				if (sceneTick == 18) queueSpawn(entities[activeIndex].posX - 3, entities[activeIndex].posY - 5, 9, 0);
				showMessageAt(28, 86, -1, 9);
				break;
			case 16:
				sceneLength = 58;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 3);
				applyStateByType(1, 15, 0, activeIndex, (byte) 4, (byte) 3);
				applyStateAtFrame(15, 0, activeIndex, (byte) 5, (byte) 1);
				if (sceneTick == 16) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY - 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 1;
				}
				applyStateByType(15, 22, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(15, 22, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(22, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(22, 0, activeOrder[2], (byte) 5, (byte) 1);
				if (sceneTick == 18) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(25, 87, 4, 4);
				showMessageAt(26, 88, 2, 2);
				showMessageAt(27, 89, 4, 4);
				showMessageAt(28, 90, 1, 1);
				showMessageAt(29, 91, 4, 4);
				showMessageAt(30, 92, 1, 1);
				showMessageAt(31, 93, 4, 4);
				if (sceneTick == 41) {
					shakeTicks = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 1;
					Level.objects[1][4] = 0;
					Level.objects[1][3] = 1;
				}
				showMessageAt(50, 94, 4, 4);
				if (sceneTick == 51) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				applyStateByType(50, 57, 0, activeOrder[1], (byte) 24, (byte) 1);
				applyStateByType(50, 57, 0, activeOrder[2], (byte) 24, (byte) 1);
				applyStateAtFrame(57, 0, activeOrder[1], (byte) 5, (byte) 1);
				applyStateAtFrame(57, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 17:
				sceneLength = 95;
				applyStateAtFrame(1, 0, activeIndex, (byte) 5, (byte) 0);
				applyStateByType(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 24) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				if (sceneTick == 18) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				showMessageAt(28, 95, 5, 5);
				showMessageAt(29, 96, 0, 0);
				showMessageAt(30, 97, 1, 1);
				showMessageAt(31, 98, 2, 2);
				showMessageAt(32, 99, 5, 5);
				showMessageAt(33, 100, 1, 1);
				showMessageAt(34, 101, 5, 5);
				showMessageAt(35, 102, 7, 6);
				showMessageAt(36, 103, 1, 1);
				if (sceneTick == 41) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				applyStateByType(40, 47, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(40, 47, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(47, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(47, 0, activeOrder[2], (byte) 5, (byte) 0);
				applyStateByType(36, 54, 2, 1, (byte) 4, (byte) 3);
				applyStateAtFrame(54, 2, 1, (byte) 5, (byte) 0);
				applyStateByType(47, 60, 0, activeIndex, (byte) 4, (byte) 3);
				applyStateAtFrame(60, 0, activeIndex, (byte) 5, (byte) 0);
				applyStateByType(60, 75, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(75, 0, activeIndex, (byte) 5, (byte) 3);
				showMessageAt(79, 104, 7, 6);
				if (sceneTick == 83) {
					shakeTicks = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				break;
			case 18:
				sceneLength = 36;
				applyStateByType(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(10, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 12) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(12, 19, 0, activeOrder[1], (byte) 24, (byte) 2);
				applyStateByType(12, 19, 0, activeOrder[2], (byte) 24, (byte) 2);
				applyStateAtFrame(19, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(19, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 14) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(20, 116, 7, 6);
				showMessageAt(21, 117, 0, 0);
				showMessageAt(22, 118, 1, 1);
				showMessageAt(23, 119, 2, 2);
				showMessageAt(24, 120, 7, 6);
				showMessageAt(25, 121, 0, 0);
				showMessageAt(26, 122, 7, 6);
				showMessageAt(27, 123, -1, 9);
				applyStateByType(28, 34, 0, activeOrder[1], (byte) 24, (byte) 2);
				applyStateByType(28, 34, 0, activeOrder[2], (byte) 24, (byte) 2);
				applyStateAtFrame(34, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(34, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 29) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				applyStateByType(35, 45, 1, 0, (byte) 5, (byte) 1);
				break;
			case 19:
				sceneLength = 190;
				// At the start, the hero stands still, every enemy but enemy 0 not already in
				// state 7 gets action 7, and enemy 0 is left with 1 hp.
				if (sceneTick == 1) {
					entities[activeIndex].setState((byte) 5);
					for (int i = 1; i < enemies.length; i++) {
						if (enemies[i].state != 7)
							enemies[i].setState((byte) 7);
					}
					enemies[0].health = 1;
				}
				showMessageAt(10, 124, 7, 6);
				applyStateByType(10, 23, 1, 0, (byte) 24, (byte) 2);
				if (sceneTick == 23) {
					enemies[0].posX = 96;
					enemies[0].posY = 96;
				}
				applyStateAtFrame(23, 1, 0, (byte) 87, (byte) 1);
				showMessageAt(25, 125, 2, 2);
				// The wipe size grows by 20 per tick, from 0 at tick 27 to 360 at tick 45. Ticks
				// 61 to 79 run it back from 360 to 0.
				if (sceneTick >= 27 && sceneTick <= 45)
					Canvas.drawWipe((byte) 2, Level.scrollX - 150 + Level.viewWidth / 2, Level.scrollY - 150 + Level.viewHeight / 2, 300, 300, 0, (sceneTick - 27) * 20,
							true, 20, 0, 9999);
				if (sceneTick > 45) {
					busy = true;
					panTo(104, 88);
				}
				// Tick 45 resets the party to the fixed order {0, 1, 2}, with member 0 leading,
				// all members unmerged, at set positions.
				if (sceneTick == 45) {
					activeIndex = 0;
					activeOrder = new byte[] { 0, 1, 2 };
					entities[activeOrder[0]].hidden = false;
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
					entities[0].posX = 96;
					entities[0].posY = 128;
					entities[1].posX = 64;
					entities[1].posY = 64;
					entities[2].posX = 128;
					entities[2].posY = 64;
				}
				applyStateAtFrame(45, 0, 0, (byte) 5, (byte) 0);
				applyStateAtFrame(45, 0, 1, (byte) 5, (byte) 1);
				applyStateAtFrame(45, 0, 2, (byte) 5, (byte) 1);
				if (sceneTick >= 46 && sceneTick <= 60)
					Canvas.drawFade((byte) 1, Level.scrollX, Level.scrollY, 300, 300, true, 20, 0, 9999);
				if (sceneTick >= 61 && sceneTick <= 79)
					Canvas.drawWipe((byte) 2, Level.scrollX - 150 + Level.viewWidth / 2, Level.scrollY - 150 + Level.viewHeight / 2, 300, 300, 0, (79 - sceneTick) * 20,
							true, 20, 0, 9999);
				showMessageAt(80, 126, 0, 0);
				showMessageAt(81, 127, 1, 1);
				showMessageAt(82, 128, 7, 6);
				if (sceneTick == 83) {
					npcs[0].posX = 96;
					npcs[0].posY = 64;
				}
				applyStateByType(82, 98, 2, 0, (byte) 36, (byte) 1);
				applyStateAtFrame(98, 2, 0, (byte) 5, (byte) 1);
				showMessageAt(99, 129, -1, 12);
				// shakeTicks = 8 gives an eight-frame shake with no net scroll change.
				if (sceneTick == 105)
					shakeTicks = 8;
				if (sceneTick >= 102 && sceneTick <= 108)
					enemies[0].render(96, 64);
				applyStateByType(108, 150, 0, 1, (byte) 7, (byte) 2);
				applyStateByType(108, 150, 0, 2, (byte) 7, (byte) 2);
				applyStateByType(108, 150, 1, 0, (byte) 7, (byte) 2);
				showMessageAt(124, 130, 7, 6);
				showMessageAt(125, 131, -1, 12);
				if (sceneTick == 126) {
					enemies[0].posY = -100;
					enemies[0].posX = -100;
				}
				showMessageAt(130, 132, 0, 0);
				showMessageAt(131, 133, -1, 12);
				showMessageAt(132, 134, 0, 0);
				showMessageAt(133, 135, -1, 12);
				showMessageAt(134, 136, 0, 0);
				applyStateByType(134, 145, 0, 0, (byte) 4, (byte) 0);
				applyStateAtFrame(145, 0, 0, (byte) 5, (byte) 0);
				applyStateByType(145, 153, 0, 0, (byte) 8, (byte) 0);
				applyStateAtFrame(153, 0, 0, (byte) 5, (byte) 0);
				applyStateByType(145, 161, 2, 0, (byte) 36, (byte) 1);
				applyStateAtFrame(161, 2, 0, (byte) 5, (byte) 1);
				showMessageAt(162, 137, -1, 12);
				applyStateByType(166, 182, 2, 0, (byte) 36, (byte) 1);
				if (sceneTick == 182) {
					entities[2].posY = -100;
					entities[2].posX = -100;
					entities[1].posY = -100;
					entities[1].posX = -100;
					npcs[0].posY = -100;
					npcs[0].posX = -100;
				}
				applyStateAtFrame(183, 0, 1, (byte) 5, (byte) 1);
				applyStateAtFrame(183, 0, 2, (byte) 5, (byte) 1);
				showMessageAt(185, 138, 0, 0);
				break;
			case 20:
				sceneLength = 113;
				applyStateByType(1, 15, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(15, 0, activeIndex, (byte) 5, (byte) 2);
				applyStateByType(15, 45, 0, activeIndex, (byte) 4, (byte) 2);
				applyStateAtFrame(45, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 45) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(45, 52, 0, activeOrder[1], (byte) 24, (byte) 2);
				applyStateByType(45, 52, 0, activeOrder[2], (byte) 24, (byte) 2);
				applyStateAtFrame(52, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(52, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 50) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(53, 70, 1, 1);
				showMessageAt(54, 71, -1, 11);
				showMessageAt(55, 72, 2, 2);
				showMessageAt(56, 73, -1, 11);
				showMessageAt(57, 74, 1, 1);
				showMessageAt(58, 75, -1, 11);
				// Three camera pans each hold busy for nine ticks; busy is released at tick 89.
				if (sceneTick > 58 && sceneTick < 68) {
					busy = true;
					panTo(64, 96);
				}
				showMessageAt(68, 76, -1, 11);
				if (sceneTick > 68 && sceneTick < 78) {
					busy = true;
					panTo(144, 96);
				}
				showMessageAt(78, 77, -1, 11);
				if (sceneTick > 78 && sceneTick < 88) {
					busy = true;
					panTo(240, 96);
				}
				showMessageAt(88, 78, -1, 11);
				if (sceneTick == 89)
					busy = false;
				showMessageAt(99, 79, -1, 11);
				showMessageAt(100, 80, 2, 2);
				showMessageAt(101, 81, -1, 11);
				showMessageAt(102, 82, 1, 1);
				showMessageAt(103, 83, -1, 11);
				showMessageAt(104, 84, 0, 0);
				showMessageAt(105, 85, -1, 11);
				applyStateByType(105, 112, 0, activeOrder[1], (byte) 24, (byte) 2);
				applyStateByType(105, 112, 0, activeOrder[2], (byte) 24, (byte) 2);
				applyStateAtFrame(112, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(112, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 106) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				break;
			case 21:
				sceneLength = 78;
				applyStateByType(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				applyStateAtFrame(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (sceneTick == 18) {
					entities[activeOrder[1]].posX = entities[activeIndex].posX + 16;
					entities[activeOrder[2]].posX = entities[activeIndex].posX - 16;
					entities[activeOrder[1]].posY = entities[activeOrder[2]].posY = entities[activeIndex].posY + 16;
					entities[activeOrder[1]].direction = entities[activeOrder[2]].direction = 0;
				}
				applyStateByType(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 24) {
					entities[activeOrder[1]].hidden = false;
					entities[activeOrder[2]].hidden = false;
				}
				showMessageAt(26, 107, 1, 1);
				showMessageAt(27, 108, 7, 6);
				showMessageAt(28, 109, 0, 0);
				showMessageAt(29, 110, 2, 2);
				if (sceneTick == 30)
					shakeTicks = 5;
				showMessageAt(35, 111, 7, 6);
				applyStateByType(35, 49, 2, 0, (byte) 24, (byte) 0);
				applyStateAtFrame(49, 2, 0, (byte) 5, (byte) 0);
				if (sceneTick == 48) {
					npcs[0].posY = -10;
					npcs[0].posX = -10;
				}
				applyStateAtFrame(60, 0, activeIndex, (byte) 5, (byte) 1);
				showMessageAt(63, 112, 0, 0);
				showMessageAt(64, 113, 1, 1);
				showMessageAt(65, 114, 2, 2);
				showMessageAt(66, 115, 1, 1);
				applyStateByType(70, 77, 0, activeOrder[1], (byte) 24, (byte) 0);
				applyStateByType(70, 77, 0, activeOrder[2], (byte) 24, (byte) 0);
				applyStateAtFrame(77, 0, activeOrder[1], (byte) 5, (byte) 0);
				applyStateAtFrame(77, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (sceneTick == 71) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				break;
			default:
				break;
			}
			// The scene ends on the frame sceneTick reaches sceneLength. sceneTick and barState are
			// reset so the next scene starts again at tick 1. Scene 19 alone switches to state 15
			// and sets gameWon; every other scene returns to state 7.
			if (sceneTick >= sceneLength) {
				inputLocked = false;
				sceneTick = 0;
				barState = 0;
				if (pendingAction != 19) {
					GameState.enter((byte) 7);
				} else {
					GameState.enter((byte) 15);
					gameWon = true;
				}
			}
		}

		// While busy, the enemy, entity and NPC updates are skipped, except when
		// currentRoom is 36.
		if (busy && currentRoom != 36)
			;
		else {
			// Entities update only when no swap effect runs, no chain is laid, and holdFrames is
			// not running while Enemy.chargeReady is set. currentRoom 36 overrides all three.
			if ((!animating && !layingChain && (Level.holdFrames <= 0 || !Enemy.chargeReady)) || (currentRoom == 36)) {
				updateEnemies();
				updateEntities();
			}
			updateNpcs();
		}
		// Following is skipped while busy, while holdFrames runs, or while Role.paused is set.
		// Both offsets come from Level.width: half of it and a quarter of it.
		if (busy || Level.holdFrames > 0 || Role.paused)
			;
		else
			level.scrollTo(
					entities[activeIndex].trailX + Level.width / 2,
					entities[activeIndex].trailY + Level.width / 4);

		// Exits for the value of currentRoom. The second argument of changeRoom always equals the
		// current case value. Exits that open a dialog also need interactPressed.
		switch (currentRoom) {
		case 10:
			if (wholePartyIn(96, 448, 32, 4)) changeRoom((byte) 14, (byte) 10);
			if (wholePartyIn(176, 48, 32, 64)) changeRoom((byte) 31, (byte) 10);
			break;
		case 11:
			if (wholePartyIn(112, 224, 32, 32)) {
				atDoor = true;
				if (interactPressed) changeRoom((byte) 12, (byte) 11);
			} else atDoor = false;
			if (wholePartyIn(256, 336, 48, 4)) changeRoom((byte) 13, (byte) 11);
			break;
		case 12:
			if (wholePartyIn(112, 112, 16, 16) && formation >= 2) {
				atDoor = true;
				if (interactPressed) changeRoom((byte) 11, (byte) 12);
			} else atDoor = false;
			break;
		case 13:
			if (wholePartyIn(1024, 544, 32, 32) || wholePartyIn(864, 112, 32, 32)) {
				atDoor = true;
				if (wholePartyIn(864, 112, 32, 32) && interactPressed) changeRoom((byte) 114, (byte) 13);
				if (wholePartyIn(1024, 544, 32, 32) && interactPressed) changeRoom((byte) 15, (byte) 13);
			} else atDoor = false;
			if (wholePartyIn(576, 48, 48, 16)) changeRoom((byte) 11, (byte) 13);
			if (wholePartyIn(992, 48, 64, 64)) changeRoom((byte) 14, (byte) 13);
			if (wholePartyIn(1168, 352, 32, 4)) changeRoom((byte) 21, (byte) 13);
			break;
		case 14:
			if (wholePartyIn(368, 656, 64, 4)) changeRoom((byte) 13, (byte) 14);
			else if (wholePartyIn(384, 64, 32, 4)) changeRoom((byte) 10, (byte) 14);
			else if (wholePartyIn(616, 352, 4, 32)) changeRoom((byte) 24, (byte) 14);
			break;
		case 15:
			// doorIndex records which of several exits to the same target was taken: from 15 the
			// two exits to 16 set 0 and 1.
			if (wholePartyIn(736, 96, 32, 16)) { changeRoom((byte) 16, (byte) 15); doorIndex = 0; }
			if (wholePartyIn(176, 80, 16, 16)) { atDoor = true; if (interactPressed) changeRoom((byte) 13, (byte) 15); } else atDoor = false;
			if (wholePartyIn(344, 240, 4, 48)) { changeRoom((byte) 16, (byte) 15); doorIndex = 1; }
			if (wholePartyIn(0, 224, 4, 32)) changeRoom((byte) 110, (byte) 15);
			break;
		case 16:
			if (wholePartyIn(304, 512, 48, 4)) { changeRoom((byte) 15, (byte) 16); doorIndex = 0; }
			if (wholePartyIn(80, 48, 64, 16)) { changeRoom((byte) 17, (byte) 16); doorIndex = 0; }
			if (wholePartyIn(224, 48, 32, 16)) { changeRoom((byte) 17, (byte) 16); doorIndex = 1; }
			if (wholePartyIn(304, 48, 64, 16)) changeRoom((byte) 19, (byte) 16);
			if (wholePartyIn(0, 336, 4, 32)) { changeRoom((byte) 15, (byte) 16); doorIndex = 1; }
			if (wholePartyIn(540, 256, 4, 48)) changeRoom((byte) 113, (byte) 16);
			break;
		case 17:
			if (wholePartyIn(384, 896, 48, 4)) { changeRoom((byte) 16, (byte) 17); doorIndex = 0; }
			if (wholePartyIn(272, 896, 32, 4)) { changeRoom((byte) 16, (byte) 17); doorIndex = 1; }
			if (wholePartyIn(0, 864, 4, 32)) changeRoom((byte) 114, (byte) 17);
			if (wholePartyIn(272, 96, 16, 16)) { atDoor = true; if (interactPressed) changeRoom((byte) 18, (byte) 17); } else atDoor = false;
			break;
		case 18:
			if (wholePartyIn(112, 560, 32, 32) || wholePartyIn(496, 832, 32, 32)) {
				atDoor = true;
				if (wholePartyIn(496, 832, 32, 32) && interactPressed) changeRoom((byte) 19, (byte) 18);
				if (wholePartyIn(112, 560, 32, 32) && interactPressed) changeRoom((byte) 17, (byte) 18);
			} else atDoor = false;
			break;
		case 19:
			if (wholePartyIn(336, 96, 16, 16)) { atDoor = true; if (interactPressed) changeRoom((byte) 18, (byte) 19); } else atDoor = false;
			if (wholePartyIn(80, 720, 32, 4)) changeRoom((byte) 16, (byte) 19);
			break;
		case 21:
			if (wholePartyIn(224, 64, 32, 16)) changeRoom((byte) 23, (byte) 21);
			if (wholePartyIn(480, 448, 32, 32) || wholePartyIn(32, 192, 32, 32) || wholePartyIn(480, 224, 32, 32)) {
				atDoor = true;
				if (interactPressed) {
					// The choice is made by position in the order listed, so overlapping zones
					// resolve to the first one.
					if (wholePartyIn(480, 448, 32, 32)) doorIndex = 0;
					else if (wholePartyIn(32, 192, 32, 32)) doorIndex = 1;
					else if (wholePartyIn(480, 224, 32, 32)) doorIndex = 2;
					changeRoom((byte) 22, (byte) 21);
				}
			} else atDoor = false;
			break;
		case 22:
			if (wholePartyIn(48, 96, 16, 16) || wholePartyIn(432, 96, 16, 16) || wholePartyIn(464, 304, 16, 16)) {
				atDoor = true;
				if (interactPressed) {
					if (wholePartyIn(464, 304, 16, 16)) doorIndex = 0;
					else if (wholePartyIn(48, 96, 16, 16)) doorIndex = 1;
					else if (wholePartyIn(432, 96, 16, 16)) doorIndex = 2;
					changeRoom((byte) 21, (byte) 22);
				}
			} else atDoor = false;
			break;
		case 23:
			if (wholePartyIn(256, 304, 32, 4)) changeRoom((byte) 21, (byte) 23);
			else if (wholePartyIn(16, 304, 32, 4)) changeRoom((byte) 24, (byte) 23);
			break;
		case 24:
			if (wholePartyIn(1000, 272, 4, 48)) changeRoom((byte) 23, (byte) 24);
			else if (wholePartyIn(0, 304, 4, 48)) changeRoom((byte) 14, (byte) 24);
			break;
		case 31:
			if (wholePartyIn(656, 80, 32, 4)) changeRoom((byte) 32, (byte) 31);
			break;
		case 32:
			if (wholePartyIn(32, 352, 16, 16) || wholePartyIn(384, 256, 16, 16)) {
				atDoor = true;
				if (interactPressed) {
					if (wholePartyIn(32, 352, 16, 16)) changeRoom((byte) 31, (byte) 32);
					else if (wholePartyIn(384, 256, 16, 16)) changeRoom((byte) 33, (byte) 32);
				}
			} else atDoor = false;
			break;
		case 33:
			if (wholePartyIn(80, 640, 32, 32)) {
				atDoor = true;
				if (interactPressed) changeRoom((byte) 32, (byte) 33);
			} else atDoor = false;
			if (wholePartyIn(880, 48, 48, 16)) changeRoom((byte) 34, (byte) 33);
			break;
		case 34:
			if (wholePartyIn(416, 528, 48, 4)) changeRoom((byte) 33, (byte) 34);
			else if (wholePartyIn(544, 64, 48, 64)) changeRoom((byte) 35, (byte) 34);
			break;
		case 35:
			if (wholePartyIn(416, 96, 32, 16)) changeRoom((byte) 36, (byte) 35);
			break;
		case 110:
			if (wholePartyIn(488, 112, 4, 48)) changeRoom((byte) 15, (byte) 110);
			if (wholePartyIn(0, 128, 4, 32)) {
				changeRoom((byte) 111, (byte) 110);
				doorIndex = 2;
			}
			if (wholePartyIn(0, 272, 4, 32)) {
				changeRoom((byte) 111, (byte) 110);
				doorIndex = 1;
			}
			if (wholePartyIn(208, 704, 32, 4)) {
				changeRoom((byte) 111, (byte) 110);
				doorIndex = 0;
			}
			if (wholePartyIn(768, 624, 16, 16)) {
				atDoor = true;
				if (interactPressed)
					changeRoom((byte) 112, (byte) 110);
			} else
				atDoor = false;
			break;
		case 111:
			if (wholePartyIn(32, 68, 32, 16)) {
				changeRoom((byte) 110, (byte) 111);
				doorIndex = 2;
			}
			if (wholePartyIn(636, 160, 4, 48)) {
				changeRoom((byte) 110, (byte) 111);
				doorIndex = 1;
			}
			if (wholePartyIn(624, 292, 32, 16)) {
				changeRoom((byte) 110, (byte) 111);
				doorIndex = 0;
			}
			break;
		case 112:
			if (wholePartyIn(80, 224, 32, 32) || wholePartyIn(416, 128, 32, 32)) {
				atDoor = true;
				if (wholePartyIn(416, 128, 32, 32) && interactPressed)
					changeRoom((byte) 113, (byte) 112);
				if (wholePartyIn(80, 224, 32, 32) && interactPressed)
					changeRoom((byte) 110, (byte) 112);
			} else
				atDoor = false;
			break;
		case 113:
			if (wholePartyIn(80, 656, 16, 16)) {
				atDoor = true;
				if (interactPressed)
					changeRoom((byte) 112, (byte) 113);
			} else
				atDoor = false;
			if (wholePartyIn(0, 112, 4, 32))
				changeRoom((byte) 16, (byte) 113);
			break;
		case 114:
			if (wholePartyIn(332, 224, 4, 32))
				changeRoom((byte) 17, (byte) 114);
			if (wholePartyIn(48, 96, 16, 16)) {
				atDoor = true;
				if (interactPressed)
					changeRoom((byte) 13, (byte) 114);
			} else
				atDoor = false;
			break;
		default:
			break;
		}

		// Screen shake, then keep the vertical scroll inside the map
		if (shakeTicks > 0) {
			// The pre-decrement runs this once per unit of shakeTicks, alternating +2 and -2 by
			// parity, and leaves shakeTicks at 0. Starting from 5 the steps are +2, -2, +2, -2,
			// +2, a net of +2. Starting from 8 they run -2, +2 and so on, eight steps with a net
			// of 0.
			Level.scrollY = --shakeTicks % 2 == 0 ? (short) (Level.scrollY + 2) : (short) (Level.scrollY - 2);
		}
		Level.scrollY = (short) Math.max(Level.scrollY, 0);
		// The upper bound is applied last, so it wins over the 0 floor when the map is shorter
		// than the screen. Example: 10 rows of 16-pixel tiles on a 208-pixel screen gives 160 -
		// 208 = -48.
		Level.scrollY = (short) Math.min(Level.scrollY, level.mapSize[1] * Level.tileSize - Level.viewHeight);

		if (formation == 3)
			;
		else if (formation == 2) {
			// Member indices are 0, 1 and 2, and they sum to 3. Subtracting the two members of the
			// pair leaves the one outside it: for activeOrder {2, 0} the loose member is 3 - 2 - 0
			// = 1.
			thirdMember = (byte) (3 - activeOrder[0] - activeOrder[1]);
			// Joining needs the two 4x4 boxes at (x + 6, y - 2) to overlap, that is, origins less
			// than 4 pixels apart on both axes. The other member must also be unmerged, able to
			// join and in state 5.
			if (Canvas.overlaps(entities[activeIndex].posX + 6, entities[activeIndex].posY - 2, 4, 4, entities[thirdMember].posX + 6, entities[thirdMember].posY - 2, 4, 4)) {
				if (!entities[thirdMember].hidden && entities[thirdMember].enabled) {
					if (entities[thirdMember].state == 5) {
						entities[thirdMember].hidden = true;
						entities[thirdMember].setState((byte) 24);
						formation = 3;
						stage = 1;
						// Rebuilds the order starting at the leader: activeIndex 2 gives {2, 0,
						// 1}.
						activeOrder = new byte[] { activeIndex,	(byte) ((activeIndex + 1) % 3),	(byte) ((activeIndex + 2) % 3) };
					}
				}
			}
		} else if (formation == 1) {
			// At stage 3 either loose member can join. If both overlap in one frame, the second
			// check sets activeOrder.
			if (stage == 3) {
				byte f = (byte) ((activeIndex + 1) % entities.length);
				byte b = (byte) ((activeIndex + 2) % entities.length);

				if (Canvas.overlaps(entities[activeIndex].posX + 6, entities[activeIndex].posY - 2, 4, 4, entities[f].posX + 6, entities[f].posY - 2, 4, 4)) {
					if (!entities[f].hidden && entities[f].enabled) {
						if (entities[f].state == 5) {
							entities[f].hidden = true;
							entities[f].setState((byte) 24);
							formation = 2;
							stage = 2;
							activeOrder = new byte[] { activeIndex, f, -1 };
						}
					}
				}
				if (Canvas.overlaps(entities[activeIndex].posX + 6, entities[activeIndex].posY - 2, 4, 4, entities[b].posX + 6, entities[b].posY - 2, 4, 4)) {
					if (!entities[b].hidden && entities[b].enabled) {
						if (entities[b].state == 5) {
							entities[b].hidden = true;
							entities[b].setState((byte) 24);
							formation = 2;
							stage = 2;
							activeOrder = new byte[] { activeIndex, b, -1 };
						}
					}
				}
			} else {
				// Below stage 3 only activeOrder[0] can join, and a join goes straight to a full
				// formation.
				byte f = activeOrder[0];
				if (Canvas.overlaps(entities[activeIndex].posX + 6, entities[activeIndex].posY - 2, 4, 4, entities[f].posX + 6, entities[f].posY - 2, 4, 4)) {
					if (!entities[f].hidden && entities[f].enabled) {
						if (entities[f].state == 5) {
							entities[f].hidden = true;
							entities[f].setState((byte) 24);
							formation = 3;
							stage = 1;
							activeOrder = new byte[] { activeIndex,	(byte) ((activeIndex + 1) % 3),	(byte) ((activeIndex + 2) % 3) };
						}
					}
				}
			}
		}
		if (swapPressed) { // Cycle to next hero in formation
			// Each member keeps its own cycleIndex in savedCycle. It is saved for the old leader
			// here and restored for the new one after the swap.
			savedCycle[activeIndex] = cycleIndex;
			// With any other partySize, swapPressed is not cleared here, so this block runs again
			// next frame.
			if (partySize == 3) {
				if (formation == 3) {
					// Rotates {a, b, c} to {b, c, a}. From {0, 1, 2}, member 1 leads and takes
					// member 0's position, view and direction.
					byte t = activeOrder[1];
					activeOrder[1] = activeOrder[2];
					activeOrder[2] = activeOrder[0];
					activeOrder[0] = t;
					activeIndex = activeOrder[0];
					entities[activeIndex].posX = entities[activeOrder[2]].posX;
					entities[activeIndex].posY = entities[activeOrder[2]].posY;
					entities[activeIndex].trailX = entities[activeOrder[2]].trailX;
					entities[activeIndex].trailY = entities[activeOrder[2]].trailY;
					entities[activeIndex].direction = entities[activeOrder[2]].direction;
					animating = true;
					swapPressed = false;
					barState = 0;
				}
				// A separate if, but the rotation above leaves formation at 3, so at most one
				// branch runs per press.
				if (formation == 2) {
					byte t = (byte) (3 - activeOrder[0] - activeOrder[1]);
					// t is the member outside the pair, found by the same sum rule. If the member
					// after the leader in cycle order is that outsider, control jumps to it alone
					// and formation drops to 1. Otherwise leader and follower swap. Example: {0,
					// 1} has outsider 2 and (0 + 1) % 3 = 1, so it swaps to {1, 0}. On the next
					// press (1 + 1) % 3 = 2, so control passes to member 2.
					if ((activeOrder[0] + 1) % 3 != t) {
						t = activeOrder[0];
						activeOrder[0] = activeOrder[1];
						activeOrder[1] = t;
						activeIndex = activeOrder[0];
						entities[activeIndex].posX = entities[activeOrder[1]].posX;
						entities[activeIndex].posY = entities[activeOrder[1]].posY;
						entities[activeIndex].trailX = entities[activeOrder[1]].trailX;
						entities[activeIndex].trailY = entities[activeOrder[1]].trailY;
						entities[activeIndex].direction = entities[activeOrder[1]].direction;
						animating = true;
					} else {
						activeIndex = t;
						formation = 1;
					}
					swapPressed = false;
					barState = 0;
				} else if (formation == 1) {
					if (stage == 2) {
						// From a split pair, control moves to activeOrder[0] when it is next after
						// the hero in cycle order. Otherwise the pair swaps and the new leader
						// takes the old leader's place. Both paths end in formation 2.
						if ((activeIndex + 1) % 3 == activeOrder[0]) {
							activeIndex = activeOrder[0];
							formation = 2;
						} else {
							formation = 2;
							byte t = activeOrder[0];
							activeOrder[0] = activeOrder[1];
							activeOrder[1] = t;
							activeIndex = activeOrder[0];
							entities[activeIndex].posX = entities[activeOrder[1]].posX;
							entities[activeIndex].posY = entities[activeOrder[1]].posY;
							entities[activeIndex].trailX = entities[activeOrder[1]].trailX;
							entities[activeIndex].trailY = entities[activeOrder[1]].trailY;
							entities[activeIndex].direction = entities[activeOrder[1]].direction;
							animating = true;
						}
					}
					if (stage == 3) {
						// With everyone loose, control passes to the next member in cycle order
						// and nobody moves.
						activeIndex = (byte) ((activeIndex + 1) % 3);
						formation = 1;
					}
					swapPressed = false;
					barState = 0;
				}
			}
			cycleIndex = savedCycle[activeIndex];
			updateFrameTable();
			gaugeFill = 0;
		}
		if (nextPressed || prevPressed) { // Step the cycle index forward or back
			byte n;
			if ((n = entities[activeIndex].abilityCount) == 1) cycleIndex = 0;
			else {
				int next;
				if (nextPressed)
					next = cycleIndex + 1;
				else
					next = cycleIndex - 1 < 0 ? cycleIndex + n - 1 : cycleIndex - 1;
				// Keeps the index in 0..n-1. Going back from 0 adds n first. With n = 4, index 0
				// steps back to 0 + 4 - 1 = 3, and index 3 steps forward to 4 % 4 = 0. An
				// abilityCount of 1 pins the index at 0.
				cycleIndex = (byte) (next % n);
			}
			nextPressed = false;
			prevPressed = false;
			frameDirty = true;
			gaugeFill = 0;
		}
		if (frameDirty) updateFrameTable();
		int leaderY = entities[activeIndex].posY;
		int leaderX = entities[activeIndex].posX;
		if (animating) { // Formation swap effect
			// The swap effect lasts six frames, one per update. animStep picks the frame box from
			// swapRects, and the offsets from the hero from swapOffsetX and swapOffsetY.
			byte[][] swapRects = { { 0, 0, 22, 7 }, { 0, 7, 25, 11 }, { 26, 0, 32, 24 },
					{ 58, 0, 32, 29 }, { 0, 24, 30, 11 }, { 30, 24, 28, 8 } };
			byte[] swapOffsetX = { -3, -5, -8, -8, -7, -6 };
			byte[] swapOffsetY = { -24, -20, -7, 0, 0, 0 };
			if (formation == 3) {
				// Followers are merged at step 0 and the new leader is unmerged at step 2;
				// formation 2 does the same with one follower.
				if (animStep == 0) {
					entities[activeOrder[1]].hidden = true;
					entities[activeOrder[2]].hidden = true;
				}
				if (animStep == 2)
					entities[activeOrder[0]].hidden = false;
			} else if (formation == 2) {
				if (animStep == 0)
					entities[activeOrder[1]].hidden = true;
				if (animStep == 2)
					entities[activeOrder[0]].hidden = false;
			}
			Canvas.drawSprite(93, leaderX + swapOffsetX[animStep], leaderY + swapOffsetY[animStep], swapRects[animStep], 36,
					(byte) 0, leaderY + 31);
			// After the sixth step animStep returns to 0 and the effect ends, so entity updates
			// resume on the next frame.
			if (++animStep >= swapRects.length) {
				animStep = 0;
				animating = false;
			}
		}
	}

  /**
   * Picks the icon frames of the selected ability and of its
   * neighbours in the active member's ability cycle.
   */
  private void updateFrameTable() {
    byte len;
    if ((len = entities[activeIndex].abilityCount) == 1) {
      prevIndex = 0;
      nextIndex = 0;
    } else {
      // Neighbours wrap around the cycle. With 3 frames and cycleIndex 0, nextIndex is 1 and
      // prevIndex is 2.
      nextIndex = (byte) ((cycleIndex + 1) % len);
      prevIndex = (byte) ((cycleIndex - 1 < 0
          ? cycleIndex + len - 1
          : cycleIndex - 1) % len);
    }

    // Any activeIndex other than 0, 1 or 2 keeps the previous frameTable.
    switch (activeIndex) {
      case 0:
        frameTable = new byte[] { 0, 2 };
      break;
      case 1:
        frameTable = new byte[] { 0, 4, 10, 12 };
      break;
      case 2:
        frameTable = new byte[] { 0, 8, 6 };
      break;
    }

    // cycleIndex, nextIndex and prevIndex index frameTable, so cycleIndex must stay below both
    // abilityCount and the table length chosen here (2, 4 or 3). Even values are 17x17 portraits in
    // iconFrames, and +1 picks the 12x12 frame after each one for the neighbours.
    abilityFrame = frameTable[cycleIndex];
    nextAbilityFrame = (byte) (frameTable[nextIndex] + 1);
    prevAbilityFrame = (byte) (frameTable[prevIndex] + 1);
    frameDirty = false;
  }

  /**
   * Talks to the NPC found by facingNpc: either starts its pending scene or
   * opens its message with its portrait and name plate.
   */
  public final void talkToNpc() {
    // npcIndex must hold the index from the last successful facingNpc.
    short messageId = npcs[npcIndex].messageId;
    byte portraitId = npcs[npcIndex].portraitId;
    byte namePlate = npcs[npcIndex].namePlate;

    // A deferred op of -1 counts as none. A pending op skips showMessage, and inputLocked also
    // blocks takeHit.
    if (npcs[npcIndex].bubbleActive && npcs[npcIndex].variant != -1) {
      pendingAction = npcs[npcIndex].variant;
      inputLocked = true;
      return;
    }

    this.showMessage(messageId, portraitId, namePlate);
  }

  /**
   * Opens message state 10 with the given message id, portrait and name plate.
   *
   * @param messageId the message to show
   * @param portraitId the portrait, -1 for none
   * @param namePlate the name plate, -1 for none
   */
  public final void showMessage(int messageId, int portraitId, int namePlate) {
    GameState.score = 0;
    GameState.screen = 10;
    GameState.messageId = (short) messageId;
    GameState.portraitId = (byte) portraitId;
    GameState.namePlate = (byte) namePlate;
  }

  /**
   * Moves the camera towards the given point and reports whether the view
   * is already close to it.
   *
   * @param worldX world-space x coordinate
   * @param worldY world-space y coordinate
   * @return true if the view is within 6 pixels of the clamped target
   */
  public final boolean panTo(int worldX, int worldY) {
    level.scrollTo(worldX, worldY);
    Role.horizontal = true;
    Role.vertical = true;
    // Clamps the target to 0 up to the map width in pixels minus viewWidth. With originX 120 and
    // worldX 100 the target is 0.
    short targetX = (short) Math.min(
        (short) Math.max((short) (worldX - level.originX), 0),
        level.mapSize[0] * Level.tileSize - Level.viewWidth);
    short targetY = (short) Math.min(
        (short) Math.max((short) (worldY - level.originY), 0),
        level.mapSize[1] * Level.tileSize - Level.viewHeight);
    // The view target is compared with Level.scrollX and Level.scrollY, so this keeps returning
    // false until the view is within 6 pixels on both axes. Callers must call it again on later
    // passes.
    return Math.abs(Level.scrollX - targetX) < 6
        && Math.abs(Level.scrollY - targetY) < 6;
  }

  /**
   * Returns one pseudo-random value in [0..max].
   *
   * @param max maximum expected value
   * @return random integer result
   */
  public static int randomUpTo(int max) {
    // max must be at least 0; -1 makes the modulus zero and throws ArithmeticException.
    return Math.abs(random.nextInt()) % (max + 1);
  }

  /**
   * Finds the level object of the given kind that one of the Role.effects
   * touches.
   *
   * @param kind object kind to look for
   * @return index of the object, or -1 if none
   */
  public final int findEffectTarget(int kind) {
    if (Level.objects == null) {
      return -1;
    }
    int limit = Role.effects.size();
    for (int idx = 0; idx < Level.objects.length; idx++) {
      if (kind == Level.objects[idx][2]) {
        switch (kind) {
          case 2:
            // hitWidth and hitHeight are shared with findAttackTarget and set per kind. Other kinds
            // keep old values but never match below.
            this.hitWidth = 20;
          this.hitHeight = 20;
          break;
          case 38:
            this.hitWidth = 22;
          this.hitHeight = 24;
          break;
        }

        // Objects are checked in array order, so the first object touched by any effect wins.
        for (int entry = limit - 1; entry >= 0; entry--) {
          int[] pos = (int[]) Role.effects.elementAt(entry);
          // Kind 38 needs character 0 and object state 2, and queues a kind-9 spawn one pixel
          // above the object.
          if (kind == 38
              && Canvas.overlaps(pos[0], pos[1],
                         16, 16, Level.objects[idx][0],
                         Level.objects[idx][1], this.hitWidth,
                         this.hitHeight)
              && activeIndex == 0
              && Level.objects[idx][3] == 2)
          {
            queueSpawn(Level.objects[idx][0],
                Level.objects[idx][1] - 1,
                9, 0);
            return idx;
          }

          // The effect box grows 4 pixels each side to 24x24 and the 20x20 object box shifts by
          // (-2, +2). Only character 1 matches, and the index is returned even when busy
          // suppresses the spawn.
          if (kind == 2
              && Level.objects[idx][3] == 0
              && Canvas.overlaps(pos[0] - 4, pos[1]
                         + 4, 24, 24,
                         Level.objects[idx][0] - 2, Level.objects[idx]
                         [1] + 2, this.hitWidth, this.hitHeight)
              && activeIndex == 1)
          {
            if (!busy) {
              queueSpawn(Level.objects[idx][0] + 2,
                  Level.objects[idx][1] - 19, 1, 0);

              sparkQueued = true;
            }
            return idx;
          }
        }
      }
    }

    return -1;
  }

  /**
   * Finds the level object of the given kind hit by the current
   * character's action frame.
   *
   * @param kind object kind to look for
   * @return index of the object, or -1 if none
   */
  private int findAttackTarget(int kind) {
    if (Level.objects == null) {
      return -1;
    }
    // Called once, before the hit box fields of the current character are read in the loop.
    entities[activeIndex]
        .setHitBox(activeIndex,
            entities[activeIndex].frame);
    for (int idx = 0; idx < Level.objects.length; idx++) {
      if (kind == Level.objects[idx][2]) {
        switch (kind) {
          case 2:
            this.hitWidth = 6;
          this.hitHeight = 6;
          break;
          case 29:
            this.hitWidth = 10;
          this.hitHeight = 26;
          break;
        }

        // only the action frames of each character can hit an object
        if (activeIndex == 0
            && (entities[activeIndex].frame == 16
                || entities[activeIndex].frame == 20
                || entities[activeIndex].frame == 24)
            || activeIndex == 1
            && (entities[activeIndex].frame == 19
                || entities[activeIndex].frame == 23
                || entities[activeIndex].frame == 27)
            || activeIndex == 2
            && (entities[activeIndex].frame == 24
                || entities[activeIndex].frame == 35
                || entities[activeIndex].frame == 30))
        {
          if (Canvas.overlaps(
              entities[activeIndex].posX
                  + entities[activeIndex].hitOffsetX,
              entities[activeIndex].posY
                  + entities[activeIndex].hitOffsetY,
              entities[activeIndex].hitWidth,
              entities[activeIndex].hitHeight,
              Level.objects[idx][0] + 3,
              Level.objects[idx][1] - 3, this.hitWidth,
              this.hitHeight))
          {
            if (kind == 2
                && Level.objects[idx][3] == 0
                && activeIndex == 0)
            {
              // sparkQueued is static and is also set by findEffectTarget, so a spawn there
              // suppresses this one. findEffectTarget itself checks busy, not this flag.
              if (!sparkQueued) {
                queueSpawn(Level.objects[idx][0] + 2,
                    Level.objects[idx][1] - 19, 1, 0);

                sparkQueued = true;
              }
              return idx;
            }

            // Kind 29 reports a hit only for character 1 with object state 0, and queues no spawn.
            if (kind == 29
                && Level.objects[idx][3] == 0
                && activeIndex == 1)
            {
              return idx;
            }
          }
        }
      }
    }

    return -1;
  }

  /**
   * Takes one health from the current character, spawns the matching effects
   * and starts Role.cooldown, the hurt-immunity time.
   *
   * @param kind not used
   */
  private void takeHit(int kind) {
    if (Role.cooldown == 0 && !inputLocked
        && !layingChain && !Level.locked)
    {
      entities[activeIndex].health--;

      queueSpawn(entities[activeIndex].posX + 2,
          entities[activeIndex].posY - 20, 1, 0);

      // Uses the same x offset as the health icons in drawStatusBar, 69 plus 6 per icon. Health is
      // already decremented, so going from 3 to 2 gives 69 + 12 = 81, the third icon.
      queueSpawn(Level.scrollX + 69
              + entities[activeIndex].health * 6,
          Level.scrollY + 14, 2, 0);

      level.hurtFlash = true;
      // The guard above requires Role.cooldown to be 0, so no further health is taken until it runs
      // back down.
      Role.cooldown = 24;
    }
  }

  /**
   * Handles a switch hit by the current character or touched by an effect.
   *
   * @param record not used
   * @param source 0 to look for a hit trigger, otherwise a touched object
   */
  private void useSwitch(byte record, byte source) {
    int slot = 0;
    if (source == 0) {
      slot = findAttackTarget(2);
    } else {
      slot = findEffectTarget(2);
    }

    // Once done is set, later switches are ignored until loadLevelStep clears it on a room load.
    if (slot != -1 && !done) {
      // Column 9 equal to 0 switches at once, with no camera move and without setting done.
      if (Level.objects[slot][9] == 0) {
        Level.setSlotState((byte) slot, (byte) 1);

        if (Level.findSlot((byte) slot) != -1) {
          int linked;
          Level.setSlotState(
              (byte) (linked = Level.findSlot((byte) slot)), (byte) 0);

          if (Level.objects[linked][12] != 0)
          {
            // Reads row linked + 1, so a linked object with column 12 set must not be the last
            // row. That row's state flips between 0 and 1.
            Level.setSlotState(
                (byte) (linked + 1),
                Level.objects[linked + 1][3] ==
                        0
                    ? (byte) 1
                    : (byte) 0);
          }

          return;
        }
      } else if (Level.objects[slot][10] != 0) {
        if (Level.objects[slot][12] == 0) {
          if (Level.isSlotReady(slot)) {
            if (Level.findSlot((byte) slot) != -1) {
              busy = true;
              Level.objects[slot][8] = 1;

              int linked = Level.findSlot((byte) slot);

              // Until the camera arrives this branch returns before done is set, so the switch
              // finishes only on a later call of useSwitch.
              if (panTo(Level.objects[linked][0],
                  Level.objects[linked][1]))
              {
                Level.setSlotState((byte) slot, (byte) 1);
                Level.setSlotState(
                    (byte) linked, (byte) 0);

                // Clearing noticeShown lets a later refusal show its notice again.
                noticeShown = false;
                Level.objects[linked][8] = 1;

                done = true;
                busy = false;
              }

              return;
            }
          } else {
            Level.setSlotState(
                (byte) slot, (byte) 2);

            // The column-10 notice is shown once while noticeShown stays set.
            if (!noticeShown) {
              noticeTime =
                  Level.objects[slot][10];

              noticeShown = true;
              return;
            }
          }
        }
      } else {
        // busy is set before looking for a link, so it stays set even when there is no linked
        // object.
        busy = true;
        Role.horizontal = true;
        Role.vertical = true;
        Level.objects[slot][8] = 1;
        if (Level.findSlot((byte) slot) != -1) {
          int linked = Level.findSlot((byte) slot);

          if (panTo(Level.objects[linked][0],
              Level.objects[linked][1]))
          {
            // Column 12 picks the outcome: state 2 with the column-11 notice, otherwise state 1.
            if (Level.objects[slot][12] != 0) {
              Level.setSlotState(
                  (byte) slot, (byte) 2);

              if (!noticeShown) {
                noticeTime =
                    Level.objects[slot][11];

                noticeShown = true;
              }
            } else {
              Level.setSlotState(
                  (byte) slot, (byte) 1);
            }

            Level.setSlotState((byte) linked, (byte) 0);
            Level.objects[linked][8] = 1;

            done = true;
            busy = false;
          }
        }
      }
    }
  }

  /**
   * Snaps the current character to the held block, according to its
   * facing, and starts the matching animation.
   */
  public final void grabBlock() {
    // Facings 0 and 1 pin y to the block (8 below or 32 above) and store x minus block x. Facings 2
    // and 3 pin x (32 right or 16 left) and store block y minus y, the opposite sign.
    switch (entities[activeIndex].direction) {
      case 0:
        entities[activeIndex].posY =
          Level.blocks[heldBlock][1] + 8;

      this.offsetX = entities[activeIndex].posX
          - Level.blocks[heldBlock][0];
      break;
      case 1:
        entities[activeIndex].posY =
          Level.blocks[heldBlock][1] - 32;

      this.offsetX = entities[activeIndex].posX
          - Level.blocks[heldBlock][0];
      break;
      case 2:
        entities[activeIndex].posX =
          Level.blocks[heldBlock][0] + 32;

      this.offsetY =
          Level.blocks[heldBlock][1]
          - entities[activeIndex].posY;
      break;
      case 3:
        entities[activeIndex].posX =
          Level.blocks[heldBlock][0] - 16;

      this.offsetY =
          Level.blocks[heldBlock][1]
          - entities[activeIndex].posY;
      break;
    }

    // moveSpeed 2 once formation reaches the block's column-6 value.
    if (formation >= Level.blocks[heldBlock][6]) {
      Role.moveSpeed = 2;
    } else {
      Role.moveSpeed = 0;
    }
    entities[activeIndex].setState((byte) 87);

    Level.blocks[heldBlock][7] = 1;
  }

  /**
   * Finds the NPC in front of the current character and turns it to face
   * the character.
   *
   * @return true if an NPC was found
   */
  public final boolean facingNpc() {
    // Only works in state 5.
    if (entities[activeIndex].state == 5) {
      switch (entities[activeIndex].direction) {
        case 0:
          if (level.itemAt(entities[activeIndex].posX
                      + Level.tileSize / 2,
                  entities[activeIndex].posY
                      - Level.tileSize / 2 - 2)
              != -1)
        {
          // npcIndex keeps the NPC index for talkToNpc. itemAt gives -1 for no hit, and the byte
          // cast needs indices below 128.
          npcIndex =
            (byte) level.itemAt(
                entities[activeIndex].posX
                    + Level.tileSize / 2,
                entities[activeIndex].posY
                    - Level.tileSize / 2 - 2);

          if (npcs[npcIndex].state != 5) {
            npcs[npcIndex].setAction((byte) 5);
          }

          // The NPC turns to the opposite facing; 0 and 1 pair up, as do 2 and 3.
          npcs[npcIndex].direction = 1;
          return true;
        }
        break;
        case 1:
          if (level.itemAt(entities[activeIndex].posX
                      + Level.tileSize / 2,
                  entities[activeIndex].posY + 2)
              != -1)
        {
          npcIndex =
            (byte) level.itemAt(
                entities[activeIndex].posX
                    + Level.tileSize / 2,
                entities[activeIndex].posY + 2);

          if (npcs[npcIndex].state != 5) {
            npcs[npcIndex].setAction((byte) 5);
          }

          npcs[npcIndex].direction = 0;
          return true;
        }
        break;
        case 2:
          if (level.itemAt(entities[activeIndex].posX - 2,
                  entities[activeIndex].posY
                      - Level.tileSize / 4)
              != -1)
        {
          npcIndex =
            (byte) level.itemAt(
                entities[activeIndex].posX - 2,
                entities[activeIndex].posY
                    - Level.tileSize / 4);

          if (npcs[npcIndex].state != 5) {
            npcs[npcIndex].setAction((byte) 5);
          }

          npcs[npcIndex].direction = 3;
          return true;
        }
        break;
        case 3:
          if (level.itemAt(
                  entities[activeIndex].posX
                      + Level.tileSize
                      + 2,
                  entities[activeIndex].posY
                      - Level.tileSize / 4)
              != -1)
        {
          npcIndex =
            (byte) level.itemAt(
                entities[activeIndex].posX
                    + Level.tileSize
                    + 2,
                entities[activeIndex].posY
                    - Level.tileSize / 4);

          if (npcs[npcIndex].state != 5) {
            npcs[npcIndex].setAction((byte) 5);
          }

          npcs[npcIndex].direction = 2;
          return true;
        }
        break;
      }
    }

    return false;
  }

  /**
   * Checks whether the third character can start the chain on the tile in
   * front of it and stores that tile as the chain anchor if so.
   *
   * @return true if the chain can start there
   */
  public final boolean canLayChain() {
    if (Level.locked || busy) {
      return false;
    }

    if (activeIndex != 2 || chainSize <= 1
        || entities[activeIndex].state
            != 5
        || Level.overlapsChain(
            entities[activeIndex].posX,
            entities[activeIndex].posY, 16, 8))
    {
      return false;
    } else {
      int px = entities[activeIndex].posX;
      int py = entities[activeIndex].posY;

      // Probes lie just outside a 16-wide box: y-9 above, y+1 below, x-1 left, x+17 right. Either
      // canChainReach variant counts.
      switch (entities[activeIndex].direction) {
        case 0:
          if (level.canChainReach(px + 8, py - 9, true)
              || level.canChainReach(px + 8, py - 9,
                  false))
        {
          Level.anchor[0][0] =
            (short) ((px + 8) / Level.tileSize
                * Level.tileSize);

          // x snaps down to the tile's left edge and y to the tile's bottom edge. With a tile size
          // of 16, px 37 and py 50 facing 0 probe (45, 41) and give the anchor (32, 48). Integer
          // division truncates toward zero, so negative coordinates snap toward zero.
          Level.anchor[0][1] =
            (short) (((py - 9) / Level.tileSize
                      * Level.tileSize)
                  + Level.tileSize);

          return true;
        }
        break;
        case 1:
          if (level.canChainReach(px + 8, py + 1, true)
              || level.canChainReach(px + 8, py + 1,
                  false))
        {
          Level.anchor[0][0] =
            (short) ((px + 8) / Level.tileSize
                * Level.tileSize);

          Level.anchor[0][1] =
            (short) (((py + 1) / Level.tileSize
                      * Level.tileSize)
                  + Level.tileSize);

          return true;
        }
        break;
        case 2:
          if (level.canChainReach(px - 1, py - 4, true)
              || level.canChainReach(px - 1, py - 4,
                  false))
        {
          Level.anchor[0][0] =
            (short) ((px - 1) / Level.tileSize
                * Level.tileSize);

          Level.anchor[0][1] =
            (short) (((py - 4) / Level.tileSize
                      * Level.tileSize)
                  + Level.tileSize);

          return true;
        }
        break;
        case 3:
          if (level.canChainReach(px + 17, py - 4, true)
              || level.canChainReach(px + 17, py - 4,
                  false))
        {
          Level.anchor[0][0] =
            (short) ((px + 17) / Level.tileSize
                * Level.tileSize);

          Level.anchor[0][1] =
            (short) (((py - 4) / Level.tileSize
                      * Level.tileSize)
                  + Level.tileSize);

          return true;
        }
        break;
      }
      return false;
    }
  }

  /**
   * Checks whether the third character faces the open first object and
   * the current room is 113 or 32.
   *
   * @return true if the character stands at the exit
   */
  public final boolean isAtExit() {
    // Reads Level.objects[0] without the null check the find methods use, so a loaded object table
    // with at least one row is required.
    if (activeIndex == 2
        && entities[activeIndex].state
            == 5
        && entities[activeIndex].direction == 0
        && (currentRoom == 113
            || currentRoom == 32)
        && Level.objects[0][3] == 1
        && entities[activeIndex].posX + 8
                > Level.objects[0][0] + 8
        && entities[activeIndex].posX + 8
                < Level.objects[0][0]
                    + 24
        && entities[activeIndex].posY - 10
                < Level.objects[0][1]
        && entities[activeIndex].posY - 10
                > Level.objects[0][1]
                    - 16)
    {
      return true;
    }
    return false;
  }

  /**
   * Checks whether a usable block lies in front of the current character and
   * selects it.
   *
   * @return true if a usable block was found
   */
  public final boolean hasAdjacentBlock() {
    if (entities[activeIndex].state == 5) {
      switch (entities[activeIndex].direction) {
        case 0:
          // Both corners of the facing side must touch a block: x+1 and x+tileSize-1 above or
          // below, y-1 and y-tileSize/2+1 left or right.
          if (Level.blockAt(entities[activeIndex].posX + 1,
                  entities[activeIndex].posY
                      - Level.tileSize / 2 - 2)
              != -1
              && Level.blockAt(
                     entities[activeIndex].posX
                         + Level.tileSize - 1,
                     entities[activeIndex].posY
                         - Level.tileSize / 2
                         - 2)
                  != -1)
        {
          // heldBlock comes from the first probe only; the second just has to hit some block. It
          // stays set even when the block proves unusable and false is returned.
          heldBlock =
            (byte) Level.blockAt(entities[activeIndex].posX + 1,
                entities[activeIndex].posY
                    - Level.tileSize / 2 - 2);

          if (Level.blocks[heldBlock][10] != 1
              && Level
                          .blocks[heldBlock]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 1:
          if (Level.blockAt(entities[activeIndex].posX + 1,
                  entities[activeIndex].posY + 2)
              != -1
              && Level.blockAt(
                     entities[activeIndex].posX
                         + Level.tileSize - 1,
                     entities[activeIndex].posY + 2)
                  != -1)
        {
          heldBlock =
            (byte) Level.blockAt(entities[activeIndex].posX + 1,
                entities[activeIndex].posY + 2);

          if (Level.blocks[heldBlock][10] != 1
              && Level
                          .blocks[heldBlock]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 2:
          if (Level.blockAt(entities[activeIndex].posX - 2,
                  entities[activeIndex].posY - 1)
              != -1
              && Level.blockAt(
                     entities[activeIndex].posX - 2,
                     entities[activeIndex].posY
                         - Level.tileSize / 2
                         + 1)
                  != -1)
        {
          heldBlock =
            (byte) Level.blockAt(entities[activeIndex].posX - 2,
                entities[activeIndex].posY - 1);

          if (Level.blocks[heldBlock][10] != 1
              && Level
                          .blocks[heldBlock]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 3:
          if (Level.blockAt(
                  entities[activeIndex].posX
                      + Level.tileSize + 2,
                  entities[activeIndex].posY - 1)
              != -1
              && Level.blockAt(
                     entities[activeIndex].posX
                         + Level.tileSize + 2,
                     entities[activeIndex].posY
                         - Level.tileSize / 2
                         + 1)
                  != -1)
        {
          heldBlock =
            (byte) Level.blockAt(
                      entities[activeIndex].posX
                          + Level.tileSize + 2,
                      entities[activeIndex].posY - 1);

          if (Level.blocks[heldBlock][10] != 1
              && Level
                          .blocks[heldBlock]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
      }
    }

    return false;
  }

  /**
   * Fills the status array with the party frames, the health and the maxHealth
   * of the current character.
   */
  private void packState() {
    // Entries not assigned here keep earlier values, as with partySize 2 and a formation other
    // than 1 or 2. -1 marks a place drawStatusBar skips.
    if (partySize == 1) {
      barStatus[0] = 0;
      barStatus[1] = -1;
      barStatus[2] = -1;
    }

    if (partySize == 2) {
      if (formation == 1) {
        barStatus[0] = (byte) (activeIndex == 0 ? 0 : 2);
        barStatus[1] = (byte) (activeIndex == 0 ? 3 : 1);
      }

      if (formation == 2) {
        barStatus[0] = (byte) (activeIndex == 0 ? 0 : 2);
        barStatus[1] = (byte) (activeIndex == 0 ? 2 : 0);
      }

      barStatus[2] = -1;
    }

    if (partySize == 3) {
      if (formation == 1) {
        barStatus[0] = (byte) (activeIndex << 1);
        // With activeIndex 1 the frames are 2, 5 and 1. The active character gets the even frame
        // of its pair, the other two get the odd one.
        barStatus[1] = (byte) (
            ((activeIndex + 1) % 3 << 1) + 1);

        barStatus[2] =
          (byte) (((activeIndex + 2) % 3 << 1) + 1);
      } else if (formation == 2) {
        barStatus[0] =
          (byte) (activeOrder[0] << 1);

        barStatus[1] =
          (byte) (activeOrder[1] << 1);

        barStatus[2] =
          (byte) ((3 - activeOrder[0] - activeOrder[1] <<
                              1) + 1);
      } else {
        barStatus[0] =
          (byte) (activeOrder[0] << 1);

        barStatus[1] =
          (byte) (activeOrder[1] << 1);

        barStatus[2] =
          (byte) (activeOrder[2] << 1);
      }
    }
    barStatus[3] =
      (byte) entities[activeIndex].health;

    barStatus[4] =
      (byte) entities[activeIndex]
          .maxHealth;
  }

  /**
   * Draws the character status bar and advances its animations.
   *
   * @param x render x
   * @param y render y
   * @param status party frames, health and maxHealth as filled by packState
   */
  private void drawStatusBar(int x, int y, byte[] status) {
    byte[][] barParts = {
        { 0, 0, 7, 12 }, { 7, 0, 6, 12 }, { 13, 0, 6, 12 }
    };

    byte[][] iconFrames = {
      { 0, 0, 17, 17 }, { 54, 5, 12, 12 },
          { 0, 17, 17, 17 }, { 36, 44, 12, 12 },
          { 0, 35, 17, 17 }, { 49, 44, 12, 12 },
          { 18, 18, 17, 17 }, { 36, 31, 12, 12 },
          { 18, 36, 17, 17 }, { 49, 31, 12, 12 },
          { 36, 0, 17, 17 }, { 36, 18, 12, 12 },
          { 18, 0, 17, 17 }, { 49, 18, 12, 12 }
    };

    byte[][] ringFrames = {
      { 0, 0, 19, 19 }, { 19, 0, 19, 19 },
          { 38, 0, 19, 19 }, { 19, 0, 19, 19 }
    };

    byte[][] hudFrames = {
      { 0, 0, 50, 14 }, { 50, 0, 50, 14 },
          { 0, 14, 50, 14 }, { 50, 14, 50, 14 },
          { 0, 28, 50, 14 }, { 50, 28, 50, 14 },
          { 0, 42, 44, 7 }, { 0, 49, 40, 5 },
          { 0, 54, 40, 5 }, { 45, 42, 13, 12 },
          { 59, 43, 18, 16 }, { 78, 43, 17, 15 }
    };

    Canvas.drawSprite(105, x + 19, y
            + 22, hudFrames[status[0]], 36, (byte) 0, 4500);
    if (status[1] != -1) {
      Canvas.drawSprite(105, x + 10, y
              + 19, hudFrames[status[1]], 36, (byte) 0, 4450);
    }

    if (status[2] != -1) {
      Canvas.drawSprite(105, x + 1, y
              + 16, hudFrames[status[2]], 36, (byte) 0, 4400);
    }
    Canvas.drawSprite(105, x + 69, y
            + 22, hudFrames[6], 36, (byte) 0, 4500);

    Canvas.drawSprite(42, x + 69, y
            + 14, barParts[0], 36, (byte) 0, 4400);

    // The bar grows 6 pixels per point of maxHealth. maxHealth 3 puts middle parts at x+75 and
    // x+81 and the end cap at x+87; maxHealth 1 has none and the cap at x+75.
    for (int idx = 1; idx < status[4]; idx++) {
      Canvas.drawSprite(42, x + 75
              + (idx - 1) * 6, y + 14, barParts[1],
          36, (byte) 0, 4400);
    }

    Canvas.drawSprite(42, x + 75
            + (status[4] - 1) * 6, y + 14, barParts[2],
        36, (byte) 0, 4400);

    for (int idx = 0; idx < status[3]; idx++) {
      Canvas.drawSprite(105, x + 69 + idx * 6, y
              + 14, hudFrames[9], 36, (byte) 0, 4500);
    }

    // The selected portrait is at x+137, the next one right at x+155, the previous one left at
    // x+124.
    Canvas.drawSprite(94, x + 137, y
            + 21, iconFrames[this.abilityFrame], 36, (byte) 0, 4500);

    Canvas.drawSprite(94, x + 155, y
            + 19, iconFrames[this.nextAbilityFrame], 36, (byte) 0, 4500);

    Canvas.drawSprite(94, x + 124, y
            + 19, iconFrames[this.prevAbilityFrame], 36, (byte) 0, 4500);

    // ringFrames 1 and 3 are the same cell, so the four-step cycle shows 0, 1, 2, 1.
    Canvas.drawSprite(95, x + 136, y
            + 22, ringFrames[this.ringFrame], 36, (byte) 0, 4500);

    if (this.gaugeFill == 40) {
      Canvas.drawSprite(105, x + 72,
          y + 21, hudFrames[8], 36, (byte) 0, 4550);
    } else {
      // A partial gauge crops gaugeFill pixels from the 40x5 strip at (0, 49), the cell of
      // hudFrames[7]. Only exactly 40 uses hudFrames[8].
      Canvas.drawSprite(105, x + 72,
          y + 21, 0, 49, this.gaugeFill, 5, 36,
          (byte) 0, 4540);
    }

    this.ringFrame = (byte) ((this.ringFrame + 1) % 4);
    this.gaugeFill += gaugeRate;
    this.gaugeFill = (byte) Math.min(this.gaugeFill, 40);
  }

	// Resets the game data one step per call; returns true once all steps are done.
	public final boolean resetProgress() {
		// Step 0 only advances, so true comes back on the sixth call, and resetStep is back at 0
		// for the next reset.
		switch (resetStep) {
		case 1:
			currentRoom = 11;
			previousRoom = 11;
			break;
		case 2:
			activeOrder = new byte[]{0, 1, 2};
			partySize = 3;
			formation = 3;
			activeIndex = 0;
			// The ability index must fit member 0's list again.
			cycleIndex = 0;
			chainSize = 1;
			portalsOpen = 0;
			break;
		case 3:
			for (int row = 0; row < flags.length; row++) {
				for (int col = 0; col < flags[0].length; col++) {
					flags[row][col] = 0;
				}
			}
			break;
		case 4:
			roleRows = new short[][]{{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
					{208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
			break;
		case 5:
			resetStep = 0;
			return true;
		default:
			break;
		}
		resetStep++;
		return false;
	}

	// Loads the current room one step per call; returns true once loading is finished.
	public final boolean loadLevelStep() {
		// Steps 0 and 6 do nothing, so the room is ready on the eighth call. loadStep stays at 7
		// afterwards, so later calls return true at once until loadStep is set back to 0.
		switch (loadStep) {
		case 1:
			Level.placeView(0, 0);
			done = false;
			dropIndex = -1;
			busy = false;
			sceneTick = 0;
			noticeTime = 0;
			noticeShown = false;
			hazards = new Vector();
			spawnQueue.removeAllElements();
			swapAllowed = true;
			blocked = false;
			System.gc();
			break;
		case 2:
			Canvas.clearCache();
			System.gc();
			break;
		case 3:
			loadEnemies(currentRoom);
			loadNpcs(currentRoom);
			System.gc();
			break;
		case 4:
			// Enemies, NPCs and roles are loaded before the level data for the room.
			loadRoles(currentRoom);
			System.gc();
			break;
		case 5:
			level.load(currentRoom);
			System.gc();
			break;
		case 7:
			return true;
		default:
			break;
		}
		loadStep++;
		return false;
	}

	public static void queueSpawn(int x, int y, int type, int extra) {
		// The slots are {x, y, 0, type, 0}.
		spawnQueue.addElement(new int[]{x, y, 0, type, 0});
	}

	public final void addHazard(int x, int y, int type, boolean flag, int p4, int p5, int p6, int p7, int p8) {
		int[] event;
		(event = new int[9])[0] = x;
		event[1] = y;
		event[2] = type;
		event[3] = 1;
		event[4] = p4;
		event[5] = p5;
		event[6] = p6;
		event[7] = p7;
		event[8] = p8;
		hazards.addElement(event);
	}

	// Returns the index of a level object of the given type that the current player touches, or -1.
	public final int findTriggerIndex(byte type) {
		if (Level.objects == null) {
			return -1;
		}
		for (int index = 0; index < Level.objects.length; index++) {
			if (Level.objects[index][2] == type) {
				short objX = Level.objects[index][0];
				short objY = Level.objects[index][1];
				switch (type) {
				// Only player 0 can trigger type 0 objects.
				case 0:
					hitWidth = 8;
					hitHeight = 8;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 4, objY - 4, hitWidth, hitHeight) && entities[activeIndex].state != 7
							&& Role.cooldown == 0 && activeIndex == 0) {
						return index;
					}
					break;
				case 22:
					hitWidth = 7;
					hitHeight = 9;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 3, objY - 3, hitWidth, hitHeight) && entities[activeIndex].state != 7
							&& Role.cooldown == 0 && Level.objects[index][3] == 0) {
						return index;
					}
					break;
				case 24:
					hitWidth = 8;
					hitHeight = 8;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 4, objY - 4, hitWidth, hitHeight) && entities[activeIndex].state != 7
							&& Role.cooldown == 0 && Level.objects[index][3] != 1) {
						return index;
					}
					break;
				// Only checked for player 1, with abilityCount 3 in state 5, while player 1 is the
				// current player.
				case 31:
					hitWidth = 4;
					hitHeight = 4;
					if (activeIndex == 1 && entities[1].abilityCount == 3 && entities[1].state == 5
							&& Canvas.overlaps(entities[1].posX, entities[1].posY, 16, 8, objX + 6, objY - 6, hitWidth, hitHeight) && Role.cooldown == 0) {
						return index;
					}
					break;
				case 38:
					hitWidth = 52;
					hitHeight = 44;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX - 15, objY + 10, hitWidth, hitHeight) && entities[activeIndex].state != 7
							&& Role.cooldown == 0 && Level.objects[index][3] == 2 && Level.objects[index][4] == 35) {
						return index;
					}
					break;
				case 44:
					hitWidth = 20;
					hitHeight = 20;
					if (portalsOpen == 1 && Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 6, objY - 6, hitWidth, hitHeight) && activeIndex == 0
							&& entities[activeIndex].state != 7) {
						return index;
					}
					break;
				// Types 47 and 49 match on overlap alone, ignoring state 7 and Role.cooldown.
				case 47:
					hitWidth = 28;
					hitHeight = 60;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight)) {
						return index;
					}
					break;
				case 49:
					hitWidth = 28;
					hitHeight = 28;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight)) {
						return index;
					}
					break;
				case 59:
					hitWidth = 28;
					hitHeight = 28;
					if (Canvas.overlaps(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight) && entities[activeIndex].state != 7
							&& Role.cooldown == 0 && entities[activeIndex].state != 17) {
						return index;
					}
					break;
				default:
					break;
				}
			}
		}
		return -1;
	}

	// Reads a count followed by that many rows of four shorts.
	public final short[][] loadShortTable(String path) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
		short[][] rows = null;
		try {
			short count;
			// The count is a signed short. A negative count or a missing resource ends in the
			// silent catch and null comes back. A read error after allocation returns the rows
			// filled so far, with zeros after them.
			rows = new short[count = stream.readShort()][4];
			for (int row = 0; row < count; row++) {
				rows[row][0] = stream.readShort();
				rows[row][1] = stream.readShort();
				rows[row][2] = stream.readShort();
				rows[row][3] = stream.readShort();
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {}
		return rows;
	}

	// Reads a count followed by groups of five bytes per entry.
	public final byte[][] loadByteTable(String path) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
		byte[][] groups = null;
		try {
			byte count;
			// A read error leaves later groups null, and the stack trace is printed.
			groups = new byte[count = stream.readByte()][];
			for (int group = 0; group < count; group++) {
				// The stored byte counts entries of five bytes, so 3 means 15 bytes. The signed
				// byte limits this to 127 entries.
				int length = stream.readByte() * 5;
				groups[group] = new byte[length];
				for (int k = 0; k < length; k++) {
					groups[group][k] = stream.readByte();
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	// Reads a count followed by length-prefixed short arrays.
	public final short[][] readShortArrays(String path) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
		short[][] arrays = null;
		try {
			short count;
			arrays = new short[count = stream.readShort()][];
			for (int row = 0; row < count; row++) {
				// Each array is preceded by its own signed short length. A failure leaves the
				// remaining rows null.
				short length = stream.readShort();
				arrays[row] = new short[length];
				for (int k = 0; k < length; k++) {
					arrays[row][k] = stream.readShort();
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrays;
	}
}
