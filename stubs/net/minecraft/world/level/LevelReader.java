// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    int getMinBuildHeight();

    int m_151558_();

    default boolean m_151562_(int y) { return y < getMinBuildHeight() || y >= m_151558_(); }

    /** Whether no block that is not air stands above pos up to the build limit. */
    default boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++)
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        return true;
    }

    /** Whether a block with a shape (not air, not passable) overlaps the box. */
    default boolean m_186437_(Entity entity, AABB box) {
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ), (int) Math.ceil(box.maxX) - 1, (int) Math.ceil(box.maxY) - 1, (int) Math.ceil(box.maxZ) - 1)) {
            var state = m_8055_(p);
            var shape = state.getShape(this, p);
            if (!state.m_60795_() && !shape.isEmpty() && shape.bounds().move(p.m_123341_(), p.m_123342_(), p.m_123343_()).intersects(box)) return true;
        }
        return false;
    }
}
