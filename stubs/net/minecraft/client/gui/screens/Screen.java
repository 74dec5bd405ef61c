// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** Widgets are kept in children (take input) and renderables (drawn); the focused child gets keys and typed characters. */
public abstract class Screen extends GuiComponent {
    protected final Component f_96539_;
    protected Minecraft minecraft;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    protected boolean f_96546_;
    protected final List<AbstractWidget> children = new ArrayList<>();
    protected final List<AbstractWidget> renderables = new ArrayList<>();
    @Nullable protected AbstractWidget focused;
    protected boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    public Minecraft getMinecraft() { return minecraft; }

    public List<AbstractWidget> children() { return children; }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {}

    public void tick() {}

    public void removed() {}

    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(renderables)) widget.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    /**
     * Draws no background here, where Minecraft's Screen fills one.
     */
    public void m_7333_(PoseStack poseStack) {}

    /**
     * Draws nothing: each line of the text goes to the font's record, where Minecraft draws a
     * tooltip box.
     */
    public void m_96602_(PoseStack poseStack, Component text, int mouseX, int mouseY) {
        text.getString().lines().forEach(f_96547_::record);
    }

    /**
     * The image argument is ignored, unlike Minecraft, which draws it in the tooltip.
     */
    public void m_169388_(PoseStack poseStack, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        for (Component line : lines) m_96602_(poseStack, line, mouseX, mouseY);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_94718_(AbstractWidget widget) { focused = widget; }

    /**
     * Escape closes without asking shouldCloseOnEsc, and Tab moves no focus, unlike Minecraft's
     * Screen.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                focused = child;
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** The child being dragged gets the release wherever it happens; otherwise the child under the mouse. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        if (wasDragging && focused != null && focused.mouseReleased(mouseX, mouseY, button)) return true;
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseReleased(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    public void m_7379_() { minecraft.setScreen(null); }
}
