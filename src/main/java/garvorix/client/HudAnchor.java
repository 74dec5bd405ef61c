package garvorix.client;

import net.minecraft.world.phys.Vec2;

/**
 * The screen corner or edge a HUD element hangs from. Each anchor is a fraction of the screen's
 * width and height.
 */
public enum HudAnchor {
    TOP_LEFT(0, 0),
    TOP(1, 0),
    TOP_RIGHT(2, 0),
    LEFT(0, 1),
    CENTER(1, 1),
    RIGHT(2, 1),
    BOTTOM_LEFT(0, 2),
    BOTTOM(1, 2),
    BOTTOM_RIGHT(2, 2);

    /** Halves of the screen width and height: 0, 1 or 2. */
    private final int x;
    private final int y;

    HudAnchor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The anchor point on a screen of the given size, moved by the offsets. With TOP_RIGHT on a
     * 320 wide screen, an x offset of -104 puts the element at x 216.
     */
    public Vec2 getWithOffset(int width, int height, int xOffset, int yOffset) {
        return new Vec2(width * x / 2 + xOffset, height * y / 2 + yOffset);
    }
}
