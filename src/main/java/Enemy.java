/**
 * Enemy behaviour and drawing. type selects the state machine and state selects the state within
 * it. Several kinds also read and write state shared through static fields and through game.
 */
public final class Enemy extends Actor {
  /**
   * Runs and draws every enemy kind. loadState seeds an instance from a spawn row and caches its
   * clip tables. Each update plays one tick of the kind's current action and then, for most kinds,
   * steers by comparing the enemy's centre with the active hero in game.entities; it leaves
   * frameIndex, drawX, drawY and mirrorFlag for draw() to turn into Canvas sprites. Most actions
   * read per-tick tables indexed by step, which setState restarts, so an action ends when step
   * reaches its table length. Movement goes through moveWithCollision and the tile tests of
   * game.level, while kind 5 also advances and draws a shared platform kept in the static
   * platformState and rewrites the other enemies in game.enemies.
   */
  private static GameScreen game;
  /**
   * Frame chosen by the last update. Kinds 0 and 1 use it as a row of frameTable, kind 4 as an
   * index into its two clips, and kinds 2, 5, 6 and 7 switch on it in draw() to pick a part list.
   */
  int frameIndex;
  /**
   * Shared by all enemies: each update of any enemy lowers it by one until it reaches 0, and every
   * loadState sets it back to 0.
   */
  public static int globalTimer;
  /**
   * Offset and size of the attack box relative to the enemy; setHitBox is the only writer in this
   * class.
   */
  int hitOffsetX;
  int hitOffsetY;
  int hitWidth;
  int hitHeight;
  /**
   * Clip rectangles per kind, each row {x, y, width, height}, indexed by type, so type must stay
   * below 12. Because the array is static, the first loadState of a kind builds or loads that
   * kind's rows and later enemies of the same kind reuse them.
   */
  private static short[][][] clipData = new short[12][][];
  /**
   * Part lists for kinds 0 and 1, one row per frame in the five-byte layout read by
   * drawFrameParts. There is a single static table for both kinds, and both load it from the same
   * file.
   */
  private static byte[][] frameTable;
  /**
   * Top-left point for draw(), set by update as posX and posY plus the current step's offset.
   */
  private int drawX;
  private int drawY;
  /**
   * Spawn anchor from spawnRow[5] and [6]. Kinds 0 and 1 leash to it and walk back to it, and kind
   * 2 hops and teleports around it.
   */
  private int homeX;
  private int homeY;
  /**
   * Behaviour mode on top of state. For kinds 0 and 1, 0 wanders, 1 chases the hero and 2 walks
   * back home; kind 5 uses it to choose between platform, arena and ring phases; kind 7 sets it to
   * 1 once the hero comes within 30.
   */
  byte aiState;
  /**
   * Copied to game.dropIndex on the first tick of the death action of kinds 0, 1 and 2; -1 means
   * nothing is dropped.
   */
  private byte dropItem;
  /**
   * Row 1 holds each direction twice, 0 and 1 for up and down, 2 and 3 for left and right, so the
   * eight slots read with randomUpTo(7) give every direction the same number of slots.
   */
  private byte[][] randomDirections = {{5, 5, 5, 5, 87, 87, 87, 87}, {0, 0, 2, 2, 1, 1, 3, 3}};
  /**
   * Scratch table for a random pick between one vertical and one horizontal direction. It is
   * replaced by a fresh four-entry array before each pick, and each candidate fills two slots, so
   * both have equal weight.
   */
  private byte[] directionChoices = new byte[4];
  private byte turnCooldown = 0;
  /**
   * Counts down once per update. Kind 1 sets it to 10 when a walk ends, and kinds 0 and 1 start a
   * random wander only while it is 0.
   */
  private byte wanderCooldown = 0;
  /**
   * Written by a kind-6 update only when game.inputLocked is false and state is not 7; otherwise
   * it keeps its last value, so it comes from the last kind-6 enemy that wrote it.
   */
  static boolean chargeReady = false;
  /**
   * Arena target for kind 5, kept inside x 72..136 and y 296..360. It is the point where the line
   * from (112, 320) through the hero point meets the enemy's row or column.
   */
  private int lockX;
  private int lockY;
  private short idleTicks = 0;
  /**
   * Three -1 and three +1, so an index from randomUpTo(5) gives either sign to kind 2's random
   * offsets around home.
   */
  private byte[] jitterSigns = {-1, -1, -1, 1, 1, 1};
  /**
   * Follow-up actions for kind 2 after an idle cycle: 12 (hop near home) fills three slots, 3
   * (vanish) two, and 8 (leap at the hero) one.
   */
  private byte[] randomActions = {12, 8, 12, 12, 3, 3};
  /**
   * Kind 2 per-tick displacement for actions 8 and 12, each a sixth of the distance to the target.
   * Action 24 reuses the pair as the absolute teleport destination.
   */
  private int stepX;
  private int stepY;
  /**
   * Kind 5 count of finished cycles in aiState 0. Eight cycles of action 8 lead to action 32, and
   * three cycles of action 32 lead to idle in aiState 1. It is cleared when either limit is hit.
   */
  private byte loopCount = 0;
  /**
   * Kind 7 facing before the latest re-aim; action 87 picks its turn animation from this and the
   * new direction.
   */
  private byte prevDirection;
  private byte attackChoice = 0;
  /**
   * Kind 5 platform: [0] and [1] hold its x and y, [2] the phase, [3] the tick within the phase,
   * [4] the clip frame for that tick, and [5] and [6] the x and y step applied per tick while it
   * travels. It starts at (96, 336) in phase 7. Being static, it survives loadState, and each
   * kind-5 update advances it one tick.
   */
  public static short[] platformState = {96, 336, 7, 0, 0, 0, 0};
  /**
   * bobFrame, flameFrame and shieldFrame are advanced by draw() and render() on each call rather
   * than by update: bobFrame cycles 0..3, flameFrame 0..8 and shieldFrame 0..5.
   */
  private byte bobFrame = 0;
  private byte flameFrame = 0;
  private byte shieldFrame = 0;
  private int anchorY;
  private int depthY;
  private int shadowY;

  /**
   * game is static, so only the first Enemy's host is kept; every later instance shares it and its
   * own argument is ignored.
   */
  public Enemy(GameScreen host) {
    if (game == null) {
      game = host;
    }
  }

  /**
   * Only frame sets the box. Frames other than 19, 23 and 26 leave the previous values. Frame 23
   * shifts x by -25 when mirrorFlag is true.
   */
  public final void setHitBox(int attackStyle, int frame) {
    switch (frame) {
      case 19:
        this.hitOffsetX = -20;
        this.hitOffsetY = 20;
        this.hitWidth = 54;
        this.hitHeight = 28;
        return;
      case 23:
        this.hitOffsetX = mirrorFlag ? -25 : 0;
        this.hitOffsetY = 0;
        this.hitWidth = 41;
        this.hitHeight = 34;
        return;
      case 26:
        this.hitOffsetX = -10;
        this.hitOffsetY = 0;
        this.hitWidth = 46;
        this.hitHeight = 47;
        return;
      default:
        return;
    }
  }

  /**
   * Sets the collision box for the kind: 16 by 8 for kinds 0, 1 and 5, 16 by 16 for kinds 2 and 6,
   * and 32 by 32 for kind 7. Kind 4 and any other kind keep their earlier bodyWidth and
   * bodyHeight. update, draw and moveWithCollision all call it first, so a change of type takes
   * effect on the next of these calls.
   */
  private void updateBodySize() {
    switch (this.type) {
      case 0:
      case 1:
      case 5:
        this.bodyWidth = 16;
        this.bodyHeight = 8;
        return;
      case 2:
      case 6:
        this.bodyWidth = 16;
        this.bodyHeight = 16;
        break;
      case 7:
        this.bodyWidth = 32;
        this.bodyHeight = 32;
        return;
      default:
        return;
    }
  }

  // Each part is five bytes: clip index, x, y, mirrored x, flip flag.
  private void drawFrameParts(int drawX, int drawY, int frameIndex, boolean mirrored, int depth) {
    byte[] parts = frameTable[frameIndex];
    for (int part = 0; part < parts.length; part += 5) {
      // Example: a part {2, 5, -3, 9, 0} drawn mirrored uses clip 2 at (drawX + 9, drawY - 3) with
      // flag 1, and unmirrored it goes to (drawX + 5, drawY - 3) with flag 0. Clips come from this
      // enemy's own clipData row, so the frame rows must match that kind's clips.
      Canvas.drawSprite(25, drawX + parts[part + (mirrored ? 3 : 1)], drawY + parts[part + 2], clipData[this.type][parts[part]], 36, (byte) (mirrored ? parts[part + 4] ^ 1 : parts[part + 4]), depth);
    }
  }

  /**
   * spawnRow needs at least nine entries: position, type, state, direction, home, the max health
   * that also seeds health, and dropItem. moveStep is set per kind and used as the step passed to
   * moveWithCollision. Kind 3 and unknown kinds only copy the fields, so health and moveStep keep
   * earlier values.
   */
  public final void loadState(short[] spawnRow) {
    // The later entries are cast to byte, so type, state, direction and dropItem must fit in
    // -128..127.
    this.posX = spawnRow[0];
    this.posY = spawnRow[1];
    this.type = (byte) spawnRow[2];
    this.state = (byte) spawnRow[3];
    this.direction = (byte) spawnRow[4];
    this.homeX = spawnRow[5];
    this.homeY = spawnRow[6];
    this.maxHealth = spawnRow[7];
    this.dropItem = (byte) spawnRow[8];
    this.moveY = 1;
    // The static timer is reset for every enemy, not just this one.
    globalTimer = 0;
    this.showHint = false;
    this.aiState = 0;
    switch (this.type) {
      case 0:
        // useImage runs on every load of the kind. The clip and frame tables below are read only
        // while this kind's clipData slot is still null.
        Canvas.useImage(25);
        Canvas.useImage(30);
        Canvas.useImage(75);
        Canvas.useImage(32);
        Canvas.useImage(33);
        Canvas.useImage(17);
        if (clipData[this.type] == null) {
          // Kinds 0 and 1 read the same two files, each into its own clipData slot, and each
          // replaces the shared frameTable with the same content.
          clipData[this.type] = game.loadShortTable("enemy0ClipData.dat");
          frameTable = game.loadByteTable("eFrameEmy0.dat");
        }
        // health starts from spawnRow[7]. update forces action 7 once health reaches 0.
        this.health = this.maxHealth;
        this.moveStep = 2;
        return;
      case 1:
        Canvas.useImage(25);
        Canvas.useImage(17);
        if (clipData[this.type] == null) {
          clipData[this.type] = game.loadShortTable("enemy0ClipData.dat");
          frameTable = game.loadByteTable("eFrameEmy0.dat");
        }
        this.health = this.maxHealth;
        this.moveStep = 2;
        return;
      case 2:
        Canvas.useImage(27);
        Canvas.useImage(24);
        Canvas.useImage(76);
        Canvas.useImage(77);
        if (clipData[this.type] == null) {
          // Built in code instead of read from a file. draw() for kind 2 indexes rows 0..13
          // through its part lists.
          clipData[this.type] = new short[][]{{0, 0, 18, 31}, {18, 0, 12, 19}, {30, 0, 12, 20}, {18, 19, 6, 10},
              {25, 19, 4, 5}, {24, 24, 6, 5}, {31, 20, 7, 7}, {91, 24, 10, 9}, {42, 0, 26, 33},
              {68, 0, 28, 18}, {69, 19, 22, 7}, {69, 28, 13, 5}, {0, 33, 49, 43}, {49, 33, 44, 43}};
        }
        this.health = this.maxHealth;
        this.moveStep = 4;
        return;
      case 4:
        Canvas.useImage(55);
        if (clipData[this.type] == null) {
          // Kind 4 has only these two clips, and its frameSeq alternates between them every tick.
          clipData[this.type] = new short[][]{{0, 0, 10, 5}, {11, 0, 10, 5}};
        }
        // At 4 pixels per tick, each 32-tick patrol leg covers 128 pixels unless a wall stops it.
        this.moveStep = 4;
        this.health = this.maxHealth;
        return;
      case 5:
        Canvas.useImage(9);
        Canvas.useImage(96);
        Canvas.useImage(99);
        Canvas.useImage(104);
        Canvas.useImage(76);
        Canvas.useImage(77);
        if (clipData[this.type] == null) {
          // Rows 0..22. The kind-5 part lists in draw() index them, so clip numbers there must
          // stay below 23.
          clipData[this.type] = new short[][]{{0, 0, 14, 16}, {14, 0, 14, 14}, {28, 0, 15, 13}, {43, 0, 15, 13},
              {0, 16, 20, 26}, {20, 14, 22, 28}, {42, 13, 20, 26}, {62, 0, 12, 22}, {74, 0, 12, 24},
              {86, 0, 18, 22}, {62, 24, 27, 18}, {89, 25, 14, 20}, {0, 42, 16, 30}, {16, 42, 17, 27},
              {33, 42, 23, 25}, {56, 42, 17, 24}, {73, 42, 23, 26}, {66, 69, 24, 26},
              {91, 70, 11, 22}, {73, 96, 11, 6}, {88, 97, 2, 2}, {0, 72, 32, 35}, {33, 69, 32, 36}};
        }
        this.health = this.maxHealth;
        this.moveStep = 4;
        return;
      case 6:
        Canvas.useImage(26);
        Canvas.useImage(24);
        if (clipData[this.type] == null) {
          clipData[this.type] = new short[][]{{0, 0, 26, 34}, {26, 0, 26, 34}, {52, 0, 26, 34}, {78, 0, 26, 34},
              {0, 34, 34, 23}, {35, 34, 38, 31}, {74, 34, 40, 31}, {0, 63, 38, 31}, {38, 65, 38, 37},
              {76, 66, 41, 40}};
        }
        this.health = this.maxHealth;
        this.moveStep = 4;
        return;
      case 7:
        Canvas.useImage(102);
        Canvas.useImage(2);
        Canvas.useImage(76);
        Canvas.useImage(77);
        if (clipData[this.type] == null) {
          clipData[this.type] = new short[][]{{0, 0, 38, 34}, {0, 34, 30, 36}, {38, 0, 38, 35}, {63, 41, 40, 40},
              {39, 35, 24, 45}, {76, 0, 31, 41}, {0, 70, 38, 8}, {3, 78, 8, 6}, {12, 78, 8, 6}};
        }
        this.health = this.maxHealth;
        // Kind 7 walks 2 per tick and dashes at four times that, 8 per tick, during action 8.
        this.moveStep = 2;
        return;
      default:
        break;
    }
  }

