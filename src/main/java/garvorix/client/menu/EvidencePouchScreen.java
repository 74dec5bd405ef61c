/*
 * Shows an evidence pouch container with its own 230-high background and a red warning line. The
 * warning is built in m_7856_ and drawn in m_7027_ after the superclass text, so drawing relies on
 * m_7856_ having run first. m_6305_ draws in the same order as the other screens.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.EvidencePouchMenu;
import garvorix.util.MessageUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class EvidencePouchScreen extends AbstractContainerScreen<EvidencePouchMenu>
{

    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/evidence_pouch.png");
    /**
     * Null until m_7856_ runs, which rebuilds it with red formatting on every call.
     */
    private Component warning;

    public EvidencePouchScreen(EvidencePouchMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);

        this.f_97727_ = 230;
        this.f_97728_ = 5;
        // 230 - 94 = 136.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.m_157456_(0, TEXTURE);
        this.m_93228_(poseStack, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        warning = MessageUtils.component("gui.evidence_pouch.warning").m_130940_(ChatFormatting.RED);
    }

    @Override
    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY)
    {
        super.m_7027_(poseStack, mouseX, mouseY);

        // Drawn at the x in f_97728_ (5), shifted down from f_97729_ by the font's f_92712_, with
        // 0x000000 passed as the colour argument.
        this.f_96547_.m_92889_(poseStack, warning, f_97728_, f_97729_ + this.f_96547_.f_92712_, 0x000000);
    }

    @Override
    public void m_7379_()
    {
        super.m_7379_();
    }

}
