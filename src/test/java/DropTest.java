import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 19 in room 13: a drop-down edge (tile 2, columns 42-45, row 9) and the sideways-jump edges
 * (tile 3 in column 47 drops to the left, tile 4 in column 52 to the right; rows 16-20).
 */
public class DropTest extends GameHarness {
    /** The leader at (x, y) in room 13. */
    static Role at(int x, int y) throws Exception {
        Role hero = leader();
        hero.posX = x;
        hero.posY = y;
        frames(1);
        return hero;
    }

    /** Holds the key while the hero walks, for at most n frames; returns whether state came. */
    static boolean walkUntilState(Role hero, int action, int state, int n) throws Exception {
        screen.keyPressed(key(action));
        boolean seen = until(() -> hero.state == state, n);
        screen.keyReleased(key(action));
        return seen;
    }

    @Test
    public void aDropDownAndASidewaysJumpHappen() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        Role hero = at(688, 136);
        assertTrue(walkUntilState(hero, DOWN, 13, 10));
        assertEquals("onto the edge", 144, hero.posY);
        assertTrue(until(() -> hero.state == 5, 20));
        assertEquals(688, hero.posX);
        assertEquals("64 px down", 208, hero.posY);

        at(784, 288);
        assertTrue(walkUntilState(hero, LEFT, 20, 10));
        assertTrue(until(() -> hero.state == 5, 20));
        assertEquals(733, hero.posX);
        assertEquals(320, hero.posY);
    }

    @Test
    public void sideEdgesJumpOnlyTheWayTheyDrop() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        Role hero = at(720, 288);
        assertTrue("right into a left drop", !walkUntilState(hero, RIGHT, 20, 12) && hero.posX > 736);
        frames(1);

        at(856, 300);
        assertTrue("left into a right drop", !walkUntilState(hero, LEFT, 20, 12) && hero.posX < 840);
        frames(1);

        at(800, 300);
        assertTrue(walkUntilState(hero, RIGHT, 20, 10));
        assertTrue(until(() -> hero.state == 5, 20));
        assertEquals(851, hero.posX);
        assertEquals(332, hero.posY);
    }

    @Test
    public void theDropEdgeIsPassedWalkingUp() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        Role hero = at(688, 176);
        assertTrue(!walkUntilState(hero, UP, 13, 12) && hero.posY < 144);
    }
}
