/*
 * Runs one character on a tile map as a state machine keyed by its type, 0 to 2. applyStats loads
 * the position, stats, images and per-type tables. update then advances one tick of the current
 * state: it picks a frame, moves through moveWithCollision and leaves frame, drawX and drawY for
 * draw, which paints them through drawBody. moveWithCollision probes the Level map, blocks, solid
 * objects and NPCs, and snaps the role against whatever stops it; a hit while walking also drops
 * the role to state 5. handleKey changes the state of game.entities[GameScreen.activeIndex], while
 * onKeyRelease acts on the role it is called on. States such as 21 and 22 push int[10] records
 * into the static list through addEffect, and updateEffects moves, resolves and draws them each
 * tick; applyStats must run for a type before draw, since drawBody reads the tables it loads.
 */
import java.util.Vector;

/**
 * A character driven by a per-type state machine. update advances one tick, draw renders the
 * result, and handleKey routes input to the active entity. The static fields, including the effect
 * list, are shared by every instance.
 */
public final class Role extends Actor {

    /**
     * Static and overwritten by every constructor, so every role, and the static updateEffects as
     * well, uses the GameScreen passed to the most recently built Role.
     */
    private static GameScreen game;

    /**
     * Speed for states 10 and 11, shared by all roles. State 4 uses each role's moveStep instead.
     */
    public static byte moveSpeed = 2;
    /**
     * Static axis flags. update sets the flag for the axis of the current move to true and the
     * other to false; moveWithCollision clears the flag for an axis that hits something; type 98
     * effects and the swap key force both to true. Every role and effect writes the same pair, so
     * after a frame they hold whatever was written last.
     */
    public static boolean horizontal = true;
    public static boolean vertical = true;

    byte abilityCount;
    byte power;

    // Active effects; each entry is an int[10] built by addEffect.
    static Vector effects = new Vector();
    /**
     * Indexed by type 0 to 2 and filled lazily by applyStats. The first byte of each drawBody
     * record selects a row.
     */
    private short[][][] clipData = new short[3][][];

    /**
     * frameData[type][frame] holds the 5-byte records read by drawBody.
     */
    private byte[][][] frameData = new byte[3][][];

    /**
     * The collision probes scale with tileSize, but other code uses fixed numbers that assume it
     * is 16: update pins the held block at 32, 16 and -8; moveWithCollision uses 8 for the top
     * edge; the map clamp uses << 4 and 16. Changing this value alone would put those out of step.
     */
    private int tileSize = 16;
    /**
     * Top-left corner handed to drawBody. update sets it to posX and posY minus the current
     * offsets entry, except in type 0 state 22, where the offsets are added.
     */
    private int drawX;
    private int drawY;

    /**
     * A hit box relative to the role, written only by setHitBox and only for the frames it lists;
     * the four values stay as they are until another listed frame replaces them.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitWidth;
    int hitHeight;

    /**
     * Position copy used by draw to place image 92. update zeroes both at the start of each tick,
     * and every state case adds posX and posY after its move. A state with no case for the role's
     * type therefore leaves them at 0 for that tick.
     */
    int trailX;
    int trailY;

    /**
     * One countdown for all roles. Each Role's update lowers it by one, so with several roles
     * updated in a frame it falls by one per role. applyStats zeroes it and the end of state 17
     * sets it to 30.
     */
    static byte cooldown;

    static boolean paused = false;

    /**
     * Index into frameData[type], taken from the current frameSeq entry or set directly by update;
     * draw passes it on to drawBody.
     */
    byte frame;

    /**
     * Used only by type 2 states 9 and 21, and not reset by setState.
     */
    private byte animStep = 0;

    /**
     * Keys this instance lets through before the cursor pass of handleKey may act. It starts at 1,
     * but handleKey decrements it before that pass, so the very first key already gets through. It
     * never goes below 0.
     */
    private byte keysToSkip = 1;

    /**
     * Set by onKeyRelease during state 10 or 11, and consumed when that state's cycle wraps.
     */
    private boolean stopPending = false;

    /**
     * Written by handleKey when a walk starts, using the same 0 to 3 codes as direction.
     */
    private byte walkDirection = 1;

    /**
     * Raised by type 1 state 22 and cleared whenever a type 98 effect is removed.
     */
    static boolean effectActive = false;

    public Role(GameScreen gameScreen) {
        game = gameScreen;
    }

    /**
     * Needs at least 13 entries: position in 0 and 1, type 2, state 3, direction 4, two
     * nonzero flags in 5 and 6, moveStep 7, abilityCount 8, attackDamage 9, maxHealth 10, power 11
     * and health 12.
     * Indexes 2 to 4 and 7 to 12 are narrowed to byte, so values outside -128 to 127 wrap.
     */
    public final void applyStats(short[] stats) {
        posX = stats[0];
        posY = stats[1];
        // type chooses the tables, images and update branch; only 0, 1 and 2 have any, so any
        // other value leaves the role with no tables and no behaviour.
        type = (byte) stats[2];
        state = (byte) stats[3];
        direction = (byte) stats[4];
        enabled = stats[5] != 0;
        hidden = stats[6] != 0;
        moveStep = (byte) stats[7];
        abilityCount = (byte) stats[8];
        attackDamage = (byte) stats[9];
        maxHealth = stats[10];
        power = (byte) stats[11];
        health = (byte) stats[12];
        // cooldown is static, so loading any role also clears the state 17 countdown of every
        // other role.
        cooldown = 0;

        // Only this type's own image and tables are requested here; the images shared by all types
        // follow the switch.
        switch (type) {
            case 0:
                // This id matches the image drawBody uses for type 0. It is requested on every
                // call, even when the tables below are already loaded.
                Canvas.useImage(81);
                // The tables are loaded once per type for each Role instance and reused on
                // later calls. A type outside 0 to 2 loads nothing here.
                if (clipData[type] == null) {
                    clipData[type] = game.loadShortTable("role0ClipData.dat");
                    frameData[type] = game.loadByteTable("eFrame0.dat");
                }
                break;
            case 1:
                Canvas.useImage(82);
                if (clipData[type] == null) {
                    clipData[type] = game.loadShortTable("role1ClipData.dat");
                    frameData[type] = game.loadByteTable("eFrame1.dat");
                }
                break;
            case 2:
                Canvas.useImage(83);
                if (clipData[type] == null) {
                    clipData[type] = game.loadShortTable("role2ClipData.dat");
                    frameData[type] = game.loadByteTable("eFrame2.dat");
                }
        }

        // These are requested whatever the type. Of this list, the class draws 4 for type 4
        // effects, 19 for the split effect, 34 for the held last frame of state 7, 89 for type 89
        // and 98 effects and 92 under the body. Image 4 appears twice.
        Canvas.useImage(0);
        Canvas.useImage(1);
        Canvas.useImage(3);
        Canvas.useImage(4);
        Canvas.useImage(10);
        Canvas.useImage(13);
        Canvas.useImage(4);
        Canvas.useImage(14);
        Canvas.useImage(15);
        Canvas.useImage(16);
        Canvas.useImage(19);
        Canvas.useImage(20);
        Canvas.useImage(21);
        Canvas.useImage(34);
        Canvas.useImage(35);
        Canvas.useImage(38);
        Canvas.useImage(39);
        Canvas.useImage(40);
        Canvas.useImage(42);
        Canvas.useImage(44);
        Canvas.useImage(45);
        Canvas.useImage(56);
        Canvas.useImage(57);
        Canvas.useImage(58);
        Canvas.useImage(70);
        Canvas.useImage(71);
        Canvas.useImage(88);
        Canvas.useImage(89);
        Canvas.useImage(92);
        Canvas.useImage(93);
        Canvas.useImage(94);
        Canvas.useImage(95);
        Canvas.useImage(105);
    }

    /**
     * Takes a probe point rather than the role's position, so each caller passes the leading edge
     * it is testing; the y callers pass is not shifted by game.offsetY.
     */
    private boolean isOutsideZone(int x, int y) {
        // Row game.heldBlock of Level.blocks is used as a box: columns 2 and 3 bound x, columns 4
        // and 5 bound y, all inclusive. State 4 is never outside, so plain walking ignores the
        // zone.
        return state != 4 && (x > Level.blocks[game.heldBlock][3] || x < Level.blocks[game.heldBlock][2] || y > Level.blocks[game.heldBlock][5] || y < Level.blocks[game.heldBlock][4]);
    }

