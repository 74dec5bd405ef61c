// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) { this.type = type; this.source = source; }

    public Fluid m_76152_() { return type; }
    public boolean isSource() { return source; }
    public boolean isEmpty() { return type == Fluids.f_76191_; }
}
