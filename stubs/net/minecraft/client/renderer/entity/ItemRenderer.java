// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;

/** Draws no items; the count text of a decorated stack goes to the font's record. */
public class ItemRenderer {
    public void m_115203_(ItemStack stack, int x, int y) {}

    public void m_115123_(ItemStack stack, int x, int y) {}

    public void m_115169_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41613_() > 1) font.record(String.valueOf(stack.m_41613_()));
    }
}
