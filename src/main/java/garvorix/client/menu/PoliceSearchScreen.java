/*
 * Shows the police search menu with a taller background than the default, taken from a single
 * texture, and lets the base class render the slots over it.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.PoliceSearchMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The searched player's inventory and equipment above the officer's own.
 */
public class PoliceSearchScreen extends AbstractContainerScreen<PoliceSearchMenu>
{
    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/police_search.png");

    public PoliceSearchScreen(PoliceSearchMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
        // The officer's inventory starts at y 130, so its label sits above it.
        this.f_97727_ = 212;
        // This is measured from the new height, so the height must be set first: 212 - 94 = 118,
        // which is 12 pixels above the inventory rows at 130.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.m_157456_(0, TEXTURE);
        // Blits the full 212-pixel-high region from the texture's top-left corner, so the texture
        // has to cover that height.
        this.m_93228_(poseStack, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }
}
