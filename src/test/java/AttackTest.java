import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 5: fire with a full gauge uses the leader's ability: an attack, a shot or the whirlwind. A hit
 * lowers an enemy's health, trips a switch or breaks a breakable; a shot stops at a wall.
 */
public class AttackTest extends GameHarness {
    /** Puts the leader at (x, y) facing dir and runs frames until its gauge is full. */
    private static Role ready(int x, int y, int dir) throws Exception {
        Role lead = leader();
        lead.posX = x;
        lead.posY = y;
        lead.direction = (byte) dir;
        assertTrue(until(() -> game.gaugeFill == 40, 40));
        return lead;
    }

    @Test
    public void fireWithAFullGaugeAttacksAndTheHitLowersAnEnemysHealth() throws Exception {
        newGame();
        enterRoom(112, 110, 0);
        // Enemy 0 (kind 1, 7 hp) stands at (992,110), lined up with the leader.
        Enemy enemy = game.enemies[0];
        Role lead = ready(1008, 110, 2);
        press(key(FIRE));
        assertEquals(8, lead.state);
        assertEquals(7, game.gaugeFill);
        assertTrue(until(() -> enemy.health < 7, 6));
        assertEquals(7 - lead.attackDamage, enemy.health);
    }

    /** A kill's drop that waits behind an earlier pan in the room is not carried into the next room. */
    @Test
    public void aDropLeftWaitingInARoomIsNotCarriedIntoTheNext() throws Exception {
        newGame();
        enterRoom(35, 34, 0);
        // Enemies 0 and 1 each leave a drop; the first kill pans to its drop, the second waits.
        game.enemies[0].health = 0;
        assertTrue(until(() -> game.busy, 20));
        assertTrue(until(() -> !game.busy, 200));
        game.enemies[1].health = 0;
        frames(30);
        enterRoom(36, 35, 0);
        frames(5);
        assertEquals(-1, game.dropIndex);
    }

    @Test
    public void fireWithoutAFullGaugeDoesNothing() throws Exception {
        newGame();
        ready(200, 200, 3);
        game.gaugeFill = 39;
        press(key(FIRE));
        assertEquals(5, leader().state);
        assertEquals(40, game.gaugeFill);
    }

    @Test
    public void aShotStopsAtAWall() throws Exception {
        newGame();
        lead(1);
        press(KEY_NUM3);
        // Member 1's shot flies out 32 px and back, unless a wall stops it.
        int[] life = new int[2];
        for (int i = 0; i < 2; i++) {
            ready(250, 200, i == 0 ? 2 : 3);
            press(key(FIRE));
            assertTrue(until(() -> Role.effects.size() == 1, 4));
            while (Role.effects.size() == 1) {
                life[i]++;
                frames(1);
            }
            frames(14);
        }
        assertEquals(12, life[0]);
        // To the right the wall's column begins at 304: the shot ends at x 290, on its third step.
        assertEquals(3, life[1]);
    }

    /** Member 1's shot and whirlwind, each meeting a wall and a closed gate on one frame, end once. */
    @Test
    public void aShotOrTheWhirlwindThatMeetsAWallAndAGateAtOnceEnds() throws Exception {
        newGame();
        // Room 11's gate (row 1) set into the right wall's column: x 304..335, y 128..159.
        Level.objects[1][0] = 304;
        lead(1);
        leader().abilityCount = 3;
        press(KEY_NUM3);
        // The shot steps from x 288 to 296: a corner in the wall, its centre in the gate.
        ready(256, 164, 3);
        press(key(FIRE));
        assertTrue(until(() -> Role.effects.size() == 1, 4));
        assertTrue(until(() -> Role.effects.isEmpty(), 6));
        // The whirlwind starts at (296,152), a corner in the wall, its centre in the gate.
        assertTrue(until(() -> leader().state == 5, 20));
        press(KEY_NUM3);
        Role lead = ready(288, 176, 0);
        press(key(FIRE));
        assertTrue(until(() -> lead.state == 5, 10));
        assertTrue(Role.effects.isEmpty());
    }

    @Test
    public void member1sThirdAbilityStartsTheWhirlwind() throws Exception {
        newGame();
        GameScreen.roleRows[1][8] = 3;
        enterRoom(13, 11, 0);
        lead(1);
        press(KEY_NUM3);
        press(KEY_NUM3);
        // Member 1 against the clearable patch (tile 7, x 1056..1087, y 160..191) facing it.
        Role lead = ready(1040, 184, 3);
        assertFalse(game.level.isClear(1060, 170));
        press(key(FIRE));
        frames(2);
        assertEquals(22, lead.state);
        assertEquals(98, ((int[]) Role.effects.elementAt(0))[2]);
        assertTrue(game.level.isClear(1060, 170) && game.level.isClear(1084, 188));
        // It circles for 36 frames; then the leader is free again.
        assertTrue(until(() -> lead.state == 5, 40));
        assertTrue(Role.effects.isEmpty());
    }

    @Test
    public void onlyMember0sAttackTripsASwitch() throws Exception {
        newGame();
        enterRoom(21, 13, 0);
        // Switch row 0 at (160,400); the leader stands left of it, facing it.
        lead(1);
        ready(144, 400, 3);
        press(key(FIRE));
        frames(10);
        assertEquals(0, Level.objects[0][3]);
        lead(0);
        ready(144, 400, 3);
        press(key(FIRE));
        frames(10);
        assertEquals(1, Level.objects[0][3]);
    }

    @Test
    public void onlyMember1sAttackBreaksABreakable() throws Exception {
        newGame();
        // The breakable, row 3 of room 11, at (80,176); the leader stands right of it, facing it.
        ready(96, 176, 2);
        press(key(FIRE));
        frames(10);
        assertEquals(0, Level.objects[3][3]);
        lead(1);
        ready(96, 176, 2);
        press(key(FIRE));
        frames(10);
        assertEquals(2, Level.objects[3][3]);
        // Broken, it no longer stops the walk.
        hold(key(LEFT), 10);
        assertEquals(56, leader().posX);
    }

    /** Room 14's no-fire corridor is left only across a clearing strip, and a new room clears it too. */
    @Test
    public void fireIsRefusedOnlyInsideTheNoFireCorridor() throws Exception {
        newGame();
        enterRoom(14, 24, 0);
        // From the entry (592,344) the leader walks left over the strip at x 496.
        hold(key(LEFT), 30);
        assertTrue(leader().posX < 480 && game.blocked);
        // The corridor's wall (row 22, from y 352) stops the walk down.
        hold(key(DOWN), 8);
        assertEquals(352, leader().posY);
        press(key(FIRE));
        assertEquals(5, leader().state);
        // Back out across the strip at x 528, fire works.
        hold(key(RIGHT), 30);
        assertFalse(game.blocked);
        hold(key(LEFT), 24);
        assertTrue(game.blocked);
        enterRoom(13, 14, 0);
        assertFalse(game.blocked);
        ready(leader().posX, leader().posY, 1);
        press(key(FIRE));
        assertEquals(8, leader().state);
    }
}
