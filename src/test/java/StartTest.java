import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: a new game loads room 11 with three heroes, draws it and keeps running. */
public class StartTest extends GameHarness {
    @Test
    public void newGameLoadsRoom11WithThreeHeroes() throws Exception {
        newGame();
        assertEquals(7, GameState.screen);
        assertEquals(11, game.cooldown);
        assertEquals(3, game.entities.length);
        assertNotNull(Level.objects);
        int x = leader().posX;
        frames(50);
        assertEquals(7, GameState.screen);
        assertTrue(leader().posX == x);
    }
}
