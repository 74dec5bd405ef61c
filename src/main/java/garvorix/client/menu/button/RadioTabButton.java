/*
 * A tab for one RadioScreen page. When selected it is wide and shows its title; otherwise it is
 * narrow and shows only the page icon. setSelected switches both the width (FULL_WIDTH or
 * COLLAPSED_WIDTH) and the texture column read through getU. postRenderButton aligns the title and
 * icon to the right edge, so the icon keeps its place at the tab's right side in both states. The
 * message is the page title, and the icon is taken once at construction.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.RadioScreen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class RadioTabButton extends DBImageButton
{

    public static final int FULL_WIDTH = 80;
    public static final int COLLAPSED_WIDTH = 20;

    protected final ItemStack icon;
    protected final Screen parent;
    protected final RadioScreen.RadioPage page;
    protected boolean selected;

    public RadioTabButton(Screen parent, int pX, int pY, int pWidth, int pHeight, int pXTexStart, int pYTexStart, int pYDiffTex, ResourceLocation pResourceLocation, int pTextureWidth, int pTextureHeight, Button.OnPress pOnPress, Button.OnTooltip pOnTooltip, RadioScreen.RadioPage page)
    {
        super(pX, pY, pWidth, pHeight, pXTexStart, pYTexStart, pYDiffTex, pResourceLocation, pTextureWidth, pTextureHeight, pOnPress, pOnTooltip, page.getTitle());
        this.parent = parent;
        this.page = page;
        this.icon = page.getIcon();
    }

    public RadioScreen.RadioPage getPage()
    {
        return page;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // DBImageButton draws a region exactly f_93618_ wide, so this also changes how much of the
        // texture is shown.
        this.f_93618_ = selected ? FULL_WIDTH : COLLAPSED_WIDTH;
    }

    @Override
    public int getU()
    {
        // Collapsed tabs sample 60 pixels further right, which equals FULL_WIDTH minus
        // COLLAPSED_WIDTH. With xTexStart 0, a collapsed tab samples columns 60 to 79.
        return selected ? super.getU() : super.getU() + 60;
    }

    @Override
    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        if (selected)
        {
            Font font = parent.getMinecraft().f_91062_;
            int textWidth = font.m_92852_(m_6035_());
            int textHeight = font.f_92710_;
            // Right-aligns the title ahead of the icon. A text 30 wide in an 80-wide tab starts at
            // x + 80 - 30 - 16 - 4 = x + 30, leaving 16 pixels for the icon and 4 for spacing.
            font.m_92889_(pPoseStack, m_6035_(), this.f_93620_ + f_93618_ - textWidth - 16 - 4, this.f_93621_ + (this.f_93619_ - textHeight) / 2, 0xFFFFFF);
        }
        // The 16-wide icon sits 2 pixels from the right edge. In a 20-wide collapsed tab that is x
        // + 2, centring it horizontally.
        parent.getMinecraft().m_91291_().m_115123_(this.icon, this.f_93620_ + f_93618_ - 16 - 2, this.f_93621_ + (this.f_93619_ - 16) / 2);
    }
}
