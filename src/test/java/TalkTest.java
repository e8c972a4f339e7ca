import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: fire while facing an NPC shows its message (state 10) until a key; an NPC with a scene starts it. */
public class TalkTest extends GameHarness {
    @Test
    public void fireFacingAnNpcShowsItsMessageUntilAKey() throws Exception {
        newGame();
        enterRoom(16, 17, 0);
        // From the entry (104,64) the leader walks down until NPC 0 (type 10, message 147) stops him.
        hold(key(GameState.LEFT), 2);
        hold(key(GameState.DOWN), 8);
        press(key(GameState.FIRE));
        assertEquals(10, GameState.screen);
        assertEquals(147, GameState.messageId);
        frames(20);
        assertEquals(10, GameState.screen);
        press(key(GameState.FIRE));
        assertEquals(7, GameState.screen);
        // The key that closes the message is not also an attack.
        assertEquals(5, leader().state);
    }

    @Test
    public void anNpcWithASceneStartsItInsteadOfItsMessage() throws Exception {
        newGame();
        enterRoom(16, 17, 0);
        // Above the save point (NPC 1: type 5, message 20, scene 5).
        leader().posX = 224;
        leader().posY = 210;
        hold(key(GameState.DOWN), 8);
        press(key(GameState.FIRE));
        assertTrue(game.inputLocked);
        assertEquals(5, game.pendingAction);
        assertEquals(21, GameState.messageId);
        playScene(20);
        assertEquals(7, GameState.screen);
    }

    /** talkToNpc: only an NPC with a bubble and a scene number starts a scene; facingNpc needs the NPC in front. */
    @Test
    public void aBubbleWithoutASceneTalksAndFacingAwayDoesNothing() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        Hero npc = game.npcs[1];
        assertTrue(npc.bubbleActive);
        leader().posX = npc.posX;
        leader().posY = npc.posY - 8;
        leader().direction = 1;
        press(key(GameState.FIRE));
        assertEquals(10, GameState.screen);
        assertEquals(30, GameState.messageId);
        assertFalse(game.inputLocked);
        press(key(GameState.FIRE));
        leader().posX = npc.posX;
        leader().posY = npc.posY - 8;
        leader().direction = 0;
        press(key(GameState.FIRE));
        assertEquals(7, GameState.screen);
    }
}
