import javax.microedition.lcdui.Graphics;

/**
 * The room being played: its tile map, the objects and blocks tables, the camera, and the
 * mechanisms the roles work on them (switches, gates, plates, hold points, blocks, the chain and
 * the cursor). Positions are world pixels; a thing's (x, y) is its bottom-left corner and its box
 * reaches up from y. No caller runs a per-frame update, so what Level moves or counts down
 * advances in draw().
 */
public final class Level {

    /**
     * Static, as in Role, so that the static mechanisms reach the screen too. The constructor sets
     * it.
     */
    private static GameScreen game;

    static int tileSize = 16;
    // The follow point is the leader's position plus width/2 and width/4.
    static int width = 16;
    // The cursor moves on this grid.
    static int gridSize = 16;
    static int viewWidth;
    static int viewHeight;
    // The view's left and top in world pixels.
    static short scrollX;
    static short scrollY;
    // Where updateScroll moves the view, already clamped to the map.
    private static int targetX;
    private static int targetY;
    int originX;
    int originY;

    // Width and height in tiles.
    short[] mapSize;
    private short[][] tiles;
    // Plain colours of tile codes 0 to 7.
    private static final int[] TILE_COLOURS = {0x3C5A28, 0x5A5A64, 0x7A5A30, 0x8A6A40, 0x8A6A40, 0x30506E, 0x1E3250, 0x2E7A2E};

    static short[][] objects;
    static int[][] blocks;
    // The size of the object solidAt found last.
    int solidWidth;
    int solidHeight;
    // Set by isDropSideAt: 0 when the edge drops to the left, 1 to the right.
    static byte dropSide;

    // Frames left in which scrolling and following hold; Role sets it to 10 while a whirlwind lives.
    static int holdFrames;
    // True while Level moves a block itself (a slide or a drag).
    static boolean locked;
    // Set by callers when the hero is hit and at low health; draw() shows them for one frame.
    boolean hurtFlash;
    boolean lowHealthFlash;
    // Where the last kind-7 enemy vanished.
    static int[][] savedPos = new int[1][2];

    // The chain: anchor[0] is the tile it starts on, chainCells its cells (up to chainSize of
    // them) and chainTip its tip while it is edited, -1 otherwise.
    static short[][] anchor = new short[1][2];
    static short[][] chainCells = new short[4][2];
    byte chainTip = -1;
    // Cells of the placed chain, which the party can walk on.
    private static int chainLength;

    static boolean cursorMode;
    static short[] cursorPos = new short[2];
    // x and y of the cursor when the drag began, and the drag's phase: 2 ready, 0 picked up, 7
    // carrying, 9 moving, 1 put back. Cursor keys work in phases 2 and 7.
    short[] dragPos = {0, 0, 2};
    boolean dragActive;
    byte dragSteps;
    byte dragDx;
    byte dragDy;
    // Not set here: the cursor always stays on the grid, so the first-move offsets are not needed.
    boolean carryOne;
    boolean carryTwo;
    boolean carryThree;
    private int dragIndex = -1;
    private int dropX;
    private int dropY;

    public Level(GameScreen game, int viewW, int viewH) {
        Level.game = game;
        viewWidth = viewW;
        viewHeight = viewH;
        originX = viewW / 2;
        originY = viewH / 2;
    }

