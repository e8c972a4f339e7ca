import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Job 20: room 36's boss fight, with its energy bar (drawBossBar), through scene 19 to the end: a new game. */
public class LastBossTest extends GameHarness {
    static Enemy boss() {
        return game.enemies[0];
    }

    /** Room 36 as from 35, with scene 18 played: it wakes the boss. */
    static void enterBossRoom() throws Exception {
        newGame();
        // Room 111's chest (portalsOpen 1) lets hero 0 use the portals.
        game.portalsOpen = 1;
        enterRoom(36, 35, 0);
        frames(1);
        playScene(100);
    }

    /** The platform rests in phase ph at (x, 232); hero 0 stands on portal row 1 (112,224) and fires. */
    static void lure(int ph, int x) throws Exception {
        until(() -> leader().state == 5, 40);
        Enemy.platformState[0] = (short) x;
        Enemy.platformState[1] = 232;
        Enemy.platformState[2] = (short) ph;
        Enemy.platformState[3] = 0;
        leader().posX = 104;
        leader().posY = 216;
        // The boss rides the platform.
        frames(1);
        press(key(GameState.FIRE));
    }

    static void attack() throws Exception {
        until(() -> game.gaugeFill == 40 && leader().state == 5, 40);
        press(key(GameState.FIRE));
        frames(4);
    }

    /** Paints a frame and returns the colour of each pixel of the bar's middle row, from x 5 on. */
    static int[] barRow() throws Exception {
        Field pending = GameState.class.getDeclaredField("pending");
        pending.setAccessible(true);
        pending.set(screen, Boolean.TRUE);
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        int[] row = new int[102];
        image.getRGB(row, 0, 102, 5, Level.viewHeight - 7, 102, 1);
        for (int i = 0; i < row.length; i++) {
            row[i] &= 0xffffff;
        }
        return row;
    }

    static int barWidth() throws Exception {
        int[] row = barRow();
        int width = 0;
        while (width < row.length && row[width] != 0x3861f5) {
            width++;
        }
        return width;
    }

    @Test
    public void theBossFightEndsTheGameAndANewOneBegins() throws Exception {
        screen.saveProgress();
        enterBossRoom();
        assertEquals(5, boss().state);
        assertEquals(102, barWidth());
        // Thrown by the portal, the boss lands in the arena and fires (state 6): then it can be hit.
        lure(1, 32);
        assertTrue(until(() -> boss().state == 6, 20));
        until(() -> leader().state == 5, 20);
        hold(key(GameState.LEFT), 1);
        attack();
        assertEquals(49, boss().health);
        assertEquals(98, barWidth());
        boss().health = 2;
        attack();
        assertEquals(7, boss().state);
        assertEquals(19, game.pendingAction);
        playScene(400);
        assertTrue(until(() -> GameState.screen == 7, 20));
        assertEquals(11, game.currentRoom);
        assertFalse(game.inputLocked);
        try {
            RecordStore.openRecordStore("save", false);
            fail("the save outlived the end of the game");
        } catch (RecordStoreNotFoundException e) {
            // GameState dropped it
        }
    }

    /** drawBossBar: the bar is twice the boss's health wide, green when full, red when low. */
    @Test
    public void theEnergyBarShrinksAndReddens() throws Exception {
        enterBossRoom();
        int[][] cases = {{51, 0x00ff00}, {30, 0xd2ff00}, {10, 0xff6400}};
        for (int[] c : cases) {
            boss().health = (short) c[0];
            int[] row = barRow();
            assertEquals(c[1], row[0]);
            assertEquals(c[1], row[2 * c[0] - 1]);
            assertEquals(2 * c[0], barWidth());
        }
    }

    /** The portal throws the boss only while the platform rests (phase 1) on the partner of hero 0's portal. */
    @Test
    public void onlyThePartnerPortalInThePlatformsRestThrowsTheBoss() throws Exception {
        enterBossRoom();
        lure(0, 32);
        assertNotEquals(13, boss().state);
        lure(1, 112);
        assertNotEquals(13, boss().state);
        lure(1, 32);
        assertEquals(13, boss().state);
        assertEquals(3, boss().direction);
    }

    /** Scene 18 has no flag: it runs on every entry (a death loads the room again), but not while the boss is awake. */
    @Test
    public void scene18WakesTheBossOnEachEntry() throws Exception {
        enterBossRoom();
        frames(10);
        assertFalse(game.inputLocked);
        enterRoom(36, 35, 0);
        assertEquals(87, boss().state);
        frames(1);
        assertTrue(game.inputLocked);
        assertEquals(18, game.pendingAction);
        playScene(100);
        assertEquals(5, boss().state);
    }

    /** sin gives x and cos gives y (angle 0 points down): the whirlwind starts beside its centre, the shots circle. */
    @Test
    public void sinAndCosTurnAsTheirCallersExpect() {
        int[] angles = {0, 90, 180, 270, 450, -90, 30};
        int[] sin = new int[angles.length];
        int[] cos = new int[angles.length];
        for (int i = 0; i < angles.length; i++) {
            sin[i] = screen.sin(angles[i]);
            cos[i] = screen.cos(angles[i]);
        }
        assertArrayEquals(new int[]{0, 1000, 0, -1000, 1000, -1000, 500}, sin);
        assertArrayEquals(new int[]{1000, 0, -1000, 0, 0, 0, 866}, cos);
    }
}
