// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a block. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType f_56743_ = new SoundType("metal");

    private final SoundEvent placeSound;

    public SoundType(String name) { placeSound = new SoundEvent(new ResourceLocation("block." + name + ".place")); }

    public SoundEvent m_56777_() { return placeSound; }
}
