// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted by Minecraft.setScreen before the screen opens; cancelling keeps the current screen. */
@Cancelable
public class ScreenOpenEvent extends Event {
    @Nullable private Screen screen;

    public ScreenOpenEvent(@Nullable Screen screen) { this.screen = screen; }

    @Nullable
    public Screen getScreen() { return screen; }

    public void setScreen(@Nullable Screen screen) { this.screen = screen; }
}
