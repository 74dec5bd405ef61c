// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.material;

public final class Material {
    public static final Material AIR = new Material(false, true, PushReaction.DESTROY);
    public static final Material WATER = new Material(false, true, PushReaction.DESTROY);
    public static final Material STONE = new Material(true, false, PushReaction.NORMAL);
    public static final Material DECORATION = new Material(false, false, PushReaction.DESTROY);
    public static final Material PLANT = new Material(false, false, PushReaction.DESTROY);
    public static final Material WOOD = new Material(true, false, PushReaction.NORMAL);
    public static final Material f_76279_ = new Material(true, false, PushReaction.NORMAL);

    private final boolean solid, replaceable;
    private final PushReaction pushReaction;

    /**
     * Keeps only solidity, replaceability and push reaction; Minecraft's material also has a map
     * colour and liquid and flammable flags.
     */
    public Material(boolean solid, boolean replaceable, PushReaction pushReaction) { this.solid = solid; this.replaceable = replaceable; this.pushReaction = pushReaction; }

    public boolean solid() { return solid; }
    /** Whether placing a block may replace one of this material. */
    public boolean m_76336_() { return replaceable; }
    public PushReaction pushReaction() { return pushReaction; }
}
