/*
 * Renders a button as a region of a texture, with hooks that subclasses override. m_6303_ sets up
 * rendering with resourceLocation, runs preRenderButton, picks the texture row, draws the region
 * at the button's position and size, runs postRenderButton, and calls m_7428_ when f_93622_ is
 * set. The row is getV, shifted down by yDiffTex when useOffsetV returns true. Subclasses change
 * the look through getU, getV and useOffsetV, and add content in postRenderButton.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DBImageButton extends Button
{

    protected final ResourceLocation resourceLocation;
    /**
     * xTexStart and yTexStart locate the region's top-left corner, and yDiffTex is the vertical
     * step to the alternate row. textureWidth and textureHeight are the texture's full dimensions,
     * passed to the draw call beside the region size.
     */
    protected int xTexStart;
    protected int yTexStart;
    protected int yDiffTex;
    protected int textureWidth;
    protected int textureHeight;

    public DBImageButton(int pX, int pY, int pWidth, int pHeight, int pXTexStart, int pYTexStart, int pYDiffTex, ResourceLocation pResourceLocation, int pTextureWidth, int pTextureHeight, Button.OnPress pOnPress, Button.OnTooltip pOnTooltip, Component pMessage)
    {
        super(pX, pY, pWidth, pHeight, pMessage, pOnPress, pOnTooltip);
        this.textureWidth = pTextureWidth;
        this.textureHeight = pTextureHeight;
        this.xTexStart = pXTexStart;
        this.yTexStart = pYTexStart;
        this.yDiffTex = pYDiffTex;
        this.resourceLocation = pResourceLocation;
    }

    /**
     * Writes f_93620_ and f_93621_ directly; m_6303_ and every subclass read these as the draw
     * origin.
     */
    public void setPosition(int posX, int posY)
    {
        this.f_93620_ = posX;
        this.f_93621_ = posY;
    }

    /**
     * Empty hook that runs before the background is drawn. An override can set f_93622_ here, and
     * m_6303_ tests that flag only at the end.
     */
    protected void preRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {

    }

    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {

    }

    protected boolean useOffsetV()
    {
        // The alternate row is used when m_142518_ is false or m_198029_ is true; subclasses
        // replace this rule with their own state.
        return !this.m_142518_() || this.m_198029_();
    }

    public void m_6303_(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, this.resourceLocation);
        this.preRenderButton(pPoseStack, pMouseX, pMouseY, pPartialTick);
        // Example: yTexStart 212 and yDiffTex 22 draw from row 212 normally and from row 234 when
        // the offset applies.
        int v = this.getV();
        if (this.useOffsetV())
        {
            v += this.yDiffTex;
        }

        RenderSystem.m_69482_();
        // The region drawn is exactly as large as the button, so f_93618_ and f_93619_ also set
        // how much of the texture is sampled.
        m_93133_(pPoseStack, this.f_93620_, this.f_93621_, this.getU(), v, this.f_93618_, this.f_93619_, this.textureWidth, this.textureHeight);
        this.postRenderButton(pPoseStack, pMouseX, pMouseY, pPartialTick);
        // Read after both hooks, so a value assigned in preRenderButton decides whether m_7428_ is
        // called.
        if (this.f_93622_)
        {
            this.m_7428_(pPoseStack, pMouseX, pMouseY);
        }
    }

    public int getU()
    {
        return this.xTexStart;
    }

    public int getV()
    {
        return this.yTexStart;
    }

}
