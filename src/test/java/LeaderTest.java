import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the 0 key hands the lead to the next member, in each formation. */
public class LeaderTest extends GameHarness {
    @Test
    public void zeroRotatesTheLeadThroughTheFullParty() throws Exception {
        newGame();
        hold(key(RIGHT), 5);
        byte[][] orders = {{1, 2, 0}, {2, 0, 1}, {0, 1, 2}};
        for (int i = 0; i < 3; i++) {
            press(KEY_NUM0);
            frames(6);
            assertArrayEquals(orders[i], GameScreen.activeOrder);
            assertEquals(orders[i][0], GameScreen.activeIndex);
            // The new leader shows where the party stands; the others are merged in it.
            assertEquals(212, leader().posX);
            assertEquals(128, leader().posY);
            assertFalse(leader().hidden);
            assertTrue(game.entities[orders[i][1]].hidden && game.entities[orders[i][2]].hidden);
        }
    }

    @Test
    public void afterASplitTheLeadPassesToThePairAndBack() throws Exception {
        newGame();
        // Member 0 on the split point (row 2) climbs on alone; members 1 and 2 stay as a pair.
        leader().posX = 48;
        leader().posY = 96;
        frames(1);
        press(key(UP));
        frames(15);
        assertEquals(1, GameScreen.formation);
        press(KEY_NUM0);
        assertEquals(1, GameScreen.activeIndex);
        assertEquals(2, GameScreen.formation);
        // Within the pair member 2 takes member 1's place.
        press(KEY_NUM0);
        frames(6);
        assertEquals(2, GameScreen.activeIndex);
        assertEquals(64, leader().posX);
        assertEquals(92, leader().posY);
        assertTrue(game.entities[1].hidden);
        press(KEY_NUM0);
        assertEquals(0, GameScreen.activeIndex);
        assertEquals(1, GameScreen.formation);
    }

    @Test
    public void zeroIsIgnoredWhileTheLeaderWalks() throws Exception {
        newGame();
        screen.keyPressed(key(RIGHT));
        frames(2);
        press(KEY_NUM0);
        screen.keyReleased(key(RIGHT));
        frames(6);
        assertEquals(0, GameScreen.activeIndex);
    }
}