    // Moves by (dx, dy) unless walls, blocks, solid objects, NPCs or the zone bounds stop it.
    private void moveWithCollision(int dx, int dy) {
        // Each axis is handled by its own if on the sign of its delta, and inside each only states
        // 4, 10 and 11 have probes. In any other state the delta is ignored there, and only the
        // drop-down, drop-edge and map-clamp checks at the end can change the position.
        Level level = game.level;
        // Moving right. In state 4 the role's box spans posX to posX+16 and posY-8 to posY, so its
        // right edge is probed at posY-1 and at posY-7 (posY - tileSize/2 + 1).
        if (dx > 0) {
            switch (state) {
                case 4:
                    // A blocked map tile puts the role's right edge on the tile boundary. Example:
                    // posX 30 and dx 2 probe x 48, and posX becomes 48/16*16 - 16 = 32; the
                    // closing check then probes 50, still blocked, so the role stays at 32.
                    if (!level.isFree(posX + tileSize + dx, posY - 1) || !level.isFree(posX + tileSize + dx, posY - tileSize / 2 + 1)) {
                        posX = (posX + tileSize + dx) / tileSize * tileSize - tileSize;
                        horizontal = false;
                        // Any obstacle while walking drops the role to state 5, which also zeroes
                        // step. The other checks in this branch still run against the snapped
                        // posX, and each further hit only repeats the snap and the setState.
                        setState((byte) 5);
                    }
                    // Blocks snap the role to their column 0 minus one tile. Together with the
                    // left-side snap at column 0 plus 32, the two sides treat a block as 32 px
                    // wide.
                    if (Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1);
                        posX = Level.blocks[blockIndex][0] - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + tileSize + dx, posY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY - 1);
                        posX = Level.blocks[blockIndex][0] - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    // Solid objects use Level.objects column 0 the same way on this side, while
                    // the left side adds level.solidWidth to get past them.
                    if (level.solidAt(posX + tileSize + dx, posY - tileSize / 2 + 1) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize + dx, posY - tileSize / 2 + 1);
                        posX = Level.objects[solidIndex][0] - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + tileSize + dx, posY - 1) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize + dx, posY - 1);
                        posX = Level.objects[solidIndex][0] - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    // itemAt returns an index into game.npcs, and the role stops one tile short of
                    // that NPC's posX.
                    if (level.itemAt(posX + tileSize + dx, posY - tileSize / 2 + 1) != -1) {
                        int itemIndex = level.itemAt(posX + tileSize + dx, posY - tileSize / 2 + 1);
                        posX = game.npcs[itemIndex].posX - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + tileSize + dx, posY - 1) != -1) {
                        int itemIndex = level.itemAt(posX + tileSize + dx, posY - 1);
                        posX = game.npcs[itemIndex].posX - tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    // This closing test re-runs every probe from the possibly snapped posX. After
                    // any snap it normally fails, so the snapped position is final for the tick;
                    // dx is added only when nothing was hit.
                    if (level.isFree(posX + tileSize + dx, posY - 1) && level.isFree(posX + tileSize + dx, posY - tileSize / 2 + 1) && Level.blockAt(posX + tileSize + dx, posY - 1) == -1 && Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1) == -1 && level.solidAt(posX + tileSize + dx, posY - tileSize / 2 + 1) == -1 && level.solidAt(posX + tileSize + dx, posY - 1) == -1 && level.itemAt(posX + tileSize + dx, posY - tileSize / 2 + 1) == -1 && level.itemAt(posX + tileSize + dx, posY - 1) == -1) {
                        posX += dx;
                    }
                    break;
                case 10:
                    // In state 10 the right probe is 3 tiles (48 px) past posX, while update pins
                    // block row game.heldBlock at posX+16 for direction 3. These probes are
                    // shifted by game.offsetY and sample three heights.
                    if (!level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - 1) || !level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) || !level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - tileSize + 1)) {
                        // Example: posX 100 and dx 2 probe x 150. A blocked tile there gives
                        // 150/16*16 - 48 = 96, which puts posX+48 on the tile edge at 144.
                        posX = (posX + tileSize * 3 + dx) / tileSize * tileSize - 3 * tileSize;
                        horizontal = false;
                    }
                    // Solid objects and blocks on the leading side snap posX so that posX+48 meets
                    // their column 0 x.
                    if (level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1);
                        posX = Level.objects[solidIndex][0] - tileSize * 3;
                        horizontal = false;
                    }
                    if (level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1);
                        posX = Level.objects[solidIndex][0] - tileSize * 3;
                        horizontal = false;
                    }
                    if (level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - tileSize + 1) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - tileSize + 1);
                        posX = Level.objects[solidIndex][0] - tileSize * 3;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1);
                        posX = Level.blocks[blockIndex][0] - 3 * tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1);
                        posX = Level.blocks[blockIndex][0] - 3 * tileSize;
                        horizontal = false;
                    }
                    // A failed zone test puts posX+48 on the zone's right bound, column 3, of row
                    // game.heldBlock.
                    if (isOutsideZone(posX + tileSize * 3 + dx, posY - 1)) {
                        posX = Level.blocks[game.heldBlock][3] - 3 * tileSize;
                        horizontal = false;
                    }
                    // Unlike state 4, no hit here changes the state; only horizontal is cleared,
                    // so the push animation keeps cycling against the obstacle until the key is
                    // released.
                    if (level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - 1) && level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) && level.isFree(posX + tileSize * 3 + dx, posY + game.offsetY - tileSize + 1) && level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1) == -1 && level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && level.solidAt(posX + tileSize * 3 + dx, posY + game.offsetY - tileSize + 1) == -1 && Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - 1) == -1 && Level.blockAt(posX + tileSize * 3 + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && !isOutsideZone(posX + tileSize * 3 + dx, posY - 1)) {
                        posX += dx;
                        break;
                    }
                    break;
                // update moves right in state 11 only when direction is 2, with the pinned block
                // at posX-32. Two groups are checked: three offsetY-shifted heights at posX+dx,
                // and the same right-edge pair state 4 uses at posX+16+dx. Snaps from the first
                // group put posX on a tile or block x; snaps from the second put it one tile left
                // of that.
                case 11:
                    if (!level.isFree(posX + dx, posY + game.offsetY - 1) || !level.isFree(posX + dx, posY + game.offsetY - (tileSize << 1) + 1) || !level.isFree(posX + dx, posY + game.offsetY - tileSize + 1)) {
                        posX = (posX + dx) / tileSize * tileSize;
                        horizontal = false;
                    }
                    if (!level.isFree(posX + tileSize + dx, posY - 1) || !level.isFree(posX + tileSize + dx, posY - tileSize / 2 + 1)) {
                        posX = (posX + tileSize + dx) / tileSize * tileSize - tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + dx, posY + game.offsetY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY + game.offsetY - 1);
                        posX = Level.blocks[blockIndex][0];
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY + game.offsetY - (tileSize << 1) + 1);
                        posX = Level.blocks[blockIndex][0];
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize + dx, posY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY - 1);
                        posX = Level.blocks[blockIndex][0] - tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1);
                        posX = Level.blocks[blockIndex][0] - tileSize;
                        horizontal = false;
                    }
                    // Here the zone test uses posX+dx, and a failure sets posX to the zone's right
                    // bound itself.
                    if (isOutsideZone(posX + dx, posY - 1)) {
                        posX = Level.blocks[game.heldBlock][3];
                        horizontal = false;
                    }
                    if (level.isFree(posX + dx, posY + game.offsetY - 1) && level.isFree(posX + dx, posY + game.offsetY - (tileSize << 1) + 1) && level.isFree(posX + dx, posY + game.offsetY - tileSize + 1) && level.isFree(posX + tileSize + dx, posY - 1) && level.isFree(posX + tileSize + dx, posY - tileSize / 2 + 1) && Level.blockAt(posX + dx, posY + game.offsetY - 1) == -1 && Level.blockAt(posX + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && Level.blockAt(posX + tileSize + dx, posY - 1) == -1 && Level.blockAt(posX + tileSize + dx, posY - tileSize / 2 + 1) == -1 && !isOutsideZone(posX + dx, posY - 1)) {
                        posX += dx;
                        break;
                    }
                    break;
            }
        }

        // Moving left mirrors moving right, probing at posX+dx instead of at the right edge, and
        // snapping to the x just past the obstacle.
        if (dx < 0) {
            switch (state) {
                case 4:
                    if (!level.isFree(posX + dx, posY - 1) || !level.isFree(posX + dx, posY - tileSize / 2 + 1)) {
                        // Example: posX 33 and dx -2 probe x 31. If that tile is blocked, posX
                        // becomes 31/16*16 + 16 = 32, the first x right of the tile that spans 16
                        // to 31.
                        posX = (posX + dx) / tileSize * tileSize + tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + dx, posY - tileSize / 2 + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY - tileSize / 2 + 1);
                        // Blocks on the left leave posX at their column 0 plus 32, two tiles past
                        // the block's x.
                        posX = Level.blocks[blockIndex][0] + 2 * tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + dx, posY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY - 1);
                        posX = Level.blocks[blockIndex][0] + 2 * tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + dx, posY - tileSize / 2 + 1) != -1) {
                        int solidIndex = level.solidAt(posX + dx, posY - tileSize / 2 + 1);
                        // Meeting a solid object on the left places the role level.solidWidth past
                        // the object's x.
                        posX = Level.objects[solidIndex][0] + level.solidWidth;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + dx, posY - 1) != -1) {
                        int solidIndex = level.solidAt(posX + dx, posY - 1);
                        posX = Level.objects[solidIndex][0] + level.solidWidth;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + dx, posY - tileSize / 2 + 1) != -1) {
                        int itemIndex = level.itemAt(posX + dx, posY - tileSize / 2 + 1);
                        // NPCs on the left stop the role one tile past their posX, matching the
                        // one-tile stop on the right.
                        posX = game.npcs[itemIndex].posX + tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + dx, posY - 1) != -1) {
                        int itemIndex = level.itemAt(posX + dx, posY - 1);
                        posX = game.npcs[itemIndex].posX + tileSize;
                        horizontal = false;
                        setState((byte) 5);
                    }
                    if (level.isFree(posX + dx, posY - 1) && level.isFree(posX + dx, posY - tileSize / 2 + 1) && Level.blockAt(posX + dx, posY - 1) == -1 && Level.blockAt(posX + dx, posY - tileSize / 2 + 1) == -1 && level.solidAt(posX + dx, posY - tileSize / 2 + 1) == -1 && level.solidAt(posX + dx, posY - 1) == -1 && level.itemAt(posX + dx, posY - tileSize / 2 + 1) == -1 && level.itemAt(posX + dx, posY - 1) == -1) {
                        posX += dx;
                    }
                    break;
                case 10:
                    // Sideways in state 10, solid objects count as walls in this one snap. The left
                    // probe is 2 tiles before posX, matching the posX-32 pin for direction 2.
                    if (!level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) || !level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) || !level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - tileSize + 1) || level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) != -1 || level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1 || level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - tileSize + 1) != -1) {
                        // Example: posX 100 and dx -2 probe x 66. A hit gives 66/16*16 + 48 = 112,
                        // so posX-32 lands at 80, just right of the blocked tile that spans 64 to
                        // 79.
                        posX = (posX - (tileSize << 1) + dx) / tileSize * tileSize + 3 * tileSize;
                        horizontal = false;
                    }
                    // Blocks on the left leave posX at their column 0 plus 64, so posX-32 sits 32
                    // px past the block's x.
                    if (Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - 1);
                        posX = Level.blocks[blockIndex][0] + 4 * tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1) {
                        int blockIndex = Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1);
                        posX = Level.blocks[blockIndex][0] + 4 * tileSize;
                        horizontal = false;
                    }

                    // A failed zone test puts posX-32 on the zone's left bound, column 2.
                    if (isOutsideZone(posX - (tileSize << 1) + dx, posY - 1)) {
                        posX = Level.blocks[game.heldBlock][2] + 2 * tileSize;
                        horizontal = false;
                    }

                    if (level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) && level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) && level.isFree(posX - (tileSize << 1) + dx, posY + game.offsetY - tileSize + 1) && level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) == -1 && level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && level.solidAt(posX - (tileSize << 1) + dx, posY + game.offsetY - tileSize + 1) == -1 && Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - 1) == -1 && Level.blockAt(posX - (tileSize << 1) + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && !isOutsideZone(posX - (tileSize << 1) + dx, posY - 1)) {
                        posX += dx;
                        break;
                    }
                    break;
                // update moves left in state 11 only when direction is 3, with the pinned block at
                // posX+16. The offsetY-shifted heights are probed at posX+16+dx and the walking
                // pair at posX+dx, each group with its own snap.
                case 11:
                    if (!level.isFree(posX + tileSize + dx, posY + game.offsetY - 1) || !level.isFree(posX + tileSize + dx, posY + game.offsetY - (tileSize << 1) + 1) || !level.isFree(posX + tileSize + dx, posY + game.offsetY - tileSize + 1)) {
                        posX = (posX + tileSize + dx) / tileSize * tileSize;
                        horizontal = false;
                    }
                    if (!level.isFree(posX + dx, posY - 1) || !level.isFree(posX + dx, posY - tileSize / 2 + 1)) {
                        posX = (posX + dx) / tileSize * tileSize + tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize + dx, posY + game.offsetY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY + game.offsetY - 1);
                        posX = Level.blocks[blockIndex][0] + tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + tileSize + dx, posY + game.offsetY - (tileSize << 1) + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize + dx, posY + game.offsetY - (tileSize << 1) + 1);
                        posX = Level.blocks[blockIndex][0] + tileSize;
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + dx, posY - 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY - 1);
                        posX = Level.blocks[blockIndex][0] + (tileSize << 1);
                        horizontal = false;
                    }
                    if (Level.blockAt(posX + dx, posY - tileSize / 2 + 1) != -1) {
                        int blockIndex = Level.blockAt(posX + dx, posY - tileSize / 2 + 1);
                        posX = Level.blocks[blockIndex][0] + (tileSize << 1);
                        horizontal = false;
                    }
                    if (isOutsideZone(posX + tileSize + dx, posY - 1)) {
                        posX = Level.blocks[game.heldBlock][2] - tileSize;
                        horizontal = false;
                    }
                    if (level.isFree(posX + tileSize + dx, posY + game.offsetY - 1) && level.isFree(posX + tileSize + dx, posY + game.offsetY - (tileSize << 1) + 1) && level.isFree(posX + tileSize + dx, posY + game.offsetY - tileSize + 1) && level.isFree(posX + dx, posY - 1) && level.isFree(posX + dx, posY - tileSize / 2 + 1) && Level.blockAt(posX + tileSize + dx, posY + game.offsetY - 1) == -1 && Level.blockAt(posX + tileSize + dx, posY + game.offsetY - (tileSize << 1) + 1) == -1 && Level.blockAt(posX + dx, posY - 1) == -1 && Level.blockAt(posX + dx, posY - tileSize / 2 + 1) == -1 && !isOutsideZone(posX + tileSize + dx, posY - 1)) {
                        posX += dx;
                        break;
                    }
                    break;
            }
        }

        // Moving down. State 4 probes the bottom edge at posX+1 and posX+15, one pixel inside each
        // side, so a column the role only touches does not count.
        if (dy > 0) {
            switch (state) {
                case 4:
                    if (!level.isFree(posX + 1, posY + dy) || !level.isFree(posX + tileSize - 1, posY + dy)) {
                        // Example: posY 46 and dy 2 probe y 48. A blocked tile there sets posY to
                        // 48/16*16 = 48; the closing check then probes 50 and fails, so posY stays
                        // 48.
                        posY = (posY + dy) / tileSize * tileSize;
                        vertical = false;
                        setState((byte) 5);
                    }

                    if (Level.blockAt(posX + 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + 1, posY + dy);
                        // Blocks stop a walk downward at their column 1 minus 32, and solid
                        // objects at column 1 minus level.solidHeight, so column 1 works as the
                        // bottom edge of each.
                        posY = Level.blocks[blockIndex][1] - 2 * tileSize;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + tileSize - 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize - 1, posY + dy);
                        posY = Level.blocks[blockIndex][1] - 2 * tileSize;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + 1, posY + dy) != -1) {
                        int solidIndex = level.solidAt(posX + 1, posY + dy);
                        posY = Level.objects[solidIndex][1] - level.solidHeight;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + tileSize - 1, posY + dy) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize - 1, posY + dy);
                        posY = Level.objects[solidIndex][1] - level.solidHeight;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + 1, posY + dy) != -1) {
                        int itemIndex = level.itemAt(posX + 1, posY + dy);
                        // NPCs stop the role 8 px above their posY, one role height above.
                        posY = game.npcs[itemIndex].posY - tileSize / 2;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + tileSize - 1, posY + dy) != -1) {
                        int itemIndex = level.itemAt(posX + tileSize - 1, posY + dy);
                        posY = game.npcs[itemIndex].posY - tileSize / 2;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.isFree(posX + 1, posY + dy) && level.isFree(posX + tileSize - 1, posY + dy) && Level.blockAt(posX + 1, posY + dy) == -1 && Level.blockAt(posX + tileSize - 1, posY + dy) == -1 && level.solidAt(posX + 1, posY + dy) == -1 && level.solidAt(posX + tileSize - 1, posY + dy) == -1 && level.itemAt(posX + 1, posY + dy) == -1 && level.itemAt(posX + tileSize - 1, posY + dy) == -1) {
                        posY += dy;
                    }
                    break;
                // update moves down in state 10 only with direction 1, when the pinned block's y
                // is posY+32. The probes run along y posY+32+dy at three x values shifted by
                // game.offsetX, +1, +15 and +31, which spans 32 px.
                case 10:
                    if (!level.isFree(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) || !level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) || !level.isFree(posX - game.offsetX + tileSize - 1, posY + (tileSize << 1) + dy) || level.solidAt(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) != -1 || level.solidAt(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) != -1 || level.solidAt(posX - game.offsetX + tileSize - 1, posY + (tileSize << 1) + dy) != -1) {
                        // Example: posY 50 and dy 2 probe y 84. A hit sets posY to 84/16*16 - 32 =
                        // 48, which puts posY+32 on the tile top at 80.
                        posY = (posY + (tileSize << 1) + dy) / tileSize * tileSize - (tileSize << 1);
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + 1, posY + (tileSize << 1) + dy);
                        // Blocks stop this move with posY 64 above their column 1.
                        posY = Level.blocks[blockIndex][1] - 4 * tileSize;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy);
                        posY = Level.blocks[blockIndex][1] - 4 * tileSize;
                        vertical = false;
                    }
                    // The zone test takes x as posX+1 without game.offsetX. A failure puts posY+32
                    // on the zone's lower bound, column 5.
                    if (isOutsideZone(posX + 1, posY + (tileSize << 1) + dy)) {
                        posY = Level.blocks[game.heldBlock][5] - 2 * tileSize;
                        vertical = false;
                    }

                    if (level.isFree(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) && level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) && level.isFree(posX - game.offsetX + tileSize - 1, posY + (tileSize << 1) + dy) && level.solidAt(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) == -1 && level.solidAt(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) == -1 && level.solidAt(posX - game.offsetX + tileSize - 1, posY + (tileSize << 1) + dy) == -1 && Level.blockAt(posX - game.offsetX + 1, posY + (tileSize << 1) + dy) == -1 && Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + (tileSize << 1) + dy) == -1 && !isOutsideZone(posX + 1, posY + (tileSize << 1) + dy)) {
                        posY += dy;
                        break;
                    }
                    break;
                // update moves down in state 11 only with direction 0, when the pinned block's y
                // is posY-8. It checks the offsetX-shifted pair at posY-8+dy and the walking pair
                // at the bottom edge, so both the upper span and the role's own feet must be
                // clear.
                case 11:
                    if (!level.isFree(posX - game.offsetX + 1, posY - 8 + dy) || !level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 + dy)) {
                        posY = (posY - 8 + dy) / tileSize * tileSize + 8;
                        vertical = false;
                    }
                    if (!level.isFree(posX + 1, posY + dy) || !level.isFree(posX + tileSize - 1, posY + dy)) {
                        posY = (posY + dy) / tileSize * tileSize;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + 1, posY - 8 + dy);
                        posY = Level.blocks[blockIndex][1] - (tileSize << 1) + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - tileSize / 2 + dy);
                        posY = Level.blocks[blockIndex][1] - (tileSize << 1) + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX + 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + 1, posY + dy);
                        posY = Level.blocks[blockIndex][1] - 2 * tileSize;
                        vertical = false;
                    }
                    if (Level.blockAt(posX + tileSize - 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize - 1, posY + dy);
                        posY = Level.blocks[blockIndex][1] - 2 * tileSize;
                        vertical = false;
                    }
                    // A failed zone test puts posY-8 on the zone's lower bound.
                    if (isOutsideZone(posX + 1, posY - 8 + dy)) {
                        posY = Level.blocks[game.heldBlock][5] + 8;
                        vertical = false;
                    }

                    if (level.isFree(posX - game.offsetX + 1, posY - 8 + dy) && level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 + dy) && level.isFree(posX + 1, posY + dy) && level.isFree(posX + tileSize - 1, posY + dy) && Level.blockAt(posX - game.offsetX + 1, posY - 8 + dy) == -1 && Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 + dy) == -1 && Level.blockAt(posX + 1, posY + dy) == -1 && Level.blockAt(posX + tileSize - 1, posY + dy) == -1 && !isOutsideZone(posX + 1, posY - 8 + dy)) {
                        posY += dy;
                        break;
                    }
                    break;
            }
        }

        // Moving up. State 4 probes the top of the role's 8 px box at posY-8+dy, again one pixel
        // inside each side.
        if (dy < 0) {
            switch (state) {
                case 4:
                    if (!level.isFree(posX + 1, posY - 8 + dy) || !level.isFree(posX + tileSize - 1, posY - 8 + dy)) {
                        // Example: posY 40 and dy -2 probe y 30. A blocked tile there gives
                        // 30/16*16 + 16 + 8 = 40, so the top, posY-8, stays on the tile's lower
                        // edge at 32.
                        posY = (posY - 8 + dy) / tileSize * tileSize + tileSize + 8;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + 1, posY - 8 + dy);
                        // Blocks, solid objects and NPCs above all stop the role with its top,
                        // posY-8, on their column 1 or their posY.
                        posY = Level.blocks[blockIndex][1] + 8;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (Level.blockAt(posX + tileSize - 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize - 1, posY - 8 + dy);
                        posY = Level.blocks[blockIndex][1] + 8;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + 1, posY - 8 + dy) != -1) {
                        int solidIndex = level.solidAt(posX + 1, posY - 8 + dy);
                        posY = Level.objects[solidIndex][1] + 8;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + 1, posY - 8 + dy) != -1) {
                        int itemIndex = level.itemAt(posX + 1, posY - 8 + dy);
                        posY = game.npcs[itemIndex].posY + tileSize / 2;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.solidAt(posX + tileSize - 1, posY - 8 + dy) != -1) {
                        int solidIndex = level.solidAt(posX + tileSize - 1, posY - 8 + dy);
                        posY = Level.objects[solidIndex][1] + 8;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.itemAt(posX + tileSize - 1, posY - 8 + dy) != -1) {
                        int itemIndex = level.itemAt(posX + tileSize - 1, posY - 8 + dy);
                        posY = game.npcs[itemIndex].posY + tileSize / 2;
                        vertical = false;
                        setState((byte) 5);
                    }
                    if (level.isFree(posX + 1, posY - 8 + dy) && level.isFree(posX + tileSize - 1, posY - 8 + dy) && Level.blockAt(posX + 1, posY - 8 + dy) == -1 && Level.blockAt(posX + tileSize - 1, posY - 8 + dy) == -1 && level.solidAt(posX + 1, posY - 8 + dy) == -1 && level.solidAt(posX + tileSize - 1, posY - 8 + dy) == -1 && level.itemAt(posX + 1, posY - 8 + dy) == -1 && level.itemAt(posX + tileSize - 1, posY - 8 + dy) == -1) {
                        posY += dy;
                    }
                    break;
                // update moves up in state 10 only with direction 0, when the pinned block's y is
                // posY-8. The probes sit at posY-40+dy, 32 px above the role's top.
                case 10:
                    if (!level.isFree(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) || !level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) || !level.isFree(posX - game.offsetX + tileSize - 1, posY - 8 - (tileSize << 1) + dy) || level.solidAt(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) != -1 || level.solidAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) != -1 || level.solidAt(posX - game.offsetX + tileSize - 1, posY - 8 - (tileSize << 1) + dy) != -1) {
                        // Example: posY 100 and dy -2 probe y 58. A hit gives 58/16*16 + 56 = 104,
                        // putting posY-40 at 64, the lower edge of the tile that spans 48 to 63.
                        posY = (posY - 8 - (tileSize << 1) + dy) / tileSize * tileSize + tileSize * 3 + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy);
                        posY = Level.blocks[blockIndex][1] + 2 * tileSize + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy);
                        posY = Level.blocks[blockIndex][1] + 2 * tileSize + 8;
                        vertical = false;
                    }
                    // A failed zone test leaves posY-40 on the zone's upper bound, column 4.
                    if (isOutsideZone(posX + 1, posY - 8 - (tileSize << 1) + dy)) {
                        posY = Level.blocks[game.heldBlock][4] + 2 * tileSize + 8;
                        vertical = false;
                    }

                    if (level.isFree(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) && level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) && level.isFree(posX - game.offsetX + tileSize - 1, posY - 8 - (tileSize << 1) + dy) && level.solidAt(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) == -1 && level.solidAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) == -1 && level.solidAt(posX - game.offsetX + tileSize - 1, posY - 8 - (tileSize << 1) + dy) == -1 && Level.blockAt(posX - game.offsetX + 1, posY - 8 - (tileSize << 1) + dy) == -1 && Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY - 8 - (tileSize << 1) + dy) == -1 && !isOutsideZone(posX + 1, posY - 8 - (tileSize << 1) + dy)) {
                        posY += dy;
                        break;
                    }
                    break;
                // update moves up in state 11 only with direction 1, when the pinned block's y is
                // posY+32. It checks the offsetX-shifted points at posY+dy and the role's top pair
                // at posY-8+dy.
                case 11:
                    if (!level.isFree(posX - game.offsetX + 1, posY + dy) || !level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY + dy) || !level.isFree(posX - game.offsetX + tileSize - 1, posY + dy)) {
                        posY = (posY + dy) / tileSize * tileSize + tileSize;
                        vertical = false;
                    }
                    if (!level.isFree(posX + 1, posY - 8 + dy) || !level.isFree(posX + tileSize - 1, posY - 8 + dy)) {
                        posY = (posY - 8 + dy) / tileSize * tileSize + tileSize + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + 1, posY + dy);
                        posY = Level.blocks[blockIndex][1];
                        vertical = false;
                    }
                    if (Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + dy) != -1) {
                        int blockIndex = Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + dy);
                        posY = Level.blocks[blockIndex][1];
                        vertical = false;
                    }
                    if (Level.blockAt(posX + 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + 1, posY - 8 + dy);
                        posY = Level.blocks[blockIndex][1] + 8;
                        vertical = false;
                    }
                    if (Level.blockAt(posX + tileSize - 1, posY - 8 + dy) != -1) {
                        int blockIndex = Level.blockAt(posX + tileSize - 1, posY - 8 + dy);
                        posY = Level.blocks[blockIndex][1] + 8;
                        vertical = false;
                    }
                    // Here the zone is compared with posY+dy itself, and a failure sets posY to
                    // column 4.
                    if (isOutsideZone(posX + 1, posY + dy)) {
                        posY = Level.blocks[game.heldBlock][4];
                        vertical = false;
                    }
                    if (level.isFree(posX - game.offsetX + 1, posY + dy) && level.isFree(posX - game.offsetX + (tileSize << 1) - 1, posY + dy) && level.isFree(posX + 1, posY - 8 + dy) && level.isFree(posX + tileSize - 1, posY - 8 + dy) && Level.blockAt(posX - game.offsetX + 1, posY + dy) == -1 && Level.blockAt(posX - game.offsetX + (tileSize << 1) - 1, posY + dy) == -1 && Level.blockAt(posX + 1, posY - 8 + dy) == -1 && Level.blockAt(posX + tileSize - 1, posY - 8 + dy) == -1 && !isOutsideZone(posX + 1, posY + dy)) {
                        posY += dy;
                        break;
                    }
                    break;
            }
        }
        // This runs after the probe branches, on the possibly snapped posY. A drop-down tile under
        // the half-step point rounds posY down to its tile and starts state 13. Example: posY 40
        // and dy 4 give (40+2)/16*16 = 32.
        if (dy > 0 && level.isDropDownAt(posX + tileSize / 2, posY + dy / 2)) {
            posY = (posY + dy / 2) / tileSize * tileSize;
            setState((byte) 13);
        }

        // A drop edge snaps posX to its tile and starts state 20 only when Level.dropSide matches
        // the move: 0 for leftward, 1 for rightward. Direction is set before state 20 because that
        // state's jump needs direction 2 or 3.
        if (dx < 0 && level.isDropSideAt(posX + dx, posY + tileSize / 4) && Level.dropSide == 0) {
            // Example: with posX 33 and dx -2, posX becomes 31/16*16 + 16 = 32, the first x right
            // of the edge tile.
            posX = (posX + dx) / tileSize * tileSize + tileSize;
            direction = 2;
            setState((byte) 20);
        }
        if (dx > 0 && level.isDropSideAt(posX + tileSize + dx, posY + tileSize / 4) && Level.dropSide == 1) {
            // Example: with posX 30 and dx 2, posX becomes 48/16*16 - 16 = 32, which puts the
            // right edge on the tile at 48.
            posX = (posX + tileSize + dx) / tileSize * tileSize - tileSize;
            direction = 3;
            setState((byte) 20);
        }
        // Only while GameState.screen is 7 is the role kept inside the map, counted in 16 px
        // tiles. Example: mapSize[0] 20 allows posX from 0 to 304. The lower bound of 8 on posY
        // keeps the top row at 0 or below it.
        if (GameState.screen == 7) {
            posX = (short) Math.max(0, posX);
            posX = (short) Math.min(posX, (level.mapSize[0] << 4) - 16);
            posY = (short) Math.max(8, posY);
            // Example: mapSize[1] 15 caps posY at 240.
            posY = (short) Math.min(posY, level.mapSize[1] << 4);
        }
    }

    /**
     * Draws only what the last update left: frame, drawX, drawY, trailX, trailY, mirrorFlag and
     * step. Calling it without an update in between repaints the same pose.
     */
    public final void draw() {
        // One region of image 34 per type, laid out as x, y, width and height.
        byte[][] deathRects = {{7, 27, 42, 31}, {0, 0, 32, 27}, {32, 0, 32, 24}};
        int depth;
        // Depth grows with posY, so a role lower on the map gets a larger depth than one above it;
        // while game.blocked is set every role uses a fixed 40.
        if (!game.blocked) {
            depth = 30 + posY;
        } else {
            depth = 40;
        }

        switch (type) {
            case 0:
                // The normal sprite is skipped while hidden, in state 24 and state 17 (their
                // update code draws through drawSplitEffect and drawIcon instead), and on the held
                // last frame of state 7. After state 7 ends, update pins step to 8, the last index
                // of its 9-entry table, so "state 7 and step 8" means the pose is being held.
                if (!hidden && state != 24 && (state != 7 || step != 8) && state != 17) {
                    // Image 92 goes at the trail copy of the position with a fixed depth of 25,
                    // which does not follow posY the way the body's depth does.
                    Canvas.drawSprite(92, trailX, trailY, 36, (byte) 0, 25);
                    drawBody(drawX, drawY, frame, !mirrorFlag, depth);
                }
                // Once state 7 is holding its last frame, a region of image 34 replaces the
                // sprite. Each type uses its own rect and its own offset from posX and posY.
                if (state == 7 && step == 8) {
                    Canvas.drawSprite(34, posX - 21, posY + 3, deathRects[0], 36, (byte) 0, depth);
                    break;
                }
                break;
            case 1:
                if (!hidden && state != 24 && (state != 7 || step != 8) && state != 17) {
                    Canvas.drawSprite(92, trailX, trailY, 36, (byte) 0, 25);
                    drawBody(drawX, drawY, frame, !mirrorFlag, depth);
                }
                if (state == 7 && step == 8) {
                    Canvas.drawSprite(34, posX - 10, posY + 7, deathRects[1], 36, (byte) 0, depth);
                    break;
                }
                break;
            case 2:
                if (!hidden && state != 24 && (state != 7 || step != 8) && state != 17) {
                    Canvas.drawSprite(92, trailX, trailY, 36, (byte) 0, 25);
                    drawBody(drawX, drawY, frame, !mirrorFlag, depth);
                }
                if (state == 7 && step == 8) {
                    Canvas.drawSprite(34, posX - 8, posY, deathRects[2], 36, (byte) 0, depth);
                    break;
                }
                break;
        }
    }

    /**
     * kind 0 to 2 selects the rect and x shift. State 17 passes type as kind. Depth is 24.
     */
    private static void drawIcon(int x, int y, byte kind) {
        // The x shifts are half of 22-16 and of 28-16, which centres each rect, 22 or 28 px wide,
        // over a 16 px span that starts at x.
        byte[][] icons = {{0, 0, 22, 17}, {23, 0, 28, 17}, {52, 0, 22, 17}};
        Canvas.drawSprite(77, x + (new byte[]{-3, -6, -3})[kind], y, icons[kind], 36, (byte) 0, 24);
    }

    public static void drawSplitEffect(int x, int y, int index) {
        // index picks one of five rows, and rectIndex maps them onto four rects, with rows 0 and 1
        // sharing the first. Example: index 3 draws rect {60, 31, 42, 16} at (x-13, y-18), and
        // again with transform 3 at (x-13, y-2).
        byte[][] rects = {{0, 0, 56, 32}, {56, 0, 48, 30}, {60, 31, 42, 16}, {0, 32, 59, 32}};
        byte[] rectIndex = {0, 0, 1, 2, 3};
        byte[] offsetX = {-20, -20, -16, -13, -19};
        byte[] offsetY = {-18, -18, -18, -18, -18};
        byte[] offsetX2 = {-20, -20, -16, -13, -24};
        byte[] offsetY2 = {14, 14, 12, -2, 14};
        // Both copies use depth 9000, far above the 200+y of effects and the 30+posY of roles.
        Canvas.drawSprite(19, x + offsetX[index], y + offsetY[index], rects[rectIndex[index]], 36, (byte) 0, 9000);
        Canvas.drawSprite(19, x + offsetX2[index], y + offsetY2[index], rects[rectIndex[index]], 36, (byte) 3, 9000);
        if (index >= rectIndex.length) {
            return;
        }
    }

    /**
     * One tick: advances the current state's animation through step, moves through
     * moveWithCollision, and leaves frame, drawX and drawY for drawBody. type 0 breaks out of
     * its switch while 1 and 2 return; nothing follows the switch, so both end the tick.
     */
    public final void update() {
        Level level = game.level;

        // Every state case below adds posX and posY to these after its move, so they end the tick
        // equal to the position.
        trailX = 0;
        trailY = 0;
        if (cooldown > 0) {
            cooldown--;
        }
        // The state != 7 test matters because setState zeroes step. Re-entering state 7 on every
        // tick would keep it at step 0, and the sequence would never advance to its held last
        // frame.
        if (health <= 0 && state != 7) {
            health = 0;
            setState((byte) 7);
        }
        // maxHealth is the value health is refilled to in type 2's state 22. The lowHealthFlash
        // threshold follows it: health 1 when maxHealth is 4 or less, health 2 above that.
        if (maxHealth <= 4) {
            if (health <= 1) {
                level.lowHealthFlash = true;
            }
        } else if (health <= 2) {
            level.lowHealthFlash = true;
        }
        // The outer switch picks the type and the inner one the state. A state with no case leaves
        // frame, drawX and drawY from the previous tick and the trail at 0.
        switch (type) {
            case 0:
                switch (state) {
                    // Walking loops step 0 to 7 until onKeyRelease or a collision in
                    // moveWithCollision returns the role to state 5.
                    case 4:
                        switch (direction) {
                            case 0:
                                // mirrorFlag is false only for direction 3. drawBody gets
                                // !mirrorFlag as its flip flag, so only direction 3 uses the
                                // mirrored x column and the toggled transform. setHitBox places
                                // hitOffsetX on the right side under the same condition.
                                mirrorFlag = true;
                                frameSeq = new byte[]{9, 9, 10, 10, 11, 11, 10, 10};
                                offsets = new byte[][]{{1, 3}, {1, 3}, {1, 6}, {1, 6}, {1, 3}, {1, 3}, {1, 6}, {1, 6}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{3, 3, 4, 4, 5, 5, 4, 4};
                                offsets = new byte[][]{{4, 1}, {4, 1}, {3, 3}, {3, 3}, {4, 1}, {4, 1}, {3, 3}, {3, 3}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                offsets = new byte[][]{{5, 2}, {5, 2}, {0, 2}, {0, 2}, {3, 2}, {3, 2}, {0, 2}, {0, 2}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                offsets = new byte[][]{{9, 2}, {9, 2}, {8, 2}, {8, 2}, {8, 2}, {8, 2}, {8, 2}, {8, 2}};
                                break;
                        }
                        // Walk tables have 8 entries with one offset pair per step, read as
                        // [step][0] and [step][1]. Other tables use two rows, [0][step] and
                        // [1][step], or a single pair, [0][0]. The indexing must match the shape
                        // of the table in use, or it reads the wrong axis or runs out of bounds.
                        // type 1 walks use the two-row form.
                        this.frame = this.frameSeq[this.step];
                        // Direction 0 moves up (negative y), 1 down, 2 left and 3 right, by
                        // moveStep px per tick. A direction outside 0 to 3 matches no case above,
                        // so frameSeq and offsets keep the tables of the previous state.
                        if (this.direction == 1) {
                            this.moveWithCollision(0, this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            this.moveWithCollision(0, -this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            this.moveWithCollision(-this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            this.moveWithCollision(this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        // The trail is read after the move, so draw places image 92 at the new
                        // position.
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        // Example: type 0 walking down at step 2 shows frame 4 with offsets {3,
                        // 3}, so the body is drawn at posX-3, posY-3.
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                        }
                        break;
                    // Standing still. The 13-step loop shows one frame, except that for directions
                    // 1 to 3 a second frame (12 or 13) appears at steps 9 and 12. Direction 0
                    // shows frame 2 throughout. offsets holds a single pair, read as [0][0] and
                    // [0][1].
                    case 5:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                                offsets = new byte[][]{{0, 2}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 12};
                                offsets = new byte[][]{{8, 2}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 1, 13};
                                offsets = new byte[][]{{-1, 1}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 1, 13};
                                offsets = new byte[][]{{7, 1}};
                                break;
                        }
                        frame = frameSeq[step];
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][0];
                        drawY = posY - offsets[0][1];
                        step++;
                        if (step >= frameSeq.length) {
                            step = 0;
                        }
                        break;
                    // The nine entries play once, and the two-row offsets give every step its own
                    // x and y shift.
                    case 7:
                        frameSeq = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
                        frame = frameSeq[step];
                        offsets = new byte[][]{{8, -1, 0, 7, 8, -1, 0, 7, 8}, {2, 1, 2, 1, 2, 1, 2, 1, 2}};
                        // queueSpawn runs once per pass, at step 1. mirrorFlag is false only at
                        // steps 3 and 7, so drawBody flips exactly those two frames.
                        if (step == 1) {
                            GameScreen.queueSpawn(posX - 9, posY - 27, 4, 0);
                        }
                        if (step != 3 && step != 7) {
                            mirrorFlag = true;
                        } else {
                            mirrorFlag = false;
                        }
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][step];
                        drawY = posY - offsets[1][step];
                        step++;
                        // Once the last frame is held, each later tick increments step to 9 and
                        // pins it back to 8. GameState.enter(15) is therefore called on every tick
                        // while health stays at 0 or below.
                        if (step >= frameSeq.length) {
                            step = frameSeq.length - 1;
                            if (health <= 0) {
                                GameState.enter((byte) 15);
                            }
                        }
                        break;
                    // One six-frame swing ending in state 5. Each direction group shows one frame
                    // that setHitBox lists for type 0: 24 for direction 0, 16 for 1, and 20 for 2
                    // and 3.
                    case 8:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{2, 22, 24, 25, 23, 2};
                                offsets = new byte[][]{{0, 2}, {1, 1}, {13, 1}, {13, 1}, {12, 1}, {0, 2}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{0, 14, 16, 17, 15, 0};
                                offsets = new byte[][]{{8, 2}, {5, 2}, {11, -16}, {1, -9}, {1, 1}, {8, 2}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{1, 18, 20, 21, 19, 1};
                                offsets = new byte[][]{{-1, 1}, {2, 2}, {16, 1}, {15, 1}, {4, 1}, {-1, 1}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{1, 18, 20, 21, 19, 1};
                                offsets = new byte[][]{{7, 1}, {19, 2}, {6, 1}, {6, 1}, {6, 1}, {7, 1}};
                                break;
                        }
                        frame = frameSeq[step];
                        // With dx and dy both 0, none of the probe branches in moveWithCollision
                        // run, and neither do the drop-down or drop-edge checks. The call only
                        // applies the clamp used while GameState.screen is 7.
                        moveWithCollision(0, 0);
                        horizontal = false;
                        vertical = false;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[step][0];
                        drawY = posY - offsets[step][1];
                        step++;
                        if (step >= frameSeq.length) {
                            step = 0;
                            setState((byte) 5);
                        }
                        break;
                    case 10:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{41, 41, 42, 42, 41, 41, 42, 42};
                                offsets = new byte[][]{{1, 1, 0, 0, 1, 1, 0, 0}, {2, 2, 3, 3, 2, 2, 3, 3}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{39, 39, 40, 40, 39, 39, 40, 40};
                                offsets = new byte[][]{{0, 0, 1, 1, 0, 0, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{33, 33, 34, 34, 33, 33, 34, 34};
                                offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{33, 33, 34, 34, 33, 33, 34, 34};
                                offsets = new byte[][]{{7, 7, 5, 5, 7, 7, 5, 5}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                        }
                        frame = frameSeq[step];
                        // Before each move, Level.blocks row game.heldBlock is pinned beside the
                        // role on its facing side. Its y is set to posY+32 below or posY-8 above;
                        // its x to posX-32 on the left or posX+16 on the right. State 10 then
                        // moves toward the facing side. State 11 below moves away from it: note
                        // the negated speeds.
                        if (direction == 1) {
                            level.blocks[game.heldBlock][1] = posY + 32;
                            moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (direction == 0) {
                            level.blocks[game.heldBlock][1] = posY - 8;
                            moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (direction == 2) {
                            level.blocks[game.heldBlock][0] = posX - 32;
                            moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (direction == 3) {
                            level.blocks[game.heldBlock][0] = posX + 16;
                            moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][step];
                        drawY = posY - offsets[1][step];
                        step++;
                        // stopPending is set by onKeyRelease during state 10 or 11 and is checked
                        // only when the 8-step cycle wraps. The switch to state 87 therefore waits
                        // for the current cycle to finish.
                        if (step >= frameSeq.length) {
                            step = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break;
                    case 11:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{41, 41, 42, 42, 41, 41, 42, 42};
                                offsets = new byte[][]{{1, 1, 0, 0, 1, 1, 0, 0}, {2, 2, 3, 3, 2, 2, 3, 3}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{38, 38, 37, 37, 38, 38, 37, 37};
                                offsets = new byte[][]{{1, 1, 0, 0, 1, 1, 0, 0}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                offsets = new byte[][]{{4, 4, 0, 0, 4, 4, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                        }
                        frame = frameSeq[step];
                        if (direction == 1) {
                            level.blocks[game.heldBlock][1] = posY + 32;
                            moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (direction == 0) {
                            level.blocks[game.heldBlock][1] = posY - 8;
                            moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (direction == 2) {
                            level.blocks[game.heldBlock][0] = posX - 32;
                            moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (direction == 3) {
                            level.blocks[game.heldBlock][0] = posX + 16;
                            moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][step];
                        drawY = posY - offsets[1][step];
                        step++;
                        if (step >= frameSeq.length) {
                            step = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break;
                    case 12: {
                        mirrorFlag = true;
                        frameSeq = new byte[]{2, 26, 26, 26, 26, 27, 28, 27, 28, 27, 28, 26, 26, 2};
                        byte[] bumps = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -65, 0, 0};
                        offsets = new byte[][]{{0, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {11, 11}, {11, 22}, {11, 33}, {11, 44}, {11, 55}, {11, 66}, {4, 2}, {4, 2}, {0, 2}};
                        frame = frameSeq[step];
                        // Position changes only at step 11, by -65. Meanwhile offsets raise
                        // the drawn sprite by 11 px per step over steps 5 to 10. At step 10 drawY
                        // is posY-66. At step 11 posY drops by 65 and the offset returns to 2, so
                        // drawY becomes the old posY-67 and the image barely jumps when the move
                        // is committed.
                        posY += bumps[step];
                        vertical = true;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[step][0];
                        drawY = posY - offsets[step][1];
                        step++;
                        if (step < frameSeq.length) {
                            break;
                        }
                        // direction is set to 0 before state 5, so standing uses its direction 0
                        // tables after this state.
                        step = 0;
                        direction = 0;
                        setState((byte) 5);
                        break;
                    }
                    case 13: {
                        mirrorFlag = true;
                        frameSeq = new byte[]{0, 30, 30, 30, 30, 29, 29, 29, 29, 29, 30, 30, 0};
                        byte[] bumps2 = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                        offsets = new byte[][]{{8, 2}, {13, -2}, {13, -2}, {13, -2}, {13, -2}, {13, 65}, {13, 52}, {13, 37}, {13, 24}, {13, 11}, {13, -2}, {13, -2}, {8, 2}};
                        frame = frameSeq[step];
                        // At step 5 posY rises by 64 while the offset y becomes 65, so drawY is
                        // the old posY-1 and the image does not jump. Over steps 6 to 10 the
                        // offset falls to 52, 37, 24, 11 and -2, which slides the drawn body down
                        // onto the new posY.
                        posY += bumps2[step];
                        vertical = true;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[step][0];
                        drawY = posY - offsets[step][1];
                        step++;
                        if (step < frameSeq.length) {
                            break;
                        }
                        step = 0;
                        // direction 1 on exit makes standing use its direction 1 tables.
                        direction = 1;
                        setState((byte) 5);
                        break;
                    }
                    // Stationary for 30 ticks. drawIcon is called from update itself each tick,
                    // since draw skips the body in this state, and step counts the ticks. At the
                    // end queueSpawn kind 14 runs 6 left of and 4 below the role, the role returns
                    // to state 5 and the shared cooldown starts at 30.
                    case 17:
                        drawIcon(posX, posY, (byte) 0);
                        trailX += posX;
                        trailY += posY;
                        step++;
                        if (step < 30) {
                            break;
                        }
                        GameScreen.queueSpawn(posX - 6, posY + 4, 14, 0);
                        setState((byte) 5);
                        cooldown = 30;
                        break;
                    case 20: {
                        frameSeq = new byte[]{1, 32, 32, 32, 32, 31, 31, 31, 32, 32, 1};
                        byte[] frames2 = {0};
                        byte[] frames3 = {0};
                        // This state needs direction 2 or 3. For any other direction the x and y
                        // step tables stay one entry long, and step 1 would index past them. The
                        // only shown entry into state 20, the drop-edge checks in
                        // moveWithCollision, sets direction to 2 or 3 first.
                        switch (direction) {
                            case 2:
                                mirrorFlag = true;
                                frames3 = new byte[]{0, 0, 0, 0, 0, -35, 0, 0, 0, 0, 0};
                                frames2 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                offsets = new byte[][]{{-1, 1}, {10, 2}, {10, 2}, {10, 2}, {10, 2}, {-14, 38}, {-6, 20}, {-3, 8}, {10, 2}, {10, 2}, {-1, 1}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frames3 = new byte[]{0, 0, 0, 0, 0, 35, 0, 0, 0, 0, 0};
                                frames2 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                offsets = new byte[][]{{7, 1}, {5, 2}, {5, 2}, {5, 2}, {5, 2}, {30, 38}, {22, 20}, {19, 8}, {5, 2}, {5, 2}, {7, 1}};
                                break;
                        }
                        frame = frameSeq[step];
                        // Here frames3 moves x and frames2 moves y. At step 5 the role jumps 35 px
                        // sideways (left for direction 2, right for 3) and 32 px down. type 1
                        // and 2 swap the two names and jump 34 px sideways.
                        posX += frames3[step];
                        posY += frames2[step];
                        vertical = true;
                        horizontal = true;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[step][0];
                        drawY = posY - offsets[step][1];
                        step++;
                        if (step < frameSeq.length) {
                            break;
                        }
                        step = 0;
                        switch (direction) {
                            case 2:
                                direction = 2;
                                break;
                            case 3:
                                direction = 3;
                                break;
                        }
                        setState((byte) 5);
                        break;
                    }
                    // An eight-step action that adds one type 4 effect at step 5. It starts on the
                    // side the role faces and moves 8 px per tick that way: up from (posX,
                    // posY-8), down from (posX, posY+8), left from (posX-16, posY), right from
                    // (posX+16, posY).
                    case 21:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{2, 22, 22, 22, 22, 25, 23, 2};
                                offsets = new byte[][]{{0, 2}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {13, 1}, {12, 1}, {0, 2}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{0, 14, 14, 14, 14, 17, 15, 0};
                                offsets = new byte[][]{{8, 2}, {5, 2}, {5, 2}, {5, 2}, {5, 2}, {1, -9}, {1, 1}, {8, 2}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{1, 18, 18, 18, 18, 21, 19, 1};
                                offsets = new byte[][]{{-1, 1}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {15, 1}, {4, 1}, {-1, 1}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{1, 18, 18, 18, 18, 21, 19, 1};
                                offsets = new byte[][]{{7, 1}, {19, 2}, {19, 2}, {19, 2}, {19, 2}, {6, 1}, {6, 1}, {7, 1}};
                                break;
                        }
                        frame = frameSeq[step];
                        vertical = false;
                        horizontal = false;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[step][0];
                        drawY = posY - offsets[step][1];
                        if (step == 5) {
                            switch (direction) {
                                case 0:
                                    addEffect(posX, posY - 8, 4, 0, 0, -8, 16, 16, 0, 0);
                                    break;
                                case 1:
                                    addEffect(posX, posY + 8, 4, 1, 0, 8, 16, 16, 0, 0);
                                    break;
                                case 2:
                                    addEffect(posX - 16, posY, 4, 2, -8, 0, 16, 16, 0, 0);
                                    break;
                                case 3:
                                    addEffect(posX + 16, posY, 4, 3, 8, 0, 16, 16, 0, 0);
                                    break;
                            }
                        }
                        step++;
                        if (step >= frameSeq.length) {
                            step = 0;
                            setState((byte) 5);
                        }
                        break;
                    // Four frames, then state 5. For type 0 this state does not touch
                    // effectActive, unlike type 1's state 22.
                    case 22:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frameSeq = new byte[]{47, 48, 47, 48};
                                offsets = new byte[][]{{-3, -2}};
                                break;
                            case 1:
                                mirrorFlag = true;
                                frameSeq = new byte[]{43, 44, 43, 44};
                                offsets = new byte[][]{{-3, 4}};
                                break;
                            case 2:
                                mirrorFlag = true;
                                frameSeq = new byte[]{45, 46, 45, 46};
                                offsets = new byte[][]{{-7, 2}};
                                break;
                            case 3:
                                mirrorFlag = false;
                                frameSeq = new byte[]{45, 46, 45, 46};
                                offsets = new byte[][]{{0, 2}};
                                break;
                        }
                        frame = frameSeq[step];
                        trailX += posX;
                        trailY += posY;
                        // Unlike every other state, these offsets are added. {-3, -2} for
                        // direction 0 draws the body at posX-3, posY-2.
                        drawX = posX + offsets[0][0];
                        drawY = posY + offsets[0][1];
                        step++;
                        if (step >= frameSeq.length) {
                            setState((byte) 5);
                        }
                        break;
                    case 24:
                        mirrorFlag = true;
                        frameSeq = new byte[]{0, 0, 0, 0, 0};
                        offsets = new byte[][]{{8, 2}};
                        frame = frameSeq[step];
                        direction = 1;
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][0];
                        drawY = posY - offsets[0][1];
                        // step runs 0 to 4 here, which matches drawSplitEffect's five-entry tables.
                        // Direction is forced to 1 throughout.
                        drawSplitEffect(posX, posY, step);
                        step++;
                        if (step >= frameSeq.length) {
                            step = 0;
                            setState((byte) 5);
                        }
                        break;
                    // State 87 is stationary: step does not advance and nothing moves. The pinned
                    // block is refreshed each tick. handleKey leaves this state for 10 or 11 on a
                    // direction key, or for 5 on fire when Level.canRelease allows.
                    case 87:
                        switch (direction) {
                            case 0:
                                mirrorFlag = true;
                                frame = 42;
                                offsets = new byte[][]{{0, 3}};
                                // Here Level.blocks is reached through the class, while states 10
                                // and 11 go through the level instance; both name the same static
                                // array.
                                Level.blocks[game.heldBlock][1] = posY - 8;
                                break;
                            case 1:
                                mirrorFlag = true;
                                frame = 37;
                                offsets = new byte[][]{{0, 2}};
                                Level.blocks[game.heldBlock][1] = posY + 32;
                                break;
                            case 2:
                                mirrorFlag = true;
                                frame = 35;
                                offsets = new byte[][]{{2, 1}};
                                Level.blocks[game.heldBlock][0] = posX - 32;
                                break;
                            case 3:
                                mirrorFlag = false;
                                frame = 35;
                                offsets = new byte[][]{{0, 1}};
                                Level.blocks[game.heldBlock][0] = posX + 16;
                                break;
                        }
                        trailX += posX;
                        trailY += posY;
                        drawX = posX - offsets[0][0];
                        drawY = posY - offsets[0][1];
                        break;
                }
                break;
            case 1:
                switch (this.state) {
                    case 4:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{14, 14, 15, 15, 16, 16, 15, 15};
                                this.offsets = new byte[][]{{2, 2, 3, 3, 3, 3, 3, 3}, {2, 2, 6, 6, 2, 2, 6, 6}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                this.offsets = new byte[][]{{6, 6, 6, 6, 6, 6, 6, 6}, {2, 2, 5, 5, 2, 2, 5, 5}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                this.offsets = new byte[][]{{5, 5, 5, 5, 12, 12, 5, 5}, {2, 2, 1, 1, 2, 2, 1, 1}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                this.offsets = new byte[][]{{6, 6, -1, -1, 7, 7, -1, -1}, {2, 2, 1, 1, 2, 2, 1, 1}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            this.moveWithCollision(0, this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            this.moveWithCollision(0, -this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            this.moveWithCollision(-this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            this.moveWithCollision(this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        // Example: type 1 walking up at step 2 shows frame 15 drawn at posX-3,
                        // posY-6, taken from the two-row form.
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                        }
                        return;
                    // Standing for type 1 uses the same 13-step pattern as type 0, with frames 1
                    // or 3 at steps 9 and 12 and one offset pair per direction.
                    case 5:
                        switch (direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                this.offsets = new byte[][]{{1, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.offsets = new byte[][]{{6, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.offsets = new byte[][]{{9, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.offsets = new byte[][]{{3, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                        }
                        return;
                    // Same sequence as type 0 but with frames 0, 2 and 4, and its spawn 28 above
                    // posY instead of 27.
                    case 7:
                        this.frameSeq = new byte[]{0, 2, 4, 2, 0, 2, 4, 2, 0};
                        this.frame = this.frameSeq[this.step];
                        this.offsets = new byte[][]{{6, 9, 1, 3, 6, 9, 1, 3, 6}, {2, 2, 2, 2, 2, 2, 2, 2, 2}};
                        if (this.step == 3 || this.step == 7) {
                            this.mirrorFlag = false;
                        } else {
                            this.mirrorFlag = true;
                        }
                        if (this.step == 1) {
                            GameScreen.queueSpawn(this.posX - 9, this.posY - 28, 4, 0);
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = this.frameSeq.length - 1;
                            if (this.health <= 0) {
                                GameState.enter((byte) 15);
                            }
                        }
                        return;
                    // Nine frames, then state 5. Each direction group shows one frame that
                    // setHitBox lists for type 1: 27 for direction 0, 19 for 1, and 23 for 2 and
                    // 3.
                    case 8:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{4, 25, 25, 25, 25, 27, 28, 26, 4};
                                this.offsets = new byte[][]{{1, 2}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {16, 1}, {15, 1}, {14, 1}, {1, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{0, 17, 17, 17, 17, 19, 20, 18, 0};
                                this.offsets = new byte[][]{{6, 2}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {5, -9}, {2, -1}, {2, 1}, {6, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{2, 21, 21, 21, 21, 23, 24, 22, 2};
                                this.offsets = new byte[][]{{9, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {22, 0}, {19, 0}, {11, 0}, {9, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{2, 21, 21, 21, 21, 23, 24, 22, 2};
                                this.offsets = new byte[][]{{3, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 0}, {4, 0}, {4, 0}, {3, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        this.moveWithCollision(0, 0);
                        horizontal = false;
                        vertical = false;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                            this.setState((byte) 5);
                        }
                        return;
                    case 10:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{38, 38, 37, 37, 38, 38, 37, 37};
                                this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{29, 29, 30, 30, 29, 29, 30, 30};
                                this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{34, 34, 33, 33, 34, 34, 33, 33};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{34, 34, 33, 33, 34, 34, 33, 33};
                                this.offsets = new byte[][]{{6, 6, 5, 5, 6, 6, 5, 5}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            level.blocks[game.heldBlock][1] = this.posY + 32;
                            this.moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            level.blocks[game.heldBlock][1] = this.posY - 8;
                            this.moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            level.blocks[game.heldBlock][0] = this.posX - 32;
                            this.moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            level.blocks[game.heldBlock][0] = this.posX + 16;
                            this.moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                            if (this.stopPending) {
                                this.setState((byte) 87);
                                this.stopPending = false;
                            }
                        }
                        return;
                    case 11:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{38, 38, 37, 37, 38, 38, 37, 37};
                                this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{32, 32, 31, 31, 32, 32, 31, 31};
                                this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                this.offsets = new byte[][]{{7, 7, 2, 2, 7, 7, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            level.blocks[game.heldBlock][1] = this.posY + 32;
                            this.moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            level.blocks[game.heldBlock][1] = this.posY - 8;
                            this.moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            level.blocks[game.heldBlock][0] = this.posX - 32;
                            this.moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            level.blocks[game.heldBlock][0] = this.posX + 16;
                            this.moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                            if (this.stopPending) {
                                this.setState((byte) 87);
                                this.stopPending = false;
                            }
                        }
                        return;
                    case 13: {
                        this.mirrorFlag = true;
                        this.frameSeq = new byte[]{0, 40, 40, 40, 40, 39, 39, 39, 39, 39, 40, 40, 0};
                        byte[] bumps2 = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                        this.offsets = new byte[][]{{6, 2}, {11, 1}, {11, 1}, {11, 1}, {11, 1}, {4, 61}, {4, 46}, {4, 35}, {4, 21}, {4, 8}, {11, 1}, {11, 1}, {6, 2}};
                        this.frame = this.frameSeq[this.step];
                        // At step 5 posY rises by 64 while the offset y becomes 61, so the body is
                        // drawn at the old posY+3. It then slides down as the offset falls to 46,
                        // 35, 21, 8 and 1.
                        this.posY += bumps2[this.step];
                        vertical = true;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        this.direction = 1;
                        this.setState((byte) 5);
                        return;
                    }
                    // A fixed pose with no step and no way out from update. For entity 1,
                    // handleKey's fire returns it to state 5 when no gate is occupied, and key 0
                    // may request a swap from this state.
                    case 14:
                        this.mirrorFlag = false;
                        this.frame = 6;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - 6;
                        this.drawY = this.posY - 2;
                        return;
                    case 17:
                        drawIcon(this.posX, this.posY, (byte) 1);
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.step++;
                        if (this.step < 30) return;
                        GameScreen.queueSpawn(this.posX - 6, this.posY + 4, 14, 0);
                        this.setState((byte) 5);
                        cooldown = 30;
                        return;
                    case 20: {
                        this.frameSeq = new byte[]{2, 41, 41, 41, 41, 42, 42, 42, 41, 41, 2};
                        byte[] frames2 = new byte[]{0};
                        byte[] frames3 = new byte[]{0};
                        switch (this.direction) {
                            case 2:
                                this.mirrorFlag = true;
                                frames2 = new byte[]{0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 0};
                                frames3 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                this.offsets = new byte[][]{{9, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {-19, 37}, {-6, 24}, {0, 10}, {6, 2}, {6, 2}, {9, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                frames2 = new byte[]{0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 0};
                                frames3 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                this.offsets = new byte[][]{{3, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {29, 37}, {16, 24}, {10, 10}, {0, 2}, {0, 2}, {3, 2}};
                        }
                        this.frame = this.frameSeq[this.step];
                        this.posX += frames2[this.step];
                        this.posY += frames3[this.step];
                        vertical = true;
                        horizontal = true;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        switch (this.direction) {
                            case 2:
                                this.direction = 2;
                                break;
                            case 3:
                                this.direction = 3;
                                break;
                        }
                        this.setState((byte) 5);
                        return;
                    }
                    // Sixteen steps with one pose held from step 1 to 14. The type 89 effect is
                    // added at step 2 from a point on the facing side; facing down it starts 16
                    // below posY, where type 0's shot starts 8 below.
                    case 21:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{4, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4};
                                this.offsets = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0};
                                this.offsets = new byte[][]{{6, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {6, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2};
                                this.offsets = new byte[][]{{9, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {9, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2};
                                this.offsets = new byte[][]{{3, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {3, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        vertical = false;
                        horizontal = false;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        if (this.step == 2) {
                            switch (this.direction) {
                                case 0:
                                    addEffect(this.posX, this.posY - 8, 89, 0, 0, -8, 16, 16, 0, 0);
                                    break;
                                case 1:
                                    addEffect(this.posX, this.posY + 16, 89, 1, 0, 8, 16, 16, 0, 0);
                                    break;
                                case 2:
                                    addEffect(this.posX - 16, this.posY, 89, 2, -8, 0, 16, 16, 0, 0);
                                    break;
                                case 3:
                                    addEffect(this.posX + 16, this.posY, 89, 3, 8, 0, 16, 16, 0, 0);
                                    break;
                            }
                        }
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        this.setState((byte) 5);
                        return;
                    // The pose is fixed per direction, and step only counts ticks. At step 1
                    // effectActive is raised and one type 98 effect is added, its angle in
                    // effect[4] (0, 180, 90 or 270 by direction) and its centre in effect[6] and
                    // effect[7], 56 px further out on the facing side than its start point.
                    case 22:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frame = 7;
                                this.offsets = new byte[][]{{1, 2}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frame = 5;
                                this.offsets = new byte[][]{{4, 2}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frame = 6;
                                this.offsets = new byte[][]{{6, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frame = 6;
                                this.offsets = new byte[][]{{6, 2}};
                                break;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        if (this.step == 1) {
                            effectActive = true;
                            switch (this.direction) {
                                case 0:
                                    addEffect(this.posX + 8, this.posY - 8 - 8, 98, 0, 0, 0, this.posX + 8, this.posY - 8 - 8 - 56, 0, 0);
                                    break;
                                case 1:
                                    addEffect(this.posX + 8, this.posY + 16 - 8, 98, 0, 180, 0, this.posX + 8, this.posY + 16 - 8 + 56, 0, 0);
                                    break;
                                case 2:
                                    addEffect(this.posX - 16 + 8, this.posY - 8, 98, 0, 90, 0, this.posX - 16 + 8 - 56, this.posY - 8, 0, 0);
                                    break;
                                case 3:
                                    addEffect(this.posX + 16 + 8, this.posY - 8, 98, 0, 270, 0, this.posX + 16 + 8 + 56, this.posY - 8, 0, 0);
                                    break;
                            }
                        }
                        this.step++;
                        if (this.step < 5) return;
                        // step is pinned at 5, so the pose holds and the effect is not added
                        // again. The role stays in this state until updateEffects clears
                        // effectActive, which at the latest is after 36 ticks of the effect with
                        // game.busy clear.
                        this.step = 5;
                        if (effectActive) return;
                        this.setState((byte) 5);
                        return;
                    case 24:
                        this.mirrorFlag = true;
                        this.frameSeq = new byte[]{0, 0, 0, 0, 0};
                        this.offsets = new byte[][]{{6, 2}};
                        this.frame = this.frameSeq[this.step];
                        this.direction = 1;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        drawSplitEffect(this.posX, this.posY, this.step);
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        this.setState((byte) 5);
                        return;
                    case 87:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frame = 37;
                                this.offsets = new byte[][]{{1, 2}};
                                Level.blocks[game.heldBlock][1] = this.posY - 8;
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frame = 31;
                                this.offsets = new byte[][]{{1, 2}};
                                Level.blocks[game.heldBlock][1] = this.posY + 32;
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frame = 35;
                                this.offsets = new byte[][]{{2, 2}};
                                Level.blocks[game.heldBlock][0] = this.posX - 32;
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frame = 35;
                                this.offsets = new byte[][]{{2, 2}};
                                Level.blocks[game.heldBlock][0] = this.posX + 16;
                                break;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        return;
                }
                return;
            case 2:
                switch (this.state) {
                    case 4:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{13, 13, 11, 11, 12, 12, 11, 11};
                                this.offsets = new byte[][]{{1, 1}, {1, 1}, {3, 6}, {3, 6}, {2, 1}, {2, 1}, {3, 6}, {3, 6}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{6, 6, 5, 5, 7, 7, 5, 5};
                                this.offsets = new byte[][]{{0, 1}, {0, 1}, {1, 6}, {1, 6}, {3, 1}, {3, 1}, {1, 6}, {1, 6}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                this.offsets = new byte[][]{{4, 2}, {4, 2}, {1, 1}, {1, 1}, {5, 1}, {5, 1}, {1, 1}, {1, 1}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                this.offsets = new byte[][]{{5, 2}, {5, 2}, {0, 1}, {0, 1}, {5, 1}, {5, 1}, {0, 1}, {0, 1}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            this.moveWithCollision(0, this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            this.moveWithCollision(0, -this.moveStep);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            this.moveWithCollision(-this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            this.moveWithCollision(this.moveStep, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        // Example: type 2 walking right at step 4 shows frame 10 drawn at posX-5,
                        // posY-1.
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                        }
                        return;
                    case 5:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                this.offsets = new byte[][]{{0, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.offsets = new byte[][]{{0, 1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.offsets = new byte[][]{{0, 1}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.offsets = new byte[][]{{0, 1}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                        }
                        return;
                    // Unlike types 0 and 1, a single offset pair {0, 1} is used for every step of
                    // this sequence.
                    case 7:
                        this.frameSeq = new byte[]{0, 2, 4, 2, 0, 2, 4, 2, 0};
                        this.frame = this.frameSeq[this.step];
                        this.offsets = new byte[][]{{0, 1}};
                        if (this.step == 3 || this.step == 7) {
                            this.mirrorFlag = false;
                        } else {
                            this.mirrorFlag = true;
                        }
                        if (this.step == 1) {
                            GameScreen.queueSpawn(this.posX - 9, this.posY - 27, 4, 0);
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = this.frameSeq.length - 1;
                            if (this.health <= 0) {
                                GameState.enter((byte) 15);
                            }
                        }
                        return;
                    // Ten frames, then state 5. Each direction group shows one frame that
                    // setHitBox lists for type 2: 30 for direction 0, 24 for 1, and 35 for 2 and
                    // 3.
                    case 8:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{4, 27, 28, 27, 28, 30, 31, 32, 29, 4};
                                this.offsets = new byte[][]{{0, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {0, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{0, 21, 22, 21, 22, 24, 25, 26, 23, 0};
                                this.offsets = new byte[][]{{0, 1}, {3, -1}, {5, -1}, {3, -1}, {5, -1}, {1, -27}, {1, -36}, {1, -43}, {1, -1}, {0, 1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{2, 46, 33, 46, 33, 35, 36, 37, 34, 2};
                                this.offsets = new byte[][]{{0, 1}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {39, 2}, {40, 2}, {47, 2}, {10, 2}, {0, 1}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{2, 46, 33, 46, 33, 35, 36, 37, 34, 2};
                                this.offsets = new byte[][]{{0, 1}, {5, 2}, {5, 2}, {5, 2}, {5, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {0, 1}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        this.moveWithCollision(0, 0);
                        horizontal = false;
                        vertical = false;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                            this.setState((byte) 5);
                        }
                        return;
                    case 9:
                    case 21: {
                        // Both states share this code and draw image 84 straight from update with
                        // depth y+31, using animStep to walk the 12-entry sequence over three
                        // rects. frame, drawX and drawY are set too, and draw does not skip states
                        // 9 and 21, so the body is painted as well.
                        this.mirrorFlag = true;
                        this.direction = 1;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.frame = 14;
                        this.drawX = this.posX - 3;
                        this.drawY = this.posY - 2;
                        int x = this.posX;
                        int y = this.posY;
                        byte[][] rects = {{0, 0, 22, 35}, {23, 0, 22, 35}, {47, 0, 22, 35}};
                        byte[] sequence = {0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0};
                        Canvas.drawSprite(84, x - 3, y, rects[sequence[this.animStep]], 36, (byte) 0, y + 31);
                        this.animStep++;
                        if (this.animStep < sequence.length) {
                            return;
                        }
                        // State 9 restarts the sequence and stays in it. State 21 restarts it and
                        // moves to state 22 after 12 ticks. If either state is left mid-sequence,
                        // the next entry resumes from the leftover animStep.
                        if (this.state == 9) {
                            this.animStep = 0;
                        }
                        if (this.state != 21) return;
                        this.animStep = 0;
                        this.setState((byte) 22);
                        return;
                    }
                    case 10:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{45, 45, 44, 44, 45, 45, 44, 44};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{43, 43, 42, 42, 43, 43, 42, 42};
                                this.offsets = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {2, 2, 1, 1, 2, 2, 1, 1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{38, 38, 39, 39, 38, 38, 39, 39};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{38, 38, 39, 39, 38, 38, 39, 39};
                                this.offsets = new byte[][]{{4, 4, 5, 5, 4, 4, 5, 5}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            level.blocks[game.heldBlock][1] = this.posY + 32;
                            this.moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            level.blocks[game.heldBlock][1] = this.posY - 8;
                            this.moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            level.blocks[game.heldBlock][0] = this.posX - 32;
                            this.moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            level.blocks[game.heldBlock][0] = this.posX + 16;
                            this.moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step >= this.frameSeq.length) {
                            this.step = 0;
                            if (this.stopPending) {
                                this.setState((byte) 87);
                                this.stopPending = false;
                            }
                        }
                        return;
                    case 11:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{45, 45, 44, 44, 45, 45, 44, 44};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{43, 43, 42, 42, 43, 43, 42, 42};
                                this.offsets = new byte[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {2, 2, 1, 1, 2, 2, 1, 1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{40, 40, 41, 41, 40, 40, 41, 41};
                                this.offsets = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 2, 2, 1, 1, 2, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{40, 40, 41, 41, 40, 40, 41, 41};
                                this.offsets = new byte[][]{{2, 2, 1, 1, 2, 2, 1, 1}, {1, 1, 2, 2, 1, 1, 2, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        if (this.direction == 1) {
                            level.blocks[game.heldBlock][1] = this.posY + 32;
                            this.moveWithCollision(0, -moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 0) {
                            level.blocks[game.heldBlock][1] = this.posY - 8;
                            this.moveWithCollision(0, moveSpeed);
                            horizontal = false;
                            vertical = true;
                        } else if (this.direction == 2) {
                            level.blocks[game.heldBlock][0] = this.posX - 32;
                            this.moveWithCollision(moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        } else if (this.direction == 3) {
                            level.blocks[game.heldBlock][0] = this.posX + 16;
                            this.moveWithCollision(-moveSpeed, 0);
                            horizontal = true;
                            vertical = false;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][this.step];
                        this.drawY = this.posY - this.offsets[1][this.step];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        if (!this.stopPending) return;
                        this.setState((byte) 87);
                        this.stopPending = false;
                        return;
                    case 13: {
                        this.mirrorFlag = true;
                        this.frameSeq = new byte[]{0, 18, 18, 18, 18, 17, 17, 17, 17, 17, 18, 18, 0};
                        byte[] bumps2 = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                        this.offsets = new byte[][]{{0, 1}, {5, 3}, {5, 3}, {5, 3}, {5, 3}, {4, 57}, {4, 44}, {4, 35}, {4, 28}, {4, 10}, {5, 3}, {5, 3}, {0, 1}};
                        this.frame = this.frameSeq[this.step];
                        // At step 5 posY rises by 64 while the offset y becomes 57, so the body is
                        // drawn at the old posY+7. It then slides down as the offset falls to 44,
                        // 35, 28, 10 and 3.
                        this.posY += bumps2[this.step];
                        vertical = true;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        this.direction = 1;
                        this.setState((byte) 5);
                        return;
                    }
                    case 17:
                        drawIcon(this.posX, this.posY, (byte) 2);
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.step++;
                        if (this.step < 30) return;
                        GameScreen.queueSpawn(this.posX - 6, this.posY + 4, 14, 0);
                        this.setState((byte) 5);
                        cooldown = 30;
                        return;
                    case 20: {
                        this.frameSeq = new byte[]{2, 20, 20, 20, 20, 19, 19, 19, 20, 20, 2};
                        byte[] frames2 = new byte[]{0};
                        byte[] frames3 = new byte[]{0};
                        switch (this.direction) {
                            case 2:
                                this.mirrorFlag = true;
                                frames2 = new byte[]{0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 0};
                                frames3 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                this.offsets = new byte[][]{{0, 1}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {-16, 34}, {-7, 24}, {-1, 8}, {2, 2}, {2, 2}, {0, 1}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                frames2 = new byte[]{0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 0};
                                frames3 = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                this.offsets = new byte[][]{{0, 1}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {20, 34}, {11, 24}, {5, 8}, {4, 2}, {4, 2}, {0, 1}};
                        }
                        this.frame = this.frameSeq[this.step];
                        this.posX += frames2[this.step];
                        this.posY += frames3[this.step];
                        vertical = true;
                        horizontal = true;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        switch (this.direction) {
                            case 2:
                                this.direction = 2;
                                break;
                            case 3:
                                this.direction = 3;
                                break;
                        }
                        this.setState((byte) 5);
                        return;
                    }
                    case 22:
                        this.mirrorFlag = true;
                        this.direction = 1;
                        // Five frames with direction forced to 1. On the last tick queueSpawn kind
                        // 3 runs 6 left of and 9 above the role before the health refill and state
                        // 5.
                        this.frameSeq = new byte[]{15, 15, 16, 16, 0};
                        this.frame = this.frameSeq[this.step];
                        this.offsets = new byte[][]{{2, 2}, {2, 2}, {1, 2}, {1, 2}, {0, 1}};
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        GameScreen.queueSpawn(this.posX - 6, this.posY - 9, 3, 0);
                        // Restore every character's health to its maximum.
                        for (int i = 0; i < game.entities.length; ++i) {
                            game.entities[i].health = (byte) game.entities[i].maxHealth;
                        }
                        this.step = 0;
                        this.setState((byte) 5);
                        return;
                    case 24:
                        this.mirrorFlag = true;
                        this.frameSeq = new byte[]{0, 0, 0, 0, 0};
                        this.offsets = new byte[][]{{0, 1}};
                        this.frame = this.frameSeq[this.step];
                        this.direction = 1;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        drawSplitEffect(this.posX, this.posY, this.step);
                        this.step++;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        this.setState((byte) 5);
                        return;
                    case 34:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{27, 28};
                                this.offsets = new byte[][]{{3, 1}, {3, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{21, 22};
                                this.offsets = new byte[][]{{3, -1}, {5, -1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{46, 33};
                                this.offsets = new byte[][]{{6, 2}, {6, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{46, 33};
                                this.offsets = new byte[][]{{5, 2}, {5, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        horizontal = false;
                        vertical = false;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[this.step][0];
                        this.drawY = this.posY - this.offsets[this.step][1];
                        // These two frames loop with no way out from update. handleKey's fire in
                        // the layingChain pass switches the role to state 35.
                        ++this.step;
                        if (this.step < this.frameSeq.length) return;
                        this.step = 0;
                        return;
                    // Five ticks of a single pose per direction after chain editing closes, then
                    // state 5.
                    case 35:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{29, 29, 29, 29, 29};
                                this.offsets = new byte[][]{{3, 1}};
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{23, 23, 23, 23, 23};
                                this.offsets = new byte[][]{{1, -1}};
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[]{34, 34, 34, 34, 34};
                                this.offsets = new byte[][]{{10, 2}};
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[]{34, 34, 34, 34, 34};
                                this.offsets = new byte[][]{{2, 2}};
                                break;
                        }
                        this.frame = this.frameSeq[this.step];
                        horizontal = false;
                        vertical = false;
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        ++this.step;
                        if (this.step < this.frameSeq.length) return;
                        this.setState((byte) 5);
                        return;
                    case 87:
                        switch (this.direction) {
                            case 0:
                                this.mirrorFlag = true;
                                this.frame = 44;
                                this.offsets = new byte[][]{{2, 1}};
                                Level.blocks[game.heldBlock][1] = this.posY - 8;
                                break;
                            case 1:
                                this.mirrorFlag = true;
                                this.frame = 42;
                                this.offsets = new byte[][]{{0, 1}};
                                Level.blocks[game.heldBlock][1] = this.posY + 32;
                                break;
                            case 2:
                                this.mirrorFlag = true;
                                this.frame = 41;
                                this.offsets = new byte[][]{{2, 2}};
                                Level.blocks[game.heldBlock][0] = this.posX - 32;
                                break;
                            case 3:
                                this.mirrorFlag = false;
                                this.frame = 41;
                                this.offsets = new byte[][]{{1, 2}};
                                Level.blocks[game.heldBlock][0] = this.posX + 16;
                                break;
                        }
                        this.trailX += this.posX;
                        this.trailY += this.posY;
                        this.drawX = this.posX - this.offsets[0][0];
                        this.drawY = this.posY - this.offsets[0][1];
                        return;
                }
                return;
        }
    }

    /**
     * Acts on game.entities[GameScreen.activeIndex], which need not be this Role; only keysToSkip
     * and walkDirection belong to this instance. There are three passes, each gated on its own:
     * normal play (not laying a chain and not in cursor mode), chain editing while
     * GameScreen.layingChain, and cursor moves while Level.cursorMode. One key can reach more than
     * one pass.
     */
    public final void handleKey(int key) {
        // keysToSkip belongs to this instance and is lowered on every key, whichever pass later
        // handles that key.
        if (keysToSkip > 0) {
            keysToSkip--;
        }

        // activeIndex is read once here. The state 14 check further down reads
        // GameScreen.activeIndex again and always tests entity 1.
        byte activeIndex = GameScreen.activeIndex;
        if (!GameScreen.layingChain && !Level.cursorMode) {
            // Each direction key has two codes, the arrow and its number key. In state 5 each
            // starts a walk with direction 0 for up, 1 for down, 2 for left and 3 for right.
            switch (key) {
                case GameState.UP:
                case GameState.KEY_NUM2:
                    // Walking starts only from state 5. While game.atSplitPoint is set, the up key
                    // sets game.splitPressed instead of walking.
                    if (game.entities[activeIndex].state == 5) {
                        if (!game.atSplitPoint) {
                            game.entities[activeIndex].direction = 0;
                            walkDirection = 0;
                            game.entities[activeIndex].setState((byte) 4);
                        } else {
                            game.splitPressed = true;
                        }
                    }
                    // In state 87, a key toward the facing direction enters state 10 and the
                    // opposite key enters state 11; keys across the facing axis do nothing.
                    // setState(4) above changes the state first, so a walk start never also
                    // triggers these checks.
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 0) {
                        game.entities[activeIndex].setState((byte) 10);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 1) {
                        game.entities[activeIndex].setState((byte) 11);
                    }
                    break;
                case GameState.LEFT:
                case GameState.KEY_NUM4:
                    if (game.entities[activeIndex].state == 5) {
                        game.entities[activeIndex].direction = 2;
                        walkDirection = 2;
                        game.entities[activeIndex].setState((byte) 4);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 2) {
                        game.entities[activeIndex].setState((byte) 10);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 3) {
                        game.entities[activeIndex].setState((byte) 11);
                    }
                    break;
                case GameState.RIGHT:
                case GameState.KEY_NUM6:
                    if (game.entities[activeIndex].state == 5) {
                        game.entities[activeIndex].direction = 3;
                        walkDirection = 3;
                        game.entities[activeIndex].setState((byte) 4);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 2) {
                        game.entities[activeIndex].setState((byte) 11);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 3) {
                        game.entities[activeIndex].setState((byte) 10);
                    }
                    break;
                case GameState.DOWN:
                case GameState.KEY_NUM8:
                    if (game.entities[activeIndex].state == 5) {
                        game.entities[activeIndex].direction = 1;
                        walkDirection = 1;
                        game.entities[activeIndex].setState((byte) 4);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 0) {
                        game.entities[activeIndex].setState((byte) 11);
                    }
                    if (game.entities[activeIndex].state == 87 && game.entities[activeIndex].direction == 1) {
                        game.entities[activeIndex].setState((byte) 10);
                    }
                    break;
                case GameState.FIRE:
                case GameState.KEY_NUM5:
                    // Fire in state 5 tries each action in a fixed order and stops at the first
                    // that applies. Grabbing an adjacent block wins over laying a chain, which
                    // wins over talking, holding, trigger 44, the door, the exit and the gauge.
                    if (game.entities[activeIndex].state == 5 && !game.blocked) {
                        if (game.hasAdjacentBlock()) {
                            game.grabBlock();
                            break;
                        }
                        // Laying a chain enters chain editing: state 34, layingChain, chainTip 0
                        // and chain state 1. The early return keeps this same key out of the
                        // layingChain pass below. That pass would otherwise read it as the fire
                        // press that leaves chain editing with state 35.
                        if (game.canLayChain()) {
                            game.entities[activeIndex].setState((byte) 34);
                            GameScreen.layingChain = true;
                            game.level.chainTip = 0;
                            Level.setChainState((byte) 1);
                            return;
                        }
                        if (game.facingNpc()) {
                            game.talkToNpc();
                            break;
                        }
                        if (game.onHoldPoint) {
                            game.holdPressed = true;
                            break;
                        }
                        if (Level.cursorMode) {
                            Level.cursorMode = false;
                            break;
                        }
                        // Trigger 44 sends the active entity into state 22, which differs by type:
                        // a short pose for type 0, the orbiting type 98 effect for type 1 and the
                        // health refill for type 2.
                        if (game.findTriggerIndex((byte) 44) != -1) {
                            game.portalPressed = true;
                            game.entities[activeIndex].setState((byte) 22);
                            break;
                        }
                        if (game.atDoor) {
                            game.interactPressed = true;
                            break;
                        }
                        if (game.isAtExit()) {
                            game.exitPressed = true;
                            break;
                        }
                        // gaugeFill must be exactly 40. It is zeroed after any attempt, even when
                        // cycleIndex matched nothing or case 2 did nothing for the active entity.
                        if (game.gaugeFill == 40) {
                            // cycleIndex 0 starts the state 8 swing and 1 starts state 21: the
                            // type 4 shot for type 0, the type 89 effect for type 1 and image 84's
                            // sequence for type 2. For 2, the result depends on which entity is
                            // active.
                            switch (game.cycleIndex) {
                                case 0:
                                    game.entities[activeIndex].setState((byte) 8);
                                    break;
                                case 1:
                                    game.entities[activeIndex].setState((byte) 21);
                                    break;
                                case 2:
                                    if (activeIndex == 2 && game.findTriggerIndex((byte) 49) == -1 && game.findTriggerIndex((byte) 47) == -1) {
                                        Level.cursorMode = true;
                                        // Example with gridSize 16: entity 2 at (37, 50) puts the
                                        // cursor at (32, 64), the grid cell below the one that
                                        // holds its position.
                                        Level.cursorPos[0] = (short) (game.entities[activeIndex].posX / Level.gridSize * Level.gridSize);
                                        Level.cursorPos[1] = (short) (game.entities[activeIndex].posY / Level.gridSize * Level.gridSize + Level.gridSize);
                                        // handleKey decrements keysToSkip at its start, before
                                        // this point. Setting it back to 1 makes the cursor pass
                                        // at the end of this call fail its keysToSkip == 0 test.
                                        // The key that opened cursor mode is therefore not also
                                        // treated as a cursor move. The next key decrements it to
                                        // 0 and gets through.
                                        keysToSkip = 1;
                                    }
                                    if (activeIndex == 1) {
                                        game.entities[activeIndex].setState((byte) 22);
                                    }
                                    break;
                            }
                            game.gaugeFill = 0;
                        }
                        break;
                    }

                    // Reached when the fire chain above did not run, either because the state is
                    // not 5 or because game.blocked is set. Releasing needs Level.canRelease for
                    // the current direction.
                    if (game.entities[activeIndex].state == 87) {
                        if (Level.canRelease(game.entities[activeIndex].direction)) {
                            game.entities[activeIndex].setState((byte) 5);
                            // Release also zeroes column 7 of the held block's row before
                            // Level.resetBoxes runs.
                            Level.blocks[game.heldBlock][7] = 0;
                            Level.resetBoxes();
                        }
                        break;
                    }

                    // Applies only to entity 1 in state 14. It returns to state 5 when no gate is
                    // occupied. Otherwise showMessage(144, -1, 8) runs and the state is left as
                    // it was.
                    if (GameScreen.activeIndex == 1 && game.entities[1].state == 14) {
                        if (!game.level.gateOccupied()) {
                            game.entities[1].setState((byte) 5);
                            game.level.releaseHold();
                            break;
                        }
                        game.showMessage(144, -1, 8);
                    }
                    break;
                case GameState.KEY_STAR:
                    // Toggles between 1000 and 100; any other starting value becomes 1000.
                    GameMIDlet.speedSetting = (short) (GameMIDlet.speedSetting == 1000 ? 100 : 1000);
                    break;
                case GameState.KEY_NUM0:
                    // A swap is only requested from state 5 or 14, and the request forces both
                    // static axis flags true.
                    if (game.swapAllowed && (game.entities[activeIndex].state == 5 || game.entities[activeIndex].state == 14)) {
                        game.swapPressed = true;
                        horizontal = true;
                        vertical = true;
                    }
                    break;
                case GameState.KEY_NUM1:
                    // Keys 1 and 3 only raise game.prevPressed or game.nextPressed, and only from
                    // state 5.
                    if (game.entities[activeIndex].state == 5) {
                        game.prevPressed = true;
                    }
                    break;
                case GameState.KEY_NUM3:
                    if (game.entities[activeIndex].state == 5) {
                        game.nextPressed = true;
                    }
                    break;
            }
        }

        // Level.chainCells is edited as a chain, with chainTip as the tip. Pressing toward the
        // previous entry retracts: the tip moves onto that entry and chainTip steps back.
        // Otherwise, if the neighbouring tile passes either canChainReach mode, the next entry
        // shifts 16 px that way and becomes the tip.
        if (GameScreen.layingChain) {
            short[][] chainCells = Level.chainCells;
            byte index;
            // The pass runs only while chainTip is below game.chainSize, and index is the tip
            // entry for every key case below.
            if ((index = game.level.chainTip) < game.chainSize) {
                switch (key) {
                    case GameState.UP:
                    case GameState.KEY_NUM2:
                        // Example: with the tip, entry 3, at y 80 and entry 2 at y 64, up moves
                        // entry 3 onto y 64 and chainTip becomes 2. Retracting returns at once, so
                        // the same key never also grows the chain.
                        if (index > 0 && chainCells[index][1] - 16 == chainCells[index - 1][1]) {
                            Level.chainCells[index][1] -= 16;
                            game.level.chainTip--;
                            return;
                        }
                        // The four keys probe the four neighbours of the point (x+8, y-8), each 16
                        // px away: up (x+8, y-24), down (x+8, y+8), left (x-8, y-8) and right
                        // (x+24, y-8). Either canChainReach mode passing is enough.
                        if (game.level.canChainReach(chainCells[index][0] + 8, chainCells[index][1] - 24, true)
                                || game.level.canChainReach(chainCells[index][0] + 8, chainCells[index][1] - 24, false)) {
                            // The last entry, chainSize-1, has no successor to shift, so the
                            // chain stops growing there.
                            if (index != game.chainSize - 1) {
                                Level.chainCells[index + 1][1] -= 16;
                                // Growth shifts entry index+1 by 16 from wherever it lies, so it
                                // lands beside the tip only when it starts on the tip's cell.
                                game.level.chainTip++;
                            }
                        }
                        break;
                    case GameState.LEFT:
                    case GameState.KEY_NUM4:
                        if (index > 0 && chainCells[index][0] - 16 == chainCells[index - 1][0]) {
                            Level.chainCells[index][0] -= 16;
                            game.level.chainTip--;
                            return;
                        }
                        if (game.level.canChainReach(chainCells[index][0] - 8, chainCells[index][1] - 8, true)
                                || game.level.canChainReach(chainCells[index][0] - 8, chainCells[index][1] - 8, false)) {
                            if (index != game.chainSize - 1) {
                                Level.chainCells[index + 1][0] -= 16;
                                game.level.chainTip++;
                            }
                        }
                        break;
                    case GameState.RIGHT:
                    case GameState.KEY_NUM6:
                        if (index > 0 && chainCells[index][0] + 16 == chainCells[index - 1][0]) {
                            Level.chainCells[index][0] += 16;
                            game.level.chainTip--;
                            return;
                        }
                        if (game.level.canChainReach(chainCells[index][0] + 24, chainCells[index][1] - 8, true)
                                || game.level.canChainReach(chainCells[index][0] + 24, chainCells[index][1] - 8, false)) {
                            if (index != game.chainSize - 1) {
                                Level.chainCells[index + 1][0] += 16;
                                game.level.chainTip++;
                            }
                        }
                        break;
                    case GameState.DOWN:
                    case GameState.KEY_NUM8:
                        if (index > 0 && chainCells[index][1] + 16 == chainCells[index - 1][1]) {
                            Level.chainCells[index][1] += 16;
                            game.level.chainTip--;
                            return;
                        }
                        if (game.level.canChainReach(chainCells[index][0] + 8, chainCells[index][1] + 8, true)
                                || game.level.canChainReach(chainCells[index][0] + 8, chainCells[index][1] + 8, false)) {
                            if (index != game.chainSize - 1) {
                                Level.chainCells[index + 1][1] += 16;
                                game.level.chainTip++;
                            }
                        }
                        break;
                    case GameState.FIRE:
                    case GameState.KEY_NUM5:
                        // Fire in state 34 closes chain editing: state 35, chain state 0,
                        // layingChain cleared and chainTip -1.
                        if (game.entities[activeIndex].state == 34) {
                            game.entities[activeIndex].setState((byte) 35);
                            Level.setChainState((byte) 0);
                            GameScreen.layingChain = false;
                            game.level.chainTip = -1;
                        }
                        break;
                }
            }
        }

        // The cursor pass needs cursorMode, dragPos[2] equal to 2 or 7, and keysToSkip at 0.
        // Starting a drag below sets dragPos[2] to 0, and cancelling or finishing one sets 1 or 9,
        // so each closes this pass until the value is 2 or 7 again.
        if (Level.cursorMode && (game.level.dragPos[2] == 2 || game.level.dragPos[2] == 7) && keysToSkip == 0) {
            short[] cursorPos = Level.cursorPos;

            switch (key) {
                case GameState.UP:
                case GameState.KEY_NUM2:
                    // With nothing carried, the cursor steps one 16 px tile. Each carry flag uses
                    // its own uneven offsets and is cleared after its first successful move, so
                    // later moves use the tile step. If cursorFits refuses, the cursor does not
                    // move and the flag stays set.
                    if (game.level.carryOne) {
                        // Example: carrying one with the cursor at (32, 64), up moves it to (40,
                        // 53) if cursorFits allows, and the next up then moves by gridSize.
                        if (game.level.cursorFits(cursorPos[0] + 8, cursorPos[1] - 11)) {
                            Level.cursorPos[0] += 8;
                            Level.cursorPos[1] -= 11;
                            game.level.carryOne = false;
                            return;
                        }
                    } else if (game.level.carryTwo) {
                        if (game.level.cursorFits(cursorPos[0] + 8, cursorPos[1] - 24)) {
                            Level.cursorPos[0] += 8;
                            Level.cursorPos[1] -= 24;
                            game.level.carryTwo = false;
                            return;
                        }
                    } else if (game.level.carryThree) {
                        if (game.level.cursorFits(cursorPos[0] + 8, cursorPos[1] - 40)) {
                            Level.cursorPos[0] += 8;
                            Level.cursorPos[1] -= 40;
                            game.level.carryThree = false;
                            return;
                        }
                    } else if (game.level.cursorFits(cursorPos[0], cursorPos[1] - Level.gridSize)) {
                        Level.cursorPos[1] -= Level.gridSize;
                        return;
                    }
                    break;
                case GameState.LEFT:
                case GameState.KEY_NUM4:
                    if (game.level.carryOne) {
                        if (game.level.cursorFits(cursorPos[0] - 24, cursorPos[1] + 5)) {
                            Level.cursorPos[0] -= 24;
                            Level.cursorPos[1] += 5;
                            game.level.carryOne = false;
                            return;
                        }
                    } else if (game.level.carryTwo) {
                        if (game.level.cursorFits(cursorPos[0] - 24, cursorPos[1] + 8)) {
                            Level.cursorPos[0] -= 24;
                            Level.cursorPos[1] += 8;
                            game.level.carryTwo = false;
                            return;
                        }
                    } else if (game.level.carryThree) {
                        if (game.level.cursorFits(cursorPos[0] - 24, cursorPos[1] + 8)) {
                            Level.cursorPos[0] -= 24;
                            Level.cursorPos[1] += 8;
                            game.level.carryThree = false;
                            return;
                        }
                    } else if (game.level.cursorFits(cursorPos[0] - Level.gridSize, cursorPos[1])) {
                        Level.cursorPos[0] -= Level.gridSize;
                        return;
                    }
                    break;
                case GameState.RIGHT:
                case GameState.KEY_NUM6:
                    if (game.level.carryOne) {
                        if (game.level.cursorFits(cursorPos[0] + 24, cursorPos[1] + 5)) {
                            Level.cursorPos[0] += 24;
                            Level.cursorPos[1] += 5;
                            game.level.carryOne = false;
                            return;
                        }
                    } else if (game.level.carryTwo) {
                        if (game.level.cursorFits(cursorPos[0] + 24, cursorPos[1] + 8)) {
                            Level.cursorPos[0] += 24;
                            Level.cursorPos[1] += 8;
                            game.level.carryTwo = false;
                            return;
                        }
                    } else if (game.level.carryThree) {
                        if (game.level.cursorFits(cursorPos[0] + 24, cursorPos[1] - 8)) {
                            Level.cursorPos[0] += 24;
                            Level.cursorPos[1] -= 8;
                            game.level.carryThree = false;
                            return;
                        }
                    } else if (game.level.cursorFits(cursorPos[0] + Level.gridSize, cursorPos[1])) {
                        Level.cursorPos[0] += Level.gridSize;
                        return;
                    }
                    break;
                case GameState.DOWN:
                case GameState.KEY_NUM8:
                    if (game.level.carryOne) {
                        if (game.level.cursorFits(cursorPos[0] - 8, cursorPos[1] + 37)) {
                            Level.cursorPos[0] -= 8;
                            Level.cursorPos[1] += 37;
                            game.level.carryOne = false;
                            return;
                        }
                    } else if (game.level.carryTwo) {
                        if (game.level.cursorFits(cursorPos[0] - 8, cursorPos[1] + 24)) {
                            Level.cursorPos[0] -= 8;
                            Level.cursorPos[1] += 24;
                            game.level.carryTwo = false;
                            return;
                        }
                    } else if (game.level.carryThree) {
                        if (game.level.cursorFits(cursorPos[0] - 8, cursorPos[1] + 40)) {
                            Level.cursorPos[0] -= 8;
                            Level.cursorPos[1] += 40;
                            game.level.carryThree = false;
                            return;
                        }
                    } else if (game.level.cursorFits(cursorPos[0], cursorPos[1] + Level.gridSize)) {
                        Level.cursorPos[1] += Level.gridSize;
                        return;
                    }
                    break;
                case GameState.FIRE:
                case GameState.KEY_NUM5:
                    // Fire either records the start of a drag at the cursor, when canStartDrag
                    // allows and no drag is active, or finishes the active one, when canDrop
                    // allows. With neither, nothing happens.
                    if (game.level.canStartDrag() && !game.level.dragActive) {
                        game.level.dragPos[0] = cursorPos[0];
                        game.level.dragPos[1] = cursorPos[1];
                        game.level.dragPos[2] = 0;
                        game.level.dragActive = true;
                    } else if (game.level.canDrop() && game.level.dragActive) {
                        short[] drag = game.level.dragPos;
                        short[] cursor = Level.cursorPos;
                        // Dropping on the start cell cancels: dragPos[2] becomes 1 and the drag
                        // ends without setting any steps.
                        if (drag[0] == cursor[0] && drag[1] == cursor[1]) {
                            game.level.dragPos[2] = 1;
                            game.level.dragActive = false;
                            return;
                        }

                        // The step count is the longer axis distance over 8, and dragDx and dragDy
                        // split the move evenly over it. Example: start (32, 64) and cursor (80,
                        // 64) give max(48, 0)/8 = 6 steps with dragDx 48/6 = 8 and dragDy 0.
                        game.level.dragSteps = (byte) (Math.max(Math.abs(drag[0] - cursor[0]), Math.abs(drag[1] - cursor[1])) / 8);
                        game.level.dragDx = (byte) ((cursor[0] - drag[0]) / game.level.dragSteps);
                        game.level.dragDy = (byte) ((cursor[1] - drag[1]) / game.level.dragSteps);
                        game.level.dragPos[2] = 9;
                        game.level.dragActive = false;
                    }
                    break;
            }
        }
    }

    /**
     * Walking stops at state 5. During state 10 or 11 only stopPending is set, and update
     * switches to state 87 when the current cycle wraps.
     */
    public final void onKeyRelease() {
        // Unlike handleKey, this acts on the Role it is called on, not on
        // game.entities[GameScreen.activeIndex].
        if (state == 4) {
            setState((byte) 5);
        }
        if (state == 10 || state == 11) {
            stopPending = true;
        }
    }

    /**
     * Only the frames listed change the box; any other frame keeps the previous values. For the
     * sideways frames (20, 23 and 35), only hitOffsetX depends on mirrorFlag: 16 when facing
     * direction 3, and the negative of hitWidth otherwise.
     */
    public final void setHitBox(int roleType, int frameId) {
        // Picks the table from the roleType argument, not from this role's type. The listed frames
        // are the ones shown by state 8 of that type, one per direction group, and mirrorFlag is
        // the value the last update left.
        switch (roleType) {
            case 1:
                switch (frameId) {
                    case 19:
                        hitOffsetX = -10;
                        hitOffsetY = 14;
                        hitWidth = 48;
                        hitHeight = 22;
                        return;
                    case 23:
                        hitOffsetX = mirrorFlag ? -25 : 16;
                        hitOffsetY = 0;
                        hitWidth = 25;
                        hitHeight = 40;
                        return;
                    case 27:
                        hitOffsetX = -16;
                        hitOffsetY = -8;
                        hitWidth = 44;
                        hitHeight = 42;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (frameId) {
                    case 24:
                        hitOffsetX = -6;
                        hitOffsetY = 27;
                        hitWidth = 32;
                        hitHeight = 35;
                        return;
                    case 30:
                        hitOffsetX = -6;
                        hitOffsetY = 0;
                        hitWidth = 31;
                        hitHeight = 62;
                        return;
                    case 35:
                        hitOffsetX = mirrorFlag ? -39 : 16;
                        hitOffsetY = 0;
                        hitWidth = 39;
                        hitHeight = 26;
                        return;
                    default:
                        return;
                }
            case 0:
                switch (frameId) {
                    case 16:
                        hitOffsetX = -15;
                        hitOffsetY = 17;
                        hitWidth = 48;
                        hitHeight = 26;
                        return;
                    case 20:
                        hitOffsetX = mirrorFlag ? -24 : 16;
                        hitOffsetY = 0;
                        hitWidth = 24;
                        hitHeight = 39;
                        return;
                    case 24:
                        hitOffsetX = -13;
                        hitOffsetY = -8;
                        hitWidth = 44;
                        hitHeight = 45;
                        return;
                    default:
                        return;
                }
        }
    }

    // Each frame record holds 5 bytes: clip index, x, y, mirrored x, transform.
    private void drawBody(int x, int y, int frameIndex, boolean flip, int depth) {
        // flip selects the mirrored x in column 3 and toggles bit 0 of the transform. The image
        // ids match those requested for each type in applyStats.
        byte[] data = frameData[type][frameIndex];
        int imageId = type == 0 ? 81 : type == 1 ? 82 : 83;
        // Each record draws one clip. Example: the record {2, 4, -6, 1, 0} without flip draws clip
        // row 2 at (x+4, y-6) with transform 0; with flip it draws at (x+1, y-6) with transform 1.
        // A data length that is not a multiple of 5 would read past the end.
        for (int j = 0; j < data.length; j += 5) {
            Canvas.drawSprite(imageId, x + data[j + (flip ? 3 : 1)], y + data[j + 2], clipData[type][data[j]], 36, (byte) (flip ? data[j + 4] ^ 1 : data[j + 4]), depth);
        }
    }

    public final void setState(byte newState) {
        // Every animation table in update is indexed by step, so step has to be zeroed on each
        // state change. A step left over from a 13-entry idle table would run past the end of an
        // 8-entry walk table. animStep and stopPending are left untouched, so callers that depend
        // on them reset them on their own.
        step = 0;
        state = newState;
    }

    /**
     * Runs two passes over the static list: the first, from the end backwards, moves and expires
     * each effect, and the second draws the ones that remain. Every case reads the static game, so
     * a Role must have been built before any effect is processed.
     */
    public static void updateEffects() {
        // Walking backwards lets removeElementAt(i) drop the current effect without shifting any
        // effect not yet visited.
        for (int i = effects.size() - 1; i >= 0; --i) {
            int[] effect;
            // effect[2] is the type. Only 4, 89 and 98 have cases; any other type is neither moved
            // nor drawn.
            switch ((effect = (int[]) effects.elementAt(i))[2]) {
                case 4:
                    // A type 4 effect moves by its stored speed every tick, even while game.busy
                    // is set. effect[8] counts ticks and effect[9] alternates 0 and 1 for its
                    // two-frame drawing.
                    effect[0] += effect[4];
                    effect[1] += effect[5];
                    effect[8]++;
                    effect[9] = effect[8] % 2;
                    byte[] offset = {0, 0};
                    // These pairs match the base offsets in the drawing pass, so the end marker is
                    // placed relative to where the effect is drawn.
                    switch (effect[3]) {
                        case 0:
                            offset = new byte[]{-6, 7};
                            break;
                        case 1:
                            offset = new byte[]{-5, 6};
                            break;
                        case 2:
                            offset = new byte[]{-5, 0};
                            break;
                        case 3:
                            offset = new byte[]{-8, 0};
                            break;
                    }
                    // A type 4 effect lives 15 ticks. At the 8 px per tick given by update's type
                    // 0 state 21, that is 120 px of travel before it spawns its end marker at the
                    // tip.
                    if (effect[8] >= 15) {
                        GameScreen.queueSpawn(effect[0] + offset[0] + 4, effect[1] + offset[1] - 4, 9, 0);
                        // Removal does not end this case, so the target and block checks below
                        // still run for an expired effect in the same tick. Vector.removeElement
                        // then finds nothing to remove.
                        effects.removeElementAt(i);
                    }
                    // Whenever findEffectTarget(38) finds a match, the effect ends on this tick.
                    // It hands its direction to that Level.objects row: column 5 gets the
                    // direction, column 4 gets 0 and column 3 gets 7.
                    if (game.findEffectTarget(38) != -1) {
                        // findEffectTarget receives no data from the effect, so when it matches,
                        // every type 4 effect visited this tick ends and writes its own direction
                        // to the same row; the last one visited, the lowest index, leaves its
                        // value.
                        int interactable = game.findEffectTarget(38);
                        Level.objects[interactable][5] = (short) effect[3];
                        Level.objects[interactable][4] = 0;
                        Level.objects[interactable][3] = 7;
                        effects.removeElement(effect);
                    }
                    // The block test uses a 14 by 14 box at (x+1, y-1). The marker is placed at
                    // the block's edge on the side the effect came from.
                    if (Level.blockTouching(effect[0] + 1, effect[1] - 1, 14, 14) != -1) {
                        int blockIndex = Level.blockTouching(effect[0] + 1, effect[1] - 1, 14, 14);
                        switch (effect[3]) {
                            case 0:
                                GameScreen.queueSpawn(effect[0] + offset[0] + 4, Level.blocks[blockIndex][1], 9, 0);
                                // moveBlock runs only when the block's column 6 is 1 and column 8
                                // is 7, with direction 0 mapped to 5, 1 to 6, 2 to 3 and 3 to 4.
                                // For any other block the marker still appears and the effect is
                                // still removed.
                                if (Level.blocks[blockIndex][6] == 1 && Level.blocks[blockIndex][8] == 7) {
                                    Level.moveBlock(blockIndex, (byte) 5);
                                }
                                break;
                            case 1:
                                GameScreen.queueSpawn(effect[0] + offset[0] + 4, Level.blocks[blockIndex][1] - 36, 9, 0);
                                if (Level.blocks[blockIndex][6] == 1 && Level.blocks[blockIndex][8] == 7) {
                                    Level.moveBlock(blockIndex, (byte) 6);
                                }
                                break;
                            case 2:
                                GameScreen.queueSpawn(Level.blocks[blockIndex][0] + 20, effect[1] + offset[1] - 4, 9, 0);
                                if (Level.blocks[blockIndex][6] == 1 && Level.blocks[blockIndex][8] == 7) {
                                    Level.moveBlock(blockIndex, (byte) 3);
                                }
                                break;
                            case 3:
                                GameScreen.queueSpawn(Level.blocks[blockIndex][0] - 10, effect[1] + offset[1] - 4, 9, 0);
                                if (Level.blocks[blockIndex][6] == 1 && Level.blocks[blockIndex][8] == 7) {
                                    Level.moveBlock(blockIndex, (byte) 4);
                                }
                                break;
                        }
                        effects.removeElement(effect);
                    }
                    break;
                case 89:
                    // Type 89 goes out 4 ticks of 8 px (32 px), holds for 4 ticks, then comes back
                    // 4 ticks, for a net offset of 0. effect[8] indexes every table here and is
                    // read only while it is 0 to 12, since it is removed once it passes 12. While
                    // game.busy is set, effect[8] does not advance, so the effect neither moves
                    // nor expires.
                    byte[] frameCycle = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0};
                    byte[] dxs = {0};
                    byte[] dys = {0};
                    // height is the box height for the wall test below: 16 for vertical travel and
                    // 8 for horizontal.
                    int height = 16;
                    byte[] offsets = {0, 0};
                    switch (effect[3]) {
                        case 0:
                            dxs = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            dys = new byte[]{0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 8, 8, 8};
                            height = 16;
                            offsets = new byte[]{-3, -3};
                            break;
                        case 1:
                            dxs = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            dys = new byte[]{0, 8, 8, 8, 8, 0, 0, 0, 0, -8, -8, -8, -8};
                            height = 16;
                            offsets = new byte[]{-3, 16};
                            break;
                        case 2:
                            dxs = new byte[]{0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 8, 8, 8};
                            dys = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            height = 8;
                            offsets = new byte[]{-16, -7};
                            break;
                        case 3:
                            dxs = new byte[]{0, 8, 8, 8, 8, 0, 0, 0, 0, -8, -8, -8, -8};
                            dys = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            height = 8;
                            offsets = new byte[]{-16, -7};
                            break;
                    }
                    // The frame is read before effect[8] advances, so it matches the table index
                    // used for this tick's move.
                    effect[9] = frameCycle[effect[8]];
                    // While game.busy is set, the frame index is still refreshed but position and
                    // step stay put.
                    if (!game.busy) {
                        effect[0] += dxs[effect[8]];
                        effect[1] += dys[effect[8]];
                        effect[8]++;
                    }
                    // effect[8] reaches 13 after 13 ticks with game.busy clear, which ends the
                    // effect; the break keeps the wall and solid tests from touching a removed
                    // effect.
                    if (effect[8] > frameCycle.length - 1) {
                        effects.removeElementAt(i);
                        break;
                    }
                    // Any of the four corners, at x+1 and x+15 and at y-1 and y-height+1, on a
                    // tile that is not clear ends the effect with a kind 1 spawn.
                    if (!game.level.isClear(effect[0] + 1, effect[1] - 1) || !game.level.isClear(effect[0] + 15, effect[1] - 1) || !game.level.isClear(effect[0] + 1, effect[1] - height + 1) || !game.level.isClear(effect[0] + 15, effect[1] - height + 1)) {
                        GameScreen.queueSpawn(effect[0] + offsets[0] + 6, effect[1] + offsets[1] - 5, 1, 0);
                        effects.removeElementAt(i);
                    }
                    if (game.level.solidAt(effect[0] + 8, effect[1] - 8) != -1) {
                        int solidIndex = game.level.solidAt(effect[0] + 8, effect[1] - 8);
                        // Only solid objects of kind 3 or 6 stop the effect. Any other solid object
                        // breaks out early and lets it continue.
                        if (Level.objects[solidIndex][2] != 3 && Level.objects[solidIndex][2] != 6) {
                            break;
                        }
                        GameScreen.queueSpawn(effect[0] + offsets[0] + 6, effect[1] + offsets[1] - 5, 1, 0);
                        effects.removeElement(effect);
                    }
                    break;
                case 98:
                    // While any type 98 is alive, each tick clears the area under it and sets
                    // Level.holdFrames to 10 (unless game.busy, so that a pan can move the camera),
                    // and forces horizontal and vertical true.
                    if (!game.busy) {
                        game.level.clearArea(effect[0], effect[1]);
                        Level.holdFrames = 10;
                    }
                    horizontal = true;
                    vertical = true;
                    // Circles around (effect[6], effect[7]) with radius 48; effect[4] is the angle.
                    effect[0] = effect[6] + game.game.sin(effect[4]) * 48 / 1000;
                    effect[1] = effect[7] + game.game.cos(effect[4]) * 48 / 1000;
                    // effect[9] cycles 0 to 3 on step, including while game.busy is set.
                    effect[9] = effect[8] % 4;
                    if (!game.busy) {
                        effect[8]++;
                        // The angle advances 10 per tick without game.busy. Over the 36 ticks
                        // before removal it turns through 360 from its start value.
                        effect[4] += 10;
                        // Each tick with game.busy clear also queues a kind 15 spawn 11 left of
                        // and 11 below the effect's point.
                        GameScreen.queueSpawn(effect[0] - 11, effect[1] + 11, 15, 0);
                    }
                    // Every removal path for type 98 clears effectActive, which releases type
                    // 1 from state 22. effectActive is a single flag, so it is cleared even if
                    // another type 98 effect is still alive.
                    if (effect[8] >= 36) {
                        effects.removeElementAt(i);
                        effectActive = false;
                        break;
                    }
                    // The wall test uses a smaller box than type 89, with corners at x+2 and x+12
                    // and at y-2 and y-12.
                    if (!game.level.isClear(effect[0] + 2, effect[1] - 2) || !game.level.isClear(effect[0] + 12, effect[1] - 2) || !game.level.isClear(effect[0] + 2, effect[1] - 12) || !game.level.isClear(effect[0] + 12, effect[1] - 12)) {
                        GameScreen.queueSpawn(effect[0] + 6, effect[1] - 5, 1, 0);
                        effects.removeElementAt(i);
                        effectActive = false;
                    }
                    if (game.level.solidAt(effect[0] + 8, effect[1] - 8) != -1) {
                        int solidIndex = game.level.solidAt(effect[0] + 8, effect[1] - 8);
                        if (Level.objects[solidIndex][2] != 3 && Level.objects[solidIndex][2] != 6) {
                            break;
                        }
                        GameScreen.queueSpawn(effect[0] + 6, effect[1] - 5, 1, 0);
                        effects.removeElement(effect);
                        effectActive = false;
                    }
                    break;
            }
        }
        // Drawing pass. shotRects serve type 4 and dotRects serve types 89 and 98, each entry an
        // x, y, width and height region.
        byte[][] shotRects = {{0, 0, 29, 28}, {29, 0, 30, 28}, {1, 29, 28, 30}, {30, 29, 30, 30}};
        byte[][] dotRects = {{0, 0, 21, 21}, {22, 0, 21, 21}, {44, 0, 21, 21}, {66, 0, 21, 21}};
        // size is read after the update pass has removed expired effects, and this pass removes
        // nothing, so every index stays valid.
        int size = effects.size();
        for (int i = 0; i < size; ++i) {
            int[] effect;
            switch ((effect = (int[]) effects.elementAt(i))[2]) {
                case 4: {
                    byte[] rectIds = {0};
                    byte[] shiftX = {0};
                    byte[] shiftY = {0};
                    byte[] base = {0, 0};
                    int spriteTransform = 0;
                    switch (effect[3]) {
                        case 0:
                            rectIds = new byte[]{2, 3};
                            shiftX = new byte[]{0, -1};
                            shiftY = new byte[]{0, 0};
                            base = new byte[]{-6, 7};
                            spriteTransform = 2;
                            break;
                        case 1:
                            rectIds = new byte[]{2, 3};
                            shiftX = new byte[]{0, -1};
                            shiftY = new byte[]{0, 0};
                            base = new byte[]{-5, 6};
                            spriteTransform = 0;
                            break;
                        case 2:
                            rectIds = new byte[]{0, 1};
                            shiftX = new byte[]{0, 0};
                            shiftY = new byte[]{0, 0};
                            base = new byte[]{-5, 0};
                            spriteTransform = 0;
                            break;
                        case 3:
                            rectIds = new byte[]{0, 1};
                            shiftX = new byte[]{0, 0};
                            shiftY = new byte[]{0, 0};
                            base = new byte[]{-8, 0};
                            spriteTransform = 1;
                            break;
                    }
                    // effect[9] is 0 or 1 and selects one of two rects through rectIds: vertical
                    // shots use rects 2 and 3, horizontal ones 0 and 1, and spriteTransform is the
                    // transform. Depth 200+y puts these above the role depths derived from posY.
                    Canvas.drawSprite(4, effect[0] + base[0] + shiftX[effect[9]], effect[1] + base[1] + shiftY[effect[9]], shotRects[rectIds[effect[9]]], 36, (byte) spriteTransform, 200 + effect[1] + shiftY[effect[9]]);
                    break;
                }
                case 89: {
                    byte[] off = {0, 0};
                    switch (effect[3]) {
                        case 0:
                            off = new byte[]{-2, 3};
                            break;
                        case 1:
                            off = new byte[]{-3, 3};
                            break;
                        case 2:
                        // falls through to the case 3 offset
                        case 3:
                            off = new byte[]{-2, -6};
                            break;
                    }
                    // effect[9] runs 0 to 3 from the frameCycle table and selects a rect of image
                    // 89. Depth is 200+y.
                    Canvas.drawSprite(89, effect[0] + off[0], effect[1] + off[1], dotRects[effect[9]], 36, (byte) 0, 200 + effect[1]);
                    break;
                }
                case 98:
                    // Type 98 uses the same dot rects as type 89, drawn 10 left of and 11 below
                    // its orbit point, with effect[9] cycling 0 to 3.
                    Canvas.drawSprite(89, effect[0] - 2 - 8, effect[1] + 3 + 8, dotRects[effect[9]], 36, (byte) 0, 200 + effect[1]);
                    break;
            }
        }
    }

    // Layout: x, y, type, direction, param4, param5, param6, param7, step counter, animation frame.
    private static void addEffect(int x, int y, int type, int dir, int speedX, int speedY, int baseX, int baseY, int extra1, int extra2) {
        int[] effect;
        effect = new int[10];
        // The meaning of slots 4 to 7 depends on the type. Type 4 reads 4 and 5 as its per-tick x
        // and y speed. Type 98 reads 4 as its angle and 6 and 7 as the centre of its circle. Type
        // 89 moves from its own tables and reads none of them.
        effect[0] = x;
        effect[1] = y;
        effect[2] = type;
        effect[3] = dir;
        effect[4] = speedX;
        effect[5] = speedY;
        effect[6] = baseX;
        effect[7] = baseY;
        // Both start at 0, so the first tick of updateEffects reads index 0 of every per-step
        // table.
        effect[8] = 0;
        effect[9] = 0;
        effects.addElement(effect);
    }
}
