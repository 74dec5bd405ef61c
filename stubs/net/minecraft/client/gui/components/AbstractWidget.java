// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget extends GuiComponent {
    public int f_93620_, f_93621_, f_93618_, f_93619_;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean focused;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = isInside(mouseX, mouseY);
        m_6303_(poseStack, mouseX, mouseY, partialTick);
    }

    /** Draws the message centred on the widget, then the tooltip while hovered. */
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) m_93215_(poseStack, mc.f_91062_, message, f_93620_ + f_93618_ / 2, f_93621_ + (f_93619_ - 8) / 2, 0xFFFFFF);
        if (m_198029_()) m_7428_(poseStack, mouseX, mouseY);
    }

    public void m_7428_(PoseStack poseStack, int mouseX, int mouseY) {}

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    public boolean m_142518_() { return f_93624_ && f_93623_; }

    public boolean m_198029_() { return f_93622_ || focused; }

    protected boolean isInside(double mouseX, double mouseY) {
        return mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    public boolean isMouseOver(double mouseX, double mouseY) { return m_142518_() && isInside(mouseX, mouseY); }

    public void onClick(double mouseX, double mouseY) {}

    public void onRelease(double mouseX, double mouseY) {}

    public void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    /**
     * Plays no click sound, unlike the game's widget, which plays one before onClick.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    /**
     * Also requires the widget to be visible and active, while the game's widget checks only the
     * button.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !m_142518_()) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char c, int modifiers) { return false; }
}
