import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: entering a trigger area runs its scene once: moves, messages, pans and shake; its flag stops a rerun. */
public class ScenesTest extends GameHarness {
    /** Room 23 from 21 stands below scene 20's area (256,224,32,16); the party walks up into it. */
    static void walkIntoScene20() throws Exception {
        enterRoom(23, 21, 0);
        screen.keyPressed(key(GameState.UP));
        until(() -> game.inputLocked, 30);
        screen.keyReleased(key(GameState.UP));
    }

    @Test
    public void aTriggerAreaRunsItsSceneOnce() throws Exception {
        newGame();
        walkIntoScene20();
        assertEquals(20, game.pendingAction);
        int x = leader().posX;
        int messages = 0;
        int viewMin = 999;
        int viewMax = -1;
        for (int i = 0; i < 300 && game.inputLocked; i++) {
            if (GameState.screen == 10) {
                messages++;
                press(key(GameState.FIRE));
            } else {
                frames(1);
            }
            // After the walk the party stands, and the camera pans over the room.
            if (messages > 0) {
                viewMin = Math.min(viewMin, Level.scrollX);
                viewMax = Math.max(viewMax, Level.scrollX);
            }
        }
        assertFalse(game.inputLocked);
        assertEquals(7, GameState.screen);
        assertTrue(leader().posX < x - 100);
        assertEquals(16, messages);
        assertTrue(viewMin < 10 && viewMax > 50);
        // Flag 30 is set: back in the area, nothing starts.
        leader().posX = 264;
        leader().posY = 240;
        hold(key(GameState.UP), 6);
        assertTrue(leader().posY < 224);
        assertFalse(game.inputLocked);
    }

    /** State 10 runs no update: the scene clock stands until a key closes the message. */
    @Test
    public void anOpenMessageHoldsTheSceneClock() throws Exception {
        newGame();
        walkIntoScene20();
        until(() -> GameState.screen == 10, 100);
        assertEquals(70, GameState.messageId);
        int x = leader().posX;
        frames(30);
        assertEquals(10, GameState.screen);
        assertEquals(70, GameState.messageId);
        assertEquals(x, leader().posX);
        // Scene 20 shows message 71 on the tick after 70.
        press(key(GameState.FIRE));
        assertEquals(10, GameState.screen);
        assertEquals(71, GameState.messageId);
        playScene(300);
    }

    /** Scene 14 waits for scene 13's flag 18; then it opens gate row 0 with a shake of the view. */
    @Test
    public void aSceneWaitsForItsFlagAndShakesTheView() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        leader().posX = 1100;
        leader().posY = 400;
        hold(key(GameState.DOWN), 6);
        assertFalse(game.inputLocked);
        GameScreen.flags[18][1] = 1;
        leader().posY = 400;
        hold(key(GameState.DOWN), 6);
        assertEquals(14, game.pendingAction);
        int shakes = 0;
        int y = Level.scrollY;
        for (int i = 0; i < 200 && game.inputLocked; i++) {
            if (GameState.screen == 10) {
                press(key(GameState.FIRE));
            } else {
                frames(1);
            }
            if (Math.abs(Level.scrollY - y) == 2) {
                shakes++;
            }
            y = Level.scrollY;
        }
        assertEquals(0, Level.objects[0][3]);
        assertTrue(shakes >= 2);
        assertEquals(1, GameScreen.flags[19][1]);
    }

    /** Room 10: scenes 17 and 7 share one area; scene 7 must not take over 17, which opens the gate to 31. */
    @Test
    public void scene7DoesNotTakeOverScene17() throws Exception {
        newGame();
        GameScreen.flags[27][1] = 1;
        enterRoom(10, 14, 0);
        leader().posX = 96;
        leader().posY = 240;
        screen.keyPressed(key(GameState.UP));
        until(() -> game.inputLocked, 10);
        screen.keyReleased(key(GameState.UP));
        playScene(200);
        assertEquals(17, game.pendingAction);
        assertEquals(0, Level.objects[0][3]);
    }

    /** wholePartyIn: the scenes move members 1 and 2, so a trigger waits for the whole party. */
    @Test
    public void aSplitPartyStartsNoScene() throws Exception {
        newGame();
        enterRoom(23, 21, 0);
        GameScreen.formation = 2;
        GameScreen.activeOrder = new byte[]{0, 1, -1};
        hold(key(GameState.UP), 20);
        assertTrue(leader().posY < 224);
        assertFalse(game.inputLocked);
    }

    /** Room 31 from 10: scene 21 plays once, and its NPC, who walks off, stays gone on the next visit. */
    @Test
    public void scene21PlaysOnceAndItsNpcStaysGone() throws Exception {
        newGame();
        enterRoom(31, 10, 0);
        until(() -> game.inputLocked, 3);
        assertEquals(21, game.pendingAction);
        int messages = 0;
        for (int i = 0; i < 200 && game.inputLocked; i++) {
            if (GameState.screen == 10) {
                messages++;
                assertEquals(106 + messages, GameState.messageId);
                press(key(GameState.FIRE));
            } else {
                frames(1);
            }
        }
        assertEquals(9, messages);
        assertEquals(7, GameState.screen);
        assertEquals(-10, game.npcs[0].posX);
        enterRoom(31, 10, 0);
        frames(5);
        assertFalse(game.inputLocked);
        assertEquals(1, game.npcs.length);
    }
}
