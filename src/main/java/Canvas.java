import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's own static drawing and collision helper. It hides javax.microedition.lcdui.Canvas in
 * the default package. Images are kept by id; draws are queued with a depth during update and
 * drawn by flush once per frame, lowest depth first, in queue order for equal depths.
 */
public final class Canvas {
    // Image by id (Integer), loaded from /img/<id>.png.
    private static Hashtable images = new Hashtable();

    /**
     * Queued draws, kept sorted by depth; each is an int[11]: depth, image id (-1 a rectangle,
     * -2 an arc), x, y, source x or start angle, source y or arc angle, width, height, anchor,
     * transform or colour, fill (shapes only).
     */
    private static Vector queue = new Vector();

    // Transform bits (bit 0 mirror left-right, bit 1 flip upside down) to MIDP transforms.
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

    private Canvas() {
    }

    /**
     * Loads image id once; a later call finds it in the cache. A missing image stays unloaded and
     * its draws are skipped.
     */
    public static void useImage(int id) {
        Integer key = new Integer(id);
        if (images.get(key) == null) {
            try {
                images.put(key, Image.createImage("/img/" + id + ".png"));
            } catch (IOException e) {
            }
        }
    }

    public static void clearCache() {
        images.clear();
    }

    public static void drawSprite(int id, int x, int y, byte[] r, int anchor, byte tr, int depth) {
        drawSprite(id, x, y, r[0], r[1], r[2], r[3], anchor, tr, depth);
    }

    public static void drawSprite(int id, int x, int y, short[] r, int anchor, byte tr, int depth) {
        drawSprite(id, x, y, r[0], r[1], r[2], r[3], anchor, tr, depth);
    }

    // The whole image.
    public static void drawSprite(int id, int x, int y, int anchor, byte tr, int depth) {
        useImage(id);
        Image image = (Image) images.get(new Integer(id));
        if (image != null) {
            drawSprite(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, tr, depth);
        }
    }

    // The region (sx, sy, w, h) of the image; an empty region draws nothing.
    public static void drawSprite(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte tr, int depth) {
        if (w <= 0 || h <= 0) {
            return;
        }
        useImage(id);
        add(new int[]{depth, id, x, y, sx, sy, w, h, anchor, TRANSFORMS[tr & 3], 0});
    }

    /**
     * Boxes are anchored at their bottom-left corner (x, y) and reach up to y - h. Touching edges
     * do not overlap.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
    }

    // An arc of the w x h oval, from angle start over arc degrees. The shape byte is 2 for it.
    public static void drawWipe(byte shape, int x, int y, int w, int h, int start, int arc, boolean fill, int anchor, int color, int depth) {
        add(new int[]{depth, -2, x, y, start, arc, w, h, anchor, color, fill ? 1 : 0});
    }

    // A w x h rectangle. The shape byte is 1 for it.
    public static void drawFade(byte shape, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        add(new int[]{depth, -1, x, y, 0, 0, w, h, anchor, color, fill ? 1 : 0});
    }

    // Inserts after every queued draw of the same or a lower depth.
    private static void add(int[] draw) {
        int i = queue.size();
        while (i > 0 && ((int[]) queue.elementAt(i - 1))[0] > draw[0]) {
            i--;
        }
        queue.insertElementAt(draw, i);
    }

    /**
     * Draws every queued item in depth order, then empties the queue. Coordinates are those of the
     * queued draws, so the caller keeps its world translation in force.
     */
    public static void flush(Graphics g) {
        for (int i = 0; i < queue.size(); i++) {
            int[] d = (int[]) queue.elementAt(i);
            if (d[1] >= 0) {
                Image image = (Image) images.get(new Integer(d[1]));
                if (image != null) {
                    g.drawRegion(image, d[4], d[5], d[6], d[7], d[9], d[2], d[3], d[8]);
                }
                continue;
            }
            int y = (d[8] & Graphics.BOTTOM) != 0 ? d[3] - d[7] : d[3];
            g.setColor(d[9]);
            if (d[1] == -1) {
                if (d[10] != 0) {
                    g.fillRect(d[2], y, d[6], d[7]);
                } else {
                    g.drawRect(d[2], y, d[6], d[7]);
                }
            } else if (d[10] != 0) {
                g.fillArc(d[2], y, d[6], d[7], d[4], d[5]);
            } else {
                g.drawArc(d[2], y, d[6], d[7], d[4], d[5]);
            }
        }
        queue.removeAllElements();
    }
}
