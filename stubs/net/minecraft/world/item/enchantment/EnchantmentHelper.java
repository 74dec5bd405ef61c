// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Counts any bindsToSlot enchantment, not only binding curse.
 */
public class EnchantmentHelper {
    public static boolean m_44920_(ItemStack stack) {
        ListTag list = stack.getEnchantmentTags();
        for (int i = 0; i < list.size(); i++) {
            Enchantment enchantment = Enchantment.byId(list.m_128728_(i).m_128461_("id"));
            if (enchantment != null && enchantment.bindsToSlot()) return true;
        }
        return false;
    }
}
