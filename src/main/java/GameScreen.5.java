import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameScreen {
	Renderer renderer;
	Level level;
	Entity[] players;
	Effect[] effects;
	Npc[] npcs;
	private int hitWidth;
	private int hitHeight;
	public static byte[] playerOrder = {0, 1, 2};
	public static byte currentPlayer = 0;
	private short[][] layout;
	private Vector events;
	byte stage;
	byte savedStage;
	byte subState = 0;
	public static byte globalState = 0;
	public static short[][] playerSetup = {{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
			{208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
	public static byte lives = 3;
	public static byte continues = 3;
	public static byte[][] levelRecords = new byte[39][2];
	boolean firstFrame = true;
	byte switchState = 0;
	private int timer = 0;
	boolean levelDone = false;
	private byte step = 0;
	byte activeCount = 1;
	boolean triggered = false;
	short counter = 0;
	int resetStep = 0;
	int loadStep = 0;
	private static Vector pendingSpawns = new Vector<>();

	// Resets the game data one step per call; returns true once all steps are done.
	public final boolean resetProgress() {
		// Step 0 only advances, so true comes back on the sixth call, and resetStep is back at 0
		// for the next reset.
		switch (resetStep) {
		case 1:
			stage = 11;
			savedStage = 11;
			break;
		case 2:
			playerOrder = new byte[]{0, 1, 2};
			lives = 3;
			continues = 3;
			currentPlayer = 0;
			activeCount = 1;
			switchState = 0;
			break;
		case 3:
			for (int row = 0; row < levelRecords.length; row++) {
				for (int col = 0; col < levelRecords[0].length; col++) {
					levelRecords[row][col] = 0;
				}
			}
			break;
		case 4:
			playerSetup = new short[][]{{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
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

	// Loads the current stage one step per call; returns true once loading is finished.
	public final boolean loadLevelStep() {
		// Steps 0 and 6 do nothing, so the stage is ready on the eighth call. loadStep stays at 7
		// afterwards, so later calls return true at once until loadStep is set back to 0.
		switch (loadStep) {
		case 1:
			Level.setOrigin(0, 0);
			levelDone = false;
			timer = 0;
			counter = 0;
			triggered = false;
			events = null;
			events = new Vector<>();
			pendingSpawns.removeAllElements();
			firstFrame = true;
			System.gc();
			break;
		case 2:
			GameUtil.clearCache();
			System.gc();
			break;
		case 3:
			loadEnemies(stage);
			loadNpcs(stage);
			System.gc();
			break;
		case 4:
			// Enemies, NPCs and roles are loaded before the level data for the stage.
			loadRoles(stage);
			System.gc();
			break;
		case 5:
			level.load(stage);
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

	public static void addSpawn(int x, int y, int type, int extra) {
		// The slots are {x, y, 0, type, 0}.
		pendingSpawns.addElement(new int[]{x, y, 0, type, 0});
	}

	public final void addEvent(int x, int y, int type, boolean flag, int p4, int p5, int p6, int p7, int p8) {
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
		events.addElement(event);
	}

	// Returns the index of a level object of the given type that the current player touches, or -1.
	public final int findObjectAt(byte type) {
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
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 4, objY - 4, hitWidth, hitHeight) && ((Player) players[currentPlayer]).state != 7
							&& Entity.freezeTimer == 0 && currentPlayer == 0) {
						return index;
					}
					break;
				case 22:
					hitWidth = 7;
					hitHeight = 9;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 3, objY - 3, hitWidth, hitHeight) && ((Player) players[currentPlayer]).state != 7
							&& Entity.freezeTimer == 0 && Level.objects[index][3] == 0) {
						return index;
					}
					break;
				case 24:
					hitWidth = 8;
					hitHeight = 8;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 4, objY - 4, hitWidth, hitHeight) && ((Player) players[currentPlayer]).state != 7
							&& Entity.freezeTimer == 0 && Level.objects[index][3] != 1) {
						return index;
					}
					break;
				// Only checked for player 1, with character 3 in state 5, while player 1 is the
				// current player.
				case 31:
					hitWidth = 4;
					hitHeight = 4;
					if (currentPlayer == 1 && players[1].character == 3 && ((Player) players[1]).state == 5
							&& GameUtil.intersects(players[1].x, players[1].y, 16, 8, objX + 6, objY - 6, hitWidth, hitHeight) && Entity.freezeTimer == 0) {
						return index;
					}
					break;
				case 38:
					hitWidth = 52;
					hitHeight = 44;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX - 15, objY + 10, hitWidth, hitHeight) && ((Player) players[currentPlayer]).state != 7
							&& Entity.freezeTimer == 0 && Level.objects[index][3] == 2 && Level.objects[index][4] == 35) {
						return index;
					}
					break;
				case 44:
					hitWidth = 20;
					hitHeight = 20;
					if (switchState == 1 && GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 6, objY - 6, hitWidth, hitHeight) && currentPlayer == 0
							&& ((Player) players[currentPlayer]).state != 7) {
						return index;
					}
					break;
				// Types 47 and 49 match on overlap alone, ignoring state 7 and freezeTimer.
				case 47:
					hitWidth = 28;
					hitHeight = 60;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight)) {
						return index;
					}
					break;
				case 49:
					hitWidth = 28;
					hitHeight = 28;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight)) {
						return index;
					}
					break;
				case 59:
					hitWidth = 28;
					hitHeight = 28;
					if (GameUtil.intersects(players[currentPlayer].x, players[currentPlayer].y, 16, 8, objX + 2, objY - 2, hitWidth, hitHeight) && ((Player) players[currentPlayer]).state != 7
							&& Entity.freezeTimer == 0 && ((Player) players[currentPlayer]).state != 17) {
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
	public final short[][] readRects(String path) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
		short[][] rows = null;
		int unused = 0;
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
	public final byte[][] readByteGroups(String path) {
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
