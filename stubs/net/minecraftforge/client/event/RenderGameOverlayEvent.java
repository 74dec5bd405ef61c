// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted around the HUD (ForgeIngameGui.render): Pre before it is drawn, Post after. */
public class RenderGameOverlayEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTicks;
    private final ElementType type;

    /**
     * The window argument is dropped in this stub, whereas Forge keeps it and returns it from
     * getWindow.
     */
    public RenderGameOverlayEvent(PoseStack poseStack, float partialTicks, Window window, ElementType type) {
        this.poseStack = poseStack;
        this.partialTicks = partialTicks;
        this.type = type;
    }

    public PoseStack getMatrixStack() { return poseStack; }

    public float getPartialTicks() { return partialTicks; }

    public ElementType getType() { return type; }

    public enum ElementType { ALL, LAYER }

    @Cancelable
    public static class Pre extends RenderGameOverlayEvent {
        public Pre(PoseStack poseStack, float partialTicks, Window window, ElementType type) { super(poseStack, partialTicks, window, type); }
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(PoseStack poseStack, float partialTicks, Window window, ElementType type) { super(poseStack, partialTicks, window, type); }
    }
}
