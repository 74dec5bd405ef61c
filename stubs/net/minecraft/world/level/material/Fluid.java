// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final FluidState defaultState = new FluidState(this, false);

    public FluidState defaultState() { return defaultState; }
    public boolean m_6212_(Fluid other) { return other == this; }
    /** Ticks between two flow updates. */
    public int m_6718_(LevelReader level) { return 0; }
}
