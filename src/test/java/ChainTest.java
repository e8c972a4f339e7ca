/*
 * Drives hero 2's chain over room 12's gap through key presses: FIRE in front of a ledge opens the
 * chain editor, direction keys add or take back cells, and FIRE again places the chain, which the
 * party can then cross. Each test rebuilds the game with hero2AtTheGap, and the static layingChain
 * flag is reset after every test so that one stopped inside the editor cannot leave the next test
 * in it.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Job 16: hero 2 lays the chain over room 12's gap (ledge tiles 5 in column 30, chain tiles 6 in
 * column 31, floor again in column 32) and walks over it.
 */
public class ChainTest extends GameHarness {
    /** Hero 2 leads in room 12, facing the gap from (464,220), with a chain of chainSize cells. */
    static Role hero2AtTheGap(int chainSize) throws Exception {
        // A fresh game on each call, so a test can call this again to start over; x 464 is column
        // 29, the floor just left of the ledge column at 480, and direction 3 faces right toward
        // it.
        newGame();
        enterRoom(12, 11, 0);
        lead(2);
        game.chainSize = (byte) chainSize;
        Role hero = leader();
        hero.posX = 464;
        hero.posY = 220;
        hero.direction = 3;
        frames(1);
        return hero;
    }

    @After
    public void leaveTheChainEditor() {
        GameScreen.layingChain = false;
    }

    @Test
    public void hero2LaysTheChainOverTheGapAndWalksOverIt() throws Exception {
        Role hero = hero2AtTheGap(2);
        hold(key(RIGHT), 10);
        assertEquals("the gap stops the walk", 464, hero.posX);

        press(key(FIRE));
        assertEquals(34, hero.state);
        assertTrue(GameScreen.layingChain);
        // The first cell lies one 16 px column ahead of the hero, at the ledge column's left edge
        // (30 × 16 = 480).
        assertEquals(480, Level.chainCells[0][0]);
        press(key(RIGHT));
        assertEquals("extends", 1, game.level.chainTip);
        assertEquals(496, Level.chainCells[1][0]);
        press(key(LEFT));
        assertEquals("retracts", 0, game.level.chainTip);
        // Retracting writes cell 1 back onto cell 0's place, so 496 does not stay behind.
        assertEquals(480, Level.chainCells[1][0]);
        press(key(RIGHT));
        press(key(FIRE));
        assertFalse(GameScreen.layingChain);
        assertEquals(-1, game.level.chainTip);

        frames(6);
        hold(key(RIGHT), 20);
        // Column 32's floor starts at 32 × 16 = 512, so reaching it means the walk crossed both
        // the ledge and the chain columns.
        assertTrue("over the chain to the far floor: " + hero.posX, hero.posX >= 512);
    }

    @Test
    public void noChainWithoutHero2ItsBonusAndALedgeAhead() throws Exception {
        Role hero = hero2AtTheGap(1);
        press(key(FIRE));
        assertFalse("chainSize 1", GameScreen.layingChain);

        hero = hero2AtTheGap(2);
        hero.direction = 2;
        press(key(FIRE));
        assertFalse("facing the floor", GameScreen.layingChain);

        hero2AtTheGap(2);
        lead(0);
        leader().posX = 464;
        leader().posY = 220;
        leader().direction = 3;
        assertFalse("hero 0", game.canLayChain());
    }

    @Test
    public void boxFreeAtTellsLedgeTilesFromChainTiles() throws Exception {
        hero2AtTheGap(2);
        // 488 lies in column 30 and 504 in column 31; the flag picks the tile kind that counts,
        // true for ledge and false for chain, and 472 in floor column 29 matches neither.
        assertTrue(game.level.canChainReach(488, 216, true));
        assertFalse(game.level.canChainReach(488, 216, false));
        assertTrue(game.level.canChainReach(504, 216, false));
        assertFalse(game.level.canChainReach(504, 216, true));
        assertFalse(game.level.canChainReach(472, 216, true) || game.level.canChainReach(472, 216, false));
    }

    @Test
    public void theChainGrowsCellByCellUpToBonusLevel() throws Exception {
        hero2AtTheGap(3);
        press(key(FIRE));
        press(key(LEFT));
        assertEquals("no ledge tile to the left", 0, game.level.chainTip);
        press(key(DOWN));
        press(key(DOWN));
        // chainTip counts from 0, so tip 2 is three cells, the limit at chainSize 3; each DOWN
        // went one cell lower, 224 to 240 to 256.
        assertEquals(2, game.level.chainTip);
        assertEquals("the third cell goes on from the second", 256, Level.chainCells[2][1]);
        press(key(FIRE));

        hero2AtTheGap(2);
        press(key(FIRE));
        press(key(RIGHT));
        press(key(DOWN));
        // At chainSize 2 the DOWN after RIGHT adds nothing, so cell 1 keeps the row it got from
        // RIGHT.
        assertEquals("two cells at chainSize 2", 1, game.level.chainTip);
        assertEquals(224, Level.chainCells[1][1]);
        press(key(FIRE));
    }

    @Test
    public void aPlacedChainBearsThePartyUntilTheNextOneAndNoneStartsOnIt() throws Exception {
        Role hero = hero2AtTheGap(2);
        press(key(FIRE));
        press(key(RIGHT));
        press(key(FIRE));
        frames(6);
        assertTrue(game.level.isFree(488, 216) && game.level.isFree(504, 216));

        hero.posX = 480;
        assertFalse("standing on the chain", game.canLayChain());

        hero.posX = 464;
        press(key(FIRE));
        assertTrue(GameScreen.layingChain);
        // Opening the editor again lifts the placed chain, so the ledge column blocks again until
        // a new chain is placed.
        assertFalse("a new chain takes the old one up", game.level.isFree(488, 216));
        press(key(FIRE));
    }
}