    /**
     * Reads /room<room>.dat and resets what belongs to one room. The file is a big-endian short
     * count of arrays, then each array as a short length and that many shorts: array 0 is width,
     * height, object count and block count, then come one array per tile row, one per object (13
     * columns) and one per block (11 columns). The roles are already loaded, so the view starts on
     * the leader.
     */
    public final void load(byte room) {
        short[][] data = game.readShortArrays("/room" + room + ".dat");
        mapSize = new short[]{data[0][0], data[0][1]};
        tiles = new short[mapSize[1]][];
        int n = 1;
        for (int row = 0; row < mapSize[1]; row++) {
            tiles[row] = data[n++];
        }
        objects = data[0][2] > 0 ? new short[data[0][2]][] : null;
        // A heart (type 24) taken on an earlier visit stays taken: GameScreen.update records it in
        // the flag of its room, and in none for the other rooms.
        int heartFlag = room == 12 ? 11 : room == 13 ? 20 : room == 16 ? 21 : room == 110 ? 22 : room == 112 ? 23 : room == 34 ? 29 : -1;
        for (int i = 0; i < data[0][2]; i++) {
            objects[i] = data[n++];
            if (objects[i][2] == 24 && heartFlag != -1 && GameScreen.flags[heartFlag][1] == 1) {
                objects[i][3] = 1;
            }
        }
        blocks = data[0][3] > 0 ? new int[data[0][3]][11] : null;
        for (int i = 0; i < data[0][3]; i++, n++) {
            for (int col = 0; col < 11; col++) {
                blocks[i][col] = data[n][col];
            }
        }
        cursorMode = false;
        dragActive = false;
        dragPos[2] = 2;
        chainTip = -1;
        chainLength = 0;
        locked = false;
        holdFrames = 0;
        Role lead = game.entities[GameScreen.activeIndex];
        scrollTo(lead.posX + width / 2, lead.posY + width / 4);
        scrollX = (short) targetX;
        scrollY = (short) targetY;
    }

    // Camera

    public static void placeView(int x, int y) {
        scrollX = (short) x;
        scrollY = (short) y;
        targetX = x;
        targetY = y;
    }

    // Aims the view so that (x, y) sits at the origin, clamped as GameScreen.panTo clamps it.
    public final void scrollTo(int x, int y) {
        targetX = Math.min(Math.max((short) (x - originX), 0), mapSize[0] * tileSize - viewWidth);
        targetY = Math.min(Math.max((short) (y - originY), 0), mapSize[1] * tileSize - viewHeight);
    }

    public final void updateScroll() {
        scrollX = (short) approach(scrollX, targetX);
        scrollY = (short) approach(scrollY, targetY);
    }

    // A quarter of the way per frame, and the rest at once when closer than 8 px, so that a pan
    // always arrives.
    private static int approach(int from, int to) {
        return Math.abs(to - from) < 8 ? to : from + (to - from) / 4;
    }

    // Collision

