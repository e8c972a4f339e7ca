import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
	GameState game;
	Level level;
	Role[] entities;
	Enemy[] enemies;
	Hero[] items;
	/**
	 * Index into entities of the entity whose position the steering and overlap checks read.
	 */
	public static byte activeIndex = 0;
    private short[][] collisionBoxes;
    private Vector events;
    byte cooldown;
    byte attackPower;
    byte mode = 0;
    
	/**
	 * Each row holds one entity's saved values; saveEntityStates writes columns 5, 6, 8, 10, 11
	 * and 12. Being static, the rows outlive any one GameScreen.
	 */
	public static short[][] levelSpawns = {new short[]{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3}, new short[]{208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, new short[]{176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
    public static byte formation = 3;
    boolean blocked = false;
	boolean active = true;
    byte phase = 0;
    private int countdown = 0;
    boolean inputLocked = false;
	boolean dialogOpen = false;
	boolean interactPressed = false;
	private static byte soundCode = 0;

	byte cycleIndex = 0;
    private byte direction = 0;
	boolean busy = false;
	private static boolean alarmTriggered = false;

	private byte cameraX = 0;
	private byte cameraY = 0;
	private boolean hasBadge = false;
	boolean timerActive = false;
	short coins = 0;

	byte actionTick = 0;
	private byte[] spawnTable;

	private byte[] inventory = new byte[5];
	/**
	 * Rows are x, y, width, height source rectangles; the blinking icon uses rows 0 and 1.
	 */
	private byte[][] hitboxes = {new byte[]{0, 0, 12, 13}, new byte[]{13, 0, 12, 12}, new byte[]{0, 14, 12, 13}, new byte[]{13, 14, 12, 12}, new byte[]{0, 28, 12, 13}, new byte[]{13, 28, 12, 12}};
	private static Vector messages = new Vector<>();

    public final void updateEnemies() {
		if (enemies != null) {
			for (int i1 = 0; i1 < enemies.length; i1++)
				enemies[i1].update();
		}
    }
    
	public final void updateItems() {
		if (items != null) {
			for (int i1 = 0; i1 < items.length; i1++)
				items[i1].update();
		}
	}

    public final void updateEntities() {
        if (entities != null) {
            // The loop runs over levelSpawns rows, so entities needs at least that many slots.
            // Only rows with column 11 equal to 1 are updated.
            for (int i = 0; i < levelSpawns.length; i++) {
                if (levelSpawns[i][11] == 1) {
                    entities[i].update();
                }
            }
        }
    }

	/**
	 * Acts only while countdown is strictly between startTick and endTick. Directions 0 and 1
	 * compare the active entity's y, 2 and 3 its x. While short of desiredPos, entity i is set to
	 * state 4 facing that way; once reached or passed, to state 5.
	 */
	private void steerEntity(int startTick, int endTick, int entityType, int i, byte targetState, byte direction, int desiredPos) {
		if (countdown > startTick && countdown < endTick) {
			// Either coordinate equal to desiredPos stops the entity, whatever the direction.
			if (entities[activeIndex].posY == desiredPos || entities[activeIndex].posX == desiredPos) {
				entities[i].setState((byte) 5);
				return;
			}
			if ((direction == 0 && entities[activeIndex].posY < desiredPos || direction == 1 && entities[activeIndex].posY > desiredPos || direction == 2 && entities[activeIndex].posX < desiredPos || direction == 3 && entities[activeIndex].posX > desiredPos) && ((Actor) entities[i]).state == 4) {
				entities[i].setState((byte) 5);
				return;
			}
			if (((Actor) entities[i]).state != 4 && (direction == 0 && entities[activeIndex].posY > desiredPos || direction == 1 && entities[activeIndex].posY < desiredPos || direction == 2 && entities[activeIndex].posX > desiredPos || direction == 3 && entities[activeIndex].posX < desiredPos)) {
				entities[i].setState((byte) 4);
				entities[i].facing = direction;
			}
		}
    }

	private void applyStateByType(int startTick, int endTick, int entityType, int i, byte targetState, byte direction) {
		if (entityType == 0) {
			// Bounds are exclusive, and the state check means facing is set once, on the first
			// frame of the window. Type 0 is entities, 1 enemies, 2 items.
			if (countdown > startTick && countdown < endTick && ((Actor) entities[i]).state != targetState) {
				entities[i].setState(targetState);
				entities[i].facing = direction;
				return;
            }
		} else if (entityType == 1) {
			if (countdown > startTick && countdown < endTick && ((Actor) enemies[i]).state != targetState) {
				enemies[i].setState(targetState);
				enemies[i].facing = direction;
				return;
            }
		} else if (entityType == 2 && countdown > startTick && countdown < endTick && ((Actor) items[i]).state != targetState) {
			items[i].setState(targetState);
			items[i].facing = direction;
        }
    }

	private void applyStateAtFrame(int frame, int entityType, int i, byte targetState, byte direction) {
		if (entityType == 0) {
			// Unlike enemies and items, entities are set at this frame even if already in
			// targetState.
			if (countdown == frame) {
				entities[i].setState(targetState);
				entities[i].facing = direction;
				return;
            }
		} else if (entityType == 1) {
			if (((Actor) enemies[i]).state != targetState && countdown == frame) {
				enemies[i].setState(targetState);
				enemies[i].facing = direction;
				return;
            }
		} else if (entityType == 2 && ((Actor) items[i]).state != targetState && countdown == frame) {
			items[i].setState(targetState);
			items[i].facing = direction;
        }
    }

	private void resetStateAtFrame(int frame, int mode, int phase, int cameraX) {
		if (countdown == frame) {
			resetState(mode, phase, cameraX);
        }
    }
    
	// energy bar of the first enemy, fading from red to green
	public final void drawHud(Graphics g) {
		g.setColor(3695093);
        g.fillRect(Level.moveY + 5, Level.scrollY + Level.viewHeight - 8, 102, 3);
        // Red and green fade with energy. At 50, red is 10 and green 255; at 25 both are 255; at
        // 10, red is 255 and green 100. Below 26 red stays full, and above 25 green stays full.
        g.setColor(((Actor) enemies[0]).energy >= 26 ? (51 - ((Actor) enemies[0]).energy) * 10 : 255, ((Actor) enemies[0]).energy >= 25 ? 255 : ((Actor) enemies[0]).energy * 10, 0);
        // The bar width is energy doubled, so energy 50 fills 100 of the 102 pixels behind it.
        g.fillRect(Level.moveY + 5, Level.scrollY + Level.viewHeight - 8, ((Actor) enemies[0]).energy << 1, 3);
        g.setColor(0);
        g.drawRect(Level.moveY + 4, Level.scrollY + Level.viewHeight - 9, 103, 4);
    }

	public final void drawScene(Graphics graphics) {
		// From here on, world coordinates are shifted by the scroll, and the HUD below adds the
		// same offsets back. The translation is not undone in this method.
		graphics.translate(-Level.moveY, -Level.scrollY);
        level.draw(graphics);
        if (entities != null) {
            for (int i = 0; i < levelSpawns.length; i++) {
                if (levelSpawns[i][11] == 1) {
                    entities[i].render();
                }
            }
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].render();
            }
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].render();
            }
        }
        if (GameState.screen == 7 && !inputLocked) {
            int x = Level.moveY;
            int y = Level.scrollY;
            // Unlisted activeIndex or cycleIndex values keep the previous soundCode.
            switch (activeIndex) {
                case 0:
					if (cycleIndex == 0)
						soundCode = 7;
					if (cycleIndex == 1) 
						soundCode = 2;
                    break;
                case 1:
					if (cycleIndex == 0)
						soundCode = 3;
					if (cycleIndex == 1)
						soundCode = 2;
                    break;
                case 2:
					if (cycleIndex == 0)
						soundCode = 3;
					if (cycleIndex == 1) 
						soundCode = 1;
					if (cycleIndex == 2) 
						soundCode = 10;
                    break;
            }
			switch (actionTick) {
				case 0:
				{
					packState();
					byte[] bounce = {-22, -14, -7, 1, -1, 0};
					// The character drops from 22 pixels above and settles. The index clamps at
					// the last offset, and actionTick 2 then draws it at rest.
					drawCharacter(x, y + bounce[cameraY], inventory);
					if (++cameraY >= bounce.length) {
						cameraY = (byte) (bounce.length - 1);
						actionTick = 2;
                    }
                    break;
                }
				case 2:
				{
					packState();
					drawCharacter(x, y, inventory);
					cameraY = 0;
                    break;
                }
            }
			// The first matching condition wins, so this order decides which icon shows when
			// several apply.
			if (hasAdjacentBlock()) {
				spawnTable = new byte[]{0, 0, 16, 16};
				hasBadge = true;
			} else if (findTriggerIndex((byte) 44) != -1 && !hasAdjacentBlock()) {
				spawnTable = new byte[]{64, 0, 16, 16};
				hasBadge = true;
			} else if (tryClimbLedge()) {
				spawnTable = new byte[]{48, 0, 16, 16};
				hasBadge = true;
			} else if (tryGrab()) {
				spawnTable = new byte[]{16, 0, 16, 16};
				hasBadge = true;
			} else if (findTriggerIndex((byte) 31) != -1) {
				spawnTable = new byte[]{32, 0, 16, 16};
				hasBadge = true;
			} else if (isAtExit()) {
				spawnTable = new byte[]{96, 0, 16, 16};
				hasBadge = true;
			} else if (dialogOpen) {
				spawnTable = new byte[]{80, 0, 16, 16};
				hasBadge = true;
			} else {
				hasBadge = false;
				cameraX = 0;
            }
			if (hasBadge) {
				// The blink runs over six frames: row 0 for four, row 1 for two. cameraX is zeroed
				// when no icon shows, so the blink restarts.
				byte[] anim = {0, 0, 0, 0, 1, 1};
				Canvas.drawSprite(71, x + Level.viewWidth - 15, y + Level.viewHeight - 5, hitboxes[anim[cameraX]], 36, (byte) 0, 9000);
				Canvas.drawSprite(57, x + Level.viewWidth - 35, y + Level.viewHeight - 5, spawnTable, 36, (byte) 0, 9000);
				if (++cameraX >= anim.length)
					cameraX = 0;
            }
			if (timerActive) {
				// The count drops by one per frame while not busy and stops at zero.
				if (!busy && coins > 0) {
					coins--;
                }
				short remaining = coins;
				int ycoord = y + Level.viewHeight - 5;
				int xcoord = x + 5;
				short coinsval = remaining;
				byte[][] digitsframes = {{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}};
				// Hundreds, tens and ones each index the 11-frame table, so 125 draws 1, 2, frame
				// 10, then 5. Only counts 0 to 1099 keep the hundreds digit in range.
				byte digit2 = (byte) (coinsval / 100);
				byte digit1 = (byte) (coinsval % 100 / 10);
				byte digit0 = (byte) (coinsval % 10);
				Canvas.drawSprite(70, xcoord, ycoord, digitsframes[digit2], 36, (byte) 0, 9000);
				Canvas.drawSprite(70, xcoord + 10, ycoord, digitsframes[digit1], 36, (byte) 0, 9000);
				// Frame 10 sits between tens and ones, so the ones digit is drawn 30 pixels in.
				Canvas.drawSprite(70, xcoord + 20, ycoord, digitsframes[10], 36, (byte) 0, 9000);
				Canvas.drawSprite(70, xcoord + 30, ycoord, digitsframes[digit0], 36, (byte) 0, 9000);
            }
			if (!active)
                Canvas.drawSprite(57, x + 20, y + Level.viewHeight - 5, 112, 0, 16, 16, 36, (byte) 0, 9000);
        }
        if (GameState.screen == 7 || GameState.screen == 10) {
			// one-shot effect animations, removed after their last frame
			for (int idx = 0; idx < messages.size(); idx++) {
				int[] data = (int[]) messages.elementAt(idx);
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
					alarmTriggered = false;
					messages.removeElementAt(idx);
					idx--;
                }
            }

			// move bombs and coins
			for (int idx = events.size() - 1; idx >= 0; idx--) {
				int[] data = (int[]) events.elementAt(idx);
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
                            events.removeElementAt(idx);
                        }
						break;
					case 96:
						// The coin orbits the point in slots 6 and 7. Cos and sin are divided by
						// 1000, the angle grows 20 and the radius 2 per frame, and the coin is
						// removed after 54 frames.
						data[0] = data[6] + (game.cos(data[4]) * data[5] / 1000);
						data[1] = data[7] + (game.sin(data[4]) * data[5] / 1000);
						data[4] += 20;
						data[5] += 2;
						if (++data[8] >= 54)
							events.removeElementAt(idx);
						break;
				}
			}

			// This draw loop runs forwards, so a removal must lower both idx and count to reach
			// the next entry and stay within the list.
			int count = events.size();
            
			for (int idx = 0; idx < count; idx++) {
				int[] data = (int[]) events.elementAt(idx);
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
						byte[][] framesSeq = {{0, 0, 28, 13}, {0, 13, 26, 15}, {0, 28, 16, 16}, {0, 44, 31, 38}};
						byte[] balance = {0, 1, 2, 3, 3, 3, 2, 1, 0};
						// Type 104 advances only here in the draw pass. Nine ticks play frames
						// 0,1,2,3,3,3,2,1,0 with matching offsets, then it is removed.
						data[8] = balance[data[7]];
						byte[][] posXys = {{0, 0, 6, -1, -1, -1, 6, 0, 0}, {0, 0, 0, 6, 6, 6, 0, 0, 0}};
						Canvas.drawSprite(104, data[0] + posXys[0][data[7]], data[1] + posXys[1][data[7]], framesSeq[data[8]], 36, (byte) 0, data[1] + 30);
						if (++data[7] >= balance.length) {
							events.removeElementAt(idx);
							idx--;
							count--;
						}
						break;
                    }
                }
            }
            Role.drawAll();
        }
	}

	private boolean canMoveTo(int left, int top, int right, int bottom) {
        // True only when the active entity's 16 by 8 box at its position overlaps the given
        // rectangle and formation is above 2.
        if (Canvas.intersects(entities[activeIndex].posX, entities[activeIndex].posY, 16, 8, left, top, right, bottom) && formation > 2) {
            return true;
        }
        return false;
    }

	public final void saveEntityStates() {
		for (int i = 0; i < levelSpawns.length; i++) {
            // There is no null check here, unlike the update loops, so entities must be filled for
            // every row. Power is narrowed to short.
            levelSpawns[i][5] = (short) (entities[i].enabled ? 1 : 0);
            levelSpawns[i][6] = (short) (((Actor) entities[i]).hidden ? 1 : 0);
			levelSpawns[i][8] = (short) entities[i].power;
			levelSpawns[i][10] = entities[i].kind;
			levelSpawns[i][11] = (short) entities[i].present;
			levelSpawns[i][12] = ((Actor) entities[i]).energy;
		}
    }

	private void beginAction(byte newCooldown, byte newPower) {
        cooldown = newCooldown;
        attackPower = newPower;
        ((Actor) entities[activeIndex]).state = 5;
        // The snapshot is taken after the active entity is set to state 5 and before the state
        // change, so the stored values are those at the switch.
        saveEntityStates();
        GameState.changeState((byte) 15);
		dialogOpen = false;
		interactPressed = false;
    }

}
