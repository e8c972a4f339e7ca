/**
 * Runs a tile-bound character of one of the types 0 to 13. setState unpacks position, type,
 * direction and flags from a short array, calls Canvas.useImage and fills that type's slot of the
 * shared frameTable on first use. update runs once per tick: it picks per-type, per-action frame
 * sequences and offsets, moves the actor through moveAndCollide against the static game's level,
 * and chains idle and walk actions through setAction. draw then reads frame, drawX and drawY to
 * build the sprite from five-byte part records, plus an optional bubble and an image-92 sprite, so
 * the calls must come in the order setState, update, draw.
 */
public final class Hero extends Actor
{
    /**
     * Static, so every Hero shares one GameScreen. The first constructor call that sees it null
     * sets it, and moveAndCollide reads the level from it.
     */
    private static GameScreen game;
    /**
     * Index of the part layout that draw picks for the current type. Only update assigns it, and
     * the int default of 0 holds until the first update.
     */
    private int frame;
    /**
     * One slot per type 0 to 13, shared by all Hero instances. setState fills a slot once, with
     * four-value entries laid out like bubbleFrames in draw, and draw indexes a slot with the
     * first byte of each part record. Slots 11 and 12 are never filled, and draw never reads them.
     */
    private static short[][][] frameTable = new short[14][][];
    /**
     * Anchor point for the part records in draw, worked out by update as posX or posY plus the
     * current offset. Types 5, 11, 12 and 13 draw from posX and posY instead, and type 5 sets only
     * drawY.
     */
    private int drawX;
    private int drawY;
    short messageId;
    byte portraitId;
    byte namePlate;
    boolean bubbleActive;
    /**
     * Read only by type 12 in draw. A value of 0 picks x offset -9 with no flip, and any other
     * value picks -5 with flag 1.
     */
    byte variant;
    /**
     * Direction pools for the random turn at the end of an idle cycle. turnDirsA serves types 2,
     * 3, 8 and 9, turnDirsB serves type 7 and turnDirsC serves type 4, each read at an index from
     * GameScreen.randomUpTo(3).
     */
    private byte[] turnDirsA;
    private byte[] turnDirsB;
    private byte[] turnDirsC;
    /**
     * Candidate next actions after an idle cycle. The entries alternate 5 and 4, so the actor
     * either idles again or starts one walk.
     */
    private byte[] nextActions;
    /**
     * Steps 0 to 3 through bubbleFrames, once per draw call rather than per update, so the bubble
     * animates at the draw rate.
     */
    private byte bubbleFrame;
    
    /**
     * The per-instance tables are set here, but position, type and frameTable come only from
     * setState, so update and draw need a setState call first.
     */
    public Hero(final GameScreen game) {
        this.turnDirsA = new byte[] { 2, 3, 2, 3 };
        this.turnDirsB = new byte[] { 0, 1, 0, 1 };
        this.turnDirsC = new byte[] { 0, 1, 2, 3 };
        this.nextActions = new byte[] { 5, 4, 5, 4 };
        this.bubbleFrame = 0;
        // Only the first non-null game sticks. Later constructions pass a game that this check
        // ignores.
        if (Hero.game == null) {
            Hero.game = game;
        }
    }
    
