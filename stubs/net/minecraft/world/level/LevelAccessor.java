// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level;

import java.util.Random;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader {
    @Nullable MinecraftServer m_142572_();

    Random m_5822_();

    long m_46467_();

    /** Sets the state at pos; flags: 1 notify neighbours, 2 send to clients, 16 no shape updates, 64 moved by a piston. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_46961_(BlockPos pos, boolean drop);

    /** Schedules a fluid tick; fluids do not flow here. */
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {}
}
