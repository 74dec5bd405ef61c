// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.core.particles;

/** The particles the mod names; showing them is a no-op. */
public class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust");
    public static final SimpleParticleType f_123808_ = new SimpleParticleType("f_123808_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("f_175830_");
}
