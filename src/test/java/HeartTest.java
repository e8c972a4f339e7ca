/*
 * Checks room 13's heart pickup. beforeHeart starts a fresh game, enters room 13 and puts the
 * leader left of the heart. Each test then moves the leader onto the heart and reads the hero's
 * health fields and the heart's column 3, which turns 1 once the heart is taken. walkOut walks the
 * leader into an exit and waits first for the loading screen (15), then for the room screen (7),
 * so the tests can check a second entry into the room.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 13: room 13's heart (row 3, (640,128)). */
public class HeartTest extends GameHarness {
    static short[] heart() {
        return Level.objects[3];
    }

    /** Room 13 with the leader at (600, 128), left of the heart. */
    static void beforeHeart() throws Exception {
        newGame();
        enterRoom(13, 11, 0);
        leader().posX = 600;
        leader().posY = 128;
        frames(1);
    }

    /** Walks from (x, y) with a direction key into an exit, until room to has loaded. */
    static void walkOut(int x, int y, int action, int to) throws Exception {
        leader().posX = x;
        leader().posY = y;
        screen.keyPressed(key(action));
        // The key is released only after loading begins, and before the wait for screen 7, so it
        // is not still held when the new room starts.
        assertTrue(until(() -> GameState.screen == 15, 20));
        screen.keyReleased(key(action));
        assertTrue(until(() -> GameState.screen == 7, 20));
        assertEquals(to, game.currentRoom);
    }

    @Test
    public void takingTheHeartRaisesTheMaximumHealthOnceAndMarksItTaken() throws Exception {
        beforeHeart();
        Role hero = leader();
        assertEquals(3, hero.maxHealth);
        hold(key(Canvas.RIGHT), 20);
        assertTrue(hero.posX > 660);
        assertEquals(4, hero.maxHealth);
        assertEquals(4, hero.health);
        assertEquals(1, heart()[3]);
        assertEquals(1, GameScreen.flags[20][1]);
        hold(key(Canvas.LEFT), 20);
        assertTrue(hero.posX < 620);
        assertEquals(4, hero.maxHealth);
        // Nor when the room is entered again: out by the exit to room 11 and back.
        walkOut(592, 72, Canvas.UP, 11);
        // The second walk comes back into room 13. The heart's column 3 must still read 1 after
        // the room has loaded again.
        walkOut(272, 328, Canvas.DOWN, 13);
        assertEquals(1, heart()[3]);
        leader().posX = 640;
        leader().posY = 128;
        frames(1);
        assertEquals(4, leader().maxHealth);
    }

    @Test
    public void aHurtHeroTakesItLaterAndAtSixItRaisesNothing() throws Exception {
        beforeHeart();
        Role hero = leader();
        // With cooldown at 30, the first frame on the heart leaves it untaken. The until call
        // allows 40 frames for the pickup to happen.
        Role.cooldown = 30;
        hero.posX = 640;
        frames(1);
        assertEquals(0, heart()[3]);
        assertTrue(until(() -> heart()[3] == 1, 40));
        assertEquals(4, hero.maxHealth);

        beforeHeart();
        hero = leader();
        // At maxHealth 6 the heart is still marked taken, but maxHealth stays 6 and health stays
        // 5.
        hero.maxHealth = 6;
        hero.health = 5;
        hero.posX = 640;
        frames(1);
        assertEquals(1, heart()[3]);
        assertEquals(6, hero.maxHealth);
        assertEquals(5, hero.health);
    }
}
