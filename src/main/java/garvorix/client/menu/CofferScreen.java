/*
 * Draws a container view on the generic_54 background. The view has a height of 222, and the
 * background is drawn as a container part with the inventory part below it. m_6305_ keeps the same
 * order as the other screens, with m_7333_ first and m_7025_ last.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.CofferMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CofferScreen extends AbstractContainerScreen<CofferMenu>
{
    private static final ResourceLocation CONTAINER_BACKGROUND = new ResourceLocation("textures/gui/container/generic_54.png");

    public CofferScreen(CofferMenu menu, Inventory playerInv, Component title)
    {
        super(menu, playerInv, title);
        this.f_96546_ = false;
        // 114 + 108 = 222, which makes the value set below 222 - 94 = 128.
        this.f_97727_ = 114 + 108;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.m_157456_(0, CONTAINER_BACKGROUND);
        // Centres the image itself from f_96543_ and f_96544_ instead of reading f_97735_ and
        // f_97736_.
        int left = (this.f_96543_ - this.f_97726_) / 2;
        // The second draw lands at top + 125, right below the 125 rows drawn first, but reads from
        // v 126, so source row 125 is never drawn.
        int top = (this.f_96544_ - this.f_97727_) / 2;
        // Render coffer portion
        this.m_93228_(poseStack, left, top, 0, 0, this.f_97726_, 125);
        // Render player inventory portion
        this.m_93228_(poseStack, left, top + 108 + 17, 0, 126, this.f_97726_, 96);
    }
}
