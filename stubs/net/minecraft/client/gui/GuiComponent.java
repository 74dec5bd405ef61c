// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/** Fills and blits draw nothing; text goes to the font's record. */
public abstract class GuiComponent {
    public static void m_93172_(PoseStack poseStack, int minX, int minY, int maxX, int maxY, int color) {}

    public static void m_93133_(PoseStack poseStack, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    public static void m_93215_(PoseStack poseStack, Font font, Component text, int x, int y, int color) {
        font.m_92889_(poseStack, text, x - font.m_92852_(text) / 2f, y, color);
    }

    public void m_93228_(PoseStack poseStack, int x, int y, int u, int v, int width, int height) {}
}