  /**
   * Every action indexes its tables with step, so it restarts at 0.
   */
  public final void setState(byte newAction) {
    // Only step and state change here; aiState, direction and moveStep carry over into the new
    // action.
    this.step = (byte) 0;
    this.state = newAction;
  }

  /**
   * Moves by (dx, dy) one axis at a time. The body spans posX..posX + bodyWidth and posY -
   * bodyHeight..posY. The step is taken only when isClear returns true at both probe points on
   * the leading edge. Otherwise the position snaps to the tile boundary. x is settled before y, so
   * the y probes use the new posX.
   */
  private void moveWithCollision(int dx, int dy) {
    Level map = game.level;
    updateBodySize();
    if (dx > 0) {
      // The probe column is the new right edge. Probing one pixel inside the top and bottom keeps
      // a tile that only touches the body from above or below from blocking sideways motion.
      if (map.isClear(this.posX + dx + this.bodyWidth, (this.posY - this.bodyHeight) + 1) && map.isClear(this.posX + dx + this.bodyWidth, this.posY - 1)) {
        this.posX += dx;
      } else {
        // When blocked, the right edge is pulled to the tile boundary at or left of the probed
        // column. Example with tileSize 16, posX 30, dx 4, bodyWidth 16: the probe at 50 gives 50
        // / 16 * 16 - 16 = 32, so the enemy still advances 2 pixels and sits flush with the tile.
        this.posX = (((this.posX + dx) + this.bodyWidth) / Level.tileSize * Level.tileSize) - this.bodyWidth;
      }
    }
    if (dx < 0) {
      if (map.isClear(this.posX + dx, (this.posY - this.bodyHeight) + 1) && map.isClear(this.posX + dx, this.posY - 1)) {
        this.posX += dx;
      } else {
        // When blocked on the left, the left edge moves to the start of the tile after the
        // blocking one. Example with tileSize 16, posX 20, dx -6: 14 / 16 * 16 + 16 = 16.
        this.posX = (((this.posX + dx) / Level.tileSize) * Level.tileSize) + Level.tileSize;
      }
    }
    if (dy > 0) {
      if (map.isClear((this.posX + this.bodyWidth) - 1, this.posY + dy) && map.isClear(this.posX + 1, this.posY + dy)) {
        this.posY += dy;
      } else {
        // posY is the bottom edge, so it snaps to the boundary at or above the blocked row.
        // Example with tileSize 16, posY 30, dy 4: 34 / 16 * 16 = 32.
        this.posY = ((this.posY + dy) / Level.tileSize) * Level.tileSize;
      }
    }
    if (dy < 0) {
      if (map.isClear((this.posX + this.bodyWidth) - 1, (this.posY - this.bodyHeight) + dy) && map.isClear(this.posX + 1, (this.posY - this.bodyHeight) + dy)) {
        this.posY += dy;
      } else {
        // The top edge moves to the start of the tile below the blocking row. Example with
        // tileSize 16, posY 40, bodyHeight 8, dy -4: (32 - 4) / 16 * 16 + 16 + 8 = 40, so the
        // enemy stays put.
        this.posY = (((this.posY - this.bodyHeight) + dy) / Level.tileSize * Level.tileSize + Level.tileSize) + this.bodyHeight;
      }
    }
    // Only in game state 7. mapSize is in 16-pixel tiles, so x is held to 0..width * 16 - 16 and y
    // to 8..height * 16.
    if (GameState.screen == 7) {
      this.posX = (short) Math.max(0, this.posX);
      this.posX = (short) Math.min(this.posX, (map.mapSize[0] << 4) - 16);
      this.posY = (short) Math.max(8, this.posY);
      this.posY = (short) Math.min(this.posY, map.mapSize[1] << 4);
    }
  }

