import java.util.Random;
import java.util.Vector;

/**
 * Runs one screen of play for a party of three members in entities. The static fields
 * (activeOrder, formation, flags, levelSpawns, currentLevel) outlive any instance.
 */
public final class GameScreen {
	GameState  game;
	Level      level;
	Role[]     entities;
	Enemy[]    enemies;
	Hero[]     items;

	private int hitWidth;
	private int hitHeight;

	/**
	 * Party order with the leader first; -1 marks an empty slot.
	 */
	public static byte[] activeOrder = {0, 1, 2};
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
	public static short[][] levelSpawns = {
			{  0, -100,  0, 5,      1, 1, 0, 4,      2, 2, 3, 1,      3 },
			{208,  144,  1, 5,      2, 1, 0, 4,      2, 3, 3, 1,      3 },
			{176,  144,  2, 5,      3, 1, 0, 4,      3, 3, 3, 1,      3 },
	};
	public static byte  	levelMode = 3;
	/**
	 * Number of members moving together, 1 to 3.
	 */
	public static byte  	formation = 3;
	/**
	 * Column 1 marks a one-shot event as done; once set to 1 it is never cleared in update.
	 */
	public static byte[][] 	flags = new byte[39][2];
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
	boolean turnLeft = false;
	boolean lost = false;
	byte cycleIndex = 0;
	private byte direction = 0;
	private byte[] roleDirs;
	private boolean frameDirty = false;
	boolean ready = false;
	private byte stage = 1;
	boolean busy = false;
	boolean done = false;
	byte selected = -1;
	boolean flashing = false;

	public static boolean paused = false;
	byte bonusLevel = 1;
	byte actionTick = 0;
	byte impulse = 0;
	boolean saved = false;
	boolean musicOn = false;
	boolean bossAlive = false;
	public boolean gameOver2 = false;
	boolean dragging = false;
	boolean dirty = false;

	private byte energy;

