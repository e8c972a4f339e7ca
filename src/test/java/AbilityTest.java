import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 4: the 3 and 1 keys step through the leader's abilities; the HUD's icons follow and the gauge fills. */
public class AbilityTest extends GameHarness {
    /** The HUD's three ability icons: the chosen one's portrait, the next one's and the previous one's small frames. */
    private static int[] icons() throws Exception {
        int[] frames = new int[3];
        String[] names = {"abilityFrame", "nextAbilityFrame", "prevAbilityFrame"};
        for (int i = 0; i < 3; i++) {
            Field field = GameScreen.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            frames[i] = field.getByte(game);
        }
        return frames;
    }

    @Test
    public void threeAndOneChangeTheAbilityTheIconsFollowAndTheGaugeFills() throws Exception {
        newGame();
        frames(6);
        assertEquals(40, game.gaugeFill);
        assertArrayEquals(new int[]{0, 3, 3}, icons());
        press(KEY_NUM3);
        assertEquals(1, game.cycleIndex);
        assertArrayEquals(new int[]{2, 1, 1}, icons());
        // The gauge empties and fills again, 2 a frame for member 0's second ability.
        assertEquals(2, game.gaugeFill);
        frames(18);
        assertEquals(38, game.gaugeFill);
        frames(2);
        assertEquals(40, game.gaugeFill);
        press(KEY_NUM1);
        assertEquals(0, game.cycleIndex);
        assertArrayEquals(new int[]{0, 3, 3}, icons());
        assertEquals(7, game.gaugeFill);
    }

    @Test
    public void theAbilitiesWrapAndEachFillsAtItsOwnRate() throws Exception {
        newGame();
        press(KEY_NUM0);
        frames(6);
        press(KEY_NUM0);
        frames(6);
        // Member 2 has three abilities; from the first, 1 steps back to the last.
        assertEquals(2, GameScreen.activeIndex);
        int[] steps = {KEY_NUM1, KEY_NUM3, KEY_NUM3};
        int[] index = {2, 0, 1};
        int[] rate = {10, 3, 1};
        for (int i = 0; i < 3; i++) {
            press(steps[i]);
            assertEquals(index[i], game.cycleIndex);
            frames(1);
            assertEquals(2 * rate[i], game.gaugeFill);
        }
    }

    @Test
    public void eachMemberKeepsItsOwnAbility() throws Exception {
        newGame();
        press(KEY_NUM3);
        press(KEY_NUM0);
        frames(6);
        // Member 1 comes in on its own first ability; member 0's second one waits for its turn.
        assertEquals(0, game.cycleIndex);
        press(KEY_NUM0);
        frames(6);
        press(KEY_NUM0);
        frames(6);
        assertEquals(0, GameScreen.activeIndex);
        assertEquals(1, game.cycleIndex);
    }

    @Test
    public void aNewGameBeginsOnMember0sFirstAbility() throws Exception {
        newGame();
        press(KEY_NUM0);
        frames(6);
        press(KEY_NUM0);
        frames(6);
        press(KEY_NUM1);
        assertEquals(2, game.cycleIndex);
        // Member 0 has two abilities, so index 2 would be past its list.
        newGame();
        assertEquals(7, GameState.screen);
        assertEquals(0, game.cycleIndex);
        frames(2);
    }
}