    // The tile code under a point; outside the map counts as wall.
    private int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= mapSize[0] * tileSize || y >= mapSize[1] * tileSize) {
            return 1;
        }
        return tiles[y / tileSize][x / tileSize];
    }

    // Passable for NPCs, enemies and shots: floor and the drop edges.
    public final boolean isClear(int x, int y) {
        int t = tileAt(x, y);
        return t == 0 || t == 2 || t == 3 || t == 4;
    }

    // Passable for the party: also the cells of the placed chain (a 1x1 box at the point).
    public final boolean isFree(int x, int y) {
        return isClear(x, y) || overlapsChain(x, y + 1, 1, 1);
    }

    // The block whose 32x32 box holds the point, or -1.
    public static int blockAt(int x, int y) {
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (x >= blocks[i][0] && x < blocks[i][0] + 32 && y < blocks[i][1] && y >= blocks[i][1] - 32) {
                return i;
            }
        }
        return -1;
    }

    // The block a box overlaps or touches, or -1. Touching counts, so a hazard block (column 10)
    // hurts the one pressed against it.
    public static int blockTouching(int x, int y, int w, int h) {
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            if (x <= blocks[i][0] + 32 && blocks[i][0] <= x + w && y - h <= blocks[i][1] && blocks[i][1] - 32 <= y) {
                return i;
            }
        }
        return -1;
    }

    // The solid object whose box holds the point, or -1; its size goes to solidWidth/solidHeight.
    public final int solidAt(int x, int y) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            int w = objectWidth(objects[i][2]);
            int h = objectHeight(objects[i][2]);
            if (isSolid(i) && x >= objects[i][0] && x < objects[i][0] + w && y < objects[i][1] && y >= objects[i][1] - h) {
                solidWidth = w;
                solidHeight = h;
                return i;
            }
        }
        return -1;
    }

    // Switches always; gates (3 and 6) while closed, state 1; breakable walls (29) until broken.
    private static boolean isSolid(int i) {
        switch (objects[i][2]) {
            case 2:
                return true;
            case 3:
            case 6:
                return objects[i][3] != 0;
            case 29:
                return objects[i][3] == 0;
            default:
                return false;
        }
    }

    private static int objectWidth(int type) {
        return type == 3 || type == 6 || type == 7 || type >= 44 ? 32 : 16;
    }

    private static int objectHeight(int type) {
        return type == 47 ? 64 : type == 29 || objectWidth(type) == 32 ? 32 : 16;
    }

    // The NPC whose 16x8 box holds the point, or -1.
    public final int itemAt(int x, int y) {
        for (int i = 0; game.npcs != null && i < game.npcs.length; i++) {
            if (x >= game.npcs[i].posX && x < game.npcs[i].posX + 16 && y < game.npcs[i].posY && y >= game.npcs[i].posY - 8) {
                return i;
            }
        }
        return -1;
    }

    // Special tiles

    public final boolean isDropDownAt(int x, int y) {
        return tileAt(x, y) == 2;
    }

    public final boolean isDropSideAt(int x, int y) {
        int t = tileAt(x, y);
        dropSide = (byte) (t == 4 ? 1 : 0);
        return t == 3 || t == 4;
    }

    // The whirlwind at (x, y) clears the clearable tiles (7) in the 3x3 tiles around its centre,
    // which covers where its next step tests isClear.
    public final void clearArea(int x, int y) {
        for (int col = (x + 8) / tileSize - 1; col <= (x + 8) / tileSize + 1; col++) {
            for (int row = (y - 8) / tileSize - 1; row <= (y - 8) / tileSize + 1; row++) {
                if (tileAt(col * tileSize, row * tileSize) == 7) {
                    tiles[row][col] = 0;
                }
            }
        }
    }

    // Objects

    // Column 4 counts the frames since the state last changed.
    public static void setSlotState(byte idx, byte state) {
        objects[idx][3] = state;
        objects[idx][4] = 0;
    }

    // Column 7 holds the row of the object that idx drives, or -1.
    public static int findSlot(byte idx) {
        return objects[idx][7];
    }

    // A switch with a requirement is ready when every other switch of its group (column 6) is on.
    public static boolean isSlotReady(int idx) {
        for (int i = 0; i < objects.length; i++) {
            if (i != idx && objects[i][2] == 2 && objects[idx][6] != 0 && objects[i][6] == objects[idx][6] && objects[i][3] != 1) {
                return false;
            }
        }
        return true;
    }

    // True while some plate (type 7) is pressed, so that a released plate leaves the gate to it.
    public final boolean anyPlatePressed() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][2] == 7 && objects[i][3] == 1) {
                return true;
            }
        }
        return false;
    }

    // True while a party member stands in an open gate, which letting go of a hold would close.
    public final boolean gateOccupied() {
        for (int i = 0; i < objects.length; i++) {
            if ((objects[i][2] == 3 || objects[i][2] == 6) && objects[i][3] == 0) {
                for (int j = 0; j < game.entities.length; j++) {
                    Role r = game.entities[j];
                    if (!r.hidden && r.posX < objects[i][0] + 32 && objects[i][0] < r.posX + 16 && r.posY - 8 < objects[i][1] && objects[i][1] - 32 < r.posY) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Letting go of a hold point (type 31): the mechanism after it and its gate go back to state 1,
    // undoing what taking hold did (GameScreen's type-31 code).
    public final void releaseHold() {
        for (int i = 0; i < objects.length - 1; i++) {
            if (objects[i][2] == 31 && objects[i + 1][3] == 0) {
                setSlotState((byte) (i + 1), (byte) 1);
                int o = findSlot((byte) (i + 1));
                setSlotState((byte) o, (byte) 1);
                if (objects[o][12] != 0) {
                    setSlotState((byte) (o + 1), objects[o + 1][3] == 0 ? (byte) 1 : (byte) 0);
                }
            }
        }
    }

    // Blocks

    // A shot starts the block sliding: code 3, 4, 5 or 6 (left, right, up, down) stays in column 8
    // until draw() stops it and puts 7 back.
    public static void moveBlock(int idx, byte code) {
        blocks[idx][8] = code;
    }

    // The held block is let go only on the grid along the way it moves.
    public static boolean canRelease(byte dir) {
        return blocks[game.heldBlock][dir < 2 ? 1 : 0] % tileSize == 0;
    }

    // After a let-go every block sits on the 16 px grid.
    public static void resetBoxes() {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i][0] = (blocks[i][0] + tileSize / 2) / tileSize * tileSize;
            blocks[i][1] = (blocks[i][1] + tileSize / 2) / tileSize * tileSize;
        }
    }

    public static void setBlockState(int idx, byte state) {
        blocks[idx][8] = state;
    }

    // Can block i stand at (x, y): inside its bounds (columns 2 to 5), on tiles the party can walk,
    // clear of solid objects, other blocks and party members?
    private boolean canPlace(int i, int x, int y) {
        int[] b = blocks[i];
        if (x < b[2] || x + 32 > b[3] || y - 32 < b[4] || y > b[5]) {
            return false;
        }
        for (int dx = 0; dx <= 32; dx += tileSize) {
            for (int dy = 0; dy <= 32; dy += tileSize) {
                if (!isFree(x + Math.min(dx, 31), y - 1 - Math.min(dy, 31)) || solidAt(x + Math.min(dx, 31), y - 1 - Math.min(dy, 31)) != -1) {
                    return false;
                }
            }
        }
        for (int j = 0; j < blocks.length; j++) {
            if (j != i && Math.abs(blocks[j][0] - x) < 32 && Math.abs(blocks[j][1] - y) < 32) {
                return false;
            }
        }
        for (int j = 0; j < game.entities.length; j++) {
            Role r = game.entities[j];
            if (!r.hidden && r.posX < x + 32 && x < r.posX + 16 && r.posY - 8 < y && y - 32 < r.posY) {
                return false;
            }
        }
        return true;
    }

    // The chain

    // May the chain reach the tile under the point: a chain-start tile (5) in mode true, a chain
    // tile (6) in mode false. While the chain is edited, the cells past the tip are first put on
    // the tip, so that the next one shifts 16 px from there.
    public final boolean canChainReach(int x, int y, boolean mode) {
        for (int i = chainTip + 1; chainTip >= 0 && i < chainCells.length; i++) {
            chainCells[i][0] = chainCells[chainTip][0];
            chainCells[i][1] = chainCells[chainTip][1];
        }
        return tileAt(x, y) == (mode ? 5 : 6);
    }

    // 1 starts editing with every cell on the anchor; 0 places the chain up to the tip.
    public static void setChainState(byte s) {
        if (s == 1) {
            chainLength = 0;
            for (int i = 0; i < chainCells.length; i++) {
                chainCells[i][0] = anchor[0][0];
                chainCells[i][1] = anchor[0][1];
            }
        } else {
            chainLength = game.level.chainTip + 1;
        }
    }

    // Does the box overlap a cell of the placed chain? A new chain cannot start from it.
    public static boolean overlapsChain(int x, int y, int w, int h) {
        for (int i = 0; i < chainLength; i++) {
            if (x < chainCells[i][0] + tileSize && chainCells[i][0] < x + w && y - h < chainCells[i][1] && chainCells[i][1] - tileSize < y) {
                return true;
            }
        }
        return false;
    }

    // The cursor and the drag

    // May the cursor cell move to (x, y): inside the map and the view?
    public final boolean cursorFits(int x, int y) {
        return x >= Math.max(scrollX, 0) && x + gridSize <= Math.min(scrollX + viewWidth, mapSize[0] * tileSize)
                && y - gridSize >= Math.max(scrollY, 0) && y <= Math.min(scrollY + viewHeight, mapSize[1] * tileSize);
    }

    // A block marked draggable (column 9) under the cursor can be picked up. Fire on anything else
    // closes the cursor.
    public final boolean canStartDrag() {
        if (dragActive) {
            return false;
        }
        dragIndex = blockAt(cursorPos[0] + 8, cursorPos[1] - 8);
        if (dragIndex != -1 && blocks[dragIndex][9] == 1 && blocks[dragIndex][7] == 0) {
            return true;
        }
        cursorMode = false;
        return false;
    }

    // The carried block moves as far as the cursor has moved since the drag began.
    public final boolean canDrop() {
        if (!dragActive) {
            return false;
        }
        dropX = blocks[dragIndex][0] + cursorPos[0] - dragPos[0];
        dropY = blocks[dragIndex][1] + cursorPos[1] - dragPos[1];
        return canPlace(dragIndex, dropX, dropY);
    }

    // Drawing, and what Level moves and counts down each frame. g is translated to world
    // coordinates.
    public final void draw(Graphics g) {
        if (holdFrames > 0) {
            holdFrames--;
        }
        locked = false;
        g.setColor(0);
        g.fillRect(scrollX, scrollY, viewWidth, viewHeight);
        int col0 = Math.max(0, scrollX / tileSize);
        int col1 = Math.min(mapSize[0], (scrollX + viewWidth) / tileSize + 1);
        int row1 = Math.min(mapSize[1], (scrollY + viewHeight) / tileSize + 1);
        for (int row = Math.max(0, scrollY / tileSize); row < row1; row++) {
            for (int col = col0; col < col1; col++) {
                g.setColor(TILE_COLOURS[tiles[row][col]]);
                g.fillRect(col * tileSize, row * tileSize, tileSize, tileSize);
            }
        }

        for (int i = 0; objects != null && i < objects.length; i++) {
            short[] o = objects[i];
            if (o[4] < 35) {
                o[4]++;
            }
            int w = objectWidth(o[2]);
            int h = objectHeight(o[2]);
            g.setColor(o[2] * 0x35A7E1 & 0xFFFFFF | 0x404040);
            // Gates are filled while closed; everything else while in state 0.
            if (o[2] == 3 || o[2] == 6 ? o[3] != 0 : o[3] == 0) {
                g.fillRect(o[0], o[1] - h, w, h);
            } else {
                g.drawRect(o[0], o[1] - h, w - 1, h - 1);
            }
            // A type-38 hazard strikes this area once charged.
            if (o[2] == 38 && o[3] == 2 && o[4] == 35) {
                g.setColor(0xFF3020);
                g.drawRect(o[0] - 15, o[1] + 10 - 44, 51, 43);
            }
        }

        for (int i = 0; blocks != null && i < blocks.length; i++) {
            int[] b = blocks[i];
            if (b[8] >= 3 && b[8] <= 6) {
                int x = b[0] + (b[8] == 3 ? -4 : b[8] == 4 ? 4 : 0);
                int y = b[1] + (b[8] == 5 ? -4 : b[8] == 6 ? 4 : 0);
                if (canPlace(i, x, y)) {
                    b[0] = x;
                    b[1] = y;
                    locked = true;
                } else {
                    b[8] = 7;
                }
            }
            g.setColor(b[10] == 1 ? 0xC03020 : b[8] == 2 ? 0x707070 : b[9] == 1 ? 0x6080C0 : 0xA07840);
            g.fillRect(b[0], b[1] - 32, 32, 32);
            g.setColor(0);
            g.drawRect(b[0], b[1] - 32, 31, 31);
        }

        switch (dragPos[2]) {
            case 0:
                dragPos[2] = 7;
                break;
            case 1:
                dragPos[2] = 2;
                cursorMode = false;
                break;
            case 9:
                locked = true;
                if (dragSteps > 0) {
                    blocks[dragIndex][0] += dragDx;
                    blocks[dragIndex][1] += dragDy;
                    dragSteps--;
                } else {
                    // The steps are rounded down, so the block lands exactly here.
                    blocks[dragIndex][0] = dropX;
                    blocks[dragIndex][1] = dropY;
                    dragPos[2] = 2;
                    cursorMode = false;
                }
                break;
        }

        g.setColor(0xC8A050);
        for (int i = 0; i < (chainTip >= 0 ? chainTip + 1 : chainLength); i++) {
            g.fillRect(chainCells[i][0], chainCells[i][1] - tileSize, tileSize, tileSize);
        }
        if (cursorMode) {
            g.setColor(0xFFFFFF);
            g.drawRect(cursorPos[0], cursorPos[1] - gridSize, gridSize - 1, gridSize - 1);
            if (dragActive) {
                g.drawRect(blocks[dragIndex][0] + cursorPos[0] - dragPos[0], blocks[dragIndex][1] + cursorPos[1] - dragPos[1] - 32, 31, 31);
            }
        }
        if (hurtFlash || lowHealthFlash) {
            g.setColor(0xFF0000);
            g.drawRect(scrollX, scrollY, viewWidth - 1, viewHeight - 1);
            g.drawRect(scrollX + 1, scrollY + 1, viewWidth - 3, viewHeight - 3);
            hurtFlash = false;
            lowHealthFlash = false;
        }
    }
}
