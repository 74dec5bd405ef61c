// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19010_(Level level, BlockPos pos, List<ItemStack> items) {
        for (ItemStack stack : items) m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
    }

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) return;
        // The whole stack drops, unmoving, at the block centre, whereas Minecraft splits and
        // scatters it randomly.
        level.m_7967_(new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.m_41620_(stack.m_41613_())));
    }
}
