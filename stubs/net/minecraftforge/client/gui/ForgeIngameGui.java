// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.gui;

import java.util.List;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The HUD: runs the registered overlays between RenderGameOverlayEvent.Pre and Post. */
public class ForgeIngameGui {
    protected final Minecraft minecraft;

    public ForgeIngameGui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft getMinecraft() { return minecraft; }

    public void render(PoseStack poseStack, float partialTick) {
        Window window = minecraft.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(poseStack, partialTick, window, RenderGameOverlayEvent.ElementType.ALL))) return;
        // Unlike Forge, this stub posts no per-layer events and never skips a disabled overlay.
        for (IIngameOverlay overlay : List.copyOf(OverlayRegistry.OVERLAYS)) overlay.render(this, poseStack, partialTick, window.m_85441_(), window.m_85442_());
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(poseStack, partialTick, window, RenderGameOverlayEvent.ElementType.ALL));
    }
}
