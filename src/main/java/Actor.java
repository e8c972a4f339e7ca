/**
 * The fields shared by Role, Enemy and Hero. Some names do not say what they hold: gameOver is the
 * move step per tick, moveX the health that health is refilled to, and finished the mirror flag.
 */
public abstract class Actor {
    int posX;
    int posY;
    byte direction;
    byte state;
    byte type;
    byte attackDamage;
    int step;
    byte[] frameSeq;
    byte[][] offsets;
    boolean mirrorFlag;
    byte moveStep;
    short health;
    short maxHealth;
    byte bodyWidth;
    byte bodyHeight;
    boolean enabled;
    boolean hidden;
    short moveY;
    boolean showHint;
}
