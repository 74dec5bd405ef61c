// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

/** A named key; each press is counted until consumeClick takes it. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() { return name; }

    public int getKey() { return key; }

    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
