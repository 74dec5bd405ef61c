/*
 * Draws a second, smaller texture region on top of a DBImageButton's background, centred within
 * the button. The constructor keeps the icon's texture origin and size and passes everything else
 * to DBImageButton. DBImageButton's m_6303_ calls postRenderButton right after drawing the
 * background, so the icon is always painted over it.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DBIconButton extends DBImageButton
{
    /**
     * Texture origin of the icon region; iconW and iconH give its size in pixels and are also used
     * for centring.
     */
    private final int iconU;
    private final int iconV;
    private final int iconW;
    private final int iconH;

    public DBIconButton(int pX, int pY, int pWidth, int pHeight, int pXTexStart, int pYTexStart, int pYDiffTex, ResourceLocation pResourceLocation, int iconU, int iconV, int iconWidth, int iconHeight, int pTextureWidth, int pTextureHeight, Button.OnPress pOnPress, Button.OnTooltip pOnTooltip, Component pMessage)
    {
        super(pX, pY, pWidth, pHeight, pXTexStart, pYTexStart, pYDiffTex, pResourceLocation, pTextureWidth, pTextureHeight, pOnPress, pOnTooltip, pMessage);
        this.iconU = iconU;
        this.iconV = iconV;
        this.iconW = iconWidth;
        this.iconH = iconHeight;
    }

    @Override
    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        // Centring uses integer division. A 20-wide button with a 16-wide icon gives an offset of
        // (20-16)/2 = 2. An odd gap such as 21-16 = 5 also gives 2, leaving the extra pixel on the
        // right.
        m_93228_(pPoseStack, this.f_93620_ + (this.f_93618_ - iconW) / 2, this.f_93621_ + (this.f_93619_ - iconH) / 2, iconU, iconV, iconW, iconH);
    }

}
