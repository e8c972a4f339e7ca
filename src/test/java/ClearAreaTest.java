/*
 * Checks, through the whirlwind and through direct clearArea calls, that only clearable tile 7 is
 * removed, within a 3 × 3 tile square, and that cleared tiles then let the walk through.
 */
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The whirlwind clears a tile (Level.clearArea): room 13's clearable tiles (7) fill columns 66-67,
 * rows 10-11 (x 1056..1087, y 160..191).
 */
public class ClearAreaTest extends GameHarness {
    /**
     * Tests the pixel at the centre of tile (col, row); for example (66, 11) maps to (1064, 184).
     */
    static boolean tile7Clear(int col, int row) {
        return game.level.isClear(col * 16 + 8, row * 16 + 8);
    }

    @Test
    public void theWhirlwindClearsTheClearableTilesInItsWay() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        lead(1);
        // abilityCount 3 lets the two 3 presses reach the whirlwind, the third ability.
        leader().abilityCount = 3;
        press(KEY_NUM3);
        press(KEY_NUM3);
        Role hero1 = leader();
        hero1.posX = 1040;
        hero1.posY = 184;
        hero1.direction = 3;
        hold(key(RIGHT), 4);
        assertTrue("the tiles stop the walk", hero1.posX == 1040 && !tile7Clear(66, 11));

        assertTrue(until(() -> game.gaugeFill == 40, 40));
        press(key(FIRE));
        assertTrue(until(() -> tile7Clear(66, 10) && tile7Clear(67, 10) && tile7Clear(66, 11) && tile7Clear(67, 11), 3));
        assertTrue("the whirlwind goes round", until(() -> hero1.state == 5, 45));
        hold(key(RIGHT), 12);
        // 1088 is where column 68, the first column past the clearable patch, begins.
        assertTrue("past the tiles: " + hero1.posX, hero1.posX >= 1088);
    }

    @Test
    public void clearAreaClearsOnlyClearableTilesInItsThreeByThree() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        // Centred on tile (65, 11): columns 64-66, rows 10-12.
        game.level.clearArea(65 * 16 - 8, 11 * 16 + 16);
        assertTrue(tile7Clear(66, 10) && tile7Clear(66, 11));
        assertFalse(tile7Clear(67, 10) || tile7Clear(67, 11));
        // At the map's top-left corner the 3 × 3 square reaches the border, whose wall tiles are
        // not tile 7 and stay solid.
        game.level.clearArea(0, 16);
        assertFalse("the border wall", game.level.isClear(8, 8));
    }
}
