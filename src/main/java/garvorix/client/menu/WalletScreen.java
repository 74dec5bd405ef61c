/*
 * Shows a WalletMenu in a container screen drawn from the standard generic_54 chest texture,
 * trimmed to a fixed three rows. The constructor derives the height and the f_97731_ offset from
 * that row count, and the background routine draws only the parts of the texture those rows need.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.WalletMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WalletScreen extends AbstractContainerScreen<WalletMenu>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/gui/container/generic_54.png");
    private final int containerRows;

    public WalletScreen(WalletMenu menu, Inventory playerInv, Component title)
    {
        super(menu, playerInv, title);
        this.containerRows = 3;
        // For three rows this gives 114 + 54 = 168, and f_97731_ becomes 168 − 94 = 74.
        this.f_97727_ = 114 + this.containerRows * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.m_157456_(0, TEXTURE);
        // i and j centre the panel by taking half the space left over on each axis.
        int i = (this.f_96543_ - this.f_97726_) / 2;
        int j = (this.f_96544_ - this.f_97727_) / 2;
        // The top slice is 3 × 18 + 17 = 71 pixels tall; the 96-pixel bottom strip from v = 126 is
        // drawn right below it, so the unused chest rows in the texture are skipped.
        this.m_93228_(poseStack, i, j, 0, 0, this.f_97726_, this.containerRows * 18 + 17);
        this.m_93228_(poseStack, i, j + this.containerRows * 18 + 17, 0, 126, this.f_97726_, 96);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();
    }

    @Override
    public void m_7379_()
    {
        super.m_7379_();
    }
}
