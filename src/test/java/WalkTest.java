import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the arrow keys walk the leader, and the party merged in it; the view follows. */
public class WalkTest extends GameHarness {
    @Test
    public void keysMoveTheLeaderAndThePartyAndTheViewFollows() throws Exception {
        newGame();
        // Room 13 is larger than the screen; the party comes in at (600,64).
        enterRoom(13, 11, 0);
        Role lead = leader();
        hold(key(DOWN), 40);
        hold(key(RIGHT), 10);
        // 4 px a frame, and the walk ends when the key is let go.
        assertEquals(640, lead.posX);
        assertEquals(224, lead.posY);
        assertEquals(5, lead.state);
        frames(20);
        // The view has come to rest with the leader at its centre.
        assertEquals(640 + 8 - 120, Level.scrollX);
        assertEquals(224 + 4 - 160, Level.scrollY);
        // The others walked along: the next leader takes over where the walk ended.
        press(KEY_NUM0);
        assertEquals(1, GameScreen.activeIndex);
        assertEquals(640, leader().posX);
        assertEquals(224, leader().posY);
        // The swap effect ends before the next test.
        frames(6);
    }
}
