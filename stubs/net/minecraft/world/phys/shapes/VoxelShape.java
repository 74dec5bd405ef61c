// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A shape kept as one box in block units (0 to 1). */
public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null), BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
    public AABB bounds() { return box; }
    @Override public String toString() { return "VoxelShape[" + box + "]"; }
}
