import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: switches and their gates (room 21), and the branches of GameScreen.useSwitch. */
public class SwitchTest extends GameHarness {
    static final int FIRE = javax.microedition.lcdui.Canvas.KEY_NUM5;

    /** Room 21 with the leader (hero 0) just left of the switch in that row, facing it. */
    static void standBy(int row) throws Exception {
        newGame();
        enterRoom(21, 13, 0);
        faceSwitch(row);
    }

    static void faceSwitch(int row) throws Exception {
        leader().posX = Level.objects[row][0] - 16;
        leader().posY = Level.objects[row][1];
        leader().direction = 3;
        until(() -> game.gaugeFill == 40, 60);
    }

    /** Hero 0's attack (fire with a full gauge), played out. */
    static void strike() throws Exception {
        press(FIRE);
        assertEquals(8, leader().state);
        until(() -> leader().state == 5 && !game.busy, 60);
    }

    @Test
    public void aSwitchOpensItsGateAndOneWithARequirementPansToItsGate() throws Exception {
        standBy(0);
        strike();
        assertEquals(1, Level.objects[0][3]);
        assertEquals(0, Level.objects[1][3]);
        frames(1);
        assertEquals(1, GameScreen.flags[24][1]);

        faceSwitch(2);
        int viewY = Level.scrollY;
        press(FIRE);
        // The gate stays shut while the camera travels up to it.
        assertTrue(until(() -> game.busy, 10));
        assertEquals(1, Level.objects[3][3]);
        until(() -> !game.busy, 40);
        assertTrue(Level.scrollY < viewY - 100);
        assertEquals(1, Level.objects[2][3]);
        assertEquals(0, Level.objects[3][3]);
        assertTrue(game.done);
        frames(1);
        assertEquals(1, GameScreen.flags[25][1]);
        // The camera goes back to the leader.
        assertTrue(until(() -> Level.scrollY == viewY, 40));
    }

    /** Member 1's whirlwind trips the panning switch: the camera still goes to the gate, and play goes on. */
    @Test
    public void theWhirlwindOnThePanningSwitchPansAndPlayGoesOn() throws Exception {
        standBy(0);
        strike();
        lead(1);
        leader().abilityCount = 3;
        press(javax.microedition.lcdui.Canvas.KEY_NUM3);
        press(javax.microedition.lcdui.Canvas.KEY_NUM3);
        faceSwitch(2);
        press(FIRE);
        assertTrue(until(() -> game.busy, 10));
        assertTrue(until(() -> !game.busy, 60));
        assertEquals(0, Level.objects[3][3]);
        assertTrue(until(() -> leader().state == 5, 60));
    }

    @Test
    public void aSwitchWhoseGroupIsNotAllOnRefusesWithItsNotice() throws Exception {
        standBy(2);
        // With column 12 set, a switch with a requirement does nothing at all.
        Level.objects[2][12] = 1;
        strike();
        assertEquals(0, Level.objects[2][3]);
        assertFalse(game.noticeShown);
        Level.objects[2][12] = 0;
        faceSwitch(2);
        strike();
        assertEquals(2, Level.objects[2][3]);
        assertEquals(1, Level.objects[3][3]);
        assertTrue(game.noticeShown);
        assertTrue(game.noticeTime > 100 && game.noticeTime <= 139);
        assertFalse(game.done);
    }

    @Test
    public void isSlotReadyWantsEveryOtherSwitchOfTheGroupOn() throws Exception {
        standBy(0);
        assertFalse(Level.isSlotReady(2));
        Level.objects[0][3] = 2;
        assertFalse(Level.isSlotReady(2));
        Level.objects[0][3] = 1;
        // A gate of the same group does not count, open or shut.
        Level.objects[3][6] = 1;
        Level.objects[3][3] = 0;
        assertTrue(Level.isSlotReady(2));
        // Group 0 has no requirement.
        Level.objects[0][3] = 0;
        Level.objects[0][6] = 0;
        Level.objects[2][6] = 0;
        assertTrue(Level.isSlotReady(2));
        assertEquals(3, Level.findSlot((byte) 2));
        assertEquals(-1, Level.findSlot((byte) 3));
    }

    @Test
    public void aSwitchWithoutAPanAlsoTogglesTheRowAfterAGateWithColumn12() throws Exception {
        standBy(0);
        Level.objects[1][12] = 1;
        strike();
        assertEquals(0, Level.objects[1][3]);
        assertEquals(1, Level.objects[2][3]);
    }

    @Test
    public void afterAPanNoSwitchActsUntilTheRoomLoadsAgain() throws Exception {
        standBy(0);
        // Row 0 pans (column 9) with no requirement (column 10 is 0).
        Level.objects[0][9] = 1;
        press(FIRE);
        assertTrue(until(() -> game.busy, 10));
        assertEquals(1, Level.objects[1][3]);
        until(() -> leader().state == 5 && !game.busy, 60);
        assertEquals(1, Level.objects[0][3]);
        assertEquals(0, Level.objects[1][3]);
        assertTrue(game.done);
        // Row 2's requirement is met now, but it is ignored.
        faceSwitch(2);
        strike();
        assertEquals(0, Level.objects[2][3]);
        assertEquals(1, Level.objects[3][3]);
        enterRoom(21, 13, 0);
        assertFalse(game.done);
    }

    @Test
    public void aPanningSwitchWithColumn12EndsRefusedWithTheColumn11Notice() throws Exception {
        standBy(0);
        Level.objects[0][9] = 1;
        Level.objects[0][11] = 77;
        Level.objects[0][12] = 1;
        strike();
        assertEquals(2, Level.objects[0][3]);
        assertEquals(0, Level.objects[1][3]);
        assertTrue(game.noticeShown);
        assertTrue(game.noticeTime > 50 && game.noticeTime <= 77);
    }
}
