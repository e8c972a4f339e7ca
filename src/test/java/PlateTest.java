import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 10: room 11's plate (row 0) holds its gate (row 1) open while pressed. */
public class PlateTest extends GameHarness {
    static short[] plate() {
        return Level.objects[0];
    }

    static short[] gate() {
        return Level.objects[1];
    }

    /** Room 11 with the leader at (x, y). */
    static void at(int x, int y) throws Exception {
        newGame();
        leader().posX = x;
        leader().posY = y;
        frames(1);
    }

    @Test
    public void thePartyOrABlockOnThePlateHoldsTheGateOpen() throws Exception {
        at(252, 236);
        assertEquals(1, gate()[3]);
        hold(key(Canvas.DOWN), 8);
        assertEquals(1, plate()[3]);
        assertEquals(0, gate()[3]);
        hold(key(Canvas.UP), 8);
        assertEquals(0, plate()[3]);
        assertEquals(1, gate()[3]);

        // Grab block 0 from its left and push it 64 px right onto the plate, then walk away.
        leader().posX = 160;
        leader().posY = 268;
        leader().direction = 3;
        press(Canvas.KEY_NUM5);
        assertEquals(87, leader().state);
        hold(key(Canvas.RIGHT), 24);
        until(() -> leader().state == 87, 16);
        press(Canvas.KEY_NUM5);
        assertEquals(240, Level.blocks[0][0]);
        hold(key(Canvas.UP), 12);
        assertEquals(1, plate()[3]);
        assertEquals(0, gate()[3]);
    }

    @Test
    public void theWeightsTheFormationAndABlockNeed() throws Exception {
        // Column 11 is the plate's threshold: formation - column 11 must be at least 1.
        at(252, 264);
        plate()[11] = 2;
        GameScreen.formation = 2;
        frames(1);
        assertEquals(0, plate()[3]);
        assertEquals(1, gate()[3]);
        GameScreen.formation = 3;
        frames(1);
        assertEquals(1, plate()[3]);
        // A hidden (merged) member does not press it.
        leader().hidden = true;
        frames(1);
        assertEquals(0, plate()[3]);

        // A block must weigh (column 6) at least column 11 + 1.
        leader().hidden = false;
        leader().posX = 100;
        Level.blocks[0][0] = 240;
        frames(1);
        assertEquals(0, plate()[3]);
        Level.blocks[0][6] = 3;
        frames(1);
        assertEquals(1, plate()[3]);
        assertEquals(0, gate()[3]);
    }

    @Test
    public void aReleasedPlateLeavesTheGateToAnotherPressedPlate() throws Exception {
        at(100, 200);
        // Row 2 becomes a second plate on the same gate, under block 1.
        short[] second = Level.objects[2];
        second[0] = 48;
        second[1] = 288;
        second[2] = 7;
        second[7] = 1;
        frames(1);
        assertEquals(1, second[3]);
        assertTrue(game.level.anyPlatePressed());
        assertEquals(0, gate()[3]);
        // Pressing and leaving plate 0 keeps the gate open.
        leader().posX = 252;
        leader().posY = 264;
        frames(1);
        leader().posX = 100;
        frames(1);
        assertEquals(0, plate()[3]);
        assertEquals(0, gate()[3]);
        // With block 1 gone from the second plate, the gate shuts.
        Level.blocks[1][0] = 16;
        Level.blocks[1][1] = 208;
        frames(1);
        assertFalse(game.level.anyPlatePressed());
        assertEquals(1, gate()[3]);
    }
}
