// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A button drawn from a texture: it draws no text of its own, only its tooltip while hovered. */
public class ImageButton extends Button {
    public ImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex, ResourceLocation texture,
                       int textureWidth, int textureHeight, OnPress onPress, OnTooltip onTooltip, Component message) {
        super(x, y, width, height, message, onPress, onTooltip);
    }

    @Override
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        if (f_93622_) m_7428_(poseStack, mouseX, mouseY);
    }
}
