import java.util.Random;

// Gameplay logic for the controlled characters: switches and triggers,
// grabbing, ledges, exits and the character status bar.
// Members used here but declared elsewhere in this class:
//   public static void queueSpawn(int startX, int startY, int kind, int count)
public final class GameScreen {
  GameState game;

  /** Active level instance used by collisions and camera logic. */
  Level level;

  /**
   * Indexed by activeIndex, 0 to 2; elements are cast to Actor for ammo and stage.
   */
  Role[] units;

  Enemy[] enemies;

  Hero[] items;

  private int hitWidth;

  private int hitHeight;

  /**
   * Relative control order for active characters.
   */
  public static byte[] activeOrder = { 0, 1, 2 };
  /**
   * Currently controlled hero index.
   */
  public static byte activeIndex = 0;
  private short[][] layoutTable;
  private short[][] extentTable;
  /** Last key pressed; 113 and 32 open the exit. */
  byte keyCode;
  byte altKeyCode;
  byte mode = 0;
  private static Random random = new Random();
  public static byte levelMode = 3;
  public static byte formation = 3;
  boolean blocked = false;
  boolean active = true;
  byte phase = 0;
  private int countdown = 0;
  boolean deferredPending = false;
  byte deferred_op;
  private static byte offsetStep = 0;
  byte cycleIndex = 0;
  private byte nextIndex = 0;
  private byte direction = 0;
  private byte counter = 0;
  private byte delay = 0;
  private byte prevFrame = 0;
  private byte[] frameTable;
  private boolean frameDirty = false;
  boolean busy = false;
  boolean done = false;
  private static boolean alarmTriggered = false;
  int touchStartX = 0;
  int touchStartY = 0;
  private byte fade = 0;
  public static boolean paused = false;
  byte stars = 1;
  byte slotIndex = 0;
  private byte spinFrame = 0;
  boolean noticeShown = false;
  short noticeId = 0;
  /**
   * Status for drawCharacter: three party frames into hudFrames (-1 for none), then ammo, then
   * subtype.
   */
  private byte[] inventory = new byte[5];
  byte gaugeFill = 0;

