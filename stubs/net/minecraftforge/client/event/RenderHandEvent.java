// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted before a first-person hand is drawn; cancelling hides it. */
@Cancelable
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final float partialTicks;
    private final ItemStack stack;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, float partialTicks, ItemStack stack) {
        this.hand = hand;
        this.partialTicks = partialTicks;
        this.stack = stack;
    }

    public InteractionHand getHand() { return hand; }

    public float getPartialTicks() { return partialTicks; }

    public ItemStack getItemStack() { return stack; }
}
