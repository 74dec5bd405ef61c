// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A one-line text box; typing appends at the end and backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94178_(boolean focused) { this.focused = focused; }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
    }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94151_(@Nullable Consumer<String> responder) { this.responder = responder; }

    public void insertText(String text) {
        String next = value + text;
        m_94144_(next.length() > maxLength ? next.substring(0, maxLength) : next);
    }

    private boolean canConsumeInput() { return f_93624_ && focused && f_93623_; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Accepts the section sign, which Minecraft's chat-character check refuses.
        if (!canConsumeInput() || c < ' ' || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 259 && !value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
        return keyCode != 256;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Focus follows every click, with no canLoseFocus check, and no cursor is moved.
        if (!f_93624_) return false;
        boolean inside = isInside(mouseX, mouseY);
        m_94178_(inside);
        return inside && button == 0;
    }

    @Override
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) { font.record(value); }
}
