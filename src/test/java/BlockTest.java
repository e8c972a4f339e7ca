import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 11: room 11's blocks (block 0 pushable, weight 2; block 1 slid by a shot, weight 1). */
public class BlockTest extends GameHarness {
    static final int FIRE = Canvas.KEY_NUM5;

    /** Room 11 with the leader at (x, y) facing direction d. */
    static void at(int x, int y, int d) throws Exception {
        newGame();
        place(x, y, d);
    }

    static void place(int x, int y, int d) throws Exception {
        leader().posX = x;
        leader().posY = y;
        leader().direction = (byte) d;
        frames(1);
    }

    /** Moves the held block with a direction key for one 16 px step (the 8-frame cycle). */
    static void step(int action) throws Exception {
        hold(key(action), 2);
        until(() -> leader().state == 87, 10);
        frames(1);
    }

    @Test
    public void aBlockIsHeldPushedPulledAndLetGoAndAShotSlidesOne() throws Exception {
        at(208, 268, 2);
        press(FIRE);
        assertEquals(87, leader().state);
        assertEquals(1, Level.blocks[0][7]);
        step(Canvas.LEFT);
        assertEquals(160, Level.blocks[0][0]);
        assertEquals(192, leader().posX);
        step(Canvas.RIGHT);
        step(Canvas.RIGHT);
        assertEquals(192, Level.blocks[0][0]);
        assertEquals(224, leader().posX);
        press(FIRE);
        assertEquals(5, leader().state);
        assertEquals(0, Level.blocks[0][7]);
        hold(key(Canvas.LEFT), 4);
        assertEquals(224, leader().posX);

        // Hero 0's second ability shoots; the shot slides block 1 left to the wall.
        place(96, 284, 2);
        press(Canvas.KEY_NUM3);
        until(() -> game.gaugeFill == 40, 60);
        press(FIRE);
        assertTrue(until(() -> Level.blocks[1][0] == 16 && Level.blocks[1][8] == 7, 40));
        assertEquals(288, Level.blocks[1][1]);
    }

    /** A shot that first touches a block on its last frame (the 15th, 120 px out) still slides it. */
    @Test
    public void aShotThatReachesABlockOnItsLastFrameSlidesIt() throws Exception {
        at(208, 292, 2);
        press(Canvas.KEY_NUM3);
        until(() -> game.gaugeFill == 40, 60);
        press(FIRE);
        assertTrue(until(() -> Level.blocks[1][0] == 16 && Level.blocks[1][8] == 7, 40));
        assertTrue(Role.effects.isEmpty());
    }

    @Test
    public void aBlockHeavierThanTheFormationDoesNotMove() throws Exception {
        at(208, 268, 2);
        GameScreen.formation = 1;
        press(FIRE);
        hold(key(Canvas.LEFT), 8);
        assertEquals(176, Level.blocks[0][0]);
        assertEquals(208, leader().posX);
    }

    @Test
    public void aHeldBlockIsLetGoOnlyOnTheGridAndThenAllBlocksSnapToIt() throws Exception {
        at(208, 268, 2);
        press(FIRE);
        // Off the grid along the way it moves: fire does not let go.
        place(210, 268, 2);
        press(FIRE);
        assertEquals(87, leader().state);
        assertEquals(178, Level.blocks[0][0]);
        place(208, 270, 2);
        Level.blocks[1][0] = 55;
        Level.blocks[1][1] = 281;
        press(FIRE);
        assertEquals(5, leader().state);
        assertEquals(176, Level.blocks[0][0]);
        assertEquals(272, Level.blocks[0][1]);
        assertEquals(48, Level.blocks[1][0]);
        assertEquals(288, Level.blocks[1][1]);
    }

    /** Slides block 1 from (x, 288) with code c until it stops; returns where. */
    static int slide(int x, int c) throws Exception {
        Level.blocks[1][0] = x;
        Level.moveBlock(1, (byte) c);
        until(() -> Level.blocks[1][8] == 7, 40);
        return c < 5 ? Level.blocks[1][0] : Level.blocks[1][1];
    }

    @Test
    public void aSlidingBlockStopsAtItsBoundsAWallABlockAMemberAndAClosedGate() throws Exception {
        at(200, 200, 1);
        assertEquals(80, slide(48, 4));
        assertEquals(208, slide(48, 5));
        Level.blocks[1][1] = 288;
        Level.blocks[1][2] = 0;
        assertEquals(16, slide(48, 3));
        Level.blocks[1][3] = 200;
        Level.blocks[0][0] = 112;
        Level.blocks[0][1] = 288;
        assertEquals(80, slide(16, 4));
        Level.blocks[0][1] = 100;
        place(96, 284, 2);
        assertEquals(64, slide(16, 4));
        place(200, 200, 1);
        // Row 2 (the split point) becomes a closed gate in the way.
        short[] gate = Level.objects[2];
        gate[0] = 112;
        gate[1] = 288;
        gate[2] = 6;
        gate[3] = 1;
        assertEquals(80, slide(16, 4));
        gate[3] = 0;
        assertEquals(168, slide(80, 4));
    }

    @Test
    public void blockAtAndHitBoxEdges() throws Exception {
        at(200, 200, 1);
        // Block 0's box is x 176..207, y 240..271 (y counts down from its bottom, 272).
        assertEquals(0, Level.blockAt(176, 271));
        assertEquals(0, Level.blockAt(207, 240));
        assertEquals(-1, Level.blockAt(175, 260));
        assertEquals(-1, Level.blockAt(208, 260));
        assertEquals(-1, Level.blockAt(190, 272));
        assertEquals(-1, Level.blockAt(190, 239));
        // blockTouching counts a box that only touches it.
        assertEquals(0, Level.blockTouching(160, 260, 16, 8));
        assertEquals(-1, Level.blockTouching(159, 260, 16, 8));
        assertEquals(0, Level.blockTouching(208, 260, 16, 8));
        assertEquals(-1, Level.blockTouching(209, 260, 16, 8));
        assertEquals(0, Level.blockTouching(190, 240, 16, 8));
        assertEquals(-1, Level.blockTouching(190, 239, 16, 8));
        assertEquals(0, Level.blockTouching(190, 280, 16, 8));
        assertEquals(-1, Level.blockTouching(190, 281, 16, 8));
    }
}
