import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 12: room 11's split point (row 2, (48,96)), where hero 0 climbs up alone. */
public class SplitTest extends GameHarness {
    /** Room 11 with the party merged behind hero 0, who stands on the split point. */
    static void onSplitPoint() throws Exception {
        newGame();
        game.entities[1].hidden = true;
        game.entities[2].hidden = true;
        leader().posX = 48;
        leader().posY = 97;
        frames(1);
    }

    static void split() throws Exception {
        press(key(Canvas.UP));
        until(() -> leader().state == 5, 30);
    }

    /** Walks with a direction key held until the condition holds, at most n frames. */
    static boolean walk(int action, java.util.function.BooleanSupplier condition, int n) throws Exception {
        screen.keyPressed(key(action));
        boolean held = until(condition, n);
        screen.keyReleased(key(action));
        frames(1);
        return held;
    }

    @Test
    public void thePartySplitsAtTheSplitPointAndRejoinsByWalkingIntoTheOthers() throws Exception {
        onSplitPoint();
        split();
        assertEquals(1, GameScreen.formation);
        assertEquals(48, leader().posX);
        assertEquals(27, leader().posY);
        Role pair = game.entities[1];
        assertFalse(pair.hidden);
        assertEquals(64, pair.posX);
        assertEquals(92, pair.posY);
        assertTrue(game.entities[2].hidden);

        assertTrue(walk(Canvas.DOWN, () -> leader().posY >= 92, 40));
        assertTrue(walk(Canvas.RIGHT, () -> GameScreen.formation == 3, 10));
        assertTrue(pair.hidden);
        assertArrayEquals(new byte[]{0, 1, 2}, game.activeOrder);
    }

    @Test
    public void onlyHero0SplitsAndTheOthersRejoinOnlyWhenTheyCan() throws Exception {
        onSplitPoint();
        // With hero 1 leading, the up key walks on.
        lead(1);
        leader().posX = 48;
        leader().posY = 97;
        frames(1);
        hold(key(Canvas.UP), 4);
        assertEquals(3, GameScreen.formation);
        assertTrue(leader().posY < 97);

        onSplitPoint();
        split();
        // Member 1 cannot join while not enabled, nor while not standing (state 5).
        game.entities[1].enabled = false;
        leader().posX = 64;
        leader().posY = 92;
        frames(1);
        assertEquals(1, GameScreen.formation);
        game.entities[1].enabled = true;
        game.entities[1].setState((byte) 24);
        frames(1);
        assertEquals(1, GameScreen.formation);
        assertTrue(until(() -> GameScreen.formation == 3, 10));
    }

    @Test
    public void thePairLedBy0WalksIntoHero0() throws Exception {
        onSplitPoint();
        split();
        // 0 passes the lead to the pair (members 1 and 2), which walks back into hero 0.
        press(Canvas.KEY_NUM0);
        assertEquals(2, GameScreen.formation);
        assertEquals(1, GameScreen.activeIndex);
        game.entities[0].posX = 64;
        game.entities[0].posY = 60;
        assertTrue(walk(Canvas.UP, () -> GameScreen.formation == 3, 20));
        assertTrue(game.entities[0].hidden);
        assertArrayEquals(new byte[]{1, 2, 0}, game.activeOrder);
    }
}
