import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: an exit or a door leads to the next room, at the entry for the way the party came in. */
public class RoomsTest extends GameHarness {
    static void assertAt(int room, int x, int y) {
        assertEquals(7, GameState.screen);
        assertEquals(room, game.currentRoom);
        assertEquals(x, leader().posX);
        assertEquals(y, leader().posY);
    }

    @Test
    public void anExitAndADoorLeadToTheNextRoomAtItsEntry() throws Exception {
        newGame();
        // Room 23 from 21 stands just above the walk-in exit back to 21 (256,304,32,4).
        enterRoom(23, 21, 0);
        leader().maxHealth = 4;
        leader().health = 2;
        hold(key(GameState.DOWN), 4);
        until(() -> GameState.screen == 7, 20);
        assertAt(21, 232, 96);
        // changeRoom keeps the party's hearts (saveEntityStates) for the next room.
        assertEquals(2, leader().health);
        assertEquals(4, leader().maxHealth);
        // Room 21's third door to 22 (480,224,32,32) opens on fire.
        leader().posX = 488;
        leader().posY = 240;
        hold(key(GameState.UP), 4);
        assertEquals(21, game.currentRoom);
        press(key(GameState.FIRE));
        until(() -> GameState.screen == 7, 20);
        assertAt(22, 432, 112);
    }

    /** loadRoles: the entry follows the room left and, where one room has several ways in, doorIndex. */
    @Test
    public void theEntryFollowsThePreviousRoomAndMode() throws Exception {
        newGame();
        int[][] ways = {{16, 15, 0, 328, 496}, {16, 15, 1, 16, 320}, {16, 17, 1, 232, 64}, {21, 22, 1, 40, 160},
                {13, 114, 0, 848, 96}, {13, 11, 0, 600, 64}};
        for (int[] w : ways) {
            enterRoom(w[0], w[1], w[2]);
            assertAt(w[0], w[3], w[4]);
        }
        // A way in that room 13 does not list keeps the last entry.
        enterRoom(13, 21, 0);
        assertAt(13, 600, 64);
    }

    /** Room 15's exits set doorIndex after changeRoom; the load on the following frames still reads it. */
    @Test
    public void anExitsModeChoosesTheDoorOfTheNextRoom() throws Exception {
        newGame();
        enterRoom(15, 16, 1);
        game.doorIndex = 0;
        hold(key(GameState.RIGHT), 8);
        until(() -> GameState.screen == 7, 20);
        assertAt(16, 16, 320);
    }

    /** GameState.enter(15) while a room loads (a dead leader calls it on every tick) does not restart the load. */
    @Test
    public void enteringTheLoadAgainDoesNotRestartIt() throws Exception {
        newGame();
        GameState.enter((byte) 15);
        frames(4);
        int step = game.loadStep;
        assertTrue(step > 0);
        GameState.enter((byte) 15);
        assertEquals(step, game.loadStep);
        assertTrue(until(() -> GameState.screen == 7, 8 - step));
    }
}
