package garvorix.client.menu.button;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * A scroll bar: a thumb that moves along the button's length. Pressing it starts a drag, dragging
 * or the mouse wheel moves it, and each move tells the listener the new position from 0 to 1.
 */
public class ScrollButton extends Button
{
    protected final ResourceLocation resourceLocation;
    protected final int xTexStart;
    protected final int yTexStart;
    protected final int thumbWidth;
    protected final int thumbHeight;
    protected final int yDiffTex;
    protected final boolean vertical;
    /** How far one wheel step moves the thumb. */
    protected final float scrollStep;
    protected final IScrollListener listener;

    protected float percent;
    protected boolean dragging;

    public ScrollButton(int x, int y, int width, int height, ResourceLocation resourceLocation, int xTexStart, int yTexStart, int thumbWidth, int thumbHeight, int yDiffTex, boolean vertical, float scrollStep, IScrollListener listener)
    {
        // Pressing starts a drag; the drag ends when the mouse is released.
        super(x, y, width, height, TextComponent.f_131282_, button -> ((ScrollButton) button).dragging = true);
        this.resourceLocation = resourceLocation;
        this.xTexStart = xTexStart;
        this.yTexStart = yTexStart;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.yDiffTex = yDiffTex;
        this.vertical = vertical;
        this.scrollStep = scrollStep;
        this.listener = listener;
    }

    public boolean isDragging()
    {
        return this.dragging;
    }

    @Override
    public void onRelease(double mouseX, double mouseY)
    {
        this.dragging = false;
    }

    /**
     * Moves the thumb to the position under the mouse.
     */
    @Override
    public void m_7212_(double mouseX, double mouseY, double dragX, double dragY)
    {
        if (!this.f_93623_) return;
        float position = this.vertical
                ? (float) (mouseY - this.f_93621_ - this.thumbHeight / 2.0) / (this.f_93619_ - this.thumbHeight)
                : (float) (mouseX - this.f_93620_ - this.thumbWidth / 2.0) / (this.f_93618_ - this.thumbWidth);
        setPercent(position);
    }

    /**
     * A wheel step up moves the thumb back by scrollStep.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount)
    {
        if (!this.f_93623_) return false;
        setPercent(this.percent - (float) amount * this.scrollStep);
        return true;
    }

    protected void setPercent(float percent)
    {
        this.percent = Math.max(0.0F, Math.min(1.0F, percent));
        this.listener.onScroll(this, this.percent);
    }

    @Override
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick)
    {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, this.resourceLocation);
        int v = this.yTexStart + (this.dragging || !this.f_93623_ ? this.yDiffTex : 0);
        int x = this.vertical ? this.f_93620_ : this.f_93620_ + (int) (this.percent * (this.f_93618_ - this.thumbWidth));
        int y = this.vertical ? this.f_93621_ + (int) (this.percent * (this.f_93619_ - this.thumbHeight)) : this.f_93621_;
        m_93133_(poseStack, x, y, this.xTexStart, v, this.thumbWidth, this.thumbHeight, 256, 256);
    }

    public interface IScrollListener
    {
        void onScroll(ScrollButton button, float percent);
    }
}
