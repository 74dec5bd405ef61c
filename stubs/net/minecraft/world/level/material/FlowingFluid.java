// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class FlowingFluid extends Fluid {
    private final int tickDelay;
    private final FluidState source = new FluidState(this, true), falling = new FluidState(this, true);

    public FlowingFluid(int tickDelay) { this.tickDelay = tickDelay; }

    /** The source state (falling or not). */
    public FluidState m_76068_(boolean isFalling) { return isFalling ? falling : source; }
    @Override public int m_6718_(LevelReader level) { return tickDelay; }
}
