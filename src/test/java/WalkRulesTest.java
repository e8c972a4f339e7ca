import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * What the walk rests on: Role.moveWithCollision stops the leader flush against each kind of
 * obstacle, from each side, and the view stays inside the map.
 */
public class WalkRulesTest extends GameHarness {
    /** Puts the leader at (x, y) and holds the arrow key for n frames. */
    private static Role walk(int x, int y, int action, int n) throws Exception {
        Role lead = leader();
        lead.posX = x;
        lead.posY = y;
        hold(key(action), n);
        return lead;
    }

    @Test
    public void wallsStopTheLeaderFlush() throws Exception {
        newGame();
        // Room 11's border: the right wall's column begins at 304, the left one ends at 16.
        assertEquals(288, walk(250, 200, RIGHT, 20).posX);
        assertEquals(16, walk(40, 200, LEFT, 20).posX);
        assertEquals(24, walk(100, 60, UP, 20).posY);
    }

    @Test
    public void blocksStopTheLeaderFlush() throws Exception {
        newGame();
        // Block 0 covers x 176..207, y 240..271.
        assertEquals(160, walk(120, 264, RIGHT, 20).posX);
        assertEquals(240, walk(184, 200, DOWN, 20).posY);
        assertEquals(208, walk(240, 250, LEFT, 20).posX);
    }

    @Test
    public void solidObjectsStopTheLeaderFlush() throws Exception {
        newGame();
        // The closed gate (row 1) covers x 256..287, y 128..159; the breakable (row 3) x 80..95,
        // y 144..175. The plate (row 0) and the split point (row 2) are walked on.
        assertEquals(168, walk(264, 210, UP, 20).posY);
        assertEquals(96, walk(130, 170, LEFT, 20).posX);
        assertEquals(128, walk(264, 100, DOWN, 20).posY);
    }

    @Test
    public void npcsStopTheLeaderFlush() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        // NPC 6 stands at (832,160).
        assertEquals(848, walk(900, 160, LEFT, 20).posX);
        assertEquals(152, walk(832, 100, DOWN, 20).posY);
    }

    @Test
    public void theViewStaysInsideTheMap() throws Exception {
        newGame();
        // Room 11 is 320x352 and the view 240x320: the view moves 80 across and 32 down at most.
        walk(288, 320, RIGHT, 1);
        frames(20);
        assertEquals(80, Level.scrollX);
        assertEquals(32, Level.scrollY);
        // A shake at the bottom edge does not push the view past it.
        GameScreen.shakeTicks = 5;
        frames(1);
        assertEquals(32, Level.scrollY);
        walk(16, 24, LEFT, 1);
        frames(20);
        assertEquals(0, Level.scrollX);
        assertEquals(0, Level.scrollY);
    }
}
