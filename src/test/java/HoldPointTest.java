/*
 * Tests room 13's hold point, its mechanism and gate, and its portal pair. inRoom13 starts a new
 * game, gives entity 1 abilityCount 3, turns the lead with the 0 key to the wanted member, and
 * places that member. The tests then press FIRE and read member states, column 3 of rows 5 and 6,
 * the message screen, or findTriggerIndex. spawns reads GameScreen's spawnQueue by reflection, and
 * spawnsAt counts the queued effects at a point.
 */
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * Job 18 in room 13: hero 1 holds the hold point (row 4, (560,320)), which drives the mechanism
 * (row 5) and its gate (row 6, (640,320)); portals rows 7 (880,256) and 8 (960,256) are a pair.
 */
public class HoldPointTest extends GameHarness {
    /** Room 13 with the member leading at (x, y); hero 1 has its third ability (abilityCount 3). */
    static Role inRoom13(int member, int x, int y) throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        // This is set before the lead turns, so hero 1 has the ability whichever member ends up
        // leading.
        game.entities[1].abilityCount = 3;
        lead(member);
        leader().posX = x;
        leader().posY = y;
        frames(1);
        return leader();
    }

    static void assertRows5And6(int state) {
        // Both rows read 1 before the hold and 0 while hero 1 holds, so they are always checked
        // together.
        assertEquals(state, Level.objects[5][3]);
        assertEquals(state, Level.objects[6][3]);
    }

    /** The effects GameScreen.queueSpawn has queued, as {x, y, frame, type, transform}. */
    static Vector spawns() throws Exception {
        Field f = GameScreen.class.getDeclaredField("spawnQueue");
        f.setAccessible(true);
        // get(null) works because spawnQueue is a static field.
        return (Vector) f.get(null);
    }

    static int spawnsAt(int x, int y, int type) throws Exception {
        int n = 0;
        for (int i = 0; i < spawns().size(); i++) {
            int[] s = (int[]) spawns().elementAt(i);
            // Only x, y and type are compared. The frame (s[2]) and transform (s[4]) are ignored.
            if (s[0] == x && s[1] == y && s[3] == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void hero1HoldsTheHoldPointAndTheMechanismOpensItsGate() throws Exception {
        Role hero1 = inRoom13(1, 560, 316);
        assertRows5And6(1);
        press(key(FIRE));
        frames(1);
        assertEquals(14, hero1.state);
        assertEquals(560, hero1.posX);
        assertEquals(316, hero1.posY);
        assertRows5And6(0);

        // lead presses 0 only while another member leads, so this second FIRE always goes to hero
        // 1.
        lead(1);
        press(key(FIRE));
        assertEquals("let go", 5, hero1.state);
        assertRows5And6(1);
    }

    @Test
    public void letGoIsRefusedWhileAMemberStandsInTheOpenGate() throws Exception {
        Role hero1 = inRoom13(1, 560, 316);
        press(key(FIRE));
        frames(1);
        // 636 places the current leader at the open gate at (640,320). Hero 1's FIRE then shows
        // message 144 instead of letting go.
        leader().posX = 636;
        lead(1);
        press(key(FIRE));
        assertEquals(10, GameState.screen);
        assertEquals(144, GameState.messageId);
        assertEquals(14, hero1.state);
        assertRows5And6(0);
    }

    @Test
    public void theHoldPointAnswersHero1WithTheThirdAbilityOnItsBox() throws Exception {
        Role hero1 = inRoom13(1, 560, 316);
        assertEquals(4, game.findTriggerIndex((byte) 31));
        // Worked edges of the box: x 560 and 569 match, x 570 does not, and y 310 does not.
        hero1.posX = 569;
        assertEquals(4, game.findTriggerIndex((byte) 31));
        hero1.posX = 570;
        assertEquals("off its 4x4 box", -1, game.findTriggerIndex((byte) 31));
        hero1.posX = 560;
        hero1.posY = 310;
        assertEquals(-1, game.findTriggerIndex((byte) 31));
        hero1.posY = 316;
        hero1.abilityCount = 2;
        assertEquals("second ability", -1, game.findTriggerIndex((byte) 31));

        // This starts a new game with hero 0 leading at the same spot. The hold point ignores hero
        // 0.
        inRoom13(0, 560, 316);
        assertEquals("hero 0", -1, game.findTriggerIndex((byte) 31));
    }

    @Test
    public void firingOnAPortalActsOnItsPartner() throws Exception {
        inRoom13(0, 888, 248);
        game.portalsOpen = 1;
        // The queue is emptied first, so only effects from this FIRE are counted.
        spawns().removeAllElements();
        press(key(FIRE));
        // The FIRE is made at (888,248) on row 7's portal, but the effect is queued at x 964, the
        // partner row 8 at 960 plus 4.
        assertEquals("effect 13 at row 8", 1, spawnsAt(964, 248, 13));
        assertEquals("none at row 7", 0, spawnsAt(884, 248, 13));
    }

    @Test
    public void portalsAnswerHero0InPhase1OnTheirBox() throws Exception {
        Role hero0 = inRoom13(0, 888, 248);
        // portalsOpen 0 gives -1. At 1, x 888 and 905 match, x 906 does not, and y 230 does not.
        assertEquals("phase 0", -1, game.findTriggerIndex((byte) 44));
        game.portalsOpen = 1;
        assertEquals(7, game.findTriggerIndex((byte) 44));
        hero0.posX = 905;
        assertEquals(7, game.findTriggerIndex((byte) 44));
        hero0.posX = 906;
        assertEquals("off its 20x20 box", -1, game.findTriggerIndex((byte) 44));
        hero0.posX = 888;
        hero0.posY = 230;
        assertEquals(-1, game.findTriggerIndex((byte) 44));

        inRoom13(1, 888, 248);
        game.portalsOpen = 1;
        assertEquals("hero 1", -1, game.findTriggerIndex((byte) 44));
        press(key(FIRE));
        // With hero 1 leading, FIRE on the portal leaves portalPressed false.
        assertFalse(game.portalPressed);
    }
}
