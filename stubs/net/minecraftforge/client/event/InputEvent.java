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

        public boolean isPickBlock() { return button == 2; }

        public InteractionHand getHand() { return hand; }

        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }

        public boolean shouldSwingHand() { return swingHand; }
    }

    /** The mouse wheel turned in the world; cancelling stops the hotbar from scrolling. */
    @Cancelable
    public static class MouseScrollEvent extends InputEvent {
        private final double scrollDelta, mouseX, mouseY;

        public MouseScrollEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta() { return scrollDelta; }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }
}
