import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: enemies act by their kind and hurt the leader; a heart is lost, and at none the room starts again. */
public class HurtTest extends GameHarness {
    /** Enters the room and puts the leader at (x, y). */
    private static Role meet(int room, int from, int x, int y) throws Exception {
        newGame();
        enterRoom(room, from, 0);
        Role lead = leader();
        lead.posX = x;
        lead.posY = y;
        return lead;
    }

    @Test
    public void enemiesTakeTheHeartsAndThenTheRoomStartsAgain() throws Exception {
        // Room 112's first three enemies (kind 1) stand at (992,110): they turn and strike.
        Role lead = meet(112, 110, 1008, 110);
        assertTrue(until(() -> lead.health == 2, 40));
        assertTrue(until(() -> lead.health == 0, 80));
        assertEquals(7, lead.state);
        assertTrue(until(() -> GameState.screen == 15, 20));
        assertTrue(until(() -> GameState.screen == 7, 20));
        // The room loads again: the party at the way in, with the hearts it came in with.
        assertEquals(112, game.currentRoom);
        assertEquals(88, leader().posX);
        assertEquals(176, leader().posY);
        assertEquals(3, leader().health);
    }

    /** The last heart lost while the leader changes (no Role update runs then) still ends the same way. */
    @Test
    public void aLastHeartLostWhileTheLeaderChangesStartsTheRoomAgain() throws Exception {
        newGame();
        enterRoom(112, 110, 0);
        game.entities[1].health = 1;
        // Member 1 stands late in its 13-step idle, past the 9 steps of the fall.
        game.entities[1].step = 8;
        press(javax.microedition.lcdui.Canvas.KEY_NUM0);
        // A ray of a shockwave (hazard 33, as enemy kind 0 sends them) reaches the new leader.
        game.addHazard(leader().posX + 4, leader().posY - 1, 33, false, 8, 0, 0, 0, 0);
        assertTrue(until(() -> leader().health == 0, 4));
        assertTrue(until(() -> GameState.screen == 15, 60));
        assertTrue(until(() -> GameState.screen == 7, 20));
        assertEquals(3, leader().health);
    }

    @Test
    public void afterAHitTheLeaderCannotBeHurtForAWhile() throws Exception {
        Role lead = meet(112, 110, 1008, 110);
        assertTrue(until(() -> lead.health == 2, 40));
        assertTrue(Role.cooldown > 0);
        // The enemies keep striking, but no heart is lost until the count is back at 0.
        while (Role.cooldown > 0) {
            frames(1);
            assertEquals(2, lead.health);
        }
        assertTrue(until(() -> lead.health == 1, 40));
    }

    @Test
    public void eachKindHurtsInItsOwnWay() throws Exception {
        // Kind 0 (room 33, enemy 6 at (704,208)) closes in and hurts with its swing, on its 13th
        // step; the kind-1 enemies around it are put out of the way.
        Role lead = meet(33, 32, 734, 208);
        Enemy enemy = game.enemies[6];
        for (int i = 0; i < game.enemies.length; i++) {
            if (game.enemies[i].type == 1) {
                game.enemies[i].setState((byte) 7);
            }
        }
        assertTrue(until(() -> lead.health == 2, 40));
        assertEquals(8, enemy.state);
        assertEquals(14, enemy.step);
        assertEquals(5, lead.state);
        // Kind 7 (room 31, enemy 1 at (208,160), 32x32) hurts on touch and knocks the leader down.
        // Its arena shows a message first, which a key closes.
        Role touched = meet(31, 32, 260, 100);
        frames(1);
        press(key(GameState.FIRE));
        touched.posX = 216;
        touched.posY = 150;
        frames(1);
        assertEquals(2, touched.health);
        assertEquals(17, touched.state);
        // Kind 4 (room 110's bats) only fly about.
        Role passed = meet(110, 15, 48, 100);
        frames(40);
        assertEquals(3, passed.health);
    }

    @Test
    public void boxesThatOnlyTouchDoNotOverlap() {
        // A box is anchored at its bottom-left corner and reaches up from there.
        assertTrue(Canvas.overlaps(0, 8, 16, 8, 15, 8, 16, 8));
        assertFalse(Canvas.overlaps(0, 8, 16, 8, 16, 8, 16, 8));
        assertTrue(Canvas.overlaps(0, 8, 16, 8, 0, 1, 16, 8));
        assertFalse(Canvas.overlaps(0, 8, 16, 8, 0, 0, 16, 8));
        assertFalse(Canvas.overlaps(0, 8, 16, 8, 0, 16, 16, 8));
    }
}
