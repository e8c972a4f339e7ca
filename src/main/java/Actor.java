/**
 * The fields shared by Role, Enemy and Hero. Which value of mirrorFlag mirrors the sprite depends
 * on the class: Role and Enemy mirror when it is false, Hero (but for type 6) when it is true.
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
