import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Job 1: a new game loads room 11 with three heroes, draws it and the HUD, and keeps running. */
public class StartTest extends GameHarness {
    @Test
    public void aNewGamePlaysTheOpeningSceneInRoom11AndRuns() throws Exception {
        Method newGame = GameState.class.getDeclaredMethod("newGame");
        newGame.setAccessible(true);
        newGame.invoke(screen);
        assertTrue(until(() -> GameState.screen != 15, 20));
        assertEquals(11, game.currentRoom);
        assertEquals(3, game.entities.length);
        // The opening scene talks (message 0 first), then the other two join the leader.
        assertTrue(game.inputLocked);
        assertEquals(10, GameState.screen);
        assertEquals(0, GameState.messageId);
        playScene(300);
        assertFalse(game.inputLocked);
        assertTrue(game.entities[1].hidden && game.entities[2].hidden);
        assertFalse(leader().hidden);
        frames(50);
        assertEquals(7, GameState.screen);
        // The room's floor and the HUD's status bar (image 105 at the top left) are drawn.
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 120 + Level.scrollX % 16, 300, 1, 1);
        assertEquals(0x3C5A28, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 75, 8, 1, 1);
        assertNotEquals(0x3C5A28, pixel[0] & 0xFFFFFF);
    }
}