	// Per-frame logic: combat, triggers, scripted scenes, room exits and party formation
	public final void update() {
		if (enemies != null || Level.objects != null) {
			updateGroup((byte) 2, (byte) 0);
			updateGroup((byte) 2, (byte) 1);

			// While selected names an object, controls and motion are off until moveCameraTo
			// reports arrival. The object is then set to state 0 and marked in field 8, and
			// selected is cleared. done prevents a second pan.
			if (selected != -1) {
				byte c = selected;
				if (!done && flashing) {
					busy = true;
					Role.controlsOff = true;
					Role.motionOff = true;

					if (moveCameraTo(Level.objects[c][0], Level.objects[c][1])) {
						Level.setObjectState(c, (byte) 0);
						Level.objects[c][8] = 1;
						done = true;
						flashing = false;
						selected = -1;
					}
				}
			}
			for (int i = 0; i < enemies.length; i++) {
				// A swing lands only while the active hero is in state 8 on one of its impact
				// frames. These are 16, 20 or 24 for member 0; 19, 23 or 27 for member 1; and 25,
				// 31 or 36 for member 2. Enemies in state 7 are skipped.
				if (entities[activeIndex].state == 8 && enemies[i].state != 7 && (activeIndex == 0
						&& (entities[activeIndex].animFrame == 16 || entities[activeIndex].animFrame == 20 || entities[activeIndex].animFrame == 24)
						|| activeIndex == 1 && (entities[activeIndex].animFrame == 19 || entities[activeIndex].animFrame == 23 || entities[activeIndex].animFrame == 27)
						|| activeIndex == 2 && (entities[activeIndex].animFrame == 25 || entities[activeIndex].animFrame == 31 || entities[activeIndex].animFrame == 36))) {
					boolean hit = false;
					switch (enemies[i].type) {
					case 0:
					case 1:
						// Types 0 and 1 are hit as a 16x8 box at their position. Types 2 and 5
						// below use 16x16 and take damage only while in state 6.
						hit = Gfx.overlaps(entities[activeIndex].x + entities[activeIndex].attackOffsetX, entities[activeIndex].y + entities[activeIndex].attackOffsetY, entities[activeIndex].attackWidth, entities[activeIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 8);
						if (hit) {
							enemies[i].hp -= entities[activeIndex].attackDamage;
							if (enemies[i].type == 1) {
								// Type 1 is also turned to the attacker's direction and forced
								// into action 6. Type 0 only gets the effect spawn.
								queueSpawn(enemies[i].x - 1, enemies[i].y - 12, 0, 0);
								enemies[i].dir = entities[activeIndex].dir;
								Enemy.sound = 5;
								enemies[i].setAction((byte) 6);
							}
							if (enemies[i].type == 0)
								queueSpawn(enemies[i].x - 1, enemies[i].y - 12, 0, 0);
						}
						break;
					case 2:
						hit = Gfx.overlaps(entities[activeIndex].x + entities[activeIndex].attackOffsetX, entities[activeIndex].y + entities[activeIndex].attackOffsetY, entities[activeIndex].attackWidth, entities[activeIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16);
						if (hit) {
							if (enemies[i].state == 6) {
								queueSpawn(enemies[i].x + (enemies[i].dir == 2 ? -14 : 12), enemies[i].y - 19, 0, 0);
								enemies[i].hp -= entities[activeIndex].attackDamage;
							}
						}
						break;
					case 5:
						hit = Gfx.overlaps(entities[activeIndex].x + entities[activeIndex].attackOffsetX, entities[activeIndex].y + entities[activeIndex].attackOffsetY, entities[activeIndex].attackWidth, entities[activeIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16);
						if (hit) {
							if (enemies[i].state == 6) {
								queueSpawn(enemies[i].x - 3, enemies[i].y - 5, 0, 0);
								enemies[i].hp -= entities[activeIndex].attackDamage;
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
				startCooldown(1);
			if (findTriggerIndex((byte) 38) != -1)
				startCooldown(1);

			if (findTriggerIndex((byte) 59) != -1) {
				startCooldown(1);
				entities[activeIndex].setAction((byte) 17);
			}

			if (findTriggerIndex((byte) 44) != -1) {
				int e = findTriggerIndex((byte) 44);
				if (saved) {
					for (int i = 0; i < Level.objects.length; i++) {
						// Every other type-44 object sharing field 6 with the touched one is its
						// partner; the touched object itself is excluded. Each partner spawns
						// effect 13 and acts on zones whose field 8 is 1, on type-7 enemies and,
						// when cooldown is 36, on the particle.
						if (Level.objects[i][2] == 44 && Level.objects[i][6] == Level.objects[e][6] && i != e) {
							queueSpawn(Level.objects[i][0] + 4, Level.objects[i][1] - 8, 13, 0);
							if (Level.zones != null) {
								for (int j = 0; j < Level.zones.length; j++) {
									if (Level.zones[j][8] == 1) {
										if (Gfx.overlaps(Level.zones[j][0], Level.zones[j][1], 32, 32, Level.objects[i][0], Level.objects[i][1], 16, 16))
											Level.setZoneState(j, (byte) 2);
									}
								}
							}
							if (enemies != null) {
								for (int j = 0; j < enemies.length; j++) {
									if (enemies[j].type == 7 && enemies[j].state != 7 && enemies[j].state != 6) {
										// Both boxes are 24x24 shifted by (+4, -4), so they meet
										// when the two origins are less than 24 pixels apart on
										// each axis.
										boolean hit = Gfx.overlaps(enemies[j].x + 4, enemies[j].y - 4, 24, 24, Level.objects[i][0] + 4, Level.objects[i][1] - 4, 24, 24);
										if (hit) enemies[j].setAction((byte) 6);
									}
								}
								if (cooldown == 36 && Enemy.particles[2] == 1) {
									boolean hit = Gfx.overlaps(Enemy.particles[0] + 4, Enemy.particles[1] - 4, 24, 24, Level.objects[i][0] + 4, Level.objects[i][1] - 4, 24, 24);
									if (hit) {
										Enemy.particles[3] = 0;
										Enemy.particles[2] = 2;
										// Enemy 0 faces direction 2 when the particle is right of
										// x = 112, and direction 3 otherwise.
										enemies[0].dir = ((Enemy.particles[0] > 112) ? (byte) 2 : (byte) 3);
										enemies[0].setAction((byte) 13);
									}
								}
							}
						}
						// saved is cleared after the partners are processed, so one saved flag
						// drives one round of partner effects even if the trigger stays touched.
						saved = false;
					}
				}
			}
			if (findTrigger(29) != -1) {
				int e = findTrigger(29);
				Level.objects[e][3] = 2;
			}
			if (findTriggerIndex((byte) 24) != -1) {
				int e = findTriggerIndex((byte) 24);
				// maxHp is capped at 6. At the cap the pickup raises neither max nor current
				// health, but it still spawns its effect and is marked used.
				if (entities[activeIndex].maxHp != 6) {
					entities[activeIndex].maxHp++;
					entities[activeIndex].hp++;
				}
				queueSpawn(entities[activeIndex].x - 1, entities[activeIndex].y - 11, 5, 0);
				Level.objects[e][3] = 1;
				// The pickup is recorded per cooldown value: 12 sets flag 11, 13 sets flag 20, 16
				// sets flag 21, 110 sets flag 22, 112 sets flag 23 and 34 sets flag 29. Any other
				// value records nothing.
				if (cooldown == 12)
					flags[11][1] = 1;
				else if (cooldown == 13)
					flags[20][1] = 1;
				else if (cooldown == 16)
					flags[21][1] = 1;
				else if (cooldown == 110)
					flags[22][1] = 1;
				else if (cooldown == 112)
					flags[23][1] = 1;
				else if (cooldown == 34)
					flags[29][1] = 1;
			}

			if (Level.findZoneInRect(entities[activeIndex].x, entities[activeIndex].y, 16, 8) != -1) {
				int e = Level.findZoneInRect(entities[activeIndex].x, entities[activeIndex].y, 16, 8);
				if (Level.zones[e][10] == 1)
					startCooldown(1);
			}
			// A hero at 0 hp or below is put in state 7, and all contact damage is skipped this
			// frame.
			if (entities[activeIndex].hp <= 0)
				entities[activeIndex].state = 7;
			else {
				// The size is taken before the contact loop, so anything appended after this point
				// is not examined until a later frame. Walking from the end means
				// removeElementAt(i) only shifts elements already visited.
				int eventCount = events.size();

				for (int i = 0; i < enemies.length; i++) {
					// Contact is checked only while Role.hitCooldown is 0 and the hero is in
					// neither state 7 nor state 17. Only under that condition do type 1 enemies
					// get setState on each pass.
					if (Role.hitCooldown == 0 && entities[activeIndex].state != 7 && entities[activeIndex].state != 17) {
						boolean hit = false;
						switch (enemies[i].type) {
						case 0:
							if (enemies[i].state == 8) {
								// Type 0 hurts only on anim 13, over a 66x58 area offset by (-25,
								// +25) from the enemy.
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, enemies[i].x - 25, enemies[i].y + 25, 66, 58);
								if (hit)
									if (enemies[i].anim == 13) startCooldown(1);
							}
							break;
						case 1:
							enemies[i].setState(1, enemies[i].frame);
							if (enemies[i].state == 8) {
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, enemies[i].x + enemies[i].offsetX, enemies[i].y + enemies[i].offsetY, enemies[i].width, enemies[i].height);
								if ((hit) && ((enemies[i].frame == 19) || (enemies[i].frame == 23) || (enemies[i].frame == 26)))
									startCooldown(1);
							}
							break;
						case 2:
							if (enemies[i].state == 8) {
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, enemies[i].x - 16, enemies[i].y + 8, 48, 24);
								if (hit)
									if (enemies[i].anim == 23) {
										startCooldown(1);
										entities[activeIndex].setAction((byte) 17);
									}
							}
							break;
						case 5:
							// Type 5 hurts through its particle rather than its body. This happens
							// only in mood 1 with particle fields 2 and 3 equal to 6 and 2, over a
							// 32x32 box at the particle.
							if ((enemies[i].mood == 1) && (Enemy.particles[2] == 6) && (Enemy.particles[3] == 2)) {
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, Enemy.particles[0], Enemy.particles[1], 32, 32);
								if (hit) {
									startCooldown(1);
									entities[activeIndex].setAction((byte) 17);
								}
							}
							break;
						case 6:
							if (enemies[i].state == 8) {
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, enemies[i].x - 8, enemies[i].y + 4, 32, 24);
								if (hit) startCooldown(1);
							}
							break;
						case 7:
							if (enemies[i].state != 7) {
								hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, enemies[i].x + 1, enemies[i].y - 1, 30, 30);
								if (hit) {
									startCooldown(1);
									entities[activeIndex].setAction((byte) 17);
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
					int[] e = (int[]) events.elementAt(i);
					boolean hit = false;
					switch (e[2]) {
					case 33:
						hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, e[0], e[1], 8, 8);
						if (hit && Role.hitCooldown == 0 && entities[activeIndex].state != 7) {
							startCooldown(1);
							queueSpawn(e[0] - 8, e[1] + 8, 10, 0);
							events.removeElementAt(i);
						}
						break;
					case 96:
						hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, e[0], e[1], 12, 12);
						if (hit && Role.hitCooldown == 0 && entities[activeIndex].state != 7) {
							startCooldown(1);
							queueSpawn(e[0] - 8, e[1] + 8, 10, 0);
							events.removeElementAt(i);
						}
						break;
					case 104:
						hit = Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, e[0] + 4, e[1] - 4, 8, 8);
						if (hit && e[7] == 6) {
							if ((Role.hitCooldown == 0) && entities[activeIndex].state != 7)
								startCooldown(1);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		// While trigger 0 is touched and dragging is set, the hero snaps to the object and the
		// party splits there. From formation 2 the follower is set down 16 pixels to the right and
		// activeOrder is emptied. From formation 3, members 1 and 2 are both set down there,
		// whichever member is active.
		if (findTriggerIndex((byte) 0) != -1) {
			int e = findTriggerIndex((byte) 0);
			dirty = true;
			if (dragging) {
				entities[activeIndex].x = Level.objects[e][0];
				entities[activeIndex].y = Level.objects[e][1] - 4;

				if (formation == 1) {
					entities[activeIndex].setAction((byte) 12);
					dragging = false;
				}
				else if (formation == 2) {
					entities[activeOrder[1]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeIndex].y;
					entities[activeOrder[1]].setAction((byte) 24);

					entities[activeIndex].setAction((byte) 12);
					entities[activeOrder[1]].merged = false;
					activeOrder = new byte[] { -1, -1, -1 };
					formation = 1;
					// stage is capped at 3. At 3, the formation-1 join code at the end of update
					// lets the hero rejoin either other member.
					if (stage < 3) stage++;
					dragging = false;
				}
				else if (formation == 3) {
					entities[1].x = entities[2].x = entities[activeIndex].x + 16;
					entities[1].y = entities[2].y = entities[activeIndex].y;
					entities[1].setAction((byte) 24);

					entities[activeIndex].setAction((byte) 12);
					entities[1].merged = false;
					activeOrder = new byte[] { 1, 2, -1 };
					formation = 1;
					stage = 2;
					dragging = false;
				}
				actionTick = 0;
			}
		} else
			dirty = false;
		if (findTriggerIndex((byte) 31) != -1) {
			// The object right after trigger 31 in Level.objects supplies the position used below,
			// so the two must stay adjacent in the level data.
			int e = findTriggerIndex((byte) 31) + 1;
			bossAlive = true;
			if (musicOn) {
				entities[1].x = Level.objects[e][0] - 16;
				entities[1].y = Level.objects[e][1] - 4;

				// From formation 3, members 0 and 2 move 20 pixels left of the hero and member 2
				// becomes the leader of a pair. formation is then 2, so the formation-1 branch
				// below does not also run.
				if (formation == 3) {
					entities[0].x = entities[2].x = entities[activeIndex].x - 20;
					entities[0].y = entities[2].y = entities[activeIndex].y;
					entities[2].setAction((byte) 24);
					entities[1].setAction((byte) 14);
					activeOrder = new byte[] { 2, 0, -1 };
					formation = 2;
					activeIndex = 2;
					entities[2].merged = false;
					stage = 2;
				}
				if (formation == 1) {
					entities[1].setAction((byte) 14);
					formation = 2;
					activeIndex = activeOrder[0];
				}
				Level.objects[e][3] = 0;
				int o = Level.findLinked((byte) e);
				if (Level.objects[o][3] != 0)
					Level.setObjectState((byte) o, (byte) 0);
				if (Level.objects[o][12] != 0)
					Level.setObjectState((byte) (o + 1), (Level.objects[o + 1][3] == 0 ? (byte) 1
							: (byte) 0));
				musicOn = false;
				actionTick = 0;
			}
		} else
			bossAlive = false;

		// Type-7 objects switch on while a party member or a zone block rests on them; the linked object follows
		if (Level.objects != null) {
			for (int i = 0; i < Level.objects.length; i++) {
				if (Level.objects[i][2] == 7) {
					boolean hit = false;
					short x = Level.objects[i][0];
					short y = Level.objects[i][1];
					hitWidth = 32;
					hitHeight = 32;
					// padding = (32 - 24) / 2 = 4, which centres a 24x24 test box in the 32x32
					// plate. The four zone probes sit 4 pixels in from each corner.
					int padding = (hitWidth - 24) / 2;

					for (int j = 0; j < entities.length; j++) {
						if (Gfx.overlaps(entities[j].x, entities[j].y, 16, 8, x + padding, y - padding, 24, 24)
								&& formation - Level.objects[i][11] >= 1 && !entities[j].merged) {
							hit = true;
							break;
						}
					}
					// Only the first corner that has a zone is tested; if that zone is too light,
					// the other corners are not tried. A zone counts when its field 6 is at least
					// field 11 + 1.
					if (Level.findZoneAt(x + padding, y - padding) != -1) {
						byte z = (byte) Level.findZoneAt(x + padding, y - padding);
						if (Level.zones[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.findZoneAt(x + hitWidth - padding, y - padding) != -1) {
						byte z = (byte) Level.findZoneAt(x + hitWidth - padding, y - padding);
						if (Level.zones[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.findZoneAt(x + padding, y - hitHeight + padding) != -1) {
						byte z = (byte) Level.findZoneAt(x + padding, y - hitHeight + padding);
						if (Level.zones[z][6] >= Level.objects[i][11] + 1) hit = true;
					} else if (Level.findZoneAt(x + hitWidth - padding, y - hitHeight + padding) != -1) {
						byte z = (byte) Level.findZoneAt(x + hitWidth - padding, y - hitHeight + padding);
						if (Level.zones[z][6] >= Level.objects[i][11] + 1) hit = true;
					}
					if (hit) {
						Level.objects[i][3] = 1;
						if (Level.findLinked((byte) i) != -1) {
							int j = Level.findLinked((byte) i);
							if (Level.objects[j][3] != 0) Level.objects[j][3] = 0;
						}
					} else {
						Level.objects[i][3] = 0;
						if (Level.findLinked((byte) i) != -1) {
							int j = Level.findLinked((byte) i);
							// On release, the linked object returns to state 1 only while
							// level.hasAnyFlag() is false; otherwise it keeps its state.
							if (Level.objects[j][3] != 1 && !level.hasAnyFlag()) Level.objects[j][3] = 1;
						}
					}
				}
			}
		}
		if (enemies != null || Level.objects != null) {
			for (int i = 0; i < enemies.length; i++) {
				boolean hit = false;
				for (int j = Role.events.size() - 1; j >= 0; j--) {
					int[] e = (int[]) Role.events.elementAt(j);
					switch (e[2]) {
					case 89:
					case 98:
						switch (enemies[i].type) {
						case 2:
							hit = Gfx.overlaps(e[0], e[1], 16, 16, enemies[i].x, enemies[i].y, 16, 16);
							if (hit) {
								if ((enemies[i].state == 5) || (enemies[i].state == 12)) {
									// Compares centres: a projectile at or right of the enemy's
									// centre gives direction 2, one left of it gives 3.
									if (e[0] + 8 >= enemies[i].x + 8)
										enemies[i].dir = 2;
									else
										enemies[i].dir = 3;
									enemies[i].setAction((byte) 6);
									queueSpawn(enemies[i].x + 3, enemies[i].y - 25, 1, 0);
								}
							}
							break;
						case 5:
							hit = Gfx.overlaps(e[0], e[1], 16, 16, enemies[i].x, enemies[i].y, 16, 24);
							if (hit) {
								// Requiring mood 2 and then resetting it to 0 means a second hit
								// does nothing until the mood is 2 again.
								if (enemies[i].state != 6 && enemies[i].mood == 2) {
									enemies[i].setAction((byte) 6);
									enemies[i].mood = 0;
									queueSpawn(enemies[i].x + 3, enemies[i].y - 14, 1, 0);
								}
							}
							break;
						default:
							break;
						}
						// This break leaves the outer event-type switch; the inner switch already
						// ended at its own break.
						break;
					default:
						break;
					}
				}
			}
		}
		// gameOver2 is handled once. The hero moves to object 0 offset by 8 on each axis, scene 6
		// is queued, and the party drops to formation 1 with stage 2.
		if (gameOver2) {
			entities[activeIndex].x = Level.objects[0][0] + 8;
			entities[activeIndex].y = Level.objects[0][1] + 8;
			pendingAction = 6;
			inputLocked = true;
			// From formation 3, members 0 and 1 are set down 16 pixels right of the hero, and
			// activeOrder becomes {0, 1, -1}.
			if (formation == 3) {
				entities[0].x = entities[activeIndex].x + 16;
				entities[0].y = entities[activeIndex].y;
				entities[1].x = entities[activeIndex].x + 16;
				entities[1].y = entities[activeIndex].y;
				entities[0].setAction((byte) 24);
				entities[0].merged = false;
				activeOrder = new byte[] { 0, 1, -1 };
			}
			formation = 1;
			stage = 2;
			gameOver2 = false;
			actionTick = 0;
		}

		// One-shot triggers for the value of cooldown. Each is guarded by its row in flags, with
		// column 1 set to 1 when it fires, so it never repeats. Those that set pendingAction and
		// inputLocked start their scene later in this same update.
		switch (cooldown) {
		case 10:
			// Flag 28 is tried first. When it fires, the break skips the flag-12 trigger at the
			// same spot for this frame.
			if (overlapsRect(96, 224, 32, 16) && flags[27][1] == 1 && flags[28][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 17;
				inputLocked = true;
				flags[28][1] = 1;
				break;
			}
			if (overlapsRect(96, 224, 32, 16) && flags[12][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 7;
				inputLocked = true;
				flags[12][1] = 1;
			}
			break;
		case 12:
			if (overlapsRect(112, 224, 96, 48) && flags[2][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(10, 2, 2);
				flags[2][1] = 1;
			}
			if (overlapsRect(112, 256, 64, 16) && flags[3][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(11, 2, 2);
				flags[3][1] = 1;
			}
			if (overlapsRect(192, 336, 80, 16) && flags[4][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 1;
				inputLocked = true;
				flags[4][1] = 1;
			}
			if (overlapsRect(304, 400, 16, 32) && flags[5][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 2;
				inputLocked = true;
				flags[5][1] = 1;
			}
			if (overlapsRect(464, 384, 16, 32) && flags[6][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 3;
				inputLocked = true;
				flags[6][1] = 1;
			}
			if (overlapsRect(640, 464, 16, 128) && flags[7][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(15, 2, 2);
				flags[7][1] = 1;
			}
			if (overlapsRect(704, 240, 32, 16) && flags[8][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 4;
				inputLocked = true;
				Level.objects[0][3] = 1;
				flags[8][1] = 1;
				bonusLevel = 2;
			}
			if (overlapsRect(576, 160, 16, 64) && flags[9][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(19, -1, 9);
				flags[9][1] = 1;
			}
			if (overlapsRect(720, 160, 16, 64) && flags[10][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(20, -1, 9);
				flags[10][1] = 1;
			}
			break;
		case 13:
			// Outside all four strips, blocked keeps its last value; one pair of strips sets it
			// and the other pair clears it.
			if (overlapsRect(736, 176, 64, 16) || overlapsRect(464, 224, 16, 48)) blocked = true;
			else if (overlapsRect(416, 240, 48, 16) || overlapsRect(736, 112, 64, 16)) blocked = false;
			if (overlapsRect(992, 384, 64, 16) && flags[13][1] != 1) {
				pendingAction = 8;
				inputLocked = true;
				flags[13][1] = 1;
			} else if (overlapsRect(992, 416, 64, 16) && flags[14][1] != 1
					&& flags[12][1] == 1) {
				pendingAction = 9;
				inputLocked = true;
				flags[14][1] = 1;
			} else if (overlapsRect(96, 480, 16, 80) && flags[18][1] != 1) {
				pendingAction = 13;
				inputLocked = true;
				flags[18][1] = 1;
				Level.objects[1][3] = 0;
				Level.objects[2][3] = 0;
			} else if (overlapsRect(1104, 464, 16, 48) && flags[18][1] == 1
					&& flags[19][1] != 1) {
				pendingAction = 14;
				inputLocked = true;
				flags[19][1] = 1;
			}
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 224, 208, 144, 128)) active = false;
			else active = true;
			break;
		case 14:
			// These checks are chained, so the scene-16 trigger is tried only while the hero is on
			// none of the four strips.
			if (overlapsRect(496, 352, 16, 32) || overlapsRect(304, 352, 16, 32)) blocked = true;
			else if (overlapsRect(528, 352, 16, 32) || overlapsRect(256, 352, 16, 32)) blocked = false;
			else if (overlapsRect(352, 544, 16, 32) && flags[27][1] != 1
					&& flags[26][1] == 1) {
				pendingAction = 16;
				inputLocked = true;
				flags[27][1] = 1;
			}
			break;
		case 19:
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 288, 288, 16, 32) && flags[16][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 11;
				inputLocked = true;
				flags[16][1] = 1;
				bonusLevel = 3;
			}
			if (overlapsRect(128, 336, 48, 48) && Level.objects[2][3] != 1)
				Level.objects[2][3] = 1;
			break;
		case 21:
			if (Level.objects[0][3] == 1 && flags[24][1] != 1) flags[24][1] = 1;
			if (Level.objects[2][3] == 1 && flags[25][1] != 1) flags[25][1] = 1;
			break;
		case 23:
			if (overlapsRect(256, 224, 32, 16) && flags[30][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 20;
				inputLocked = true;
				flags[30][1] = 1;
			}
			break;
		case 24:
			if (overlapsRect(656, 128, 64, 48) && flags[26][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 15;
				inputLocked = true;
				entities[1].frameCount = 3;
				// levelSpawns is static, so this change outlives the screen.
				levelSpawns[1][8] = 3;
				flags[26][1] = 1;
			}
			break;
		case 31:
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 128, 176, 208, 96) || Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 368, 320, 224, 112)) {
				active = false;
				if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 128, 176, 208, 96))
					if (Level.objects[0][3] != 1)
						Level.objects[0][3] = 1;
				if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 368, 320, 224, 112)) {
					enemies[0].mood = 1;
					if (Level.objects[2][3] != 1)
						Level.objects[2][3] = 1;
				}
			} else
				active = true;
			// Object 0 is switched off once enemy 1 is in state 7.
			if (enemies[1].state == 7 && Level.objects[0][3] != 0) Level.objects[0][3] = 0;
			if (overlapsRect(160, 176, 144, 96) && flags[36][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(144, -1, 9);
				flags[36][1] = 1;
			}
			if (overlapsRect(448, 432, 64, 64) && flags[34][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(143, -1, 9);
				flags[34][1] = 1;
			}
			if (overlapsRect(400, 320, 176, 96) && flags[37][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(145, -1, 9);
				flags[37][1] = 1;
			}
			break;
		case 32:
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 16, 192, 208, 112)) {
				active = false;
				if (Level.objects[1][3] != 1) Level.objects[1][3] = 1;
			} else active = true;
			if (overlapsRect(48, 176, 80, 80) && flags[38][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(146, -1, 9);
				flags[38][1] = 1;
			}
			break;
		case 111:
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 208, 192, 32, 16) && flags[15][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 10;
				inputLocked = true;
				flags[15][1] = 1;
				phase = 1;
			}
			if (overlapsRect(256, 448, 16, 48) && flags[32][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(140, -1, 9);
				flags[32][1] = 1;
			}
			if (overlapsRect(352, 192, 128, 96) && flags[35][1] != 1 && phase == 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(141, -1, 9);
				flags[35][1] = 1;
			}
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 178, 352, 92, 208)) active = false;
			else active = true;
			break;
		case 113:
			if (Gfx.overlaps(entities[activeIndex].x, entities[activeIndex].y, 16, 8, 240, 128, 64, 48) && flags[17][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				pendingAction = 12;
				inputLocked = true;
				flags[17][1] = 1;
				bonusLevel = 4;
			}
			if (overlapsRect(240, 688, 64, 16) && flags[33][1] != 1) {
				entities[activeIndex].setAction((byte) 5);
				showMessage(142, -1, 9);
				flags[33][1] = 1;
			}
			break;
		default:
			break;
		}
		// Scrolling is held during the swap effect, a pause or a hint.
		if (animating || paused || Level.showHint)
			;
		else
			level.updateScroll();

		if (inputLocked) {
			byte scene = pendingAction;
			// The scene clock does not advance while GameState.stateId is 10, so tick-keyed steps
			// hold their place until that state ends.
			if (GameState.stateId != 10) countdown++;
			// Each scene is a timeline keyed on countdown. A trigger earlier in this same update
			// sets pendingAction, so the first tick seen here is 1. Each case sets elapsed, the
			// tick at which the check below ends the scene.
			switch (scene) {
			case 0:
				elapsed = 24;
				scheduleEvent(1, 0, 2, 2);
				scheduleEvent(2, 1, 0, 0);
				scheduleEvent(3, 2, 1, 1);
				scheduleEvent(4, 3, 2, 2);
				scheduleEvent(5, 4, 1, 1);
				scheduleEvent(6, 5, 0, 0);
				scheduleEvent(7, 6, 2, 2);
				scheduleEvent(8, 7, 0, 0);
				scheduleEvent(9, 8, 1, 1);
				animateBetween(10, 14, 0, 1, (byte) 4, (byte) 0);
				animateBetween(10, 14, 0, 2, (byte) 4, (byte) 0);
				animateAt(14, 0, 1, (byte) 5, (byte) 2);
				animateAt(14, 0, 2, (byte) 5, (byte) 3);
				animateBetween(14, 18, 0, 1, (byte) 4, (byte) 2);
				animateBetween(14, 18, 0, 2, (byte) 4, (byte) 3);
				animateBetween(18, 25, 0, 2, (byte) 24, (byte) 3);
				animateAt(25, 0, 1, (byte) 5, (byte) 2);
				animateAt(25, 0, 2, (byte) 5, (byte) 3);
				if (countdown == 17) {
					entities[1].merged = true;
					entities[2].merged = true;
				}
				scheduleEvent(27, 9, 2, 2);
				break;
			case 1:
				elapsed = 22;
				// The pan runs on ticks 1 to 20 with busy set, which suspends drawing and
				// following further down; tick 21 releases it.
				if (countdown > 0 && countdown < 21) { busy = true; moveCameraTo(176, 480); }
				scheduleEvent(20, 12, 2, 2);
				if (countdown == 21) busy = false;
				break;
			case 2:
				elapsed = 22;
				if (countdown > 0 && countdown < 21) { busy = true; moveCameraTo(416, 352); }
				scheduleEvent(20, 13, 2, 2);
				if (countdown == 21) busy = false;
				break;
			case 3:
				elapsed = 22;
				if (countdown > 0 && countdown < 21) { busy = true; moveCameraTo(528, 384); }
				scheduleEvent(20, 14, 2, 2);
				if (countdown == 21) busy = false;
				break;
			case 4:
				elapsed = 40;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				animateBetween(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(9, 0, activeIndex, (byte) 5, (byte) 2);
				animateBetweenTo(9, 25, 0, activeIndex, (byte) 4, (byte) 2, 668);
				animateAt(25, 0, activeIndex, (byte) 5, (byte) 0);
				scheduleEvent(26, 16, 2, 2);
				if (countdown == 27) queueSpawn(661, 179, 9, 0);
				if (countdown == 28) Level.objects[1][3] = 1;
				if (countdown == 32) queueSpawn(entities[activeIndex].x - 3, entities[activeIndex].y - 5, 9, 0);
				animateAt(32, 0, activeIndex, (byte) 5, (byte) 1);
				scheduleEvent(38, 17, -1, 9);
				scheduleEvent(39, 18, -1, 9);
				break;
			case 5:
				elapsed = 6;
				scheduleEvent(1, 21, -1, 10);
				// Tick 2 restores every member's hp. The loop runs levelSpawns.length times, so
				// entities needs at least that many entries. Any exception from game.reload() is
				// ignored and the scene continues.
				if (countdown == 2) {
					for (int i = 0; i < levelSpawns.length; i++) {
						entities[i].hp = entities[i].maxHp;
					}
					try { game.reload(); } catch (Exception e) {}
				}
				if (countdown == 4)
					queueSpawn(entities[activeIndex].x - 6, entities[activeIndex].y - 9, 3, 0);
				break;
			case 6:
				elapsed = 17;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 6) {
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				animateBetween(7, 16, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(16, 0, activeIndex, (byte) 5, (byte) 0);
				break;
			case 7:
				elapsed = 50;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				animateBetween(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 24) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				// The party scenes index activeOrder[1] and [2], so they need a full formation.
				// Followers are set down 16 pixels either side of the leader at one tick, unmerged
				// a few ticks later, and merged back near the end.
				if (countdown == 18) {
					entities[activeOrder[1]].x = entities[activeIndex].x - 16;
					entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				scheduleEvent(28, 37, 5, 5);
				scheduleEvent(29, 38, 0, 0);
				scheduleEvent(30, 39, 5, 5);
				scheduleEvent(31, 40, 2, 2);
				scheduleEvent(32, 41, 1, 1);
				scheduleEvent(33, 42, 7, 6);
				scheduleEvent(34, 43, 0, 0);
				scheduleEvent(35, 44, 5, 5);
				scheduleEvent(36, 45, 0, 0);
				scheduleEvent(37, 46, 7, 6);
				scheduleEvent(38, 47, 1, 1);
				scheduleEvent(39, 48, 5, 5);
				scheduleEvent(40, 49, 2, 2);
				scheduleEvent(41, 50, 5, 5);
				if (countdown == 42)
					items[0].bubbleActive = false;
				if (countdown == 43) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				animateBetween(42, 49, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(42, 49, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(49, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(49, 0, activeOrder[2], (byte) 5, (byte) 0);
				break;
			case 8:
				elapsed = 36;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				// Direction comes from the sign of the distance: a target at or right of the hero
				// gives 3, otherwise 2. At x = 1000, 1016 - 1000 = 16 ≥ 0, so 3.
				animateBetweenTo(1, 9, 0, activeIndex, (byte) 4, 1016 - entities[activeIndex].x >= 0 ? (byte) 3 : (byte) 2, 1016);
				animateAt(9, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 9) {
					entities[activeOrder[1]].x = entities[activeIndex].x - 16;
					entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(9, 16, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(9, 16, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(16, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(16, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 14) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(18, 22, 4, 4);
				scheduleEvent(19, 23, 2, 2);
				scheduleEvent(20, 24, 1, 1);
				scheduleEvent(21, 25, 4, 4);
				scheduleEvent(22, 26, 1, 1);
				scheduleEvent(23, 27, 4, 4);
				scheduleEvent(24, 28, 0, 0);
				scheduleEvent(25, 29, 1, 1);
				if (countdown == 29) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
					items[1].bubbleActive = false;
				}
				animateBetween(28, 35, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(28, 35, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(35, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(35, 0, activeOrder[2], (byte) 5, (byte) 0);
				break;
			case 9:
				elapsed = 100;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 1);
				animateBetweenTo(1, 9, 0, activeIndex, (byte) 4, 1008 - entities[activeIndex].x >= 0 ? (byte) 3 : (byte) 2, 1008);
				animateAt(9, 0, activeIndex, (byte) 5, (byte) 1);
				animateBetween(9, 19, 0, activeIndex, (byte) 4, (byte) 1);
				animateAt(19, 0, activeIndex, (byte) 5, (byte) 1);
				if (countdown == 19) {
					entities[activeOrder[1]].x = entities[activeIndex].x - 16;
					entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y - 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 1;
				}
				animateBetween(19, 26, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(19, 26, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(26, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(26, 0, activeOrder[2], (byte) 5, (byte) 1);
				if (countdown == 24) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(27, 53, 1, 1);
				scheduleEvent(28, 54, 3, 3);
				scheduleEvent(29, 55, 1, 1);
				scheduleEvent(30, 56, 3, 3);
				animateBetween(30, 40, 2, 2, (byte) 4, (byte) 0);
				animateAt(40, 2, 2, (byte) 5, (byte) 0);
				animateBetween(40, 90, 2, 2, (byte) 4, (byte) 3);
				animateAt(90, 2, 2, (byte) 5, (byte) 2);
				if (countdown == 92) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
					items[2].x = 1216;
					items[2].y = 448;
				}
				animateBetween(91, 98, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(91, 98, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(98, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(98, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 10:
				elapsed = 29;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				animateBetween(1, 5, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(5, 0, activeIndex, (byte) 5, (byte) 1);
				if (countdown == 8) queueSpawn(213, 147, 9, 0);
				if (countdown == 9) Level.objects[0][3] = 1;
				if (countdown == 18) queueSpawn(entities[activeIndex].x - 3, entities[activeIndex].y - 5, 9, 0);
				scheduleEvent(28, 58, -1, 9);
				break;
			case 11:
				elapsed = 29;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 2);
				animateBetween(1, 5, 0, activeIndex, (byte) 4, (byte) 2);
				animateAt(5, 0, activeIndex, (byte) 5, (byte) 2);
				if (countdown == 8) queueSpawn(245, 259, 9, 0);
				if (countdown == 9) Level.objects[3][3] = 1;
				if (countdown == 18) queueSpawn(entities[activeIndex].x - 3, entities[activeIndex].y - 5, 9, 0);
				scheduleEvent(28, 59, -1, 9);
				break;
			case 12:
				elapsed = 29;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 8) queueSpawn(261, 83, 9, 0);
				if (countdown == 9) Level.objects[1][3] = 1;
				if (countdown == 18) queueSpawn(entities[activeIndex].x - 3, entities[activeIndex].y - 5, 9, 0);
				scheduleEvent(28, 60, -1, 9);
				break;
			case 13:
				elapsed = 121;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 1);
				// Same rule on y: 448 - y ≥ 0 gives 1, otherwise 0.
				animateBetweenTo(1, 9, 0, activeIndex, (byte) 4, 448 - entities[activeIndex].y >= 0 ? (byte) 1 : (byte) 0, 448);
				animateAt(9, 0, activeIndex, (byte) 5, (byte) 2);
				if (countdown == 9) {
					entities[activeOrder[1]].x = entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeIndex].y - 16;
					entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 2;
				}
				animateBetween(9, 16, 0, activeOrder[1], (byte) 24, (byte) 2);
				animateBetween(9, 16, 0, activeOrder[2], (byte) 24, (byte) 2);
				animateAt(16, 0, activeOrder[1], (byte) 5, (byte) 2);
				animateAt(16, 0, activeOrder[2], (byte) 5, (byte) 2);
				if (countdown == 14) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(17, 61, 2, 2);
				scheduleEvent(18, 62, 4, 4);
				scheduleEvent(19, 63, 1, 1);
				scheduleEvent(20, 64, 4, 4);
				scheduleEvent(21, 65, 1, 1);
				scheduleEvent(22, 66, 4, 4);
				if (countdown == 23)
					items[1].bubbleActive = false;
				animateBetween(22, 28, 2, 1, (byte) 4, (byte) 1);
				animateAt(28, 2, 1, (byte) 5, (byte) 1);
				animateBetween(28, 112, 2, 1, (byte) 4, (byte) 3);
				animateAt(112, 2, 1, (byte) 5, (byte) 2);
				if (countdown == 114) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
					items[1].x = 1216;
					items[1].y = 448;
				}
				animateBetween(113, 120, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(113, 120, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(120, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(120, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 14:
				elapsed = 60;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 3);
				animateBetweenTo(1, 9, 0, activeIndex, (byte) 4, 448 - entities[activeIndex].y >= 0 ? (byte) 1 : (byte) 0, 448);
				animateAt(9, 0, activeIndex, (byte) 5, (byte) 3);
				animateBetween(9, 31, 0, activeIndex, (byte) 4, (byte) 3);
				animateAt(31, 0, activeIndex, (byte) 5, (byte) 3);
				if (countdown == 31) {
					entities[activeOrder[1]].x = entities[activeOrder[2]].x = entities[activeIndex].x - 16;
					entities[activeOrder[1]].y = entities[activeIndex].y - 16;
					entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 3;
				}
				animateBetween(31, 38, 0, activeOrder[1], (byte) 24, (byte) 3);
				animateBetween(31, 38, 0, activeOrder[2], (byte) 24, (byte) 3);
				animateAt(38, 0, activeOrder[1], (byte) 5, (byte) 3);
				animateAt(38, 0, activeOrder[2], (byte) 5, (byte) 3);
				if (countdown == 32) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(39, 67, 4, 4);
				if (countdown == 41) {
					// Setting currentLevel to 5 starts the five-frame shake applied near the end
					// of update.
					currentLevel = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				scheduleEvent(50, 68, 4, 4);
				scheduleEvent(51, 69, 1, 1);
				if (countdown == 52) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				animateBetween(51, 58, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(51, 58, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(58, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(58, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 15:
				elapsed = 29;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 1);
				if (countdown == 8) queueSpawn(677, 83, 9, 0);
				if (countdown == 9) Level.objects[0][3] = 1;
				if (countdown == 18) queueSpawn(entities[activeIndex].x - 3, entities[activeIndex].y - 5, 9, 0);
				scheduleEvent(28, 86, -1, 9);
				break;
			case 16:
				elapsed = 58;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 3);
				animateBetween(1, 15, 0, activeIndex, (byte) 4, (byte) 3);
				animateAt(15, 0, activeIndex, (byte) 5, (byte) 1);
				if (countdown == 16) {
					entities[activeOrder[1]].x = entities[activeIndex].x - 16;
					entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y - 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 1;
				}
				animateBetween(15, 22, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(15, 22, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(22, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(22, 0, activeOrder[2], (byte) 5, (byte) 1);
				if (countdown == 18) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(25, 87, 4, 4);
				scheduleEvent(26, 88, 2, 2);
				scheduleEvent(27, 89, 4, 4);
				scheduleEvent(28, 90, 1, 1);
				scheduleEvent(29, 91, 4, 4);
				scheduleEvent(30, 92, 1, 1);
				scheduleEvent(31, 93, 4, 4);
				if (countdown == 41) {
					currentLevel = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 1;
					Level.objects[1][4] = 0;
					Level.objects[1][3] = 1;
				}
				scheduleEvent(50, 94, 4, 4);
				if (countdown == 51) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				animateBetween(50, 57, 0, activeOrder[1], (byte) 24, (byte) 1);
				animateBetween(50, 57, 0, activeOrder[2], (byte) 24, (byte) 1);
				animateAt(57, 0, activeOrder[1], (byte) 5, (byte) 1);
				animateAt(57, 0, activeOrder[2], (byte) 5, (byte) 1);
				break;
			case 17:
				elapsed = 95;
				animateAt(1, 0, activeIndex, (byte) 5, (byte) 0);
				animateBetween(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 24) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				if (countdown == 18) {
					entities[activeOrder[1]].x = entities[activeIndex].x - 16;
					entities[activeOrder[2]].x = entities[activeIndex].x + 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				scheduleEvent(28, 95, 5, 5);
				scheduleEvent(29, 96, 0, 0);
				scheduleEvent(30, 97, 1, 1);
				scheduleEvent(31, 98, 2, 2);
				scheduleEvent(32, 99, 5, 5);
				scheduleEvent(33, 100, 1, 1);
				scheduleEvent(34, 101, 5, 5);
				scheduleEvent(35, 102, 7, 6);
				scheduleEvent(36, 103, 1, 1);
				if (countdown == 41) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				animateBetween(40, 47, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(40, 47, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(47, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(47, 0, activeOrder[2], (byte) 5, (byte) 0);
				animateBetween(36, 54, 2, 1, (byte) 4, (byte) 3);
				animateAt(54, 2, 1, (byte) 5, (byte) 0);
				animateBetween(47, 60, 0, activeIndex, (byte) 4, (byte) 3);
				animateAt(60, 0, activeIndex, (byte) 5, (byte) 0);
				animateBetween(60, 75, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(75, 0, activeIndex, (byte) 5, (byte) 3);
				scheduleEvent(79, 104, 7, 6);
				if (countdown == 83) {
					currentLevel = 5;
					Level.objects[0][4] = 0;
					Level.objects[0][3] = 0;
				}
				break;
			case 18:
				elapsed = 36;
				animateBetween(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(10, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 12) {
					entities[activeOrder[1]].x = entities[activeIndex].x + 16;
					entities[activeOrder[2]].x = entities[activeIndex].x - 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(12, 19, 0, activeOrder[1], (byte) 24, (byte) 2);
				animateBetween(12, 19, 0, activeOrder[2], (byte) 24, (byte) 2);
				animateAt(19, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(19, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 14) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(20, 116, 7, 6);
				scheduleEvent(21, 117, 0, 0);
				scheduleEvent(22, 118, 1, 1);
				scheduleEvent(23, 119, 2, 2);
				scheduleEvent(24, 120, 7, 6);
				scheduleEvent(25, 121, 0, 0);
				scheduleEvent(26, 122, 7, 6);
				scheduleEvent(27, 123, -1, 9);
				animateBetween(28, 34, 0, activeOrder[1], (byte) 24, (byte) 2);
				animateBetween(28, 34, 0, activeOrder[2], (byte) 24, (byte) 2);
				animateAt(34, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(34, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 29) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				animateBetween(35, 45, 1, 0, (byte) 5, (byte) 1);
				break;
			case 19:
				elapsed = 190;
				// At the start, the hero stands still, every enemy but enemy 0 not already in
				// state 7 gets action 7, and enemy 0 is left with 1 hp.
				if (countdown == 1) {
					entities[activeIndex].setAction((byte) 5);
					for (int i = 1; i < enemies.length; i++) {
						if (enemies[i].state != 7)
							enemies[i].setAction((byte) 7);
					}
					enemies[0].hp = 1;
				}
				scheduleEvent(10, 124, 7, 6);
				animateBetween(10, 23, 1, 0, (byte) 24, (byte) 2);
				if (countdown == 23) {
					enemies[0].x = 96;
					enemies[0].y = 96;
				}
				animateAt(23, 1, 0, (byte) 87, (byte) 1);
				scheduleEvent(25, 125, 2, 2);
				// The wipe size grows by 20 per tick, from 0 at tick 27 to 360 at tick 45. Ticks
				// 61 to 79 run it back from 360 to 0.
				if (countdown >= 27 && countdown <= 45)
					Gfx.drawWipe((byte) 2, Level.scrollX - 150 + Level.screenWidth / 2, Level.scrollY - 150 + Level.screenHeight / 2, 300, 300, 0, (countdown - 27) * 20,
							true, 20, 0, 9999);
				if (countdown > 45) {
					busy = true;
					moveCameraTo(104, 88);
				}
				// Tick 45 resets the party to the fixed order {0, 1, 2}, with member 0 leading,
				// all members unmerged, at set positions.
				if (countdown == 45) {
					activeIndex = 0;
					activeOrder = new byte[] { 0, 1, 2 };
					entities[activeOrder[0]].merged = false;
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
					entities[0].x = 96;
					entities[0].y = 128;
					entities[1].x = 64;
					entities[1].y = 64;
					entities[2].x = 128;
					entities[2].y = 64;
				}
				animateAt(45, 0, 0, (byte) 5, (byte) 0);
				animateAt(45, 0, 1, (byte) 5, (byte) 1);
				animateAt(45, 0, 2, (byte) 5, (byte) 1);
				if (countdown >= 46 && countdown <= 60)
					Gfx.drawFade((byte) 1, Level.scrollX, Level.scrollY, 300, 300, true, 20, 0, 9999);
				if (countdown >= 61 && countdown <= 79)
					Gfx.drawWipe((byte) 2, Level.scrollX - 150 + Level.screenWidth / 2, Level.scrollY - 150 + Level.screenHeight / 2, 300, 300, 0, (79 - countdown) * 20,
							true, 20, 0, 9999);
				scheduleEvent(80, 126, 0, 0);
				scheduleEvent(81, 127, 1, 1);
				scheduleEvent(82, 128, 7, 6);
				if (countdown == 83) {
					items[0].x = 96;
					items[0].y = 64;
				}
				animateBetween(82, 98, 2, 0, (byte) 36, (byte) 1);
				animateAt(98, 2, 0, (byte) 5, (byte) 1);
				scheduleEvent(99, 129, -1, 12);
				// currentLevel = 8 gives an eight-frame shake with no net scroll change.
				if (countdown == 105)
					currentLevel = 8;
				if (countdown >= 102 && countdown <= 108)
					enemies[0].moveTo(96, 64);
				animateBetween(108, 150, 0, 1, (byte) 7, (byte) 2);
				animateBetween(108, 150, 0, 2, (byte) 7, (byte) 2);
				animateBetween(108, 150, 1, 0, (byte) 7, (byte) 2);
				scheduleEvent(124, 130, 7, 6);
				scheduleEvent(125, 131, -1, 12);
				if (countdown == 126) {
					enemies[0].y = -100;
					enemies[0].x = -100;
				}
				scheduleEvent(130, 132, 0, 0);
				scheduleEvent(131, 133, -1, 12);
				scheduleEvent(132, 134, 0, 0);
				scheduleEvent(133, 135, -1, 12);
				scheduleEvent(134, 136, 0, 0);
				animateBetween(134, 145, 0, 0, (byte) 4, (byte) 0);
				animateAt(145, 0, 0, (byte) 5, (byte) 0);
				animateBetween(145, 153, 0, 0, (byte) 8, (byte) 0);
				animateAt(153, 0, 0, (byte) 5, (byte) 0);
				animateBetween(145, 161, 2, 0, (byte) 36, (byte) 1);
				animateAt(161, 2, 0, (byte) 5, (byte) 1);
				scheduleEvent(162, 137, -1, 12);
				animateBetween(166, 182, 2, 0, (byte) 36, (byte) 1);
				if (countdown == 182) {
					entities[2].y = -100;
					entities[2].x = -100;
					entities[1].y = -100;
					entities[1].x = -100;
					items[0].y = -100;
					items[0].x = -100;
				}
				animateAt(183, 0, 1, (byte) 5, (byte) 1);
				animateAt(183, 0, 2, (byte) 5, (byte) 1);
				scheduleEvent(185, 138, 0, 0);
				break;
			case 20:
				elapsed = 113;
				animateBetween(1, 15, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(15, 0, activeIndex, (byte) 5, (byte) 2);
				animateBetween(15, 45, 0, activeIndex, (byte) 4, (byte) 2);
				animateAt(45, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 45) {
					entities[activeOrder[1]].x = entities[activeIndex].x + 16;
					entities[activeOrder[2]].x = entities[activeIndex].x - 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(45, 52, 0, activeOrder[1], (byte) 24, (byte) 2);
				animateBetween(45, 52, 0, activeOrder[2], (byte) 24, (byte) 2);
				animateAt(52, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(52, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 50) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(53, 70, 1, 1);
				scheduleEvent(54, 71, -1, 11);
				scheduleEvent(55, 72, 2, 2);
				scheduleEvent(56, 73, -1, 11);
				scheduleEvent(57, 74, 1, 1);
				scheduleEvent(58, 75, -1, 11);
				// Three camera pans each hold busy for nine ticks; busy is released at tick 89.
				if (countdown > 58 && countdown < 68) {
					busy = true;
					moveCameraTo(64, 96);
				}
				scheduleEvent(68, 76, -1, 11);
				if (countdown > 68 && countdown < 78) {
					busy = true;
					moveCameraTo(144, 96);
				}
				scheduleEvent(78, 77, -1, 11);
				if (countdown > 78 && countdown < 88) {
					busy = true;
					moveCameraTo(240, 96);
				}
				scheduleEvent(88, 78, -1, 11);
				if (countdown == 89)
					busy = false;
				scheduleEvent(99, 79, -1, 11);
				scheduleEvent(100, 80, 2, 2);
				scheduleEvent(101, 81, -1, 11);
				scheduleEvent(102, 82, 1, 1);
				scheduleEvent(103, 83, -1, 11);
				scheduleEvent(104, 84, 0, 0);
				scheduleEvent(105, 85, -1, 11);
				animateBetween(105, 112, 0, activeOrder[1], (byte) 24, (byte) 2);
				animateBetween(105, 112, 0, activeOrder[2], (byte) 24, (byte) 2);
				animateAt(112, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(112, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 106) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				break;
			case 21:
				elapsed = 78;
				animateBetween(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
				animateAt(18, 0, activeIndex, (byte) 5, (byte) 0);
				if (countdown == 18) {
					entities[activeOrder[1]].x = entities[activeIndex].x + 16;
					entities[activeOrder[2]].x = entities[activeIndex].x - 16;
					entities[activeOrder[1]].y = entities[activeOrder[2]].y = entities[activeIndex].y + 16;
					entities[activeOrder[1]].dir = entities[activeOrder[2]].dir = 0;
				}
				animateBetween(18, 25, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(18, 25, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(25, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(25, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 24) {
					entities[activeOrder[1]].merged = false;
					entities[activeOrder[2]].merged = false;
				}
				scheduleEvent(26, 107, 1, 1);
				scheduleEvent(27, 108, 7, 6);
				scheduleEvent(28, 109, 0, 0);
				scheduleEvent(29, 110, 2, 2);
				if (countdown == 30)
					currentLevel = 5;
				scheduleEvent(35, 111, 7, 6);
				animateBetween(35, 49, 2, 0, (byte) 24, (byte) 0);
				animateAt(49, 2, 0, (byte) 5, (byte) 0);
				if (countdown == 48) {
					items[0].y = -10;
					items[0].x = -10;
				}
				animateAt(60, 0, activeIndex, (byte) 5, (byte) 1);
				scheduleEvent(63, 112, 0, 0);
				scheduleEvent(64, 113, 1, 1);
				scheduleEvent(65, 114, 2, 2);
				scheduleEvent(66, 115, 1, 1);
				animateBetween(70, 77, 0, activeOrder[1], (byte) 24, (byte) 0);
				animateBetween(70, 77, 0, activeOrder[2], (byte) 24, (byte) 0);
				animateAt(77, 0, activeOrder[1], (byte) 5, (byte) 0);
				animateAt(77, 0, activeOrder[2], (byte) 5, (byte) 0);
				if (countdown == 71) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				break;
			default:
				break;
			}
			// The scene ends on the frame countdown reaches elapsed. countdown and actionTick are
			// reset so the next scene starts again at tick 1. Scene 19 alone switches to state 15
			// and sets enemiesLoaded; every other scene returns to state 7.
			if (countdown >= elapsed) {
				inputLocked = false;
				countdown = 0;
				actionTick = 0;
				if (pendingAction != 19) {
					GameState.switchTo((byte) 7);
				} else {
					GameState.switchTo((byte) 15);
					enemiesLoaded = true;
				}
			}
		}

		// While busy, drawing, entity updates and the camera update are skipped, except when
		// cooldown is 36.
		if (busy && cooldown != 36)
			;
		else {
			// Entities update only when no swap effect is running, the game is not paused, and a
			// hint is not shown while Enemy.hidden is set. cooldown 36 overrides all three.
			if ((!animating && !paused && (!Level.showHint || !Enemy.hidden)) || (cooldown == 36)) {
				draw();
				updateEntities();
			}
			updateCamera();
		}
		// Following is skipped while busy, while a hint is shown, or while Role.viewLocked is set.
		// Both offsets come from Level.width: half of it and a quarter of it.
		if (busy || Level.showHint || Role.viewLocked)
			;
		else
			level.scrollTo(
					entities[activeIndex].viewX + Level.width / 2,
					entities[activeIndex].viewY + Level.width / 4);

		// Exits for the value of cooldown. The second argument of handleSwitch always equals the
		// current case value. Exits that open a dialog also need interactPressed.
		switch (cooldown) {
		case 10:
			if (overlapsRect(96, 448, 32, 4)) handleSwitch((byte) 14, (byte) 10);
			if (overlapsRect(176, 48, 32, 64)) handleSwitch((byte) 31, (byte) 10);
			break;
		case 11:
			if (overlapsRect(112, 224, 32, 32)) {
				dialogOpen = true;
				if (interactPressed) handleSwitch((byte) 12, (byte) 11);
			} else dialogOpen = false;
			if (overlapsRect(256, 336, 48, 4)) handleSwitch((byte) 13, (byte) 11);
			break;
		case 12:
			if (overlapsRect(112, 112, 16, 16) && formation >= 2) {
				dialogOpen = true;
				if (interactPressed) handleSwitch((byte) 11, (byte) 12);
			} else dialogOpen = false;
			break;
		case 13:
			if (overlapsRect(1024, 544, 32, 32) || overlapsRect(864, 112, 32, 32)) {
				dialogOpen = true;
				if (overlapsRect(864, 112, 32, 32) && interactPressed) handleSwitch((byte) 114, (byte) 13);
				if (overlapsRect(1024, 544, 32, 32) && interactPressed) handleSwitch((byte) 15, (byte) 13);
			} else dialogOpen = false;
			if (overlapsRect(576, 48, 48, 16)) handleSwitch((byte) 11, (byte) 13);
			if (overlapsRect(992, 48, 64, 64)) handleSwitch((byte) 14, (byte) 13);
			if (overlapsRect(1168, 352, 32, 4)) handleSwitch((byte) 21, (byte) 13);
			break;
		case 14:
			if (overlapsRect(368, 656, 64, 4)) handleSwitch((byte) 13, (byte) 14);
			else if (overlapsRect(384, 64, 32, 4)) handleSwitch((byte) 10, (byte) 14);
			else if (overlapsRect(616, 352, 4, 32)) handleSwitch((byte) 24, (byte) 14);
			break;
		case 15:
			// mode records which of several exits to the same target was taken: from 15 the two
			// exits to 16 set 0 and 1.
			if (overlapsRect(736, 96, 32, 16)) { handleSwitch((byte) 16, (byte) 15); mode = 0; }
			if (overlapsRect(176, 80, 16, 16)) { dialogOpen = true; if (interactPressed) handleSwitch((byte) 13, (byte) 15); } else dialogOpen = false;
			if (overlapsRect(344, 240, 4, 48)) { handleSwitch((byte) 16, (byte) 15); mode = 1; }
			if (overlapsRect(0, 224, 4, 32)) handleSwitch((byte) 110, (byte) 15);
			break;
		case 16:
			if (overlapsRect(304, 512, 48, 4)) { handleSwitch((byte) 15, (byte) 16); mode = 0; }
			if (overlapsRect(80, 48, 64, 16)) { handleSwitch((byte) 17, (byte) 16); mode = 0; }
			if (overlapsRect(224, 48, 32, 16)) { handleSwitch((byte) 17, (byte) 16); mode = 1; }
			if (overlapsRect(304, 48, 64, 16)) handleSwitch((byte) 19, (byte) 16);
			if (overlapsRect(0, 336, 4, 32)) { handleSwitch((byte) 15, (byte) 16); mode = 1; }
			if (overlapsRect(540, 256, 4, 48)) handleSwitch((byte) 113, (byte) 16);
			break;
		case 17:
			if (overlapsRect(384, 896, 48, 4)) { handleSwitch((byte) 16, (byte) 17); mode = 0; }
			if (overlapsRect(272, 896, 32, 4)) { handleSwitch((byte) 16, (byte) 17); mode = 1; }
			if (overlapsRect(0, 864, 4, 32)) handleSwitch((byte) 114, (byte) 17);
			if (overlapsRect(272, 96, 16, 16)) { dialogOpen = true; if (interactPressed) handleSwitch((byte) 18, (byte) 17); } else dialogOpen = false;
			break;
		case 18:
			if (overlapsRect(112, 560, 32, 32) || overlapsRect(496, 832, 32, 32)) {
				dialogOpen = true;
				if (overlapsRect(496, 832, 32, 32) && interactPressed) handleSwitch((byte) 19, (byte) 18);
				if (overlapsRect(112, 560, 32, 32) && interactPressed) handleSwitch((byte) 17, (byte) 18);
			} else dialogOpen = false;
			break;
		case 19:
			if (overlapsRect(336, 96, 16, 16)) { dialogOpen = true; if (interactPressed) handleSwitch((byte) 18, (byte) 19); } else dialogOpen = false;
			if (overlapsRect(80, 720, 32, 4)) handleSwitch((byte) 16, (byte) 19);
			break;
		case 21:
			if (overlapsRect(224, 64, 32, 16)) handleSwitch((byte) 23, (byte) 21);
			if (overlapsRect(480, 448, 32, 32) || overlapsRect(32, 192, 32, 32) || overlapsRect(480, 224, 32, 32)) {
				dialogOpen = true;
				if (interactPressed) {
					// The choice is made by position in the order listed, so overlapping zones
					// resolve to the first one.
					if (overlapsRect(480, 448, 32, 32)) mode = 0;
					else if (overlapsRect(32, 192, 32, 32)) mode = 1;
					else if (overlapsRect(480, 224, 32, 32)) mode = 2;
					handleSwitch((byte) 22, (byte) 21);
				}
			} else dialogOpen = false;
			break;
		case 22:
			if (overlapsRect(48, 96, 16, 16) || overlapsRect(432, 96, 16, 16) || overlapsRect(464, 304, 16, 16)) {
				dialogOpen = true;
				if (interactPressed) {
					if (overlapsRect(464, 304, 16, 16)) mode = 0;
					else if (overlapsRect(48, 96, 16, 16)) mode = 1;
					else if (overlapsRect(432, 96, 16, 16)) mode = 2;
					handleSwitch((byte) 21, (byte) 22);
				}
			} else dialogOpen = false;
			break;
		case 23:
			if (overlapsRect(256, 304, 32, 4)) handleSwitch((byte) 21, (byte) 23);
			else if (overlapsRect(16, 304, 32, 4)) handleSwitch((byte) 24, (byte) 23);
			break;
		case 24:
			if (overlapsRect(1000, 272, 4, 48)) handleSwitch((byte) 23, (byte) 24);
			else if (overlapsRect(0, 304, 4, 48)) handleSwitch((byte) 14, (byte) 24);
			break;
		case 31:
			if (overlapsRect(656, 80, 32, 4)) handleSwitch((byte) 32, (byte) 31);
			break;
		case 32:
			if (overlapsRect(32, 352, 16, 16) || overlapsRect(384, 256, 16, 16)) {
				dialogOpen = true;
				if (interactPressed) {
					if (overlapsRect(32, 352, 16, 16)) handleSwitch((byte) 31, (byte) 32);
					else if (overlapsRect(384, 256, 16, 16)) handleSwitch((byte) 33, (byte) 32);
				}
			} else dialogOpen = false;
			break;
		case 33:
			if (overlapsRect(80, 640, 32, 32)) {
				dialogOpen = true;
				if (interactPressed) handleSwitch((byte) 32, (byte) 33);
			} else dialogOpen = false;
			if (overlapsRect(880, 48, 48, 16)) handleSwitch((byte) 34, (byte) 33);
			break;
		case 34:
			if (overlapsRect(416, 528, 48, 4)) handleSwitch((byte) 33, (byte) 34);
			else if (overlapsRect(544, 64, 48, 64)) handleSwitch((byte) 35, (byte) 34);
			break;
		case 35:
			if (overlapsRect(416, 96, 32, 16)) handleSwitch((byte) 36, (byte) 35);
			break;
		case 110:
			if (overlapsRect(488, 112, 4, 48)) handleSwitch((byte) 15, (byte) 110);
			if (overlapsRect(0, 128, 4, 32)) {
				handleSwitch((byte) 111, (byte) 110);
				mode = 2;
			}
			if (overlapsRect(0, 272, 4, 32)) {
				handleSwitch((byte) 111, (byte) 110);
				mode = 1;
			}
			if (overlapsRect(208, 704, 32, 4)) {
				handleSwitch((byte) 111, (byte) 110);
				mode = 0;
			}
			if (overlapsRect(768, 624, 16, 16)) {
				dialogOpen = true;
				if (interactPressed)
					handleSwitch((byte) 112, (byte) 110);
			} else
				dialogOpen = false;
			break;
		case 111:
			if (overlapsRect(32, 68, 32, 16)) {
				handleSwitch((byte) 110, (byte) 111);
				mode = 2;
			}
			if (overlapsRect(636, 160, 4, 48)) {
				handleSwitch((byte) 110, (byte) 111);
				mode = 1;
			}
			if (overlapsRect(624, 292, 32, 16)) {
				handleSwitch((byte) 110, (byte) 111);
				mode = 0;
			}
			break;
		case 112:
			if (overlapsRect(80, 224, 32, 32) || overlapsRect(416, 128, 32, 32)) {
				dialogOpen = true;
				if (overlapsRect(416, 128, 32, 32) && interactPressed)
					handleSwitch((byte) 113, (byte) 112);
				if (overlapsRect(80, 224, 32, 32) && interactPressed)
					handleSwitch((byte) 110, (byte) 112);
			} else
				dialogOpen = false;
			break;
		case 113:
			if (overlapsRect(80, 656, 16, 16)) {
				dialogOpen = true;
				if (interactPressed)
					handleSwitch((byte) 112, (byte) 113);
			} else
				dialogOpen = false;
			if (overlapsRect(0, 112, 4, 32))
				handleSwitch((byte) 16, (byte) 113);
			break;
		case 114:
			if (overlapsRect(332, 224, 4, 32))
				handleSwitch((byte) 17, (byte) 114);
			if (overlapsRect(48, 96, 16, 16)) {
				dialogOpen = true;
				if (interactPressed)
					handleSwitch((byte) 13, (byte) 114);
			} else
				dialogOpen = false;
			break;
		default:
			break;
		}

		// Screen shake, then keep the vertical scroll inside the map
		if (currentLevel > 0) {
			// The pre-decrement runs this once per unit of currentLevel, alternating +2 and -2 by
			// parity, and leaves currentLevel at 0. Starting from 5 the steps are +2, -2, +2, -2,
			// +2, a net of +2. Starting from 8 they run -2, +2 and so on, eight steps with a net
			// of 0.
			Level.scrollY = --currentLevel % 2 == 0 ? (short) (Level.scrollY + 2) : (short) (Level.scrollY - 2);
		}
		Level.scrollY = (short) Math.max(Level.scrollY, 0);
		// The upper bound is applied last, so it wins over the 0 floor when the map is shorter
		// than the screen. Example: 10 rows of 16-pixel tiles on a 208-pixel screen gives 160 -
		// 208 = -48.
		Level.scrollY = (short) Math.min(Level.scrollY, level.mapSize[1] * Level.tileSize - Level.screenHeight);

		if (formation == 3)
			;
		else if (formation == 2) {
			// Member indices are 0, 1 and 2, and they sum to 3. Subtracting the two members of the
			// pair leaves the one outside it: for activeOrder {2, 0} the loose member is 3 - 2 - 0
			// = 1.
			energy = (byte) (3 - activeOrder[0] - activeOrder[1]);
			// Joining needs the two 4x4 boxes at (x + 6, y - 2) to overlap, that is, origins less
			// than 4 pixels apart on both axes. The other member must also be unmerged, able to
			// join and in state 5.
			if (Gfx.overlaps(entities[activeIndex].x + 6, entities[activeIndex].y - 2, 4, 4, entities[energy].x + 6, entities[energy].y - 2, 4, 4)) {
				if (!entities[energy].merged && entities[energy].canJoin) {
					if (entities[energy].state == 5) {
						entities[energy].merged = true;
						entities[energy].setAction((byte) 24);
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

				if (Gfx.overlaps(entities[activeIndex].x + 6, entities[activeIndex].y - 2, 4, 4, entities[f].x + 6, entities[f].y - 2, 4, 4)) {
					if (!entities[f].merged && entities[f].canJoin) {
						if (entities[f].state == 5) {
							entities[f].merged = true;
							entities[f].setAction((byte) 24);
							formation = 2;
							stage = 2;
							activeOrder = new byte[] { activeIndex, f, -1 };
						}
					}
				}
				if (Gfx.overlaps(entities[activeIndex].x + 6, entities[activeIndex].y - 2, 4, 4, entities[b].x + 6, entities[b].y - 2, 4, 4)) {
					if (!entities[b].merged && entities[b].canJoin) {
						if (entities[b].state == 5) {
							entities[b].merged = true;
							entities[b].setAction((byte) 24);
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
				if (Gfx.overlaps(entities[activeIndex].x + 6, entities[activeIndex].y - 2, 4, 4, entities[f].x + 6, entities[f].y - 2, 4, 4)) {
					if (!entities[f].merged && entities[f].canJoin) {
						if (entities[f].state == 5) {
							entities[f].merged = true;
							entities[f].setAction((byte) 24);
							formation = 3;
							stage = 1;
							activeOrder = new byte[] { activeIndex,	(byte) ((activeIndex + 1) % 3),	(byte) ((activeIndex + 2) % 3) };
						}
					}
				}
			}
		}
		if (ready) { // Cycle to next hero in formation
			// Each member keeps its own cycleIndex in roleDirs. It is saved for the old leader
			// here and restored for the new one after the swap.
			roleDirs[activeIndex] = cycleIndex;
			// With any other levelMode, ready is not cleared here, so this block runs again next
			// frame.
			if (levelMode == 3) {
				if (formation == 3) {
					// Rotates {a, b, c} to {b, c, a}. From {0, 1, 2}, member 1 leads and takes
					// member 0's position, view and direction.
					byte t = activeOrder[1];
					activeOrder[1] = activeOrder[2];
					activeOrder[2] = activeOrder[0];
					activeOrder[0] = t;
					activeIndex = activeOrder[0];
					entities[activeIndex].x = entities[activeOrder[2]].x;
					entities[activeIndex].y = entities[activeOrder[2]].y;
					entities[activeIndex].viewX = entities[activeOrder[2]].viewX;
					entities[activeIndex].viewY = entities[activeOrder[2]].viewY;
					entities[activeIndex].dir = entities[activeOrder[2]].dir;
					animating = true;
					ready = false;
					actionTick = 0;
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
						entities[activeIndex].x = entities[activeOrder[1]].x;
						entities[activeIndex].y = entities[activeOrder[1]].y;
						entities[activeIndex].viewX = entities[activeOrder[1]].viewX;
						entities[activeIndex].viewY = entities[activeOrder[1]].viewY;
						entities[activeIndex].dir = entities[activeOrder[1]].dir;
						animating = true;
					} else {
						activeIndex = t;
						formation = 1;
					}
					ready = false;
					actionTick = 0;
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
							entities[activeIndex].x = entities[activeOrder[1]].x;
							entities[activeIndex].y = entities[activeOrder[1]].y;
							entities[activeIndex].viewX = entities[activeOrder[1]].viewX;
							entities[activeIndex].viewY = entities[activeOrder[1]].viewY;
							entities[activeIndex].dir = entities[activeOrder[1]].dir;
							animating = true;
						}
					}
					if (stage == 3) {
						// With everyone loose, control passes to the next member in cycle order
						// and nobody moves.
						activeIndex = (byte) ((activeIndex + 1) % 3);
						formation = 1;
					}
					ready = false;
					actionTick = 0;
				}
			}
			cycleIndex = roleDirs[activeIndex];
			updateFrameTable();
			impulse = 0;
		}
		if (turnLeft || lost) { // Step the cycle index forward or back
			byte n;
			if ((n = entities[activeIndex].frameCount) == 1) cycleIndex = 0;
			else {
				int next;
				if (turnLeft)
					next = cycleIndex + 1;
				else
					next = cycleIndex - 1 < 0 ? cycleIndex + n - 1 : cycleIndex - 1;
				// Keeps the index in 0..n-1. Going back from 0 adds n first. With n = 4, index 0
				// steps back to 0 + 4 - 1 = 3, and index 3 steps forward to 4 % 4 = 0. A
				// frameCount of 1 pins the index at 0.
				cycleIndex = (byte) (next % n);
			}
			turnLeft = false;
			lost = false;
			frameDirty = true;
			impulse = 0;
		}
		if (frameDirty) updateFrameTable();
		int p1 = entities[activeIndex].x;
		int p2 = entities[activeIndex].y;
		int p3 = p1;
		if (animating) { // Formation swap effect
			// The swap effect lasts six frames, one per update. animStep picks the frame box from
			// t through s, and the offsets from the hero come from t1 and t2.
			byte[][] t = { { 0, 0, 22, 7 }, { 0, 7, 25, 11 }, { 26, 0, 32, 24 },
					{ 58, 0, 32, 29 }, { 0, 24, 30, 11 }, { 30, 24, 28, 8 } };
			byte[] s = { 0, 1, 2, 3, 4, 5 };
			byte[] t1 = { -3, -5, -8, -8, -7, -6 };
			byte[] t2 = { -24, -20, -7, 0, 0, 0 };
			if (formation == 3) {
				// Followers are merged at step 0 and the new leader is unmerged at step 2;
				// formation 2 does the same with one follower.
				if (animStep == 0) {
					entities[activeOrder[1]].merged = true;
					entities[activeOrder[2]].merged = true;
				}
				if (animStep == 2)
					entities[activeOrder[0]].merged = false;
			} else if (formation == 2) {
				if (animStep == 0)
					entities[activeOrder[1]].merged = true;
				if (animStep == 2)
					entities[activeOrder[0]].merged = false;
			}
			Gfx.playEffect(93, p3 + t1[animStep], p2 + t2[animStep], t[s[animStep]], 36,
					(byte) 0, p2 + 31);
			// After the sixth step animStep returns to 0 and the effect ends, so entity updates
			// resume on the next frame.
			if (++animStep >= s.length) {
				animStep = 0;
				animating = false;
			}
		}
	}
}