  /**
   * One tick: counts down the cooldowns and globalTimer, then forces death (action 7) once health
   * reaches 0. After that it runs the state machine for the kind, which sets frameIndex, drawX,
   * drawY and mirrorFlag for draw(). Every table indexed by step must be at least as long as
   * the tick at which its action ends.
   */
  public final void update() {
    // Refreshing the body first makes the centre points in the steering code below match the
    // kind's size.
    updateBodySize();
    // The per-instance cooldowns and the shared globalTimer only count down here and stop at 0.
    if (this.turnCooldown > 0) {
      this.turnCooldown--;
    }
    if (this.wanderCooldown > 0) {
      this.wanderCooldown--;
    }
    if (globalTimer > 0) {
      globalTimer--;
    }
    // Death interrupts whatever action is running. The state != 7 test stops the death action from
    // restarting on every later tick, and health is floored at 0.
    if (this.health <= 0 && this.state != 7) {
      this.health = 0;
      setState((byte) 7);
    }
    switch (this.type) {
      // Kind 0 first plays its current action and then, unless dying or in action 14, updates
      // aiState and picks the next action. The actions are 4 walk, 5 idle, 7 death, 8 close
      // attack, 14 hold and 21 shockwave.
      case 0: {
        switch (this.state) {
          case 4:
            // Direction 0 moves by -moveStep on y, 1 by +moveStep on y, 2 by -moveStep on x and 3
            // by +moveStep on x. Every kind uses this numbering.
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
                // A walk lasts the eight entries of frameSeq, so one walk moves 16 pixels at
                // moveStep 2 and 32 at moveStep 4 if nothing blocks it.
                moveWithCollision(0, -this.moveStep);
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
                moveWithCollision(0, this.moveStep);
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(-this.moveStep, 0);
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(this.moveStep, 0);
                break;
              default:
                break;
            }
            // offsets[0] and offsets[1] hold the sprite's x and y shift from posX and posY for
            // each step.
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 5:
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameIndex = 2;
                this.offsets = new byte[][]{{-2}, {-1}};
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameIndex = 0;
                this.offsets = new byte[][]{{-9}, {-2}};
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameIndex = 1;
                this.offsets = new byte[][]{{-5}, {-1}};
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameIndex = 1;
                this.offsets = new byte[][]{{-1}, {-1}};
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            // Idle cycles step through 0..4, so decisions gated on step == 0 come every
            // fifth tick.
            if (++this.step >= 5) {
              this.step = 0;
            }
            break;
          case 7:
            // Death runs nine ticks and then holds its last step, so the drop at step 0 and the
            // spawn at step 7 each happen once. draw() hides the body once step rests at 8.
            this.frameSeq = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
            if (this.step == 0 && this.dropItem != -1) {
              game.dropIndex = this.dropItem;
              game.dropPending = true;
            }
            // The sprite faces the other way on steps 3 and 7 only.
            if (this.step != 3 && this.step != 7) {
              this.mirrorFlag = true;
            } else {
              this.mirrorFlag = false;
            }
            if (this.step == 7) {
              GameScreen.queueSpawn(this.posX - 4, this.posY - 6, 8, 0);
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              this.step = (byte) (this.frameSeq.length - 1);
            }
            break;
          case 8:
            this.mirrorFlag = true;
            // Twenty-one ticks: frame 0 for 4 ticks, frame 15 for 9, frame 16 for 7 and frame 0
            // once more, then idle.
            this.frameSeq = new byte[]{0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 0};
            this.frameIndex = this.frameSeq[this.step];
            // This table has one {x, y} pair per step, and the pair is subtracted from posX and
            // posY. The walk and idle tables instead keep one row per axis and are added.
            this.offsets = new byte[][]{{9, 2}, {9, 2}, {9, 2}, {9, 2}, {3, 3}, {3, 3}, {3, 3}, {3, 3},
                {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1},
                {2, 1}, {2, 1}, {9, 2}};
            // shakeTicks becomes 5 on tick 13. draw() adds flames on ticks 5 to 13 and calls
            // render() from tick 15.
            if (this.step == 13) {
              GameScreen.shakeTicks = 5;
            }
            this.drawX = this.posX - this.offsets[this.step][0];
            this.drawY = this.posY - this.offsets[this.step][1];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 14:
            this.mirrorFlag = true;
            this.frameIndex = 0;
            this.drawX = this.posX - 9;
            this.drawY = this.posY - 2;
            break;
          case 21: {
            this.mirrorFlag = true;
            this.frameIndex = 15;
            this.drawX = this.posX - 3;
            this.drawY = this.posY - 3;
            // Each ray pairs shockwave[0][ray] with shockwave[1][ray]. The four axis rays use 8 on
            // one axis, and the four diagonal rays use 6 on both.
            byte[][] shockwave = {{0, 6, 8, 6, 0, -6, -8, -6}, {8, 6, 0, -6, -8, -6, 0, 6}};
            // All eight hazards appear together on tick 8 from (posX + 4, posY - 14). The action
            // then runs on until tick 20, unless the hero closes to within 45 first.
            if (this.step == 8) {
              for (int ray = 0; ray < 8; ray++) {
                game.addHazard(this.posX + 4, this.posY - 14, 33, false, 8, shockwave[0][ray], shockwave[1][ray], 0, 0);
              }
            }
            if (++this.step >= 20) {
              setState((byte) 5);
            }
            break;
          }
          default:
            break;
        }
        Role[] roles = game.entities;
        if (this.state != 7 && this.state != 14) {
          // The enemy's centre is half its body past posX and posY. The hero point is the hero's
          // position plus (8, 4).
          int centerX = this.posX + this.bodyWidth / 2;
          int heroX = roles[GameScreen.activeIndex].posX + 8;
          int centerY = this.posY + this.bodyHeight / 2;
          int heroY = roles[GameScreen.activeIndex].posY + 4;
          // Leash of 70 on each axis around home. Giving up to return home (aiState 2) happens
          // only on step 0, so a step in progress finishes first. In aiState 2 this test no
          // longer applies.
          if (Math.abs(centerX - this.homeX) <= 70 && Math.abs(centerY - this.homeY) <= 70 || this.aiState != 0 && this.aiState != 1
              || this.step != 0) {
            // Chasing starts when the hero point is within 70 on both axes while the enemy
            // wanders; a chaser moves at 4 instead of 2.
            if (Math.abs(centerX - heroX) <= 70 && Math.abs(centerY - heroY) <= 70 && this.aiState == 0) {
              this.aiState = 1;
              this.moveStep = 4;
            } else if (Math.abs(centerX - heroX) < 70 && Math.abs(centerY - heroY) < 70 || this.aiState != 1) {
              if (this.aiState == 2 && Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                this.aiState = 0;
                this.moveStep = 2;
              }
            } else {
              this.aiState = 0;
              this.moveStep = 2;
            }
          } else {
            this.aiState = 2;
            this.moveStep = 4;
          }
          switch (this.state) {
            case 4:
              if (this.aiState == 0 && this.step == 0) {
                setState((byte) 5);
              }
              if (this.aiState == 1) {
                // While chasing and walking: within 20 on both axes starts the close attack,
                // beyond 45 on either axis starts the shockwave, and in between the walk
                // continues.
                if (Math.abs(centerX - heroX) <= 45 && Math.abs(centerY - heroY) <= 45) {
                  if (Math.abs(centerX - heroX) < 20 && Math.abs(centerY - heroY) < 20) {
                    setState((byte) 8);
                  }
                } else {
                  setState((byte) 21);
                }
              }
              if (this.aiState == 2) {
                // Reaching home ends the return even mid-walk, and here moveStep drops to 1.
                if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiState = 0;
                  setState((byte) 5);
                  this.moveStep = 1;
                  return;
                }
                if (this.step == 0) {
                  setState((byte) 5);
                }
              }
              break;
            case 5:
              // A random wander uses a heading from randomDirections row 1, and wanderCooldown
              // must have run out first.
              if (this.aiState == 0 && this.step == 0 && this.wanderCooldown == 0) {
                this.direction = this.randomDirections[1][GameScreen.randomUpTo(7)];
                setState((byte) 4);
              }
              if (this.aiState == 2) {
                // Home is more than 17 away on both axes, so one of the two directions toward it
                // is picked at random. Example: centre (150, 130) and home (100, 100) match the
                // first test, so the heading is 0 or 2, up or left.
                if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) > 17) {
                  if (centerX >= this.homeX && centerY >= this.homeY) {
                    this.directionChoices = new byte[]{0, 2, 0, 2};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX >= this.homeX && centerY <= this.homeY) {
                    this.directionChoices = new byte[]{1, 2, 1, 2};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX <= this.homeX && centerY >= this.homeY) {
                    this.directionChoices = new byte[]{0, 3, 0, 3};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX <= this.homeX && centerY <= this.homeY) {
                    this.directionChoices = new byte[]{1, 3, 1, 3};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  // Assigns the action directly instead of through setState. step keeps its
                  // idle value of 0..4, so the walk starts partway through its cycle.
                  this.state = 4;
                } else {
                  // Only one axis is more than 17 off, so the heading is along that axis. Both
                  // axes within 17 cannot reach here, because the aiState update above has already
                  // turned such an enemy back to aiState 0.
                  if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) <= 17) {
                    if (centerX > this.homeX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                  }
                  if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) > 17) {
                    if (centerY > this.homeY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                  }
                  this.state = 4;
                }
              }
              if (this.aiState == 1) {
                // Within 45 on both axes, the enemy attacks when under 20 on both. If only one
                // axis is within 20, it walks along the other; if neither is, it picks one of the
                // two directions toward the hero at random. Beyond 45 the shockwave starts.
                if (Math.abs(centerX - heroX) <= 45 && Math.abs(centerY - heroY) <= 45) {
                  if (Math.abs(centerX - heroX) < 20 && Math.abs(centerY - heroY) < 20) {
                    setState((byte) 8);
                  }
                  if (Math.abs(centerX - heroX) < 20 && Math.abs(centerY - heroY) >= 20) {
                    if (centerY > heroY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                    setState((byte) 4);
                  }
                  if (Math.abs(centerY - heroY) < 20 && Math.abs(centerX - heroX) >= 20) {
                    if (centerX > heroX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                    setState((byte) 4);
                  }
                  if (Math.abs(centerX - heroX) >= 20 && Math.abs(centerY - heroY) >= 20) {
                    // Example: centre (150, 150) and hero point (120, 120) match the first test,
                    // so the heading is 0 or 2 at random. Both offsets are at least 20 here, so
                    // exactly one of the four tests holds.
                    if (centerX >= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 2, 0, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX >= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 2, 1, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 3, 0, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 3, 1, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    setState((byte) 4);
                    return;
                  }
                  break;
                }
                setState((byte) 21);
                return;
              }
              break;
            case 21:
              // The shockwave is dropped as soon as the hero point comes within 45 on both axes.
              // The enemy falls back to idle, where the closer-range choices above apply.
              if (Math.abs(centerX - heroX) <= 45 && Math.abs(centerY - heroY) <= 45) {
                setState((byte) 5);
                return;
              }
              break;
            default:
              break;
          }
          return;
        }
        break;
      }
      // Kind 1 shares kind 0's walk and idle tables and adds action 6, a one-pixel slide, and a
      // directional strike as action 8. Its steering runs only while game.inputLocked is false.
      // Its ranges are tighter: it chases from 50, leashes under 70, and steps 1 while wandering
      // and 3 otherwise.
      case 1: {
        switch (this.state) {
          case 4:
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
                moveWithCollision(0, -this.moveStep);
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
                moveWithCollision(0, this.moveStep);
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(-this.moveStep, 0);
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(this.moveStep, 0);
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              // Each finished walk blocks the next random wander for 10 updates.
              this.wanderCooldown = 10;
              setState((byte) 5);
            }
            break;
          case 5:
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameIndex = 2;
                this.offsets = new byte[][]{{-2}, {-1}};
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameIndex = 0;
                this.offsets = new byte[][]{{-9}, {-2}};
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameIndex = 1;
                this.offsets = new byte[][]{{-5}, {-1}};
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameIndex = 1;
                this.offsets = new byte[][]{{-1}, {-1}};
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            if (++this.step >= 5) {
              this.step = 0;
            }
            break;
          case 6:
            // The slide moves one pixel per tick for five ticks and then idles. For directions 2
            // and 3 its mirrorFlag is the opposite of the walk's.
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameIndex = 12;
                this.offsets = new byte[][]{{-15}, {-2}};
                moveWithCollision(0, -1);
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameIndex = 13;
                this.offsets = new byte[][]{{-6}, {-1}};
                moveWithCollision(0, 1);
                break;
              case 2:
                this.mirrorFlag = false;
                this.frameIndex = 14;
                this.offsets = new byte[][]{{-9}, {-1}};
                moveWithCollision(-1, 0);
                break;
              case 3:
                this.mirrorFlag = true;
                this.frameIndex = 14;
                this.offsets = new byte[][]{{-1}, {-1}};
                moveWithCollision(1, 0);
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            if (++this.step >= 5) {
              setState((byte) 5);
            }
            break;
          case 7:
            this.frameSeq = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
            if (this.step == 0 && this.dropItem != -1) {
              game.dropIndex = this.dropItem;
              game.dropPending = true;
            }
            if (this.step != 3 && this.step != 7) {
              this.mirrorFlag = true;
            } else {
              this.mirrorFlag = false;
            }
            if (this.step == 7) {
              GameScreen.queueSpawn(this.posX - 4, this.posY - 6, 8, 0);
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              this.step = (byte) (this.frameSeq.length - 1);
            }
            break;
          case 8:
            // A 12-tick strike per direction: two ticks on the idle frame, five held ticks on the
            // wind-up frame, then the swing frames, the last held for three ticks, before idling.
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{2, 2, 25, 25, 25, 25, 25, 26, 27, 28, 28, 28};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-2, -2, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7}, {-1, -1, -2, -2, -2, -2, -2, -1, -1, -1, -1, -1}};
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{0, 0, 17, 17, 17, 17, 17, 19, 20, 18, 18, 18};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-9, -9, -3, -3, -3, -3, -3, -20, -19, -19, -19, -19}, {-2, -2, -2, -2, -2, -2, -2, 3, -1, -1, -1, -1}};
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -19, -6, -6, -6, -6}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameSeq = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-1, -1, -1, -1, -1, -1, -1, -2, -2, -2, -2, -2}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 14:
            this.mirrorFlag = true;
            this.frameIndex = 0;
            this.drawX = this.posX - 9;
            this.drawY = this.posY - 2;
            break;
          default:
            break;
        }
        // Steering is skipped while input is locked or the enemy is dying. The inner test repeats
        // the death check and also skips action 14.
        if (this.state != 7 && !game.inputLocked) {
          Role[] roles = game.entities;
          if (this.state != 7 && this.state != 14) {
            int centerX = this.posX + this.bodyWidth / 2;
            int heroX = roles[GameScreen.activeIndex].posX + 8;
            int centerY = this.posY + this.bodyHeight / 2;
            int heroY = roles[GameScreen.activeIndex].posY + 4;
            // The leash here is strict: a centre exactly 70 from home on an axis counts as
            // outside.
            if (Math.abs(centerX - this.homeX) < 70 && Math.abs(centerY - this.homeY) < 70 || this.aiState != 0 && this.aiState != 1
                || this.step != 0) {
              // Chasing starts within 50 on both axes and moves at 3 per tick, while wandering
              // drops to 1.
              if (Math.abs(centerX - heroX) <= 50 && Math.abs(centerY - heroY) <= 50 && this.aiState == 0) {
                this.aiState = 1;
                this.moveStep = 3;
              } else if (Math.abs(centerX - heroX) < 50 && Math.abs(centerY - heroY) < 50 || this.aiState != 1) {
                if (this.aiState == 2 && Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiState = 0;
                  this.moveStep = 1;
                }
              } else {
                this.aiState = 0;
                this.moveStep = 1;
              }
            } else {
              this.aiState = 2;
              this.moveStep = 3;
            }
            switch (this.state) {
              case 4:
                if (this.aiState == 0 && this.step == 0) {
                  setState((byte) 5);
                }
                if (this.aiState == 1) {
                  // Attacks when lined up within 4 on one axis and close on the other: 16
                  // vertically or 20 horizontally. Both tests can fire in one update. The later
                  // one wins, and step restarts either way.
                  if (Math.abs(centerX - heroX) < 4 && Math.abs(centerY - heroY) <= 16) {
                    if (centerY >= heroY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                    setState((byte) 8);
                  }
                  if (Math.abs(centerY - heroY) < 4 && Math.abs(centerX - heroX) <= 20) {
                    if (centerX >= heroX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                    setState((byte) 8);
                  }
                }
                if (this.aiState == 2) {
                  if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                    this.aiState = 0;
                    setState((byte) 5);
                    this.moveStep = 1;
                    return;
                  }
                  if (this.step == 0) {
                    setState((byte) 5);
                  }
                }
                break;
              case 5:
                if (this.aiState == 0 && this.step == 0 && this.wanderCooldown == 0) {
                  this.direction = this.randomDirections[1][GameScreen.randomUpTo(7)];
                  setState((byte) 4);
                }
                if (this.aiState == 2) {
                  if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) > 17) {
                    if (centerX >= this.homeX && centerY >= this.homeY) {
                      this.directionChoices = new byte[]{0, 2, 0, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX >= this.homeX && centerY <= this.homeY) {
                      this.directionChoices = new byte[]{1, 2, 1, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= this.homeX && centerY >= this.homeY) {
                      this.directionChoices = new byte[]{0, 3, 0, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= this.homeX && centerY <= this.homeY) {
                      this.directionChoices = new byte[]{1, 3, 1, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    this.state = 4;
                  } else {
                    if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) <= 17) {
                      if (centerX > this.homeX) {
                        this.direction = 2;
                      } else {
                        this.direction = 3;
                      }
                    }
                    if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) > 17) {
                      if (centerY > this.homeY) {
                        this.direction = 0;
                      } else {
                        this.direction = 1;
                      }
                    }
                    this.state = 4;
                  }
                }
                if (this.aiState == 1) {
                  // Kind 1 lines up before striking. Within 4 on one axis, it strikes if the other
                  // axis is close (16 vertically, 20 horizontally) or walks along it if not; off
                  // by 4 or more on both, it picks a direction toward the hero at random and
                  // walks. Example: centre (100, 60) and hero point (102, 90) give |dx| 2 and |dy|
                  // 30 > 16, so it walks down (1).
                  if (Math.abs(centerX - heroX) < 4 && Math.abs(centerY - heroY) <= 16) {
                    if (centerY >= heroY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                    setState((byte) 8);
                  }
                  if (Math.abs(centerY - heroY) < 4 && Math.abs(centerX - heroX) <= 20) {
                    if (centerX >= heroX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                    setState((byte) 8);
                  }
                  if (Math.abs(centerX - heroX) < 4 && Math.abs(centerY - heroY) > 16) {
                    if (centerY > heroY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                    setState((byte) 4);
                  }
                  if (Math.abs(centerY - heroY) < 4 && Math.abs(centerX - heroX) > 20) {
                    if (centerX > heroX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                    setState((byte) 4);
                  }
                  if (Math.abs(centerX - heroX) >= 4 && Math.abs(centerY - heroY) >= 4) {
                    if (centerX >= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 2, 0, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX >= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 2, 1, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 3, 0, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 3, 1, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    setState((byte) 4);
                    return;
                  }
                }
                break;
              default:
                break;
            }
            return;
          }
        }
        break;
      }
      // Kind 2 never walks; it moves only by the hops of actions 8 and 12 and the teleport of
      // action 24. Vanish (3) leads to teleport (24), then reappear (2), then idle (5). Action 6
      // queues projectiles for 60 ticks and then vanishes.
      case 2: {
        switch (this.state) {
          case 2:
            // Five ticks that play action 3's frames in reverse before idling.
            this.frameSeq = new byte[]{9, 8, 7, 6, 0};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{4, -1, -6, -5, -12}, {-5, -4, -4, -4, -4}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 3:
            // Six ticks ending on frame 9. draw() shows nothing for kind 2 during the following
            // action 24.
            this.frameSeq = new byte[]{0, 6, 7, 8, 9, 9};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-12, -5, -6, -1, 4, 4}, {-4, -4, -4, -4, -5, -5}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 24);
            }
            break;
          case 5:
            // Four ticks alternating frames 0 and 1.
            this.frameSeq = new byte[]{0, 0, 1, 1};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-12, -12, -11, -11}, {-4, -4, -4, -4}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              // Idle repeats in aiState 0. In any other state a random action from
              // randomActions follows.
              if (this.aiState == 0) {
                this.step = 0;
                break;
              }
              setState(this.randomActions[GameScreen.randomUpTo(5)]);
            }
            break;
          case 6:
            this.frameSeq = new byte[]{10, 10, 11, 11};
            this.frameIndex = this.frameSeq[this.step % 4];
            switch (this.direction) {
              case 2:
                this.mirrorFlag = true;
                this.offsets = new byte[][]{{-23, -23, -21, -21}, {-4, -4, -4, -4}};
                break;
              case 3:
                this.mirrorFlag = false;
                this.offsets = new byte[][]{{-10, -10, -7, -7}, {-4, -4, -4, -4}};
                break;
              default:
                break;
            }
            // Spawns on ticks 1, 11 and so on up to 51. step % 4 reuses the four-entry tables
            // for all 60 ticks.
            if (this.step % 10 == 1) {
              // The spawn point is 29 left of posX when mirrorFlag is true (direction 2) and 10
              // right otherwise, 38 above posY.
              GameScreen.queueSpawn(this.posX + (this.mirrorFlag ? -29 : 10), this.posY - 38, 4, 0);
            }
            this.drawX = this.posX + this.offsets[0][this.step % 4];
            this.drawY = this.posY + this.offsets[1][this.step % 4];
            if (++this.step >= 60) {
              setState((byte) 3);
            }
            break;
          case 7:
            // Death holds step at 6 after six ticks, so the drop on step 0 and the spawn on step 1
            // each happen once. draw() skips kind 2 entirely in action 7.
            this.frameIndex = 0;
            this.drawX = this.posX - 12;
            this.drawY = this.posY - 4;
            if (this.step == 0 && this.dropItem != -1) {
              game.dropIndex = this.dropItem;
              game.dropPending = true;
            }
            if (this.step == 1) {
              GameScreen.queueSpawn(this.posX + 4, this.posY - 17, 7, 0);
            }
            if (++this.step >= 6) {
              this.step = 6;
            }
            break;
          case 8:
            // A 28-tick leap: the enemy closes on the hero during ticks 14 to 19, and the screen
            // shakes on tick 24 before idling.
            this.frameSeq = new byte[]{0, 1, 0, 4, 5, 3, 0, 1, 0, 4, 5, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 3, 4, 5, 3, 3};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-12, -11, -12, -13, -13, -13, -12, -11, -12, -13, -13, -13, -12, -11,
                -6, -6, -6, -6, -6, -6, -11, -12, -13, -13, -13, -13, -13, -13},
                {-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -40, -65, -80, -80, -80, -80,
                -84, -89, -99, -50, -4, -4, -4, -4}};
            if (this.step == 24) {
              GameScreen.shakeTicks = 5;
            }
            if (this.step == 13) {
              // Example: hero posX 160 and enemy posX 100 give stepX 10, and six moves cover 60
              // pixels to land on 160. At a distance of 65, truncation leaves stepX 10, so the
              // enemy lands 5 short.
              this.stepX = (game.entities[GameScreen.activeIndex].posX - this.posX) / 6;
              this.stepY = (game.entities[GameScreen.activeIndex].posY - this.posY) / 6;
            }
            if (this.step >= 14 && this.step <= 19) {
              this.posX += this.stepX;
              this.posY += this.stepY;
            }
            // The large negative y offsets on steps 14 to 22 lift the sprite above posY, so the
            // body appears to arc while posX and posY travel in a straight line.
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 12:
            this.frameSeq = new byte[]{0, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 0};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-12, -13, -12, -11, -6, -6, -6, -6, -6, -6, -11, -12, -13, -12},
                {-4, -4, -4, -4, -13, -20, -24, -24, -20, -13, -4, -4, -4, -4}};
            if (this.step == 3) {
              // The hop target is home plus a random offset with a random sign from jitterSigns:
              // randomUpTo(80) on x and randomUpTo(40) on y. A sixth of the gap is applied on each
              // of ticks 4 to 9. Example: home (200, 100), offsets +30 and -10, position (180,
              // 120): stepX = 50 / 6 = 8 and stepY = -30 / 6 = -5, landing at (228, 90).
              this.stepX = (this.homeX + GameScreen.randomUpTo(80) * this.jitterSigns[GameScreen.randomUpTo(5)] - this.posX) / 6;
              this.stepY = (this.homeY + GameScreen.randomUpTo(40) * this.jitterSigns[GameScreen.randomUpTo(5)] - this.posY) / 6;
            }
            if (this.step >= 4 && this.step <= 9) {
              this.posX += this.stepX;
              this.posY += this.stepY;
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 14:
            this.frameIndex = 0;
            this.drawX = this.posX - 12;
            this.drawY = this.posY - 4;
            break;
          case 24:
            // The destination is picked on step 1 and taken on step 2; drawX and drawY are also
            // set only then. After eight ticks the reappear action 2 starts.
            this.frameIndex = 9;
            if (this.step == 1) {
              this.stepX = this.homeX + GameScreen.randomUpTo(80) * this.jitterSigns[GameScreen.randomUpTo(5)];
              this.stepY = this.homeY + GameScreen.randomUpTo(40) * this.jitterSigns[GameScreen.randomUpTo(5)];
            }
            if (this.step == 2) {
              this.posX = this.stepX;
              this.posY = this.stepY;
              this.drawX = this.posX + 4;
              this.drawY = this.posY - 5;
            }
            if (++this.step >= 8) {
              setState((byte) 2);
            }
            break;
          default:
            break;
        }
        // While input is unlocked, a kind 2 in aiState 1 that is idling or hopping vanishes as
        // soon as the active hero's state is 8.
        if (!game.inputLocked) {
          if (this.state != 7 && game.entities[GameScreen.activeIndex].state == 8 && this.aiState == 1
              && (this.state == 5 || this.state == 12)) {
            setState((byte) 3);
          }
          return;
        }
        break;
      }
      case 4:
        // Kind 4 has no steering. It walks left for 32 ticks in action 0, then right for 32 in
        // action 1, and repeats. Any other action, including the forced death, leaves it still on
        // frame 0, because step stays at 0.
        this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
        this.frameIndex = this.frameSeq[this.step];
        switch (this.state) {
          case 0:
            this.mirrorFlag = true;
            // moveWithCollision snaps to walls, so a blocked leg stands against the wall until its
            // 32 ticks end.
            moveWithCollision(-this.moveStep, 0);
            if (++this.step >= this.frameSeq.length) {
              this.step = 0;
              setState((byte) 1);
              return;
            }
            return;
          case 1:
            this.mirrorFlag = false;
            moveWithCollision(this.moveStep, 0);
            if (++this.step >= this.frameSeq.length) {
              this.step = 0;
              setState((byte) 0);
            }
            return;
          default:
            return;
        }
      // Kind 5 runs three parts in order: arena steering while aiState is 2, then one tick of the
      // shared platform, which is also drawn here rather than in draw(), and last the current
      // action. Its centre uses posY minus half the body, and the hero point is the hero's
      // position plus 8 on x and minus 4 on y.
      case 5: {
        aiBlock: {
          if (!game.inputLocked) {
            Role[] roles = game.entities;
            // The dying action 7 and the platform-riding action 87 skip the arena steering.
            if (this.state != 7 && this.state != 87) {
              int centerX = this.posX + this.bodyWidth / 2;
              int heroX = roles[GameScreen.activeIndex].posX + 8;
              int centerY = this.posY - this.bodyHeight / 2;
              int heroY = roles[GameScreen.activeIndex].posY - 4;
              // anchorY is the draw depth used by draw(). It sits 30 below posY while firing or in
              // the arena, and otherwise follows the platform at platformState[1] + 50.
              if (this.state == 6) {
                this.anchorY = this.posY + 30;
              } else if (this.aiState != 1 && this.aiState == 2 && (this.state == 5 || this.state == 4)) {
                this.anchorY = this.posY + 30;
                if (this.state == 5) {
                  this.idleTicks++;
                } else {
                  this.idleTicks = 0;
                }
                // idleTicks counts idle ticks in the arena, and any walking tick resets it. Fifty
                // idle ticks trigger the quick attack (action 33).
                if (this.idleTicks >= 50) {
                  setState((byte) 33);
                  this.idleTicks = 0;
                } else if (heroY < 320 && Math.abs(heroX - 112) / (320 - heroY) < 1) {
                  this.posY = 360;
                  this.lockY = 360;
                  this.lockX = (112 - heroX) * (centerY - 320) / (320 - heroY) + 112 - 8;
                  // The enemy walks toward lockX only while it is at least 4 pixels away, and
                  // otherwise idles. A walk already under way is not restarted, so its cycle
                  // continues.
                  if (this.lockX > this.posX && (this.lockX - this.posX) / 4 > 0) {
                    this.direction = 3;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.lockX < this.posX && (this.posX - this.lockX) / 4 > 0) {
                    this.direction = 2;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.state != 5) {
                    setState((byte) 5);
                  }
                } else if (heroY > 320 && Math.abs(heroX - 112) / (heroY - 320) < 1) {
                  this.posY = 296;
                  this.lockY = 296;
                  this.lockX = (112 - heroX) * (centerY - 320) / (320 - heroY) + 112 - 8;
                  if (this.lockX > this.posX && (this.lockX - this.posX) / 4 > 0) {
                    this.direction = 3;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.lockX < this.posX && (this.posX - this.lockX) / 4 > 0) {
                    this.direction = 2;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.state != 5) {
                    // Leaving aiBlock here skips the clamps below for this tick.
                    setState((byte) 5);
                    break aiBlock;
                  }
                } else if (heroX > 112 && Math.abs(heroY - 320) / (heroX - 112) < 1) {
                  this.posX = 72;
                  this.lockX = 72;
                  this.lockY = (heroY - 320) * (centerX - 112) / (heroX - 112) + 320 + 4;
                  if (this.lockY > this.posY && (this.lockY - this.posY) / 4 > 0) {
                    this.direction = 1;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.lockY < this.posY && (this.posY - this.lockY) / 4 > 0) {
                    this.direction = 0;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.state != 5) {
                    setState((byte) 5);
                    break aiBlock;
                  }
                } else if (heroX < 112 && Math.abs(heroY - 320) / (112 - heroX) < 1) {
                  this.lockY = (heroY - 320) * (centerX - 112) / (heroX - 112) + 320 + 4;
                  this.posX = 136;
                  this.lockX = 136;
                  if (this.lockY > this.posY && (this.lockY - this.posY) / 4 > 0) {
                    this.direction = 1;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.lockY < this.posY && (this.posY - this.lockY) / 4 > 0) {
                    this.direction = 0;
                    if (this.state != 4) {
                      setState((byte) 4);
                    }
                  } else if (this.state != 5) {
                    setState((byte) 5);
                    break aiBlock;
                  }
                }
                // Keeps the target and the enemy inside the square x 72..136, y 296..360. A hero
                // point exactly on a diagonal through (112, 320), or on that point itself, passes
                // none of the four tests, so only these clamps run.
                this.lockX = Math.max(this.lockX, 72);
                this.lockX = Math.min(this.lockX, 136);
                this.lockY = Math.max(this.lockY, 296);
                this.lockY = Math.min(this.lockY, 360);
                this.posX = Math.max(this.posX, 72);
                this.posX = Math.min(this.posX, 136);
                this.posY = Math.max(this.posY, 296);
                this.posY = Math.min(this.posY, 360);
              } else {
                // Outside the arena the depth follows the platform.
                this.anchorY = platformState[1] + 50;
              }
            }
          }
        }
        // Nine platform frames. platformState[4] indexes them, so every platformFrames table may
        // hold only 0..8.
        byte[][] platformClips = {{0, 0, 32, 46}, {33, 0, 32, 40}, {66, 0, 32, 32}, {99, 0, 32, 22}, {0, 47, 32, 32},
            {33, 41, 32, 41}, {66, 33, 32, 39}, {99, 23, 32, 33}, {99, 57, 32, 39}};
        // The phase in platformState[2] must be one of the cases below, because these empty
        // defaults cannot be indexed after the switch.
        byte[] liftOffsets = new byte[0];
        byte[] platformFrames = new byte[0];
        // Each phase in platformState[2] has its own pair of tables. The length of platformFrames
        // sets how many ticks the phase lasts before the switch further down moves on.
        switch (platformState[2]) {
          case 0:
            // Phase 0 holds the platform raised by 35 for 20 ticks, with the enemy posed on top at
            // platform y - 62: the 35 of lift plus the 27 used when it is lowered.
            platformFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            liftOffsets = new byte[]{-35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35,
                -35, -35, -35, -35, -35};
            this.posX = platformState[0] + 8;
            this.posY = platformState[1] - 62;
            break;
          case 1:
            // Phase 1 holds the platform lowered for 20 ticks with the enemy on it. Tick 9 starts
            // the enemy's attack below.
            platformFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            liftOffsets = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            this.posX = platformState[0] + 8;
            this.posY = platformState[1] - 27;
            break;
          case 2:
            // Phase 2 plays the nine platform frames over 11 ticks without moving the enemy; phase
            // 8 follows.
            liftOffsets = new byte[]{0, -14, -19, -29, -26, -21, -24, -25, -15, -6, 0};
            platformFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0};
            break;
          case 5:
            // Phase 5 raises the lift over five ticks, by 8 each step and then 11 to reach -35.
            // The enemy rides at the same offset.
            platformFrames = new byte[]{0, 0, 0, 0, 0};
            liftOffsets = new byte[]{0, -8, -16, -24, -35};
            this.posX = platformState[0] + 8;
            this.posY = platformState[1] + liftOffsets[platformState[3]] - 27;
            break;
          case 6:
            // Phase 6 lowers the lift over three ticks, from -35 to -28 to 0.
            platformFrames = new byte[]{0, 0, 0};
            liftOffsets = new byte[]{-35, -28, 0};
            this.posX = platformState[0] + 8;
            this.posY = platformState[1] + liftOffsets[platformState[3]] - 27;
            break;
          case 7:
            platformFrames = new byte[]{0, 0, 0};
            liftOffsets = new byte[]{0, 0, 0};
            // Phase 7 repeats with the lift down. The enemy is pinned to the platform only while
            // aiState is 0 and it is not in action 6, 24 or 87.
            if (this.aiState == 0 && this.state != 6 && this.state != 24 && this.state != 87) {
              this.posX = platformState[0] + 8;
              this.posY = platformState[1] - 27;
            }
            break;
          case 8:
            platformFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Phase 8 lasts 36 ticks without moving the enemy. The lift rises on ticks 13 to 16,
            // stays up and comes back down on ticks 34 and 35, while the platform travels home on
            // ticks 24 to 30.
            liftOffsets = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -8, -16, -24, -35, -35, -35, -35,
                -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -28, 0};
            break;
          case 9:
            platformFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            liftOffsets = new byte[]{-35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35,
                -35};
            // Phase 9 carries the raised platform and the enemy by ([5], [6]) on each of its first
            // 8 ticks, using the step set when phase 0 ended, then rests for 8.
            if (platformState[3] < 8) {
              platformState[0] += platformState[5];
              platformState[1] += platformState[6];
            }
            this.posX = platformState[0] + 8;
            this.posY = platformState[1] - 62;
            break;
          default:
            break;
        }
        // platformState[3] must stay below the current phase's table length. Code that changes
        // platformState[2] mid-phase resets [3] to 0 with it.
        platformState[4] = (short) platformFrames[platformState[3]];
        // Each time phase 1 runs, its tick 9 starts the enemy's attack action 8.
        if (platformState[2] == 1 && platformState[3] == 9) {
          setState((byte) 8);
        }
        if (platformState[2] == 8) {
          if (platformState[3] == 1) {
            // On tick 1, phase 8 works out an eighth of the way back to (96, 336). It moves by
            // that on the seven ticks 24 to 30, and the snap on tick 31 covers the missing eighth
            // step and any truncation. Example: from (184, 320), [5] = -11 and [6] = 2 reach (107,
            // 334) before the snap.
            platformState[5] = (short) ((96 - platformState[0]) / 8);
            platformState[6] = (short) ((336 - platformState[1]) / 8);
          }
          if (platformState[3] >= 24 && platformState[3] <= 30) {
            platformState[0] += platformState[5];
            platformState[1] += platformState[6];
          }
          if (platformState[3] == 31) {
            platformState[0] = 96;
            platformState[1] = 336;
          }
        }
        // A 2 by 2 block of image 14 at 16-pixel spacing under the platform, drawn at fixed depth
        // 25 on every kind-5 tick.
        for (int row = 0; row < 2; row++) {
          for (int col = 0; col < 2; col++) {
            Canvas.drawSprite(14, platformState[0] + (col << 4), platformState[1] - 16 + (row << 4), 36, (byte) 0, 25);
          }
        }
        // The platform itself, raised by the current lift offset and drawn at depth platform y +
        // 30.
        Canvas.drawSprite(99, platformState[0], platformState[1] + liftOffsets[platformState[3]], platformClips[platformState[4]], 36, (byte) 0, platformState[1] + 30);
        // Each kind-5 update moves the platform one tick, and the phase switch below runs when the
        // current phase's table is used up.
        if (++platformState[3] >= platformFrames.length) {
          platformState[3] = 0;
          // Phase order: 0 repeats while the hero point is inside x 80..144, y 288..352, and
          // otherwise goes to 9. Then 9 goes to 6, 6 to 1 (also setting shakeTicks to 8), 1 to
          // 5, and 5 back to 0. Phase 2 leads to 8, and 8 to 7, which repeats.
          switch (platformState[2]) {
            case 0:
              if (game.entities[GameScreen.activeIndex].posX + 8 >= 80 && game.entities[GameScreen.activeIndex].posX + 8 <= 144
                  && game.entities[GameScreen.activeIndex].posY - 4 >= 288 && game.entities[GameScreen.activeIndex].posY - 4 <= 352) {
                platformState[2] = 0;
                break;
              }
              // Leaving phase 0, the travel step is an eighth of the way to the hero point moved
              // 16 left and 16 down. Example: hero point (200, 300) and platform (96, 336) give
              // [5] = 88 / 8 = 11 and [6] = -20 / 8 = -2, so phase 9's eight moves end at (184,
              // 320).
              platformState[5] = (short) ((game.entities[GameScreen.activeIndex].posX + 8 - platformState[0] - 16) / 8);
              platformState[6] = (short) ((game.entities[GameScreen.activeIndex].posY - 4 - platformState[1] + 16) / 8);
              platformState[2] = 9;
              break;
            case 1:
              platformState[2] = 5;
              break;
            case 2:
              platformState[2] = 8;
              break;
            case 5:
              platformState[2] = 0;
              break;
            case 6:
              platformState[2] = 1;
              GameScreen.shakeTicks = 8;
              break;
            case 7:
              platformState[2] = 7;
              break;
            case 8:
              platformState[2] = 7;
              break;
            case 9:
              platformState[2] = 6;
              break;
            default:
              break;
          }
        }
        switch (this.state) {
          // Kind 5 walks like kind 0, eight ticks at moveStep, then idles. In the arena, the
          // steering above may set it walking again on the next tick.
          case 4:
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{9, 9, 8, 8, 10, 10, 8, 8};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-2, -2, -4, -4, -4, -4, -4, -4}, {-1, -1, -3, -3, -1, -1, -3, -3}};
                moveWithCollision(0, -this.moveStep);
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{5, 5, 6, 6, 7, 7, 6, 6};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-5, -5, -4, -4, -2, -2, -4, -4}, {-2, -2, -6, -6, -2, -2, -6, -6}};
                moveWithCollision(0, this.moveStep);
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-6, -6, -6, -6, -6, -6, -6, -6}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(-this.moveStep, 0);
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameSeq = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-2, -2, 0, 0, -3, -3, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                moveWithCollision(this.moveStep, 0);
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            return;
          case 5:
            // Idle lasts 13 ticks, and its one-row offsets table holds x then y. At the end,
            // aiState 0 or 1 attacks with action 8, while aiState 2 keeps idling under the arena
            // steering.
            switch (this.direction) {
              case 0:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-2, -1}};
                break;
              case 1:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-2, -1}};
                break;
              case 2:
                this.mirrorFlag = true;
                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{-1, -1}};
                break;
              case 3:
                this.mirrorFlag = false;
                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                this.frameIndex = this.frameSeq[this.step];
                this.offsets = new byte[][]{{0, -1}};
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[0][1];
            if (++this.step >= this.frameSeq.length) {
              if (this.aiState != 0 && this.aiState != 1) {
                this.step = 0;
                return;
              }
              setState((byte) 8);
            }
            return;
          case 6:
            // Firing queues a spawn every 10 ticks from step 0: four spawns in 39 ticks in the
            // arena, or nine in 89 otherwise. It then vanishes (24) and sets Level.objects[0][3]
            // and [1][3] back to 1 after action 13 set them to 0.
            this.frameIndex = 15;
            this.drawX = this.posX + (this.direction == 2 ? -6 : -5);
            this.drawY = this.posY - 1;
            if (this.step % 10 == 0) {
              GameScreen.queueSpawn(this.posX - 12, this.posY - 17, 4, 0);
            }
            if (++this.step >= (this.aiState == 2 ? 39 : 89)) {
              setState((byte) 24);
              Level.objects[0][3] = 1;
              Level.objects[1][3] = 1;
            }
            return;
          case 7:
            this.frameIndex = 15;
            this.drawX = this.posX + (this.direction == 2 ? -6 : -5);
            this.drawY = this.posY - 1;
            // pendingAction 19 is set only once, since inputLocked is true afterwards. This action
            // never ends by itself.
            if (!game.inputLocked) {
              game.pendingAction = 19;
              game.inputLocked = true;
            }
            return;
          case 8:
            // A ten-tick attack. In aiState 0, a hazard appears on tick 5 at the hero's position
            // offset by (-5, 3).
            this.frameSeq = new byte[]{16, 16, 16, 16, 16, 17, 17, 18, 18, 18};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-8, -8, -8, -8, -8, -10, -10, -8, -8, -8}, {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2}};
            if (this.step == 5 && this.aiState == 0) {
              game.addHazard(game.entities[GameScreen.activeIndex].posX - 5, game.entities[GameScreen.activeIndex].posY + 3, 104, false, 28, 16, 0, 0, 0);
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            // In aiState 0, the eighth finished cycle leads to the ring attack 32. In aiState 1,
            // one cycle leads to action 14 and restarts the platform at tick 0 of phase 5. Any
            // other aiState just repeats.
            if (++this.step >= this.frameSeq.length) {
              if (this.aiState == 0) {
                this.loopCount++;
              }
              if (this.loopCount >= 8 && this.aiState == 0) {
                setState((byte) 32);
                this.loopCount = 0;
                return;
              }
              if (this.aiState == 1) {
                setState((byte) 14);
                platformState[3] = 0;
                platformState[2] = 5;
                return;
              }
              this.step = 0;
            }
            return;
          case 13: {
            // An eight-tick sideways jump: jumpSteps move posX 32 toward the facing side over
            // ticks 1 to 3 and posY 12 down, while the offsets lift the sprite up to 36. Firing
            // (6) follows.
            this.frameSeq = new byte[]{14, 14, 14, 14, 14, 14, 14, 15};
            this.frameIndex = this.frameSeq[this.step];
            // direction must be 2 or 3 here, because this empty default cannot be indexed.
            byte[][] jumpSteps = new byte[0][];
            switch (this.direction) {
              case 2:
                this.mirrorFlag = true;
                jumpSteps = new byte[][]{{0, -8, -16, -8, 0, 0, 0, 0}, {0, 0, 8, 4, 0, 0, 0, 0}};
                this.offsets = new byte[][]{{-5, -5, 0, 4, 0, -4, -4, -6}, {-5, -15, -32, -36, -28, -11, -5, -1}};
                break;
              case 3:
                this.mirrorFlag = false;
                jumpSteps = new byte[][]{{0, 8, 16, 8, 0, 0, 0, 0}, {0, 0, 8, 4, 0, 0, 0, 0}};
                this.offsets = new byte[][]{{-6, -6, -11, -15, -11, -7, -7, -5}, {-5, -15, -32, -36, -28, -11, -5, -1}};
                break;
              default:
                break;
            }
            // On tick 2 the enemy switches to arena mode (aiState 2) and clears
            // Level.objects[0][3] and [1][3]. The minions in slots 1 to 4 are placed at x 56 and
            // 152, y 80 and 128.
            if (this.step == 2) {
              this.aiState = 2;
              Level.objects[0][3] = 0;
              Level.objects[1][3] = 0;
              game.enemies[2].posX = 56;
              game.enemies[1].posX = 56;
              game.enemies[4].posX = 152;
              game.enemies[3].posX = 152;
              game.enemies[3].posY = 80;
              game.enemies[1].posY = 80;
              game.enemies[4].posY = 128;
              game.enemies[2].posY = 128;
              // game.enemies must hold at least five entries, since slots 1 to 4 are written
              // above. Each one restarts idle in aiState 2 with health refilled from its maxHealth.
              // It becomes kind 1 when this enemy's health is 25 or more, and kind 0 otherwise.
              for (int index = 1; index < game.enemies.length; index++) {
                game.enemies[index].type = this.health >= 25 ? (byte) 1 : (byte) 0;
                game.enemies[index].health = game.enemies[index].maxHealth;
                game.enemies[index].setState((byte) 5);
                game.enemies[index].aiState = 2;
              }
            }
            this.posX += jumpSteps[0][this.step];
            this.posY += jumpSteps[1][this.step];
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 6);
            }
            return;
          }
          case 14:
            // Held pose on frame 18 with no timer; another action must be set to leave it.
            this.frameIndex = 18;
            this.drawX = this.posX - 8;
            this.drawY = this.posY - 2;
            return;
          case 24:
            this.mirrorFlag = true;
            // A 12-tick vanish on the frames of clips 18 to 21, drawn mirrored off.
            this.frameSeq = new byte[]{18, 19, 18, 19, 18, 19, 20, 19, 18, 19, 20, 21};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-8, -9, -8, -9, -8, -9, -13, -9, -8, -9, -13, -17}, {-2}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][0];
            if (++this.step >= this.frameSeq.length) {
              // Outside aiState 0, the reappear starts at once.
              if (this.aiState != 0) {
                setState((byte) 36);
                return;
              }
              // Reappear only once every minion is dead.
              boolean allDead = true;
              for (int index = 1; index < game.enemies.length; index++) {
                if (game.enemies[index].state != 7) {
                  allDead = false;
                  break;
                }
              }
              if (allDead) {
                setState((byte) 36);
                return;
              }
              // Until then the enemy is parked at (-100, -100) and this action restarts.
              this.posX = -100;
              this.posY = -100;
              this.step = 0;
            }
            return;
          case 32:
            // A 65-tick ring cycle. On tick 5 it adds six hazards from (posX + 3, posY - 15) that
            // differ only in the fifth argument, 0 to 300 in steps of 60, and in the last. In
            // aiState 0 the third finished cycle returns to idle in aiState 1; otherwise the
            // cycles repeat.
            this.frameIndex = 18;
            this.drawX = this.posX - 8;
            this.drawY = this.posY - 2;
            if (this.step == 5) {
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 0, 0, this.posX + 3, this.posY - 15, 0);
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 60, 0, this.posX + 3, this.posY - 15, 5);
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 120, 0, this.posX + 3, this.posY - 15, 2);
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 180, 0, this.posX + 3, this.posY - 15, 1);
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 240, 0, this.posX + 3, this.posY - 15, 4);
              game.addHazard(this.posX + 3, this.posY - 15, 96, false, 300, 0, this.posX + 3, this.posY - 15, 3);
            }
            if (++this.step >= 65) {
              if (this.aiState == 0) {
                this.loopCount++;
              }
              if (this.loopCount >= 3 && this.aiState == 0) {
                setState((byte) 5);
                this.aiState = 1;
                this.loopCount = 0;
                return;
              }
              this.step = 0;
            }
            return;
          case 33:
            // A three-tick quick attack drawn at arena depth.
            this.anchorY = this.posY + 30;
            this.frameSeq = new byte[]{16, 17, 18};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-8, -10, -8}, {-2, -2, -2}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (this.step == 0) {
              // attackChoice picks the tick-1 attack. A value of 0 gives the single strike at the
              // hero, and any other value gives the six-shot ring.
              this.attackChoice = (byte) GameScreen.randomUpTo(1);
            }
            if (this.step == 1) {
              if (this.attackChoice == 0) {
                game.addHazard(game.entities[GameScreen.activeIndex].posX - 5, game.entities[GameScreen.activeIndex].posY + 3, 104, false, 28, 16, 0, 0, 0);
              } else {
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 0, 0, this.posX + 3, this.posY - 15, 0);
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 60, 0, this.posX + 3, this.posY - 15, 5);
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 120, 0, this.posX + 3, this.posY - 15, 2);
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 180, 0, this.posX + 3, this.posY - 15, 1);
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 240, 0, this.posX + 3, this.posY - 15, 4);
                game.addHazard(this.posX + 3, this.posY - 15, 96, false, 300, 0, this.posX + 3, this.posY - 15, 3);
              }
            }
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            return;
          case 36:
            // A five-tick reappear that ends in idle facing down (1). On its first tick it places
            // the enemy: at (104, 309) in aiState 0, or in aiState 2 on the arena wall on the far
            // side of (112, 320) from the hero.
            this.frameSeq = new byte[]{21, 20, 19, 18, 0};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-17, -13, -9, -8, -2}, {-2, -2, -2, -2, -1}};
            this.anchorY = this.aiState == 2 ? this.posY + 30 : platformState[1] + 50;
            if (this.step == 0) {
              switch (this.aiState) {
                case 0:
                  this.posX = 104;
                  this.posY = 309;
                  break;
                case 2: {
                  int heroX = game.entities[GameScreen.activeIndex].posX + 8;
                  int heroY = game.entities[GameScreen.activeIndex].posY - 4;
                  // Here drawX and drawY from the previous tick stand in for the centre. / 4 << 2
                  // rounds the cross coordinate to a multiple of 4, so 93 becomes 92. The four
                  // tests exclude each other, and a hero point on a diagonal leaves the position
                  // unchanged.
                  if (heroY < 320 && Math.abs(heroX - 112) / (320 - heroY) < 1) {
                    this.posY = 360;
                    this.posX = ((112 - heroX) * (this.drawY - 320) / (320 - heroY) + 112 - 8) / 4 << 2;
                  }
                  if (heroY > 320 && Math.abs(heroX - 112) / (heroY - 320) < 1) {
                    this.posY = 296;
                    this.posX = ((112 - heroX) * (this.drawY - 320) / (320 - heroY) + 112 - 8) / 4 << 2;
                  }
                  if (heroX > 112 && Math.abs(heroY - 320) / (heroX - 112) < 1) {
                    this.posX = 72;
                    this.posY = ((heroY - 320) * (this.drawX - 112) / (heroX - 112) + 320 + 4) / 4 << 2;
                  }
                  if (heroX < 112 && Math.abs(heroY - 320) / (112 - heroX) < 1) {
                    this.posY = ((heroY - 320) * (this.drawX - 112) / (heroX - 112) + 320 + 4) / 4 << 2;
                    this.posX = 136;
                  }
                  break;
                }
                default:
                  break;
              }
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              this.direction = 1;
              setState((byte) 5);
            }
            return;
          case 87:
            // Only poses the enemy on frame 0 at the platform's depth. It never ends here, and the
            // arena steering skips it.
            this.anchorY = platformState[1] + 50;
            this.mirrorFlag = true;
            this.frameIndex = 0;
            this.drawX = this.posX - 2;
            this.drawY = this.posY - 1;
            return;
          default:
            return;
        }
      }
      // Kind 6 never wanders. It emerges (2) and then charges (8) in four-tick cycles, re-aiming
      // at the start of each. mirrorFlag is always true, so draw() never mirrors it.
      case 6: {
        this.mirrorFlag = true;
        switch (this.state) {
          case 2:
            // Twenty-five ticks: frame 0, then frames 1 to 3 cycling, then frames 4 to 9 before
            // the charge.
            this.frameSeq = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
                -5, -10, -12, -12, -10, -11, -12},
                {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3,
                -3, -3, -3}};
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 8);
            }
            break;
          case 3:
            // Plays the first 19 emerge frames backwards. Step 0 reads entry 18 (frame 3) and step
            // 18 reads entry 0 (frame 0); then it idles.
            this.frameSeq = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3};
            this.frameIndex = this.frameSeq[(this.frameSeq.length - 1) - this.step];
            this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
                -5}, {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3}};
            this.drawX = this.posX + this.offsets[0][(this.frameSeq.length - 1) - this.step];
            this.drawY = this.posY + this.offsets[1][(this.frameSeq.length - 1) - this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 5:
          case 14:
            this.frameIndex = 0;
            this.drawX = this.posX - 5;
            this.drawY = this.posY - 2;
            break;
          case 8:
            // The charge loops every four ticks. Its step wraps to 0 here, and the steering below
            // re-aims at that step.
            this.frameSeq = new byte[]{8, 9, 8, 9};
            this.frameIndex = this.frameSeq[this.step];
            this.offsets = new byte[][]{{-11, -12, -11, -12}, {-3, -3, -3, -3}};
            switch (this.direction) {
              case 0:
                moveWithCollision(0, -this.moveStep);
                break;
              case 1:
                moveWithCollision(0, this.moveStep);
                break;
              case 2:
                moveWithCollision(-this.moveStep, 0);
                break;
              case 3:
                moveWithCollision(this.moveStep, 0);
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              this.step = 0;
            }
            break;
          default:
            break;
        }
        if (!game.inputLocked) {
          Role[] roles = game.entities;
          if (this.state != 7) {
            int centerX = this.posX + this.bodyWidth / 2;
            int heroX = roles[GameScreen.activeIndex].posX + 8;
            int centerY = this.posY + this.bodyHeight / 2;
            int heroY = roles[GameScreen.activeIndex].posY + 4;
            if (this.state == 8 && this.step == 0) {
              chargeReady = true;
            } else {
              chargeReady = false;
            }
            switch (this.state) {
              case 8:
                // Within 16 on both axes, the charge continues in place with moveStep 0. Within 16
                // on one axis only, it charges along the other at 4. Otherwise it picks one of the
                // two directions toward the hero at random. Example: centre (50, 50) and hero
                // point (60, 120) give |dx| 10 and |dy| 70, so it charges down (1).
                if (this.step == 0) {
                  if (Math.abs(centerX - heroX) <= 16 && Math.abs(centerY - heroY) <= 16) {
                    this.moveStep = 0;
                    setState((byte) 8);
                  }
                  if (Math.abs(centerX - heroX) <= 16 && Math.abs(centerY - heroY) > 16) {
                    if (centerY > heroY) {
                      this.direction = 0;
                    } else {
                      this.direction = 1;
                    }
                    this.moveStep = 4;
                    setState((byte) 8);
                  }
                  if (Math.abs(centerY - heroY) <= 16 && Math.abs(centerX - heroX) > 16) {
                    if (centerX > heroX) {
                      this.direction = 2;
                    } else {
                      this.direction = 3;
                    }
                    this.moveStep = 4;
                    setState((byte) 8);
                  }
                  if (Math.abs(centerX - heroX) > 16 && Math.abs(centerY - heroY) > 16) {
                    if (centerX >= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 2, 0, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX >= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 2, 1, 2};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY >= heroY) {
                      this.directionChoices = new byte[]{0, 3, 0, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    if (centerX <= heroX && centerY <= heroY) {
                      this.directionChoices = new byte[]{1, 3, 1, 3};
                      this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                    }
                    this.moveStep = 4;
                    setState((byte) 8);
                  }
                }
                break;
              default:
                break;
            }
          }
          return;
        }
        break;
      }
      // Kind 7 idles facing left until the hero point comes within 30 on both axes, and this code
      // never clears the resulting aiState 1. From then on it turns with action 87 when its facing
      // changes, then dashes with action 8 or walks with action 4 toward the hero.
      case 7: {
        switch (this.state) {
          case 4:
            this.mirrorFlag = false;
            switch (this.direction) {
              case 0:
                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
                // An eight-tick walk. Vertical moves hold frame 2 and horizontal ones alternate
                // frames 0 and 1, each with one fixed sprite offset.
                this.offsets = new byte[][]{{1}, {2}};
                moveWithCollision(0, -this.moveStep);
                break;
              case 1:
                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
                this.offsets = new byte[][]{{1}, {2}};
                moveWithCollision(0, this.moveStep);
                break;
              case 2:
                this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
                this.offsets = new byte[][]{{-3}, {0}};
                moveWithCollision(-this.moveStep, 0);
                break;
              case 3:
                this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
                this.offsets = new byte[][]{{-3}, {0}};
                moveWithCollision(this.moveStep, 0);
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            this.frameIndex = this.frameSeq[this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 5:
          case 14:
            this.mirrorFlag = false;
            switch (this.direction) {
              case 0:
              case 1:
                this.frameIndex = 2;
                this.offsets = new byte[][]{{1}, {2}};
                break;
              case 2:
              case 3:
                this.frameIndex = 0;
                this.offsets = new byte[][]{{0}, {-3}};
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            break;
          case 6:
            // After eight ticks the position is copied into Level.savedPos[0] and the enemy enters
            // action 7, where draw() shows nothing. The forced death in update goes straight to 7
            // and skips this store.
            this.frameSeq = new byte[]{0, 7, 8, 8, 6, 6, 6, 6};
            this.offsets = new byte[][]{{-3, 4, 0, 1, -3, -3, -3, -3}, {0, -7, -15, -11, -7, 0, -1, 0}};
            if (this.step == 3) {
              this.mirrorFlag = true;
            } else {
              this.mirrorFlag = false;
            }
            this.frameIndex = this.frameSeq[this.step];
            this.drawX = this.posX + this.offsets[0][this.step];
            this.drawY = this.posY + this.offsets[1][this.step];
            if (++this.step >= this.frameSeq.length) {
              Level.savedPos[0][0] = this.posX;
              Level.savedPos[0][1] = this.posY;
              setState((byte) 7);
            }
            break;
          case 8:
            this.mirrorFlag = false;
            switch (this.direction) {
              case 0:
                // A 16-tick dash. Spawns come in pairs on ticks 1 and 7, placed on the side
                // opposite the travel direction, and the body moves on ticks 8 to 15, 64 pixels at
                // moveStep 2.
                this.frameSeq = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
                this.offsets = new byte[][]{{1}, {2}};
                if (this.step == 1 || this.step == 7) {
                  GameScreen.queueSpawn(this.posX + 1, this.posY + 16, 16, 0);
                  GameScreen.queueSpawn(this.posX + 19, this.posY + 16, 16, 0);
                }
                if (this.step >= 8) {
                  // From tick 8 on, the body moves at four times moveStep. Unary minus binds
                  // before <<, so -moveStep << 2 equals -4 * moveStep.
                  moveWithCollision(0, -this.moveStep << 2);
                }
                break;
              case 1:
                this.frameSeq = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
                this.offsets = new byte[][]{{1}, {2}};
                if (this.step == 1 || this.step == 7) {
                  GameScreen.queueSpawn(this.posX + 1, this.posY - 38, 16, 0);
                  GameScreen.queueSpawn(this.posX + 19, this.posY - 38, 16, 0);
                }
                if (this.step >= 8) {
                  moveWithCollision(0, this.moveStep << 2);
                }
                break;
              case 2:
                this.frameSeq = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
                this.offsets = new byte[][]{{-3}, {0}};
                if (this.step == 1 || this.step == 7) {
                  GameScreen.queueSpawn(this.posX + 38, this.posY - 18, 16, 0);
                  GameScreen.queueSpawn(this.posX + 38, this.posY - 3, 16, 0);
                }
                if (this.step >= 8) {
                  moveWithCollision(-this.moveStep << 2, 0);
                }
                break;
              case 3:
                this.frameSeq = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
                this.offsets = new byte[][]{{-3}, {0}};
                if (this.step == 1 || this.step == 7) {
                  GameScreen.queueSpawn(this.posX - 18, this.posY - 17, 16, 0);
                  GameScreen.queueSpawn(this.posX - 18, this.posY - 2, 16, 0);
                }
                if (this.step >= 8) {
                  moveWithCollision(this.moveStep << 2, 0);
                }
                break;
              default:
                break;
            }
            this.drawX = this.posX + this.offsets[0][0];
            this.drawY = this.posY + this.offsets[1][0];
            this.frameIndex = this.frameSeq[this.step];
            if (++this.step >= this.frameSeq.length) {
              setState((byte) 5);
            }
            break;
          case 87:
            // Turning from the previous direction (prevDirection) to the new one.
            switch (this.direction) {
              case 0:
                switch (this.prevDirection) {
                  case 1:
                    this.mirrorFlag = false;
                    // Each turn lasts six ticks, then stores the new direction and idles. Some
                    // pairs set mirrorFlag only on steps 2 and 3; pairs that set no mirrorFlag
                    // keep the value it already had.
                    this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2};
                    this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                    break;
                  case 2:
                    this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                    this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                    if (this.step == 2 || this.step == 3) {
                      this.mirrorFlag = true;
                      break;
                    }
                    this.mirrorFlag = false;
                    break;
                  case 3:
                    this.mirrorFlag = false;
                    this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                    this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                    break;
                  default:
                    break;
                }
                this.frameIndex = this.frameSeq[this.step];
                this.drawX = this.posX + this.offsets[0][this.step];
                this.drawY = this.posY + this.offsets[1][this.step];
                if (++this.step >= this.frameSeq.length) {
                  this.direction = 0;
                  setState((byte) 5);
                }
                break;
              case 1:
                switch (this.prevDirection) {
                  case 0:
                    this.mirrorFlag = false;
                    this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2};
                    this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                    break;
                  case 2:
                    this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                    this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                    break;
                  case 3:
                    this.mirrorFlag = false;
                    this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                    this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                    if (this.step == 2 || this.step == 3) {
                      this.mirrorFlag = true;
                      break;
                    }
                    this.mirrorFlag = false;
                    break;
                  default:
                    break;
                }
                this.frameIndex = this.frameSeq[this.step];
                this.drawX = this.posX + this.offsets[0][this.step];
                this.drawY = this.posY + this.offsets[1][this.step];
                if (++this.step >= this.frameSeq.length) {
                  this.direction = 1;
                  setState((byte) 5);
                }
                break;
              case 2:
                switch (this.prevDirection) {
                  case 0:
                    this.frameSeq = new byte[]{2, 2, 3, 3, 0, 0};
                    this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                    break;
                  case 1:
                    this.frameSeq = new byte[]{2, 2, 3, 3, 0, 1};
                    this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                    if (this.step == 2 || this.step == 3) {
                      this.mirrorFlag = true;
                      break;
                    }
                    this.mirrorFlag = false;
                    break;
                  case 3:
                    this.mirrorFlag = false;
                    this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0};
                    this.offsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                    break;
                  default:
                    break;
                }
                this.frameIndex = this.frameSeq[this.step];
                this.drawX = this.posX + this.offsets[0][this.step];
                this.drawY = this.posY + this.offsets[1][this.step];
                if (++this.step >= this.frameSeq.length) {
                  this.direction = 2;
                  setState((byte) 5);
                }
                break;
              case 3:
                switch (this.prevDirection) {
                  case 0:
                    this.frameSeq = new byte[]{2, 2, 3, 3, 0, 0};
                    this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                    if (this.step == 2 || this.step == 3) {
                      this.mirrorFlag = true;
                      break;
                    }
                    this.mirrorFlag = false;
                    break;
                  case 1:
                    this.frameSeq = new byte[]{2, 2, 3, 3, 0, 1};
                    this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                    break;
                  case 2:
                    this.mirrorFlag = false;
                    this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0};
                    this.offsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                    break;
                  default:
                    break;
                }
                this.frameIndex = this.frameSeq[this.step];
                this.drawX = this.posX + this.offsets[0][this.step];
                this.drawY = this.posY + this.offsets[1][this.step];
                if (++this.step >= this.frameSeq.length) {
                  this.direction = 3;
                  setState((byte) 5);
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        if (!game.inputLocked) {
          Role[] roles = game.entities;
          if (this.state != 7) {
            // The centre of the 32 by 32 body, whose bottom edge is posY; the hero point is the
            // hero's position plus (8, -4).
            int centerX = this.posX + 16;
            int heroX = roles[GameScreen.activeIndex].posX + 8;
            int centerY = this.posY - 16;
            int heroY = roles[GameScreen.activeIndex].posY - 4;
            // Action 14 does not wake the enemy.
            if (Math.abs(centerX - heroX) <= 30 && Math.abs(centerY - heroY) <= 30 && this.state != 14) {
              this.aiState = 1;
            }
            switch (this.state) {
              case 5:
                // Until it has seen the hero, each idle tick makes it face left (2) and restarts
                // its idle at step 0.
                if (this.aiState != 1) {
                  this.direction = 2;
                  setState((byte) 5);
                  return;
                }
                if (Math.abs(centerX - heroX) < 16 && Math.abs(centerY - heroY) <= 32) {
                  // prevDirection keeps the old facing so action 87 can animate the turn. When the
                  // facing is unchanged, the enemy fires or moves at once.
                  this.prevDirection = this.direction;
                  if (centerY >= heroY) {
                    this.direction = 0;
                  } else {
                    this.direction = 1;
                  }
                  if (this.prevDirection == this.direction) {
                    setState((byte) 8);
                  } else {
                    setState((byte) 87);
                  }
                }
                if (Math.abs(centerY - heroY) < 16 && Math.abs(centerX - heroX) <= 32) {
                  this.prevDirection = this.direction;
                  if (centerX >= heroX) {
                    this.direction = 2;
                  } else {
                    this.direction = 3;
                  }
                  if (this.prevDirection == this.direction) {
                    setState((byte) 8);
                  } else {
                    setState((byte) 87);
                  }
                }
                // Aligned but more than 32 away, it walks toward the hero instead of dashing,
                // turning first if the facing changes. Each test reassigns direction and action,
                // so a later match in the same tick wins.
                if (Math.abs(centerX - heroX) < 16 && Math.abs(centerY - heroY) > 32) {
                  this.prevDirection = this.direction;
                  if (centerY > heroY) {
                    this.direction = 0;
                  } else {
                    this.direction = 1;
                  }
                  if (this.prevDirection == this.direction) {
                    setState((byte) 4);
                  } else {
                    setState((byte) 87);
                  }
                }
                if (Math.abs(centerY - heroY) < 16 && Math.abs(centerX - heroX) > 32) {
                  this.prevDirection = this.direction;
                  if (centerX > heroX) {
                    this.direction = 2;
                  } else {
                    this.direction = 3;
                  }
                  if (this.prevDirection == this.direction) {
                    setState((byte) 4);
                  } else {
                    setState((byte) 87);
                  }
                }
                // Example: centre (100, 100) and hero point (80, 130) match the third test, so the
                // heading is 1 or 2, down or left.
                if (Math.abs(centerX - heroX) >= 16 && Math.abs(centerY - heroY) >= 16) {
                  this.prevDirection = this.direction;
                  if (centerX >= heroX && centerY >= heroY) {
                    this.directionChoices = new byte[]{0, 2, 0, 2};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX >= heroX && centerY <= heroY) {
                    this.directionChoices = new byte[]{1, 2, 1, 2};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX <= heroX && centerY >= heroY) {
                    this.directionChoices = new byte[]{0, 3, 0, 3};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (centerX <= heroX && centerY <= heroY) {
                    this.directionChoices = new byte[]{1, 3, 1, 3};
                    this.direction = this.directionChoices[GameScreen.randomUpTo(3)];
                  }
                  if (this.prevDirection == this.direction) {
                    setState((byte) 4);
                    return;
                  }
                  setState((byte) 87);
                }
                break;
              default:
                break;
            }
          }
          return;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Draws the effect for kind 0's attack at (x, y) from image 75: a column of eight clips 16
   * pixels apart going up from y, eight copies of a second clip around it, and a pair of a third.
   * shieldFrame picks the clips and offsets and advances one of six frames per call.
   */
  public final void render(int x, int y) {
    byte[][] detailRects = {{0, 0, 55, 35}, {55, 0, 26, 16}, {76, 17, 22, 16}, {85, 0, 12, 16}, {55, 17, 10, 16},
        {66, 17, 6, 16}, {73, 17, 2, 16}, {0, 35, 21, 27}, {23, 35, 7, 14}, {31, 35, 23, 20}, {55, 34, 23, 18},
        {22, 55, 23, 19}, {45, 57, 23, 18}, {79, 36, 23, 14}, {76, 60, 19, 6}, {0, 0, 0, 0}};
    byte[] imgBoxC = {1, 2, 3, 4, 5, 6};
    byte[] columnOffsetX = {-5, -3, 2, 3, 5, 7};
    byte[] imgBoxA = {9, 10, 11, 12, 13, 14};
    byte[] imgBoxB = {7, 8, 15, 15, 15, 15};
    byte[][] drawOffsetA = {{-18, 6}, {-18, 6}, {-18, 7}, {-18, 6}, {-18, 6}, {-20, 2}};
    byte[][] drawOffsetB = {{-26, 1}, {-22, -6}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    // imgBoxC, columnOffsetX, imgBoxA, imgBoxB, drawOffsetA and drawOffsetB each have six entries,
    // one per shieldFrame.
    for (int row = 0; row < 8; row++) {
      // The column's x shift, like the other pieces, changes with shieldFrame.
      Canvas.drawSprite(75, x + columnOffsetX[this.shieldFrame], y - (row << 4), detailRects[imgBoxC[this.shieldFrame]], 36, (byte) 0, y + 31);
    }
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] - 8, y + drawOffsetA[this.shieldFrame][1] + 5, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 32);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] + 15, y + drawOffsetA[this.shieldFrame][1] + 10, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 32);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] - 15, y + drawOffsetA[this.shieldFrame][1] - 12, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 32);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] + 8 + 29, y + drawOffsetA[this.shieldFrame][1] + 5, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 32);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] + 15 + 29, y + drawOffsetA[this.shieldFrame][1] - 12, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 32);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] - 8, y + drawOffsetA[this.shieldFrame][1] - 23 - 5, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 28);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] + 15, y + drawOffsetA[this.shieldFrame][1] - 23 - 10, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 28);
    Canvas.drawSprite(75, x + drawOffsetA[this.shieldFrame][0] + 8 + 29, y + drawOffsetA[this.shieldFrame][1] - 23 - 5, detailRects[imgBoxA[this.shieldFrame]], 36, (byte) 0, y + 28);
    // The pair shares a clip; the second copy sits 21 to the right with flag 1. From frame 2 on it
    // uses entry 15, whose width and height are 0.
    Canvas.drawSprite(75, x + drawOffsetB[this.shieldFrame][0], y + drawOffsetB[this.shieldFrame][1], detailRects[imgBoxB[this.shieldFrame]], 36, (byte) 0, y + 29);
    Canvas.drawSprite(75, x + drawOffsetB[this.shieldFrame][0] + 21, y + drawOffsetB[this.shieldFrame][1], detailRects[imgBoxB[this.shieldFrame]], 36, (byte) 1, y + 29);
    if (++this.shieldFrame >= imgBoxC.length) {
      this.shieldFrame = 0;
    }
  }

  /**
   * Uses drawX, drawY, frameIndex and mirrorFlag from the last update. Sprites are mirrored when
   * mirrorFlag is false.
   */
  public final void draw() {
    updateBodySize();
    // Action 14 draws at posY + 56. Otherwise the body uses posY + 30 and the shadow the fixed
    // depth 25.
    if (this.state == 14) {
      this.depthY = this.posY + 56;
      this.shadowY = this.posY + 56;
    } else {
      this.depthY = this.posY + 30;
      this.shadowY = 25;
    }
    switch (this.type) {
      case 0:
        // Hidden on death's final resting step 8. Otherwise it draws the body parts, three bobbing
        // clips of image 32 that rise up to 2 pixels, and the shadow at fixed depth 30.
        if (this.state != 7 || this.step != 8) {
          drawFrameParts(this.drawX, this.drawY, this.frameIndex, !this.mirrorFlag, this.posY + 30);
          byte[][] bobClips = {{0, 0, 5, 9}, {5, 0, 5, 9}, {10, 0, 5, 9}, {5, 0, 5, 9}};
          byte[] bobOffsets = {0, -1, -2, -1};
          Canvas.drawSprite(32, this.posX - 7, this.posY - 25 + bobOffsets[this.bobFrame], bobClips[this.bobFrame], 36, (byte) 0, this.posY + 31);
          Canvas.drawSprite(32, this.posX + 6, this.posY - 40 + bobOffsets[this.bobFrame], bobClips[this.bobFrame], 36, (byte) 0, this.posY + 31);
          Canvas.drawSprite(32, this.posX + 18, this.posY - 25 + bobOffsets[this.bobFrame], bobClips[this.bobFrame], 36, (byte) 0, this.posY + 31);
          // Cycles 0, 1, 2, 3 on each draw call.
          this.bobFrame = (byte) (this.bobFrame >= 3 ? 0 : this.bobFrame + 1);
          Canvas.drawSprite(92, this.posX, this.posY, 36, (byte) 0, 30);
        }
        // The flames cycle through nine positions per draw call, and flameFrame resets only on
        // wrap, so a new attack starts where the last one stopped.
        if (this.state == 8 && this.step >= 5 && this.step <= 13) {
          byte[][] flameClips = {{0, 0, 27, 17}, {31, 3, 34, 23}, {0, 18, 31, 21}};
          byte[] flameFrames = {0, 1, 2, 0, 1, 2, 0, 1, 2};
          byte[][] flameOffsets = {{-6, -38}, {-9, -35}, {-8, -36}, {-6, -38}, {-9, -35}, {-8, -36}, {-6, -38},
              {-9, -35}, {-8, -36}};
          Canvas.drawSprite(36, this.posX + flameOffsets[this.flameFrame][0], this.posY + flameOffsets[this.flameFrame][1], flameClips[flameFrames[this.flameFrame]], 36, (byte) 0, this.posY + 31);
          if (++this.flameFrame >= flameFrames.length) {
            this.flameFrame = 0;
          }
        }
        if (this.state == 8 && this.step == 14) {
          // On step 14, a fixed 55 by 35 region of image 75 is drawn at (posX - 19, posY + 3).
          Canvas.drawSprite(75, this.posX - 19, this.posY + 3, 0, 0, 55, 35, 36, (byte) 0, this.posY + 31);
        }
        // From step 15 the render() effect replaces the flames, and each call also advances its
        // shieldFrame.
        if (this.state == 8 && this.step >= 15) {
          render(this.posX, this.posY);
          return;
        }
        break;
      case 1:
        // Kind 1 draws its shadow before the body and, like kind 0, disappears on death's final
        // step.
        if (this.state == 7 && this.step == 8) {
          break;
        }
        Canvas.drawSprite(92, this.posX, this.posY, 36, (byte) 0, 30);
        drawFrameParts(this.drawX, this.drawY, this.frameIndex, !this.mirrorFlag, this.posY + 30);
        return;
      case 2:
        if (this.state != 24 && this.state != 7) {
          // The shadow is left out while action 3 has step above 0 and while action 2 has step
          // below 4.
          if ((this.state != 3 || this.step <= 0) && (this.state != 2 || this.step >= 4)) {
            Canvas.drawSprite(24, this.posX - 8, this.posY, 36, (byte) 0, this.shadowY);
          }
          boolean mirrored = !this.mirrorFlag;
          byte[] parts = null;
          // Frames 0 to 5 pair each side clip with a copy at the opposite x and flag 1, so the
          // figure is symmetric. Frames 6 to 11 each draw one whole clip, rows 8 to 13.
          switch (this.frameIndex) {
            case 0:
              parts = new byte[]{0, 11, -10, 11, 0, 5, 5, -20, 29, 0, 5, 29, -20, 5, 1, 2, 0, 0, 28, 0, 2,
                  28, 0, 0, 1};
              break;
            case 1:
              parts = new byte[]{0, 10, -15, 10, 0, 3, 4, -20, 28, 0, 3, 28, -20, 4, 1, 2, 0, 0, 26, 0, 2,
                  26, 0, 0, 1};
              break;
            case 2:
              parts = new byte[]{0, 5, -19, 5, 0, 4, 4, -20, 20, 0, 4, 20, -20, 4, 1, 2, 0, 0, 16, 0, 2, 16,
                  0, 0, 1};
              break;
            case 3:
              parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1};
              break;
            case 4:
              parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 7, 2, -24, 30, 0, 7, 30,
                  -24, 2, 1};
              break;
            case 5:
              parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 6, 0, -29, 35, 0, 6, 35,
                  -29, 0, 1};
              break;
            case 6:
              parts = new byte[]{8, 0, 0, 0, 0};
              break;
            case 7:
              parts = new byte[]{9, 0, 0, 0, 0};
              break;
            case 8:
              parts = new byte[]{10, 0, 0, 0, 0};
              break;
            case 9:
              parts = new byte[]{11, 0, 0, 0, 0};
              break;
            case 10:
              parts = new byte[]{12, 0, 0, 0, 0};
              break;
            case 11:
              parts = new byte[]{13, 0, 0, 0, 0};
              break;
            default:
              break;
          }
          for (int part = 0; part < parts.length; part += 5) {
            Canvas.drawSprite(27, this.drawX + parts[part + (mirrored ? 3 : 1)], this.drawY + parts[part + 2], clipData[this.type][parts[part]], 36,
                (byte) (mirrored ? parts[part + 4] ^ 1 : parts[part + 4]), this.depthY);
          }
          return;
        }
        break;
      case 4:
        // Flag 1 (flipped) when mirrorFlag is false, which is while moving right.
        Canvas.drawSprite(55, this.posX, this.posY, clipData[4][this.frameIndex], 36, this.mirrorFlag ? (byte) 0 : (byte) 1, this.posY + 29);
        break;
      case 5: {
        // The shadow uses depth 25 in the arena and anchorY otherwise; the body parts always use
        // anchorY.
        Canvas.drawSprite(92, this.posX, this.posY, 36, (byte) 0, this.aiState == 2 ? 25 : this.anchorY);
        boolean mirrored = !this.mirrorFlag;
        byte[] parts = null;
        switch (this.frameIndex) {
          case 0:
            // These part lists index clipData rows 0 to 22 for kind 5, and frameIndex from update
            // ranges over 0 to 21.
            parts = new byte[]{0, 3, -23, 3, 0, 4, 0, 0, 0, 0};
            break;
          case 1:
            parts = new byte[]{0, 3, -23, 3, 0, 4, 0, 0, 0, 0, 20, 7, -27, 11, 0, 20, 11, -27, 7, 0};
            break;
          case 2:
            parts = new byte[]{2, 2, -24, 0, 0, 13, 0, 0, 0, 0};
            break;
          case 3:
            parts = new byte[]{2, 2, -24, 0, 0, 13, 0, 0, 0, 0, 20, 6, -27, 9, 0};
            break;
          case 4:
            parts = new byte[]{1, 3, -24, 3, 0, 6, 0, 0, 0, 0};
            break;
          case 5:
            parts = new byte[]{0, 6, -19, 3, 0, 14, 0, 0, 0, 0};
            break;
          case 6:
            parts = new byte[]{0, 5, -16, 5, 0, 7, 12, 0, 0, 0, 7, 0, 0, 12, 1};
            break;
          case 7:
            parts = new byte[]{0, 3, -19, 6, 0, 14, 0, 0, 0, 1};
            break;
          case 8:
            parts = new byte[]{1, 5, -21, 5, 0, 8, 0, 0, 12, 0, 8, 12, 0, 0, 1};
            break;
          case 9:
            parts = new byte[]{1, 3, -22, 5, 0, 5, 0, 0, 0, 0};
            break;
          case 10:
            parts = new byte[]{1, 5, -22, 3, 0, 5, 0, 0, 0, 1};
            break;
          case 11:
            parts = new byte[]{2, 0, -21, 7, 0, 15, 5, 0, 0, 0};
            break;
          case 12:
            parts = new byte[]{2, 0, -23, 9, 0, 16, 1, 0, 0, 0};
            break;
          case 13:
            parts = new byte[]{17, 1, 0, 0, 0, 2, 0, -23, 10, 0};
            break;
          case 14:
            parts = new byte[]{3, 8, -19, 4, 0, 18, 16, 0, 0, 0, 11, 2, 0, 11, 0, 19, 0, -17, 16, 0};
            break;
          case 15:
            parts = new byte[]{3, 4, -14, 8, 0, 10, 0, 0, 0, 0};
            break;
          case 16:
            parts = new byte[]{12, 0, 0, 16, 0, 12, 16, 0, 0, 1};
            break;
          case 17:
            parts = new byte[]{9, 0, 0, 18, 0, 9, 18, 0, 0, 1, 0, 11, -19, 11, 0};
            break;
          case 18:
            parts = new byte[]{21, 0, 0, 0, 0, 22, 0, -1, 0, 0};
            break;
          case 19:
            parts = new byte[]{22, 1, -1, 0, 0, 21, 0, 0, 1, 0};
            break;
          case 20:
            parts = new byte[]{21, 10, 0, 0, 0, 22, 0, -1, 10, 0};
            break;
          case 21:
            parts = new byte[]{22, 20, -1, 0, 0, 21, 0, 0, 20, 0};
            break;
          default:
            break;
        }
        for (int part = 0; part < parts.length; part += 5) {
          Canvas.drawSprite(9, this.drawX + parts[part + (mirrored ? 3 : 1)], this.drawY + parts[part + 2], clipData[this.type][parts[part]], 36,
              (byte) (mirrored ? parts[part + 4] ^ 1 : parts[part + 4]), this.anchorY);
        }
        return;
      }
      case 6: {
        // A shadow from image 23 at shadowY. Frames 0 to 3 are one clip each, and frames 4 to 9
        // add a second clip above the first.
        Canvas.drawSprite(23, this.posX - 3, this.posY, 36, (byte) 0, this.shadowY);
        boolean mirrored = !this.mirrorFlag;
        byte[] parts = null;
        switch (this.frameIndex) {
          case 0:
            parts = new byte[]{0, 0, 0, 0, 0};
            break;
          case 1:
            parts = new byte[]{1, 0, 0, 0, 0};
            break;
          case 2:
            parts = new byte[]{2, 0, 0, 0, 0};
            break;
          case 3:
            parts = new byte[]{3, 0, 0, 0, 0};
            break;
          case 4:
            parts = new byte[]{2, 5, 0, 3, 1, 4, 0, -10, 0, 0};
            break;
          case 5:
            parts = new byte[]{1, 7, 0, 5, 0, 5, 0, -7, 0, 0};
            break;
          case 6:
            parts = new byte[]{2, 7, 0, 7, 0, 6, 0, -8, 0, 0};
            break;
          case 7:
            parts = new byte[]{3, 5, 0, 7, 0, 7, 0, -5, 0, 0};
            break;
          case 8:
            parts = new byte[]{1, 6, 0, 6, 0, 8, 0, -4, 0, 0};
            break;
          case 9:
            parts = new byte[]{3, 7, 0, 8, 0, 9, 0, -1, 0, 0};
            break;
          default:
            break;
        }
        for (int part = 0; part < parts.length; part += 5) {
          Canvas.drawSprite(26, this.drawX + parts[part + (mirrored ? 3 : 1)], this.drawY + parts[part + 2], clipData[this.type][parts[part]], 36,
              (byte) (mirrored ? parts[part + 4] ^ 1 : parts[part + 4]), this.depthY);
        }
        return;
      }
      case 7:
        // Nothing is drawn in action 7, the state reached by death and after action 6.
        if (this.state != 7) {
          boolean mirrored = !this.mirrorFlag;
          byte[] parts = null;
          // Frames 0 to 5 put clip 7 above a base clip, some adding clip 6 or 8. Frames 6 to 8
          // draw clips 2, 4 and 5 alone.
          switch (this.frameIndex) {
            case 0:
              parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0};
              break;
            case 1:
              parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0};
              break;
            case 2:
              parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0};
              break;
            case 3:
              parts = new byte[]{3, 0, 0, 0, 0, 7, 16, -28, 16, 0};
              break;
            case 4:
              parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0, 8, 15, -24, 15, 0};
              break;
            case 5:
              parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0, 8, 11, -26, 11, 0};
              break;
            case 6:
              parts = new byte[]{2, 0, 0, 0, 0};
              break;
            case 7:
              parts = new byte[]{4, 0, 0, 0, 0};
              break;
            case 8:
              parts = new byte[]{5, 0, 0, 0, 0};
              break;
            default:
              break;
          }
          for (int part = 0; part < parts.length; part += 5) {
            Canvas.drawSprite(102, this.drawX + parts[part + (mirrored ? 3 : 1)], this.drawY + parts[part + 2], clipData[this.type][parts[part]], 36,
                (byte) (mirrored ? parts[part + 4] ^ 1 : parts[part + 4]), this.depthY);
          }
          return;
        }
        break;
      default:
        break;
    }
  }
}
