/*
 * Opens hero 2's cursor with a full gauge and FIRE, then steers it with single presses of one 16
 * px cell each. FIRE on block 0 picks it up, FIRE on an allowed cell starts the drag, and the
 * block slides there over several frames while the cursor holds still. FIRE on an empty cell or a
 * non-draggable block closes the cursor, and the cursor stays inside both the view and the map.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17: hero 2's cursor (third ability) picks up room 11's block 0 at (176,272), which is marked
 * draggable, and drags it within its bounds (x 144..288, y 224..304).
 */
public class CursorTest extends GameHarness {
    /** A new game; hero 2 leads from (x, y), turns to the third ability and opens the cursor. */
    static void openCursorFrom(int x, int y) throws Exception {
        newGame();
        lead(2);
        press(KEY_NUM3);
        press(KEY_NUM3);
        // The position is set before the gauge wait, so the cursor opens from this spot: from
        // (128,256) it starts at (128,272), one cell lower, with y marking the cell's bottom edge.
        leader().posX = x;
        leader().posY = y;
        openCursor();
    }

    static void openCursor() throws Exception {
        assertTrue(until(() -> game.gaugeFill == 40, 40));
        press(key(FIRE));
        assertTrue(Level.cursorMode);
    }

    static void presses(int action, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            press(key(action));
        }
    }

    static void assertBlock0At(int x, int y) {
        assertEquals(x, Level.blocks[0][0]);
        assertEquals(y, Level.blocks[0][1]);
    }

    @Test
    public void hero2sCursorPicksUpTheBlockAndDragsIt() throws Exception {
        openCursorFrom(128, 256);
        assertEquals(128, Level.cursorPos[0]);
        assertEquals(272, Level.cursorPos[1]);
        // Three presses take x from 128 to 176, block 0's column.
        presses(RIGHT, 3);
        press(key(FIRE));
        assertTrue("picked up", game.level.dragActive);
        presses(RIGHT, 2);
        press(key(FIRE));
        assertTrue(until(() -> !Level.cursorMode, 10));
        assertBlock0At(208, 272);
    }

    @Test
    public void theDragRunsOverDragStepsAndLandsExactlyOnTheDrop() throws Exception {
        openCursorFrom(128, 256);
        presses(RIGHT, 3);
        press(key(FIRE));
        presses(RIGHT, 3);
        presses(DOWN, 1);
        press(key(FIRE));
        // 48 x 16 px: six steps of (8, 16 / 6 = 2).
        assertBlock0At(184, 274);
        assertEquals(9, game.level.dragPos[2]);
        press(key(RIGHT));
        assertEquals("no cursor moves while the block moves", 224, Level.cursorPos[0]);
        // Six 2 px steps reach only 272 + 12 = 284; the remaining 4 px come on the following
        // frame, which lands exactly on 288.
        frames(4);
        assertBlock0At(224, 284);
        frames(1);
        assertBlock0At(224, 288);
        assertEquals("ready again", 2, game.level.dragPos[2]);
        assertFalse(Level.cursorMode);
    }

    @Test
    public void fireOnAnythingButADraggableBlockClosesTheCursor() throws Exception {
        openCursorFrom(128, 256);
        press(key(FIRE));
        assertFalse("an empty cell", Level.cursorMode);

        leader().posX = 96;
        leader().posY = 272;
        openCursor();
        presses(LEFT, 3);
        // From (96,272) the cursor opens at x 96; three LEFT presses reach 48, block 1's cell,
        // which is checked at the cell's centre.
        assertEquals(1, Level.blockAt(Level.cursorPos[0] + 8, Level.cursorPos[1] - 8));
        press(key(FIRE));
        assertFalse("block 1 is not draggable", Level.cursorMode);
        assertFalse(game.level.dragActive);
    }

    @Test
    public void aDropWhereTheBlockCannotStandIsRefusedAndTheStartCancels() throws Exception {
        openCursorFrom(224, 256);
        presses(LEFT, 3);
        press(key(FIRE));
        // 128 lies left of block 0's bounds, which start at 144, so the drop is refused and the
        // drag stays active.
        presses(LEFT, 3);
        press(key(FIRE));
        assertTrue("out of its bounds", game.level.dragActive);
        presses(RIGHT, 5);
        press(key(FIRE));
        assertTrue("onto hero 2", game.level.dragActive);
        assertEquals(7, game.level.dragPos[2]);
        // Two LEFT presses from 208 come back to 176, the block's start, where FIRE cancels
        // instead of moving the block.
        presses(LEFT, 2);
        press(key(FIRE));
        assertFalse(game.level.dragActive);
        assertFalse(Level.cursorMode);
        assertEquals(2, game.level.dragPos[2]);
        assertBlock0At(176, 272);
    }

    @Test
    public void theCursorStaysInTheViewAndTheMap() throws Exception {
        openCursorFrom(128, 256);
        // 25 presses move 400 px, more than the 320 by 352 map in either direction, so each
        // direction reaches its limit; the y limits carry the 16 px offset of a bottom-edge
        // position.
        presses(UP, 25);
        assertEquals(Math.max(Level.scrollY, 0) + 16, Level.cursorPos[1]);
        presses(LEFT, 25);
        assertEquals(Math.max(Level.scrollX, 0), Level.cursorPos[0]);
        presses(RIGHT, 25);
        assertEquals(Math.min(Level.scrollX + Level.viewWidth, 320), Level.cursorPos[0] + 16);
        presses(DOWN, 25);
        assertEquals(Math.min(Level.scrollY + Level.viewHeight, 352), Level.cursorPos[1]);
    }
}