    /**
     * The array needs at least seven entries: x, y, type, messageId, bubble flag (on only when it
     * is exactly 1), variant and direction. Type, variant and direction are cast to byte, so
     * values above 127 wrap.
     */
    public final void setState(final short[] array) {
        this.posX = array[0];
        this.posY = array[1];
        this.type = (byte)array[2];
        this.messageId = array[3];
        this.bubbleActive = (array[4] == 1);
        this.variant = (byte)array[5];
        // Always starts in idle (action 5), but step keeps its old value, since only setAction
        // resets it. A step left from a longer sequence can exceed the new one's length.
        this.state = 5;
        this.direction = (byte)array[6];
        // With moveStep 2, an eight-step walk for types 0, 1, 4, 6 and 7 covers 8 × 2 = 16 pixels
        // when nothing blocks it.
        this.moveStep = 2;
        // A type outside 0 to 13 matches no case. It leaves the sheet selection, portraitId and
        // namePlate as they were.
        switch (this.type) {
            case 0: {
                // Each case calls Canvas.useImage with its own number before building the table.
                // The frame table is built only when the slot is still null, so the second Hero of
                // a type reuses the first one's entries.
                Canvas.useImage(60);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 16, 14 }, { 16, 0, 16, 12 }, { 32, 0, 16, 14 }, { 20, 12, 2, 2 }, { 0, 14, 20, 25 }, { 20, 14, 20, 26 }, { 40, 15, 12, 24 }, { 52, 0, 17, 36 }, { 0, 39, 22, 24 }, { 22, 40, 20, 24 }, { 42, 39, 20, 25 }, { 0, 63, 19, 25 }, { 19, 64, 23, 24 }, { 42, 64, 23, 24 } };
                }
                this.portraitId = 3;
                this.namePlate = 3;
                break;
            }
            case 1: {
                Canvas.useImage(64);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 14, 16 }, { 14, 0, 14, 14 }, { 28, 0, 14, 13 }, { 22, 14, 2, 2 }, { 42, 0, 12, 25 }, { 0, 16, 20, 25 }, { 20, 16, 20, 25 }, { 42, 25, 17, 25 }, { 0, 41, 22, 25 }, { 22, 41, 20, 26 }, { 42, 50, 20, 24 }, { 0, 66, 19, 25 }, { 19, 67, 23, 24 }, { 42, 74, 23, 25 } };
                }
                this.portraitId = 4;
                this.namePlate = 4;
                break;
            }
            case 2: {
                Canvas.useImage(65);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 2, 0, 14, 20 }, { 19, 0, 14, 20 }, { 19, 20, 14, 21 }, { 0, 20, 19, 18 }, { 14, 39, 2, 2 } };
                }
                this.portraitId = -1;
                this.namePlate = 8;
                break;
            }
            case 3: {
                Canvas.useImage(66);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 2, 0, 14, 14 }, { 18, 0, 13, 14 }, { 0, 14, 19, 24 }, { 19, 15, 2, 2 }, { 22, 15, 2, 1 } };
                }
                this.portraitId = -1;
                this.namePlate = 8;
                break;
            }
            case 4: {
                Canvas.useImage(61);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 14, 12 }, { 14, 0, 16, 12 }, { 30, 0, 15, 14 }, { 45, 0, 16, 12 }, { 0, 12, 19, 24 }, { 19, 14, 19, 23 }, { 38, 14, 22, 25 }, { 0, 37, 20, 25 }, { 20, 39, 20, 22 }, { 40, 39, 20, 24 }, { 61, 0, 18, 34 }, { 62, 36, 15, 22 }, { 79, 0, 21, 22 }, { 79, 22, 20, 22 }, { 82, 46, 2, 2 } };
                }
                this.portraitId = -1;
                this.namePlate = 8;
                break;
            }
            case 5: {
                Canvas.useImage(90);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 14, 14 }, { 32, 26, 14, 16 }, { 30, 0, 14, 16 }, { 15, 0, 14, 16 }, { 0, 16, 32, 28 } };
                }
                this.portraitId = -1;
                this.namePlate = 10;
                break;
            }
            case 6: {
                Canvas.useImage(59);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 14, 16 }, { 14, 0, 14, 14 }, { 28, 0, 15, 13 }, { 43, 0, 15, 13 }, { 0, 16, 20, 26 }, { 20, 14, 22, 28 }, { 42, 13, 20, 26 }, { 62, 0, 12, 22 }, { 74, 0, 12, 24 }, { 86, 0, 18, 22 }, { 62, 24, 27, 18 }, { 89, 25, 14, 20 }, { 0, 42, 16, 30 }, { 16, 42, 17, 27 }, { 33, 42, 23, 25 }, { 56, 42, 17, 24 }, { 73, 42, 23, 26 }, { 66, 69, 24, 26 }, { 91, 70, 11, 22 }, { 73, 96, 11, 6 }, { 88, 97, 2, 2 }, { 0, 72, 32, 35 }, { 33, 69, 32, 36 } };
                }
                this.portraitId = 7;
                this.namePlate = 6;
                break;
            }
            case 7: {
                Canvas.useImage(63);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 19, 35 }, { 19, 0, 22, 35 }, { 41, 0, 21, 35 }, { 0, 35, 19, 34 }, { 19, 35, 20, 34 }, { 39, 35, 20, 35 }, { 59, 34, 16, 35 }, { 65, 29, 2, 1 } };
                }
                this.portraitId = -1;
                this.namePlate = 8;
                break;
            }
            case 8: {
                Canvas.useImage(67);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 2, 0, 14, 12 }, { 19, 0, 12, 12 }, { 19, 13, 12, 12 }, { 21, 28, 6, 2 }, { 0, 13, 19, 23 } };
                }
                this.portraitId = -1;
                this.namePlate = 11;
                break;
            }
            case 9: {
                Canvas.useImage(68);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 2, 0, 14, 15 }, { 19, 0, 14, 15 }, { 19, 16, 14, 15 }, { 22, 32, 6, 2 }, { 0, 16, 18, 21 } };
                }
                this.portraitId = -1;
                this.namePlate = 8;
                break;
            }
            case 10: {
                Canvas.useImage(62);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 25, 38 }, { 25, 0, 9, 16 }, { 25, 16, 9, 15 }, { 34, 0, 9, 16 }, { 37, 20, 2, 2 } };
                }
                this.portraitId = 6;
                this.namePlate = 8;
                break;
            }
            case 11: {
                // No frameTable entry is built: draw shows type 11 as two whole images at fixed
                // offsets from posX and posY, and update has no case for it.
                Canvas.useImage(69);
                this.portraitId = 5;
                this.namePlate = 5;
                break;
            }
            case 12: {
                // Passes the same number as type 6. Like type 11, type 12 gets no frameTable entry
                // and no update case, and draw places it from posX, posY and variant.
                Canvas.useImage(59);
                this.portraitId = -1;
                this.namePlate = 7;
                break;
            }
            case 13: {
                Canvas.useImage(28);
                if (Hero.frameTable[this.type] == null) {
                    Hero.frameTable[this.type] = new short[][] { { 0, 0, 26, 35 }, { 27, 0, 27, 34 }, { 2, 36, 26, 35 }, { 29, 35, 26, 33 }, { 0, 0, 0, 0 } };
                }
                this.portraitId = -1;
                this.namePlate = 12;
                break;
            }
        }
    }
    
    /**
     * Restarting at step 0 is what keeps the new sequence's first index in range. update calls
     * this when a one-shot sequence ends or when an idle cycle picks the next action.
     */
    public final void setAction(final byte action) {
        this.step = 0;
        this.state = action;
    }
    
    /**
     * Moves by n pixels on x and then n2 on y, snapping to a tile edge when a move is blocked. The
     * box spans posX to posX + 15 across and posY - 8 to posY - 1 down, so posY is one past its
     * bottom row.
     */
    private void moveAndCollide(final int n, final int n2) {
        final Level level = Hero.game.level;
        // Reset on every call, so the inherited box size is always 16 by 8 while moving.
        this.bodyWidth = 16;
        this.bodyHeight = 8;
        // The x move is settled before the y move, so the y probes use the already adjusted posX.
        // A diagonal call therefore slides along a wall instead of stopping on both axes.
        if (n > 0) {
            // Probes the column just past the moved box's right edge, at its top row (posY - 7)
            // and bottom row (posY - 1). The move is taken only if both pass level.isClear.
            if (level.isClear(this.posX + n + this.bodyWidth, this.posY - this.bodyHeight + 1) && level.isClear(this.posX + n + this.bodyWidth, this.posY - 1)) {
                this.posX += n;
            }
            else {
                // Puts the right edge flush against the blocking tile. With a tile size of 16,
                // posX 30 and n 2, the probe is at 48, and 48 / 16 * 16 - 16 gives 32, so the box
                // covers 32 to 47.
                this.posX = (this.posX + n + this.bodyWidth) / Level.tileSize * Level.tileSize - this.bodyWidth;
            }
        }
        if (n < 0) {
            if (level.isClear(this.posX + n, this.posY - this.bodyHeight + 1) && level.isClear(this.posX + n, this.posY - 1)) {
                this.posX += n;
            }
            else {
                // Puts the left edge at the start of the tile right of the blocking one. With a
                // tile size of 16, posX 33 and n -2, the probe is at 31, and 31 / 16 * 16 + 16
                // gives 32.
                this.posX = (this.posX + n) / Level.tileSize * Level.tileSize + Level.tileSize;
            }
        }
        if (n2 > 0) {
            // Probes just below the move at posX + 1 and posX + bodyWidth - 1.
            if (level.isClear(this.posX + this.bodyWidth - 1, this.posY + n2) && level.isClear(this.posX + 1, this.posY + n2)) {
                this.posY += n2;
            }
            else {
                // Snaps posY down to the blocking tile's top, so the bottom row sits just above
                // it. With a tile size of 16, posY 30 and n2 2, the probe at 32 gives posY 32 and
                // a bottom row of 31.
                this.posY = (this.posY + n2) / Level.tileSize * Level.tileSize;
            }
        }
        if (n2 < 0) {
            if (level.isClear(this.posX + this.bodyWidth - 1, this.posY - this.bodyHeight + n2) && level.isClear(this.posX + 1, this.posY - this.bodyHeight + n2)) {
                this.posY += n2;
            }
            else {
                // The top edge (posY - bodyHeight) goes to the start of the tile below the blocking
                // one, and posY is rebuilt by adding bodyHeight back. With a tile size of 16 and
                // posY 41, n2 -2 probes at 31, and 31 / 16 * 16 + 16 + 8 gives 40.
                this.posY = (this.posY - this.bodyHeight + n2) / Level.tileSize * Level.tileSize + Level.tileSize + this.bodyHeight;
            }
        }
        // Only on this screen is the actor held inside the map. On other screens the tile checks
        // are the only limit.
        if (GameState.screen == 7) {
            this.posX = (short)Math.max(0, this.posX);
            // With mapSize[0] = 20 the level is 320 wide, and posX stops at 304 so the 16-wide box
            // stays inside.
            this.posX = (short)Math.min(this.posX, (level.mapSize[0] << 4) - 16);
            // The lower bound 8 equals bodyHeight, so the top of the box never goes above 0.
            this.posY = (short)Math.max(8, this.posY);
            // The shift multiplies the tile count by 16. With mapSize[1] = 15 the cap is 240, so
            // the bottom row is at most 239.
            this.posY = (short)Math.min(this.posY, level.mapSize[1] << 4);
        }
    }
    
    /**
     * Advances one tick for the current type and action. It picks the sequence, sets frame, drawX
     * and drawY for draw, moves during action 4, then advances step. Sequences are indexed by step
     * before the increment, so step must be below the sequence length on entry. For movement,
     * direction 0 to 3 means negative y, positive y, negative x and positive x.
     */
    public final void update() {
        switch (this.type) {
            // Type 5 ignores action and direction. It runs a four-step loop that only changes drawY.
            case 5: {
                // The sequence and offsets are rebuilt each tick, but their values never change,
                // so step alone drives the animation. drawX stays untouched because type 5 is
                // drawn from posX.
                this.frameSeq = new byte[] { 0, 1, 2, 3 };
                this.frame = this.frameSeq[this.step];
                this.offsets = new byte[][] { { -19, -18, -18, -18 } };
                // Over the four steps drawY goes posY - 19, -18, -18, -18, so the frame sits one
                // pixel higher only on step 0.
                this.drawY = this.posY + this.offsets[0][this.step];
                if (++this.step >= this.frameSeq.length) {
                    this.step = 0;
                    return;
                }
                break;
            }
            // Unlike types 4, 6 and 7, type 1 stays in the state it is given. Its walk and its
            // idle both wrap to step 0 and repeat, and nothing here picks a new action or
            // direction.
            case 1: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 0: {
                                // draw reads mirrorFlag as the mirror switch. When it is true, each
                                // part uses its alternate x offset and has its flip flag toggled.
                                // Here only direction 2 sets it.
                                this.mirrorFlag = false;
                                // Each frame holds for two ticks. Over eight steps the sequence
                                // goes out to the middle frame, the far frame, and back through
                                // the middle.
                                this.frameSeq = new byte[] { 6, 6, 7, 7, 8, 8, 7, 7 };
                                this.offsets = new byte[][] { { -1, -1, -2, -2, -2, -2, -2, -2 }, { -2, -2, -4, -4, -2, -2, -4, -4 } };
                                // The move comes before drawX and drawY are computed, so the
                                // anchor uses the position after this tick's step.
                                this.moveAndCollide(0, -this.moveStep);
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 2, 2, 3, 3, 4, 4, 3, 3 };
                                // Row 0 of offsets is added to posX and row 1 to posY, each
                                // indexed by step, so both rows need as many entries as frameSeq.
                                this.offsets = new byte[][] { { -3, -3, -3, -3, -1, -1, -3, -3 }, { -1, -1, -3, -3, -1, -1, -3, -3 } };
                                this.moveAndCollide(0, this.moveStep);
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                // Directions 2 and 3 share this frame list. Only mirrorFlag and
                                // the offsets tell them apart, since draw swaps x offsets and
                                // flips parts when the flag is set.
                                this.frameSeq = new byte[] { 11, 11, 12, 12, 13, 13, 12, 12 };
                                this.offsets = new byte[][] { { -3, -3, 1, 1, -2, -2, 1, 1 }, { -2, -2, -2, -2, -2, -2, -2, -2 } };
                                this.moveAndCollide(-this.moveStep, 0);
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 11, 11, 12, 12, 13, 13, 12, 12 };
                                this.offsets = new byte[][] { { -4, -4, 1, 1, -5, -5, 1, 1 }, { -2, -2, -2, -2, -2, -2, -2, -2 } };
                                this.moveAndCollide(this.moveStep, 0);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][this.step];
                        // Wrapping to 0 keeps type 1 walking in the same direction for as long as
                        // its state stays 4.
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                // Idle sequences run thirteen ticks. For direction 1 the second
                                // frame shows only at steps 9 and 12, and for direction 0 the
                                // frame never changes.
                                this.frameSeq = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
                                // Idle offsets hold one value per row, read at index 0 below, so
                                // the anchor does not move while the sequence plays.
                                this.offsets = new byte[][] { { -2 }, { -2 } };
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                                this.offsets = new byte[][] { { -2 }, { -2 } };
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10 };
                                this.offsets = new byte[][] { { -1 }, { -1 } };
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10 };
                                this.offsets = new byte[][] { { 0 }, { -1 } };
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][0];
                        this.drawY = this.posY + this.offsets[1][0];
                        // Type 1 idle repeats with no random turn, unlike types 2, 3, 4, 7, 8 and
                        // 9.
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 6 sets mirrorFlag for direction 0, 1 and 2, and draw inverts the flag for this
            // type. So in action 4, only direction 3 takes the alternate offsets and toggled flags.
            case 6: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 9, 9, 8, 8, 10, 10, 8, 8 };
                                // Type 6 sets frame inside each direction case, before the move. A
                                // direction outside 0 to 3 leaves frame as it was while the shared
                                // lines below still read offsets.
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -2, -2, -4, -4, -4, -4, -4, -4 }, { -1, -1, -3, -3, -1, -1, -3, -3 } };
                                this.moveAndCollide(0, -this.moveStep);
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 5, 5, 6, 6, 7, 7, 6, 6 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -5, -5, -4, -4, -2, -2, -4, -4 }, { -2, -2, -6, -6, -2, -2, -6, -6 } };
                                this.moveAndCollide(0, this.moveStep);
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 12, 12, 11, 11, 13, 13, 11, 11 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -6, -6, -6, -6, -6, -6, -6, -6 }, { -1, -1, -4, -4, -1, -1, -4, -4 } };
                                this.moveAndCollide(-this.moveStep, 0);
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 12, 12, 11, 11, 13, 13, 11, 11 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -2, -2, 0, 0, -3, -3, 0, 0 }, { -1, -1, -4, -4, -1, -1, -4, -4 } };
                                this.moveAndCollide(this.moveStep, 0);
                                break;
                            }
                        }
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][this.step];
                        if (++this.step >= this.frameSeq.length) {
                            // One walk of eight steps, then back to idle. Each walk command moves
                            // type 6 at most 16 pixels.
                            this.setAction((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
                                this.frame = this.frameSeq[this.step];
                                // Type 6 idle packs both offsets in one row, {dx, dy}, rather than
                                // the two one-entry rows used by the other types. The lines below
                                // read index 0 as x and index 1 as y.
                                this.offsets = new byte[][] { { -2, -1 } };
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -2, -1 } };
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { -1, -1 } };
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3 };
                                this.frame = this.frameSeq[this.step];
                                this.offsets = new byte[][] { { 0, -1 } };
                                break;
                            }
                        }
                        this.drawX = this.posX + this.offsets[0][0];
                        this.drawY = this.posY + this.offsets[0][1];
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            return;
                        }
                        break;
                    }
                    // Action 24 plays twelve steps and then returns to idle. It always sets
                    // mirrorFlag, which type 6 draws with the plain offsets.
                    case 24: {
                        this.mirrorFlag = true;
                        // Twelve steps using frames 18 to 21. Row 0 of the offsets is read by step
                        // and the lone y offset at index 0, so x goes from posX - 8 at step 0 to
                        // posX - 17 at step 11.
                        this.frameSeq = new byte[] { 18, 19, 18, 19, 18, 19, 20, 19, 18, 19, 20, 21 };
                        this.frame = this.frameSeq[this.step];
                        this.offsets = new byte[][] { { -8, -9, -8, -9, -8, -9, -13, -9, -8, -9, -13, -17 }, { -2 } };
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][0];
                        if (++this.step >= this.frameSeq.length) {
                            this.setAction((byte)5);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 7 moves only vertically. Action 4 handles just direction 0 and 1, and its idle
            // cycle picks from turnDirsB, which yields only those values.
            case 7: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                // Type 7 walks vertically only, and its walk falls back to idle
                                // after eight steps, like types 4 and 6.
                                this.frameSeq = new byte[] { 7, 7, 6, 6, 8, 8, 6, 6 };
                                this.offsets = new byte[][] { { -2, -2, -2, -2, -2, -2, -2, -2 }, { -1, -1, -3, -3, -1, -1, -3, -3 } };
                                this.moveAndCollide(0, -this.moveStep);
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 3, 3, 2, 2, 4, 4, 2, 2 };
                                this.offsets = new byte[][] { { -3, -3, -3, -3, -2, -2, -3, -3 }, { -2, -2, -3, -3, -2, -2, -3, -3 } };
                                this.moveAndCollide(0, this.moveStep);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][this.step];
                        if (++this.step >= this.frameSeq.length) {
                            this.setAction((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
                                // For directions 2 and 3 type 7 idle has no second frame, but the
                                // idle cycle never chooses them.
                                this.offsets = new byte[][] { { -1 }, { -2 } };
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                                this.offsets = new byte[][] { { -1 }, { -1 } };
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
                                this.offsets = new byte[][] { { 0 }, { -2 } };
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
                                this.offsets = new byte[][] { { 0 }, { -2 } };
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][0];
                        this.drawY = this.posY + this.offsets[1][0];
                        if (++this.step >= this.frameSeq.length) {
                            // After a full thirteen-tick idle, a new direction is drawn from
                            // turnDirsB at an index from GameScreen.randomUpTo(3). The following
                            // call may put the actor in walk (4) or keep it in idle (5).
                            this.direction = this.turnDirsB[GameScreen.randomUpTo(3)];
                            this.setAction(this.nextActions[GameScreen.randomUpTo(3)]);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Types 2, 3, 8 and 9 never move. Action 4 only holds a sideways frame, and their idle
            // cycle picks direction 2 or 3 from turnDirsA.
            case 2:
            case 3:
            case 8:
            case 9: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 2: {
                                // Direction 2 shows frame 3 and direction 3 frame 2. mirrorFlag is
                                // not set here, and the idle case clears it, so these types draw
                                // with the plain offsets and flags.
                                this.frame = 3;
                                break;
                            }
                            case 3: {
                                this.frame = 2;
                                break;
                            }
                        }
                        // These types use fixed anchors, one left and two up, the same in walk and
                        // idle, because they never move.
                        this.drawX = this.posX - 1;
                        this.drawY = this.posY - 2;
                        // The hold counts six ticks on step itself, since frameSeq is not used in
                        // this action, and then setAction returns to idle.
                        if (++this.step >= 6) {
                            this.setAction((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        this.mirrorFlag = false;
                        this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX - 1;
                        this.drawY = this.posY - 2;
                        if (++this.step >= this.frameSeq.length) {
                            // Same turn-then-choose pattern as type 7, but turnDirsA yields only 2
                            // or 3, which are the directions the action 4 case above handles.
                            this.direction = this.turnDirsA[GameScreen.randomUpTo(3)];
                            this.setAction(this.nextActions[GameScreen.randomUpTo(3)]);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 4 has all four walk directions, returns to idle after each eight-step walk, and
            // its idle picks any direction 0 to 3 from turnDirsC.
            case 4: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 6, 6, 7, 7, 8, 8, 7, 7 };
                                this.offsets = new byte[][] { { -1, -1, -2, -2, -3, -3, -2, -2 }, { -1, -1, -4, -4, -1, -1, -4, -4 } };
                                this.moveAndCollide(0, -this.moveStep);
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 2, 2, 3, 3, 4, 4, 3, 3 };
                                this.offsets = new byte[][] { { -1, -1, -3, -3, -3, -3, -3, -3 }, { -1, -1, -2, -2, -1, -1, -2, -2 } };
                                this.moveAndCollide(0, this.moveStep);
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 11, 11, 12, 12, 13, 13, 12, 12 };
                                this.offsets = new byte[][] { { -2, -2, 0, 0, -2, -2, 0, 0 }, { -2, -2, -3, -3, -2, -2, -3, -3 } };
                                this.moveAndCollide(-this.moveStep, 0);
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 11, 11, 12, 12, 13, 13, 12, 12 };
                                this.offsets = new byte[][] { { -3, -3, -1, -1, -2, -2, -1, -1 }, { -2, -2, -3, -3, -2, -2, -3, -3 } };
                                this.moveAndCollide(this.moveStep, 0);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][this.step];
                        if (++this.step >= this.frameSeq.length) {
                            this.setAction((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
                                this.offsets = new byte[][] { { -1 }, { -2 } };
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                                this.offsets = new byte[][] { { -1 }, { -2 } };
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10 };
                                this.offsets = new byte[][] { { -1 }, { -2 } };
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10 };
                                this.offsets = new byte[][] { { -1 }, { -2 } };
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][0];
                        this.drawY = this.posY + this.offsets[1][0];
                        if (++this.step >= this.frameSeq.length) {
                            // turnDirsC holds 0, 1, 2 and 3 once each, so type 4 can turn any way
                            // after idling.
                            this.direction = this.turnDirsC[GameScreen.randomUpTo(3)];
                            this.setAction(this.nextActions[GameScreen.randomUpTo(3)]);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 10 is handled only in idle. Any other state leaves frame, drawX and drawY as
            // they were.
            case 10: {
                switch (this.state) {
                    case 5: {
                        this.mirrorFlag = false;
                        // A twelve-step loop that cycles frames 1, 2, 3 three times, with frame 0
                        // once at step 9. The anchor is posX - 8 and posY - 2.
                        this.frameSeq = new byte[] { 1, 2, 3, 1, 2, 3, 1, 2, 3, 0, 2, 3 };
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX - 8;
                        this.drawY = this.posY - 2;
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 13 never sets drawX or drawY, because draw places it from posX and posY.
            case 13: {
                switch (this.state) {
                    case 5: {
                        // Idle holds frame 0 without advancing step, so step stays 0 until another
                        // action is set.
                        this.frame = 0;
                        break;
                    }
                    case 36: {
                        // Fourteen steps, alternating 2 with 4 and then 2 with 0, before idle
                        // resumes.
                        this.frameSeq = new byte[] { 2, 4, 2, 4, 2, 4, 2, 0, 2, 0, 2, 0, 2, 0 };
                        this.frame = this.frameSeq[this.step];
                        if (++this.step >= this.frameSeq.length) {
                            this.setAction((byte)5);
                            return;
                        }
                        break;
                    }
                    case 24: {
                        this.frameSeq = new byte[] { 0, 2, 0, 2, 0, 2, 0, 2, 4, 2, 4, 2, 4 };
                        this.frame = this.frameSeq[this.step];
                        if (++this.step >= this.frameSeq.length) {
                            // When the sequence ends the actor is moved to (-100, -100) with no
                            // collision or map clamp and put back in idle, so it stays there until
                            // setState or other code moves it.
                            this.posY = -100;
                            this.posX = -100;
                            this.setAction((byte)5);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            // Type 0 works like type 1: walk and idle both wrap to step 0 with no random turn, and
            // only the frame and offset numbers differ.
            case 0: {
                switch (this.state) {
                    case 4: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 6, 6, 7, 7, 8, 8, 7, 7 };
                                this.offsets = new byte[][] { { -1, -1, -2, -2, -2, -2, -2, -2 }, { -2, -2, -4, -4, -2, -2, -4, -4 } };
                                this.moveAndCollide(0, -this.moveStep);
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 2, 2, 3, 3, 4, 4, 3, 3 };
                                this.offsets = new byte[][] { { -1, -1, -3, -3, -3, -3, -3, -3 }, { -1, -1, -4, -4, -1, -1, -4, -4 } };
                                this.moveAndCollide(0, this.moveStep);
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 10, 10, 12, 12, 11, 11, 12, 12 };
                                this.offsets = new byte[][] { { -3, -3, 0, 0, -3, -3, 0, 0 }, { -2, -2, -2, -2, -2, -2, -2, -2 } };
                                this.moveAndCollide(-this.moveStep, 0);
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 10, 10, 12, 12, 11, 11, 12, 12 };
                                this.offsets = new byte[][] { { -4, -4, 0, 0, -4, -4, 0, 0 }, { -2, -2, -2, -2, -2, -2, -2, -2 } };
                                this.moveAndCollide(this.moveStep, 0);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][this.step];
                        this.drawY = this.posY + this.offsets[1][this.step];
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.direction) {
                            case 0: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
                                this.offsets = new byte[][] { { -2 }, { -2 } };
                                break;
                            }
                            case 1: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1 };
                                this.offsets = new byte[][] { { -2 }, { -2 } };
                                break;
                            }
                            case 2: {
                                this.mirrorFlag = true;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13 };
                                this.offsets = new byte[][] { { -1 }, { -1 } };
                                break;
                            }
                            case 3: {
                                this.mirrorFlag = false;
                                this.frameSeq = new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13 };
                                this.offsets = new byte[][] { { 0 }, { -1 } };
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.step];
                        this.drawX = this.posX + this.offsets[0][0];
                        this.drawY = this.posY + this.offsets[1][0];
                        if (++this.step >= this.frameSeq.length) {
                            this.step = 0;
                            return;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the current frame from the values update left. drawX and drawY place the parts for
     * most types, while posX and posY place the bubble, the image-92 sprite and the types with no
     * part layout.
     */
    public final void draw() {
        // Local copies of the position feed the bubble maths and the last argument of every part
        // call. The part loops take that argument from posY, not drawY.
        final int posX = this.posX;
        final int posY = this.posY;
        if (this.bubbleActive) {
            // Four entries laid out {x, y, width, height}. The last repeats the second, so the
            // cycle runs small, middle, large, middle.
            final byte[][] bubbleFrames = { { 0, 0, 11, 13 }, { 12, 0, 14, 16 }, { 27, 0, 17, 20 }, { 12, 0, 14, 16 } };
            // The bubble is centred on posX + 8 and shifted by half its height. For entry 2 (17 by
            // 20) x is posX + 8 - 8 = posX and y is posY - 45 + 10 = posY - 35.
            Canvas.drawSprite(103, posX + 8 - bubbleFrames[this.bubbleFrame][2] / 2, posY - 45 + bubbleFrames[this.bubbleFrame][3] / 2, bubbleFrames[this.bubbleFrame], 36, (byte)0, posY + 40);
            if (++this.bubbleFrame >= 4) {
                this.bubbleFrame = 0;
            }
        }
        // Types 0 to 4 and 6 to 10 build a frame from part records. Types 5, 11, 12 and 13 place
        // whole images at fixed offsets, and any other type draws only the bubble.
        switch (this.type) {
            case 0: {
                // Each five bytes is one part: frameTable entry, x offset, y offset, alternate x
                // offset used when mirrored, and flip flag. Every frame value update assigns for
                // these types has a case here, and parts are drawn in record order.
                byte[] array0 = null;
                switch (this.frame) {
                    case 0: {
                        array0 = new byte[] { 0, 2, -22, 2, 0, 4, 0, 0, 0, 0 };
                        break;
                    }
                    case 1: {
                        // Frame 1 is frame 0 with two extra copies of entry 3 at (7, -26) and (11,
                        // -26). Their mirrored x offsets swap to 11 and 7, so the pair keeps its
                        // spacing when flipped.
                        array0 = new byte[] { 0, 2, -22, 2, 0, 4, 0, 0, 0, 0, 3, 7, -26, 11, 0, 3, 11, -26, 7, 0 };
                        break;
                    }
                    case 2: {
                        array0 = new byte[] { 0, 1, -23, 3, 0, 5, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        array0 = new byte[] { 0, 3, -21, 3, 0, 8, 0, 0, 0, 0 };
                        break;
                    }
                    case 4: {
                        array0 = new byte[] { 0, 3, -23, 1, 0, 5, 0, 0, 0, 1 };
                        break;
                    }
                    case 5: {
                        array0 = new byte[] { 1, 2, -24, 2, 0, 10, 0, 0, 0, 0 };
                        break;
                    }
                    case 6: {
                        array0 = new byte[] { 1, 1, -24, 2, 0, 11, 0, 0, 0, 0 };
                        break;
                    }
                    case 7: {
                        array0 = new byte[] { 1, 2, -23, 2, 0, 9, 0, 0, 0, 0 };
                        break;
                    }
                    case 8: {
                        array0 = new byte[] { 1, 2, -24, 1, 0, 11, 0, 0, 0, 1 };
                        break;
                    }
                    case 9: {
                        // A single part with every offset zero, so it is drawn at drawX and drawY
                        // itself, mirrored or not.
                        array0 = new byte[] { 7, 0, 0, 0, 0 };
                        break;
                    }
                    case 10: {
                        array0 = new byte[] { 2, 4, -21, 3, 0, 12, 0, 0, 0, 0 };
                        break;
                    }
                    case 11: {
                        array0 = new byte[] { 2, 4, -21, 3, 0, 13, 0, 0, 0, 0 };
                        break;
                    }
                    case 12: {
                        array0 = new byte[] { 2, 0, -22, 0, 0, 6, 1, 0, 3, 0 };
                        break;
                    }
                    case 13: {
                        array0 = new byte[] { 7, 0, 0, 0, 0, 3, 9, -26, 6, 0 };
                        break;
                    }
                }
                // Example for frame 0 with drawX 100 and drawY 50: unmirrored, entry 0 goes to
                // (102, 28) with flag 0 and entry 4 to (100, 50). Mirrored, entry 0 uses the
                // alternate offset 2, stays at x 102 and gets flag 1.
                for (int m = 0; m < array0.length; m += 5) {
                    // When mirrorFlag is set, index 3 replaces index 1 as the x offset, and the flip
                    // flag is XORed with 1, so a part stored with flag 1 is drawn with 0. Position
                    // comes from drawX and drawY, while the last argument is taken from posY.
                    Canvas.drawSprite(60, this.drawX + array0[m + (this.mirrorFlag ? 3 : 1)], this.drawY + array0[m + 2], Hero.frameTable[this.type][array0[m]], 36, (byte)(this.mirrorFlag ? (array0[m + 4] ^ 0x1) : array0[m + 4]), posY + 30);
                }
                // Drawn after the parts at the raw position, with the constant 25 as the last
                // argument where the parts pass posY + 30. Types 1 to 4 and 7 to 10 repeat this
                // pattern.
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 5: {
                // Type 5 draws image 92 first and passes posY + 29 as the last argument, like
                // types 6, 11, 12 and 13.
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, this.posY + 29);
                // Entry 4 of the type-5 table is drawn at a fixed place, posX - 8 and posY + 28,
                // on every call. Only the entry drawn below changes, with frame.
                Canvas.drawSprite(90, this.posX - 8, this.posY + 28, Hero.frameTable[5][4], 36, (byte)0, 21);
                // Only the y position animates: update cycles drawY, while x stays at posX + 1.
                Canvas.drawSprite(90, this.posX + 1, this.drawY, Hero.frameTable[5][this.frame], 36, (byte)0, this.posY + 29);
                break;
            }
            case 1: {
                byte[] array = null;
                switch (this.frame) {
                    case 0: {
                        array = new byte[] { 0, 3, -23, 3, 0, 5, 0, 0, 0, 0 };
                        break;
                    }
                    case 1: {
                        array = new byte[] { 0, 3, -23, 3, 0, 5, 0, 0, 0, 0, 3, 7, -26, 11, 0, 3, 11, -26, 7, 0 };
                        break;
                    }
                    case 2: {
                        array = new byte[] { 0, 4, -24, 2, 0, 9, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        array = new byte[] { 0, 4, -23, 4, 0, 8, 0, 0, 0, 0 };
                        break;
                    }
                    case 4: {
                        array = new byte[] { 0, 2, -24, 4, 0, 9, 0, 0, 0, 1 };
                        break;
                    }
                    case 5: {
                        array = new byte[] { 1, 3, -24, 3, 0, 6, 0, 0, 0, 0 };
                        break;
                    }
                    case 6: {
                        array = new byte[] { 1, 2, -24, 3, 0, 11, 0, 0, 0, 0 };
                        break;
                    }
                    case 7: {
                        array = new byte[] { 1, 3, -23, 3, 0, 10, 0, 0, 0, 0 };
                        break;
                    }
                    case 8: {
                        array = new byte[] { 1, 3, -24, 2, 0, 11, 0, 0, 0, 1 };
                        break;
                    }
                    case 9: {
                        array = new byte[] { 2, 1, -23, 2, 0, 7, 0, 0, 0, 0 };
                        break;
                    }
                    case 10: {
                        // Frame 10 adds a copy of entry 3 at (9, -26) to the frame-9 layout. Its
                        // mirrored x of 6 places it on the other side when the part is flipped.
                        array = new byte[] { 2, 1, -23, 2, 0, 7, 0, 0, 0, 0, 3, 9, -26, 6, 0 };
                        break;
                    }
                    case 11: {
                        array = new byte[] { 2, 5, -22, 4, 0, 12, 0, 0, 0, 0 };
                        break;
                    }
                    case 12: {
                        array = new byte[] { 2, 0, -23, 0, 0, 4, 0, 0, 2, 0 };
                        break;
                    }
                    case 13: {
                        array = new byte[] { 2, 6, -22, 3, 0, 13, 0, 0, 0, 0 };
                        break;
                    }
                }
                for (int i = 0; i < array.length; i += 5) {
                    Canvas.drawSprite(64, this.drawX + array[i + (this.mirrorFlag ? 3 : 1)], this.drawY + array[i + 2], Hero.frameTable[this.type][array[i]], 36, (byte)(this.mirrorFlag ? (array[i + 4] ^ 0x1) : array[i + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 2: {
                byte[] array2 = null;
                switch (this.frame) {
                    case 0: {
                        // For types 2 and 3 the first record of every frame is a base part at zero
                        // offset, and only the second part changes between frames.
                        array2 = new byte[] { 3, 0, 0, 0, 0, 0, 2, -16, 3, 0 };
                        break;
                    }
                    case 1: {
                        array2 = new byte[] { 3, 0, 0, 0, 0, 0, 2, -16, 3, 0, 4, 10, -25, 7, 0 };
                        break;
                    }
                    case 2: {
                        array2 = new byte[] { 3, 0, 0, 0, 0, 1, 2, -16, 3, 0 };
                        break;
                    }
                    case 3: {
                        array2 = new byte[] { 3, 0, 0, 0, 0, 2, 2, -15, 3, 0 };
                        break;
                    }
                }
                for (int j = 0; j < array2.length; j += 5) {
                    Canvas.drawSprite(65, this.drawX + array2[j + (this.mirrorFlag ? 3 : 1)], this.drawY + array2[j + 2], Hero.frameTable[this.type][array2[j]], 36, (byte)(this.mirrorFlag ? (array2[j + 4] ^ 0x1) : array2[j + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 3: {
                byte[] array3 = null;
                switch (this.frame) {
                    case 0: {
                        array3 = new byte[] { 2, 0, 0, 0, 0, 0, 2, -22, 3, 0 };
                        break;
                    }
                    case 1: {
                        array3 = new byte[] { 2, 0, 0, 0, 0, 0, 2, -22, 3, 0, 3, 6, -25, 11, 0, 3, 10, -25, 7, 0 };
                        break;
                    }
                    case 2: {
                        array3 = new byte[] { 2, 0, 0, 0, 0, 1, 2, -22, 4, 0 };
                        break;
                    }
                    case 3: {
                        array3 = new byte[] { 2, 0, 0, 0, 0, 1, 3, -22, 3, 1 };
                        break;
                    }
                }
                for (int k = 0; k < array3.length; k += 5) {
                    Canvas.drawSprite(66, this.drawX + array3[k + (this.mirrorFlag ? 3 : 1)], this.drawY + array3[k + 2], Hero.frameTable[this.type][array3[k]], 36, (byte)(this.mirrorFlag ? (array3[k + 4] ^ 0x1) : array3[k + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 4: {
                byte[] array4 = null;
                switch (this.frame) {
                    case 0: {
                        array4 = new byte[] { 0, 2, -22, 3, 0, 4, 0, 0, 0, 0 };
                        break;
                    }
                    case 1: {
                        // Type 4 uses entry 14 for the paired extra parts that types 0 and 1 draw
                        // with entry 3.
                        array4 = new byte[] { 0, 2, -22, 3, 0, 4, 0, 0, 0, 0, 14, 6, -25, 11, 0, 14, 10, -25, 7, 0 };
                        break;
                    }
                    case 2: {
                        array4 = new byte[] { 0, 2, -23, 4, 0, 7, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        array4 = new byte[] { 0, 4, -23, 4, 0, 6, 0, 0, 0, 0 };
                        break;
                    }
                    case 4: {
                        // The base part here carries flag 1, so it is drawn flipped when
                        // unmirrored and plain when mirrored, the reverse of the second part.
                        array4 = new byte[] { 7, 0, 0, 0, 1, 0, 4, -23, 2, 0 };
                        break;
                    }
                    case 5: {
                        array4 = new byte[] { 1, 1, -22, 2, 0, 5, 0, 0, 0, 0 };
                        break;
                    }
                    case 6: {
                        array4 = new byte[] { 1, 1, -23, 3, 0, 9, 0, 0, 0, 0 };
                        break;
                    }
                    case 7: {
                        array4 = new byte[] { 1, 2, -21, 2, 0, 8, 0, 0, 0, 0 };
                        break;
                    }
                    case 8: {
                        array4 = new byte[] { 1, 3, -23, 1, 0, 9, 0, 0, 0, 1 };
                        break;
                    }
                    case 9: {
                        array4 = new byte[] { 10, 0, 0, 0, 0 };
                        break;
                    }
                    case 10: {
                        array4 = new byte[] { 10, 0, 0, 0, 0, 14, 10, -25, 6, 0 };
                        break;
                    }
                    case 11: {
                        array4 = new byte[] { 3, 1, -21, 4, 0, 12, 0, 0, 0, 0 };
                        break;
                    }
                    case 12: {
                        array4 = new byte[] { 11, 2, 0, 0, 0, 2, 0, -19, 2, 0 };
                        break;
                    }
                    case 13: {
                        array4 = new byte[] { 3, 0, -21, 4, 0, 13, 0, 0, 0, 0 };
                        break;
                    }
                }
                for (int l = 0; l < array4.length; l += 5) {
                    Canvas.drawSprite(61, this.drawX + array4[l + (this.mirrorFlag ? 3 : 1)], this.drawY + array4[l + 2], Hero.frameTable[this.type][array4[l]], 36, (byte)(this.mirrorFlag ? (array4[l + 4] ^ 0x1) : array4[l + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 6: {
                // Type 6 draws image 92 before its parts, the reverse of the layered types around
                // it.
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, this.posY + 29);
                byte[] array5 = null;
                switch (this.frame) {
                    case 0: {
                        array5 = new byte[] { 0, 3, -23, 3, 0, 4, 0, 0, 0, 0 };
                        break;
                    }
                    case 1: {
                        array5 = new byte[] { 0, 3, -23, 3, 0, 4, 0, 0, 0, 0, 20, 7, -27, 11, 0, 20, 11, -27, 7, 0 };
                        break;
                    }
                    case 2: {
                        array5 = new byte[] { 2, 2, -24, 0, 0, 13, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        array5 = new byte[] { 2, 2, -24, 0, 0, 13, 0, 0, 0, 0, 20, 6, -27, 9, 0 };
                        break;
                    }
                    case 4: {
                        array5 = new byte[] { 1, 3, -24, 3, 0, 6, 0, 0, 0, 0 };
                        break;
                    }
                    case 5: {
                        array5 = new byte[] { 0, 6, -19, 3, 0, 14, 0, 0, 0, 0 };
                        break;
                    }
                    case 6: {
                        // The third record reuses entry 7 with flag 1 at offset 0 unmirrored and
                        // 12 mirrored, while the second places entry 7 at 12 or 0. The two copies
                        // face opposite ways and swap places when the frame is mirrored.
                        array5 = new byte[] { 0, 5, -16, 5, 0, 7, 12, 0, 0, 0, 7, 0, 0, 12, 1 };
                        break;
                    }
                    case 7: {
                        array5 = new byte[] { 0, 3, -19, 6, 0, 14, 0, 0, 0, 1 };
                        break;
                    }
                    case 8: {
                        array5 = new byte[] { 1, 5, -21, 5, 0, 8, 0, 0, 12, 0, 8, 12, 0, 0, 1 };
                        break;
                    }
                    case 9: {
                        array5 = new byte[] { 1, 3, -22, 5, 0, 5, 0, 0, 0, 0 };
                        break;
                    }
                    case 10: {
                        array5 = new byte[] { 1, 5, -22, 3, 0, 5, 0, 0, 0, 1 };
                        break;
                    }
                    case 11: {
                        array5 = new byte[] { 2, 0, -21, 7, 0, 15, 5, 0, 0, 0 };
                        break;
                    }
                    case 12: {
                        array5 = new byte[] { 2, 0, -23, 9, 0, 16, 1, 0, 0, 0 };
                        break;
                    }
                    case 13: {
                        array5 = new byte[] { 17, 1, 0, 0, 0, 2, 0, -23, 10, 0 };
                        break;
                    }
                    case 14: {
                        // Four parts. The third record has the same x offset, 11, in both cases,
                        // so entry 11 stays put while the others shift.
                        array5 = new byte[] { 3, 8, -19, 4, 0, 18, 16, 0, 0, 0, 11, 2, 0, 11, 0, 19, 0, -17, 16, 0 };
                        break;
                    }
                    case 15: {
                        array5 = new byte[] { 3, 4, -14, 8, 0, 10, 0, 0, 0, 0 };
                        break;
                    }
                    case 16: {
                        array5 = new byte[] { 12, 0, 0, 16, 0, 12, 16, 0, 0, 1 };
                        break;
                    }
                    case 17: {
                        array5 = new byte[] { 9, 0, 0, 18, 0, 9, 18, 0, 0, 1, 0, 11, -19, 11, 0 };
                        break;
                    }
                    case 18: {
                        // Frames 18 to 21 serve action 24. Each pairs entries 21 and 22, and the
                        // offsets move by 10 between frames, so the pair travels across the steps.
                        array5 = new byte[] { 21, 0, 0, 0, 0, 22, 0, -1, 0, 0 };
                        break;
                    }
                    case 19: {
                        array5 = new byte[] { 22, 1, -1, 0, 0, 21, 0, 0, 1, 0 };
                        break;
                    }
                    case 20: {
                        array5 = new byte[] { 21, 10, 0, 0, 0, 22, 0, -1, 10, 0 };
                        break;
                    }
                    case 21: {
                        array5 = new byte[] { 22, 20, -1, 0, 0, 21, 0, 0, 20, 0 };
                        break;
                    }
                }
                // this type is mirrored when the flag is clear, the opposite of the other types
                for (int n = 0; n < array5.length; n += 5) {
                    // With mirrorFlag true (directions 0 to 2) a record uses its plain offset and
                    // flag. Record {2, 0, -21, 7, 0} of frame 11 lands at drawX + 0, unflipped,
                    // for those directions, and at drawX + 7 with flag 1 for direction 3.
                    Canvas.drawSprite(9, this.drawX + array5[n + (!this.mirrorFlag ? 3 : 1)], this.drawY + array5[n + 2], Hero.frameTable[this.type][array5[n]], 36, (byte)(!this.mirrorFlag ? (array5[n + 4] ^ 0x1) : array5[n + 4]), posY + 30);
                }
                break;
            }
            case 7: {
                byte[] array6 = null;
                switch (this.frame) {
                    case 0: {
                        // Type 7 frames are mostly one part. Frames 4 and 8 reuse entries 2 and 5
                        // with flag 1, and frame 1 adds a pair of entry 7.
                        array6 = new byte[] { 0, 0, 0, 0, 0 };
                        break;
                    }
                    case 1: {
                        array6 = new byte[] { 0, 0, 0, 0, 0, 7, 6, -25, 11, 0, 7, 10, -25, 7, 0 };
                        break;
                    }
                    case 2: {
                        array6 = new byte[] { 1, 0, 0, 0, 0 };
                        break;
                    }
                    case 3: {
                        array6 = new byte[] { 2, 0, 0, 0, 0 };
                        break;
                    }
                    case 4: {
                        array6 = new byte[] { 2, 0, 0, 0, 1 };
                        break;
                    }
                    case 5: {
                        array6 = new byte[] { 3, 0, 0, 0, 0 };
                        break;
                    }
                    case 6: {
                        array6 = new byte[] { 4, 0, 0, 0, 0 };
                        break;
                    }
                    case 7: {
                        array6 = new byte[] { 5, 0, 0, 0, 0 };
                        break;
                    }
                    case 8: {
                        array6 = new byte[] { 5, 0, 0, 0, 1 };
                        break;
                    }
                    case 9: {
                        array6 = new byte[] { 6, 0, 0, 0, 0 };
                        break;
                    }
                }
                for (int n2 = 0; n2 < array6.length; n2 += 5) {
                    Canvas.drawSprite(63, this.drawX + array6[n2 + (this.mirrorFlag ? 3 : 1)], this.drawY + array6[n2 + 2], Hero.frameTable[this.type][array6[n2]], 36, (byte)(this.mirrorFlag ? (array6[n2 + 4] ^ 0x1) : array6[n2 + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 8: {
                byte[] array7 = null;
                switch (this.frame) {
                    case 0: {
                        array7 = new byte[] { 4, 0, 0, 0, 0, 0, 3, -23, 2, 0 };
                        break;
                    }
                    case 1: {
                        array7 = new byte[] { 4, 0, 0, 0, 0, 0, 3, -23, 2, 0, 3, 7, -26, 6, 0 };
                        break;
                    }
                    case 2: {
                        array7 = new byte[] { 4, 0, 0, 0, 0, 2, 4, -23, 3, 0 };
                        break;
                    }
                    case 3: {
                        array7 = new byte[] { 4, 0, 0, 0, 0, 1, 4, -23, 3, 0 };
                        break;
                    }
                }
                for (int n3 = 0; n3 < array7.length; n3 += 5) {
                    Canvas.drawSprite(67, this.drawX + array7[n3 + (this.mirrorFlag ? 3 : 1)], this.drawY + array7[n3 + 2], Hero.frameTable[this.type][array7[n3]], 36, (byte)(this.mirrorFlag ? (array7[n3 + 4] ^ 0x1) : array7[n3 + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 9: {
                byte[] array8 = null;
                switch (this.frame) {
                    case 0: {
                        array8 = new byte[] { 4, 0, 0, 0, 0, 0, 2, -21, 2, 0 };
                        break;
                    }
                    case 1: {
                        // Unlike the other type-9 frames, frame 1 lists entry 0 before base entry
                        // 4, so the parts are drawn in that order.
                        array8 = new byte[] { 0, 2, -21, 2, 0, 4, 0, 0, 0, 0, 3, 6, -26, 6, 0 };
                        break;
                    }
                    case 2: {
                        array8 = new byte[] { 4, 0, 0, 0, 0, 2, 2, -21, 2, 0 };
                        break;
                    }
                    case 3: {
                        array8 = new byte[] { 4, 0, 0, 0, 0, 1, 2, -21, 2, 0 };
                        break;
                    }
                }
                for (int n4 = 0; n4 < array8.length; n4 += 5) {
                    Canvas.drawSprite(68, this.drawX + array8[n4 + (this.mirrorFlag ? 3 : 1)], this.drawY + array8[n4 + 2], Hero.frameTable[this.type][array8[n4]], 36, (byte)(this.mirrorFlag ? (array8[n4 + 4] ^ 0x1) : array8[n4 + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 11: {
                // Type 11 has no animation: both images sit at fixed offsets from posX and posY,
                // and the second one is shifted one left and two up.
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, this.posY + 29);
                Canvas.drawSprite(69, this.posX - 1, this.posY - 2, 36, (byte)0, this.posY + 29);
                break;
            }
            case 12: {
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, this.posY + 29);
                // variant picks both the x offset and the flip, so one image serves two facings:
                // posX - 9 with flag 0, or posX - 5 with flag 1.
                Canvas.drawSprite(59, this.posX + ((this.variant == 0) ? -9 : -5), this.posY - 2, 36, (byte)((this.variant == 0) ? 0 : 1), this.posY + 29);
                break;
            }
            case 10: {
                byte[] array9 = null;
                switch (this.frame) {
                    case 0: {
                        // Frame 0 adds entry 4 at (17, -26) to the body and head pair. Entry 0
                        // sits at zero offset and frames 1 to 3 each show a different head entry
                        // at (0, -34).
                        array9 = new byte[] { 0, 0, 0, 0, 0, 1, 0, -34, 16, 0, 4, 17, -26, 6, 0 };
                        break;
                    }
                    case 1: {
                        array9 = new byte[] { 0, 0, 0, 0, 0, 1, 0, -34, 16, 0 };
                        break;
                    }
                    case 2: {
                        array9 = new byte[] { 0, 0, 0, 0, 0, 2, 0, -34, 16, 0 };
                        break;
                    }
                    case 3: {
                        array9 = new byte[] { 0, 0, 0, 0, 0, 3, 0, -34, 16, 0 };
                        break;
                    }
                }
                for (int n5 = 0; n5 < array9.length; n5 += 5) {
                    Canvas.drawSprite(62, this.drawX + array9[n5 + (this.mirrorFlag ? 3 : 1)], this.drawY + array9[n5 + 2], Hero.frameTable[this.type][array9[n5]], 36, (byte)(this.mirrorFlag ? (array9[n5 + 4] ^ 0x1) : array9[n5 + 4]), posY + 30);
                }
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, 25);
                break;
            }
            case 13: {
                Canvas.drawSprite(92, this.posX, this.posY, 36, (byte)0, this.posY + 29);
                // frame here is 0, 2 or 4 from update, an index into the five-entry type-13 table,
                // drawn at posX - 3 and posY.
                Canvas.drawSprite(28, this.posX - 3, this.posY, Hero.frameTable[this.type][this.frame], 36, (byte)0, this.posY + 30);
                break;
            }
        }
    }
}