  /**
   * Picks the portrait frames of the selected character and of its
   * neighbours in the character cycle.
   */
  private void updateFrameTable() {
    byte len;
    if ((len = units[activeIndex].frameCount) == 1) {
      direction = 0;
      nextIndex = 0;
    } else {
      // Neighbours wrap around the cycle. With 3 frames and cycleIndex 0, nextIndex is 1 and
      // direction is 2.
      nextIndex = (byte) ((cycleIndex + 1) % len);
      direction = (byte) ((cycleIndex - 1 < 0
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

    // cycleIndex, nextIndex and direction index frameTable, so cycleIndex must stay below both
    // frameCount and the table length chosen here (2, 4 or 3). Even values are 17x17 portraits in
    // iconFrames, and +1 picks the 12x12 frame after each one for the neighbours.
    counter = frameTable[cycleIndex];
    delay = (byte) (frameTable[nextIndex] + 1);
    prevFrame = (byte) (frameTable[direction] + 1);
    frameDirty = false;
  }

  /**
   * Uses the grabbed item: either queues its deferred operation or
   * prepares the game state with the item's target.
   */
  public final void triggerItem() {
    // fade must hold the index from the last successful tryGrab.
    short target = items[fade].targetId;
    byte token = items[fade].targetToken;
    byte saveSlot = items[fade].targetSlot;

    // A deferred op of -1 counts as none. A pending op skips resetState, and deferredPending also
    // blocks startCooldown.
    if (items[fade].hasDeferredOp && items[fade].deferredOp != -1) {
      deferred_op = items[fade].deferredOp;
      deferredPending = true;
      return;
    }

    this.resetState(target, token, saveSlot);
  }

  /**
   * Resets the game state and stores the given start values.
   *
   * @param target stored as the start x value
   * @param token stored as the start y value
   * @param saveSlot stored as the start z value
   */
  public final void resetState(int target, int token, int saveSlot) {
    GameState.score = 0;
    GameState.target = 10;
    GameState.startX = (short) target;
    GameState.startY = (byte) token;
    GameState.startZ = (byte) saveSlot;
  }

  /**
   * Moves the camera towards the given point and reports whether the view
   * is already close to it.
   *
   * @param worldX world-space x coordinate
   * @param worldY world-space y coordinate
   * @return true if the view is within 6 pixels of the clamped target
   */
  public final boolean collidesAt(int worldX, int worldY) {
    level.centerOn(worldX, worldY);
    Role.dirty = true;
    Role.pending = true;
    // Clamps the target to 0 up to the map width in pixels minus marginX. With originX 120 and
    // worldX 100 the target is 0.
    short targetX = (short) Math.min(
        (short) Math.max((short) (worldX - level.originX), 0),
        level.mapSize[0] * Level.tileSize - Level.marginX);
    short targetY = (short) Math.min(
        (short) Math.max((short) (worldY - level.originY), 0),
        level.mapSize[1] * Level.tileHeight - Level.marginY);
    // The view target is compared with Level.moveY and Level.drawOffsetY, so this keeps returning
    // false until the view is within 6 pixels on both axes. Callers must call it again on later
    // passes.
    return Math.abs(Level.moveY - targetX) < 6
        && Math.abs(Level.drawOffsetY - targetY) < 6;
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
   * Finds the level object of the given kind that one of the role entries
   * touches.
   *
   * @param kind object kind to look for
   * @return index of the object, or -1 if none
   */
  public final int findInteractable(int kind) {
    if (Level.objects == null) {
      return -1;
    }
    int limit = Role.entries.size();
    for (int idx = 0; idx < Level.objects.length; idx++) {
      if (kind == Level.objects[idx][2]) {
        switch (kind) {
          case 2:
            // hitWidth and hitHeight are shared with findTrigger and set per kind. Other kinds
            // keep old values but never match below.
            this.hitWidth = 20;
          this.hitHeight = 20;
          break;
          case 38:
            this.hitWidth = 22;
          this.hitHeight = 24;
          break;
        }

        // Objects are checked in array order, so the first object touched by any entry wins.
        for (int entry = limit - 1; entry >= 0; entry--) {
          int[] pos = (int[]) Role.entries.elementAt(entry);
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

          // The entry box grows 4 pixels each side to 24x24 and the 20x20 object box shifts by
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

              alarmTriggered = true;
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
  private int findTrigger(int kind) {
    if (Level.objects == null) {
      return -1;
    }
    // Called once, before the hit box fields of the current character are read in the loop.
    units[activeIndex]
        .applyFrame(activeIndex,
            units[activeIndex].spriteId);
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
            && (units[activeIndex].spriteId == 16
                || units[activeIndex].spriteId == 20
                || units[activeIndex].spriteId == 24)
            || activeIndex == 1
            && (units[activeIndex].spriteId == 19
                || units[activeIndex].spriteId == 23
                || units[activeIndex].spriteId == 27)
            || activeIndex == 2
            && (units[activeIndex].spriteId == 24
                || units[activeIndex].spriteId == 35
                || units[activeIndex].spriteId == 30))
        {
          if (Canvas.overlaps(
              units[activeIndex].x
                  + units[activeIndex].hitX,
              units[activeIndex].y
                  + units[activeIndex].hitY,
              units[activeIndex].hitW,
              units[activeIndex].hitH,
              Level.objects[idx][0] + 3,
              Level.objects[idx][1] - 3, this.hitWidth,
              this.hitHeight))
          {
            if (kind == 2
                && Level.objects[idx][3] == 0
                && activeIndex == 0)
            {
              // alarmTriggered is static and is also set by findInteractable, so a spawn there
              // suppresses this one. findInteractable itself checks busy, not this flag.
              if (!alarmTriggered) {
                queueSpawn(Level.objects[idx][0] + 2,
                    Level.objects[idx][1] - 19, 1, 0);

                alarmTriggered = true;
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
   * Spends one shot of the current character, spawns the matching effects
   * and starts the flash timer.
   *
   * @param kind not used
   */
  private void startCooldown(int kind) {
    if (Role.flashTimer == 0 && !deferredPending
        && !paused && !Level.locked)
    {
      ((Actor) units[activeIndex]).ammo--;

      queueSpawn(units[activeIndex].x + 2,
          units[activeIndex].y - 20, 1, 0);

      // Uses the same x offset as the ammo icons in drawCharacter, 69 plus 6 per icon. Ammo is
      // already decremented, so going from 3 to 2 gives 69 + 12 = 81, the third icon.
      queueSpawn(Level.moveY + 69
              + ((Actor) units[activeIndex]).ammo * 6,
          Level.drawOffsetY + 14, 2, 0);

      level.slotsChanged = true;
      // The guard above requires flashTimer to be 0, so no further shot is spent until it runs
      // back down.
      Role.flashTimer = 24;
    }
  }

  /**
   * Handles a switch hit by the current character or touched by an entry.
   *
   * @param record not used
   * @param source 0 to look for a hit trigger, otherwise a touched object
   */
  private void handleSwitch(byte record, byte source) {
    int slot = 0;
    if (source == 0) {
      slot = findTrigger(2);
    } else {
      slot = findInteractable(2);
    }

    // Once done is set, every later switch is ignored.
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
              // finishes only on a later call of handleSwitch.
              if (collidesAt(Level.objects[linked][0],
                  Level.objects[linked][1]))
              {
                level.applySlotState(slot, (byte) 1);
                Level.setSlotState(
                    (byte) linked, (byte) 0);

                // Clearing noticeShown lets a later refusal show its notice again.
                noticeShown = false;
                Level.objects[linked][8] = 1;

                done = true;
              }

              return;
            }
          } else {
            Level.setSlotState(
                (byte) slot, (byte) 2);

            // The column-10 notice is shown once while noticeShown stays set.
            if (!noticeShown) {
              noticeId =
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
        Role.dirty = true;
        Role.pending = true;
        Level.objects[slot][8] = 1;
        if (Level.findSlot((byte) slot) != -1) {
          int linked = Level.findSlot((byte) slot);

          if (collidesAt(Level.objects[linked][0],
              Level.objects[linked][1]))
          {
            // Column 12 picks the outcome: state 2 with the column-11 notice, otherwise state 1.
            if (Level.objects[slot][12] != 0) {
              Level.setSlotState(
                  (byte) slot, (byte) 2);

              if (!noticeShown) {
                noticeId =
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
          }
        }
      }
    }
  }

  /**
   * Snaps the current character to the selected slot, according to its
   * facing, and starts the matching animation.
   */
  public final void attachToSurface() {
    // Facings 0 and 1 pin y to the slot (8 below or 32 above) and store x minus slot x. Facings 2
    // and 3 pin x (32 right or 16 left) and store slot y minus y, the opposite sign.
    switch (units[activeIndex].facing) {
      case 0:
        units[activeIndex].y =
          Level.slotTable[slotIndex][1] + 8;

      this.touchStartX = units[activeIndex].x
          - Level.slotTable[slotIndex][0];
      break;
      case 1:
        units[activeIndex].y =
          Level.slotTable[slotIndex][1] - 32;

      this.touchStartX = units[activeIndex].x
          - Level.slotTable[slotIndex][0];
      break;
      case 2:
        units[activeIndex].x =
          Level.slotTable[slotIndex][0] + 32;

      this.touchStartY =
          Level.slotTable[slotIndex][1]
          - units[activeIndex].y;
      break;
      case 3:
        units[activeIndex].x =
          Level.slotTable[slotIndex][0] - 16;

      this.touchStartY =
          Level.slotTable[slotIndex][1]
          - units[activeIndex].y;
      break;
    }

    // Mood 2 once formation reaches the slot's column-6 value.
    if (formation >= Level.slotTable[slotIndex][6]) {
      Role.mood = 2;
    } else {
      Role.mood = 0;
    }
    units[activeIndex].play((byte) 87);

    Level.slotTable[slotIndex][7] = 1;
  }

  /**
   * Grabs the item in front of the current character and turns it to face
   * the character.
   *
   * @return true if an item was grabbed
   */
  public final boolean tryGrab() {
    // Grabbing works only at stage 5.
    if (((Actor) units[activeIndex]).stage == 5) {
      switch (units[activeIndex].facing) {
        case 0:
          if (level.roleAt(units[activeIndex].x
                      + Level.tileSize / 2,
                  units[activeIndex].y
                      - Level.tileSize / 2 - 2)
              != -1)
        {
          // fade keeps the item index for triggerItem. roleAt gives -1 for no hit, and the byte
          // cast needs indices below 128.
          fade =
            (byte) level.roleAt(
                units[activeIndex].x
                    + Level.tileSize / 2,
                units[activeIndex].y
                    - Level.tileSize / 2 - 2);

          if (((Actor) items[fade]).stage != 5) {
            items[fade].play((byte) 5);
          }

          // The item turns to the opposite facing; 0 and 1 pair up, as do 2 and 3.
          items[fade].facing = 1;
          return true;
        }
        break;
        case 1:
          if (level.roleAt(units[activeIndex].x
                      + Level.tileSize / 2,
                  units[activeIndex].y + 2)
              != -1)
        {
          fade =
            (byte) level.roleAt(
                units[activeIndex].x
                    + Level.tileSize / 2,
                units[activeIndex].y + 2);

          if (((Actor) items[fade]).stage != 5) {
            items[fade].play((byte) 5);
          }

          items[fade].facing = 0;
          return true;
        }
        break;
        case 2:
          if (level.roleAt(units[activeIndex].x - 2,
                  units[activeIndex].y
                      - Level.tileSize / 4)
              != -1)
        {
          fade =
            (byte) level.roleAt(
                units[activeIndex].x - 2,
                units[activeIndex].y
                    - Level.tileSize / 4);

          if (((Actor) items[fade]).stage != 5) {
            items[fade].play((byte) 5);
          }

          items[fade].facing = 3;
          return true;
        }
        break;
        case 3:
          if (level.roleAt(
                  units[activeIndex].x
                      + Level.tileSize
                      + 2,
                  units[activeIndex].y
                      - Level.tileSize / 4)
              != -1)
        {
          fade =
            (byte) level.roleAt(
                units[activeIndex].x
                    + Level.tileSize
                    + 2,
                units[activeIndex].y
                    - Level.tileSize / 4);

          if (((Actor) items[fade]).stage != 5) {
            items[fade].play((byte) 5);
          }

          items[fade].facing = 2;
          return true;
        }
        break;
      }
    }

    return false;
  }

  /**
   * Checks whether the third character can climb the tile in front of it
   * and stores the tile anchor if so.
   *
   * @return true if a ledge was found
   */
  public final boolean tryClimbLedge() {
    if (Level.locked || busy) {
      return false;
    }

    if (activeIndex != 2 || stars <= 1
        || ((Actor) units[activeIndex]).stage
            != 5
        || Level.isBlockedRect(
            units[activeIndex].x,
            units[activeIndex].y, 16, 8))
    {
      return false;
    } else {
      int px = units[activeIndex].x;
      int py = units[activeIndex].y;

      // Probes lie just outside a 16-wide box: y-9 above, y+1 below, x-1 left, x+17 right. Either
      // isSolidAt variant counts.
      switch (units[activeIndex].facing) {
        case 0:
          if (level.isSolidAt(px + 8, py - 9, true)
              || level.isSolidAt(px + 8, py - 9,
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
          if (level.isSolidAt(px + 8, py + 1, true)
              || level.isSolidAt(px + 8, py + 1,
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
          if (level.isSolidAt(px - 1, py - 4, true)
              || level.isSolidAt(px - 1, py - 4,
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
          if (level.isSolidAt(px + 17, py - 4, true)
              || level.isSolidAt(px + 17, py - 4,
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
   * one of the exit keys is pressed.
   *
   * @return true if the character stands at the exit
   */
  public final boolean isAtExit() {
    // Reads Level.objects[0] without the null check the find methods use, so a loaded object table
    // with at least one row is required.
    if (activeIndex == 2
        && ((Actor) units[activeIndex]).stage
            == 5
        && units[activeIndex].facing == 0
        && (keyCode == 113
            || keyCode == 32)
        && Level.objects[0][3] == 1
        && units[activeIndex].x + 8
                > Level.objects[0][0] + 8
        && units[activeIndex].x + 8
                < Level.objects[0][0]
                    + 24
        && units[activeIndex].y - 10
                < Level.objects[0][1]
        && units[activeIndex].y - 10
                > Level.objects[0][1]
                    - 16)
    {
      return true;
    }
    return false;
  }

  /**
   * Checks whether a usable slot lies in front of the current character and
   * selects it.
   *
   * @return true if a usable slot was found
   */
  public final boolean hasAdjacentBlock() {
    if (((Actor) units[activeIndex]).stage == 5) {
      switch (units[activeIndex].facing) {
        case 0:
          // Both corners of the facing side must touch a slot: x+1 and x+tileSize-1 above or
          // below, y-1 and y-tileSize/2+1 left or right.
          if (Level.indexAt(units[activeIndex].x + 1,
                  units[activeIndex].y
                      - Level.tileSize / 2 - 2)
              != -1
              && Level.indexAt(
                     units[activeIndex].x
                         + Level.tileSize - 1,
                     units[activeIndex].y
                         - Level.tileSize / 2
                         - 2)
                  != -1)
        {
          // slotIndex comes from the first probe only; the second just has to hit some slot. It
          // stays set even when the slot proves unusable and false is returned.
          slotIndex =
            (byte) Level.indexAt(units[activeIndex].x + 1,
                units[activeIndex].y
                    - Level.tileSize / 2 - 2);

          if (Level.slotTable[slotIndex][10] != 1
              && Level
                          .slotTable[slotIndex]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 1:
          if (Level.indexAt(units[activeIndex].x + 1,
                  units[activeIndex].y + 2)
              != -1
              && Level.indexAt(
                     units[activeIndex].x
                         + Level.tileSize - 1,
                     units[activeIndex].y + 2)
                  != -1)
        {
          slotIndex =
            (byte) Level.indexAt(units[activeIndex].x + 1,
                units[activeIndex].y + 2);

          if (Level.slotTable[slotIndex][10] != 1
              && Level
                          .slotTable[slotIndex]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 2:
          if (Level.indexAt(units[activeIndex].x - 2,
                  units[activeIndex].y - 1)
              != -1
              && Level.indexAt(
                     units[activeIndex].x - 2,
                     units[activeIndex].y
                         - Level.tileSize / 2
                         + 1)
                  != -1)
        {
          slotIndex =
            (byte) Level.indexAt(units[activeIndex].x - 2,
                units[activeIndex].y - 1);

          if (Level.slotTable[slotIndex][10] != 1
              && Level
                          .slotTable[slotIndex]
                          [8]
                      != 2)
          {
            return true;
          }
        }
        break;
        case 3:
          if (Level.indexAt(
                  units[activeIndex].x
                      + Level.tileSize + 2,
                  units[activeIndex].y - 1)
              != -1
              && Level.indexAt(
                     units[activeIndex].x
                         + Level.tileSize + 2,
                     units[activeIndex].y
                         - Level.tileSize / 2
                         + 1)
                  != -1)
        {
          slotIndex =
            (byte) Level.indexAt(
                      units[activeIndex].x
                          + Level.tileSize + 2,
                      units[activeIndex].y - 1);

          if (Level.slotTable[slotIndex][10] != 1
              && Level
                          .slotTable[slotIndex]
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
   * Fills the status array with the party frames, the ammo and the subtype
   * of the current character.
   */
  private void packState() {
    // Entries not assigned here keep earlier values, as with levelMode 2 and a formation other
    // than 1 or 2. -1 marks a place drawCharacter skips.
    if (levelMode == 1) {
      inventory[0] = 0;
      inventory[1] = -1;
      inventory[2] = -1;
    }

    if (levelMode == 2) {
      if (formation == 1) {
        inventory[0] = (byte) (activeIndex == 0 ? 0 : 2);
        inventory[1] = (byte) (activeIndex == 0 ? 3 : 1);
      }

      if (formation == 2) {
        inventory[0] = (byte) (activeIndex == 0 ? 0 : 2);
        inventory[1] = (byte) (activeIndex == 0 ? 2 : 0);
      }

      inventory[2] = -1;
    }

    if (levelMode == 3) {
      if (formation == 1) {
        inventory[0] = (byte) (activeIndex << 1);
        // With activeIndex 1 the frames are 2, 5 and 1. The active character gets the even frame
        // of its pair, the other two get the odd one.
        inventory[1] = (byte) (
            ((activeIndex + 1) % 3 << 1) + 1);

        inventory[2] =
          (byte) (((activeIndex + 2) % 3 << 1) + 1);
      } else if (formation == 2) {
        inventory[0] =
          (byte) (activeOrder[0] << 1);

        inventory[1] =
          (byte) (activeOrder[1] << 1);

        inventory[2] =
          (byte) ((3 - activeOrder[0] - activeOrder[1] <<
                              1) + 1);
      } else {
        inventory[0] =
          (byte) (activeOrder[0] << 1);

        inventory[1] =
          (byte) (activeOrder[1] << 1);

        inventory[2] =
          (byte) (activeOrder[2] << 1);
      }
    }
    inventory[3] =
      (byte) ((Actor) units[activeIndex]).ammo;

    inventory[4] =
      (byte) units[activeIndex]
          .subtype;
  }

  /**
   * Draws the character status bar and advances its animations.
   *
   * @param x render x
   * @param y render y
   * @param status party frames, ammo and subtype as filled by packState
   */
  private void drawCharacter(int x, int y, byte[] status) {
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

    // The bar grows 6 pixels per subtype. Subtype 3 puts middle parts at x+75 and x+81 and the end
    // cap at x+87; subtype 1 has none and the cap at x+75.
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
            + 21, iconFrames[this.counter], 36, (byte) 0, 4500);

    Canvas.drawSprite(94, x + 155, y
            + 19, iconFrames[this.delay], 36, (byte) 0, 4500);

    Canvas.drawSprite(94, x + 124, y
            + 19, iconFrames[this.prevFrame], 36, (byte) 0, 4500);

    // ringFrames 1 and 3 are the same cell, so the four-step cycle shows 0, 1, 2, 1.
    Canvas.drawSprite(95, x + 136, y
            + 22, ringFrames[this.spinFrame], 36, (byte) 0, 4500);

    if (this.gaugeFill == 40) {
      Canvas.drawSprite(105, x + 72,
          y + 21, hudFrames[8], 36, (byte) 0, 4550);
    } else {
      // A partial gauge crops gaugeFill pixels from the 40x5 strip at (0, 49), the cell of
      // hudFrames[7]. Only exactly 40 uses hudFrames[8].
      Canvas.drawRegion(105, x + 72,
          y + 21, 0, 49, this.gaugeFill, 5, 36,
          (byte) 0, 4540);
    }

    this.spinFrame = (byte) ((this.spinFrame + 1) % 4);
    this.gaugeFill += offsetStep;
    this.gaugeFill = (byte) Math.min(this.gaugeFill, 40);
  }

}
