// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** A mouse button pressed in the world: 0 attack, 1 use item, 2 pick block. Cancelling stops the action. */
    @Cancelable
    public static class ClickInputEvent extends InputEvent {
        private final int button;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public ClickInputEvent(int button, InteractionHand hand) {
            this.button = button;
            this.hand = hand;
        }

        public boolean isAttack() { return button == 0; }

        public boolean isUseItem() { return button == 1; }

        public InteractionHand getHand() { return hand; }

        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }

        public boolean shouldSwingHand() { return swingHand; }
    }

    /** The mouse wheel turned in the world; cancelling stops the hotbar from scrolling. */
    @Cancelable
    public static class MouseScrollEvent extends InputEvent {
        public MouseScrollEvent(double scrollDelta, double mouseX, double mouseY) {}
    }
}
