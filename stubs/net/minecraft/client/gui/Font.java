// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/** Draws nothing: every line of text a frame would draw is appended to drawnText. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    public final int f_92712_ = f_92710_;
    public final List<String> drawnText = new ArrayList<>();

    public int width(String text) { return text.length() * CHAR_WIDTH; }

    public int m_92852_(Component text) { return width(text.getString()); }

    public int m_92889_(PoseStack poseStack, Component text, float x, float y, int color) {
        String s = text.getString();
        s.lines().forEach(this::record);
        return (int) x + width(s);
    }

    public void m_92857_(Component text, int x, int y, int wrapWidth, int color) {
        split(text.getString(), wrapWidth).forEach(this::record);
    }

    public int m_92920_(String text, int wrapWidth) { return split(text, wrapWidth).size() * f_92710_; }

    /** Breaks text at line feeds and then between words so that each line fits maxWidth. */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public void record(String line) {
        if (!line.isBlank()) drawnText.add(line);
    }
}
