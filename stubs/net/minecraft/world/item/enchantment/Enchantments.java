// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

/** The enchantments the mod names, under ids taken from their field names. */
public class Enchantments {
    public static final Enchantment f_44985_ = new Enchantment(new ResourceLocation("minecraft", "f_44985_"), false);
    public static final Enchantment f_44986_ = new Enchantment(new ResourceLocation("minecraft", "f_44986_"), false);
}
