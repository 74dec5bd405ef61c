// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The sounds the mod names, under ids taken from their field names; playing them is a no-op. */
public class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("minecraft", "f_11871_"));
    public static final SoundEvent f_11669_ = new SoundEvent(new ResourceLocation("minecraft", "f_11669_"));
}
