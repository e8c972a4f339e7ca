/*
 * Checks that the save point's scene writes the progress to the "save" record store, and that
 * restore() reads it back into a fresh game. restore() reaches the private GameState.restore by
 * reflection on the shared screen. A true result starts a room load (screen 15), so each test runs
 * frames until play resumes (screen 7). With no record, restore() returns false and the new game
 * in room 11 is left as it was.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 8: the save point (NPC type 5, scene 5) refills the hearts and saves
 * (GameState.saveProgress); the next start resumes there. A start builds the one GameScreen, whose
 * GameState runs restore() in its constructor; the test calls that same restore() on the running
 * game after the progress is reset.
 */
public class SaveTest extends GameHarness {
    /**
     * The Boolean result is true when a record was read and the room load has started.
     */
    static boolean restore() throws Exception {
        Method restore = GameState.class.getDeclaredMethod("restore");
        restore.setAccessible(true);
        return (Boolean) restore.invoke(screen);
    }

    @Test
    public void theSavePointRefillsTheHeartsAndTheNextStartResumesThere() throws Exception {
        newGame();
        // Room 16 from 17 holds the save point. The leader is set at (224,210), walks down to it,
        // and fire starts its scene.
        enterRoom(16, 17, 0);
        leader().maxHealth = 5;
        leader().health = 1;
        leader().posX = 224;
        leader().posY = 210;
        hold(key(GameState.DOWN), 8);
        press(key(GameState.FIRE));
        playScene(20);
        assertEquals(5, leader().health);
        // A new game resets the progress before restore runs. The party then resumes at room 16's
        // entry (104,64), not where it stood when it saved.
        newGame();
        assertTrue(restore());
        until(() -> GameState.screen == 7, 20);
        assertEquals(16, game.currentRoom);
        assertEquals(104, leader().posX);
        assertEquals(64, leader().posY);
        assertEquals(5, leader().health);
        assertEquals(5, leader().maxHealth);
    }

    @Test
    public void restoreReadsBackWhatReloadWrote() throws Exception {
        newGame();
        enterRoom(21, 13, 0);
        GameScreen.flags[25][1] = 1;
        GameScreen.activeOrder = new byte[]{2, 0, 1};
        GameScreen.activeIndex = 2;
        game.chainSize = 3;
        game.portalsOpen = 1;
        game.entities[1].abilityCount = 3;
        screen.saveProgress();
        // A second save replaces the first.
        game.chainSize = 4;
        // The expected chainSize of 4 and the single record show that the second save overwrote
        // the first.
        screen.saveProgress();
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        newGame();
        assertTrue(restore());
        // Screen 15 is the room load, which restore starts before play resumes.
        assertEquals(15, GameState.screen);
        until(() -> GameState.screen == 7, 20);
        assertEquals(21, game.currentRoom);
        assertEquals(13, game.previousRoom);
        assertEquals(1, GameScreen.flags[25][1]);
        assertArrayEquals(new byte[]{2, 0, 1}, GameScreen.activeOrder);
        assertEquals(2, GameScreen.activeIndex);
        assertEquals(4, game.chainSize);
        assertEquals(1, game.portalsOpen);
        assertEquals(3, game.entities[1].abilityCount);
        assertEquals(48, leader().posX);
    }

    @Test
    public void withoutARecordRestoreLeavesTheGameAlone() throws Exception {
        newGame();
        try {
            // The delete throws when no store exists yet, which is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // none saved yet
        }
        assertFalse(restore());
        assertEquals(7, GameState.screen);
        assertEquals(11, game.currentRoom);
    }
}
