// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Lets listeners change the player's field-of-view modifier; the new value starts at the old one. */
public class FOVModifierEvent extends Event {
    private final Player entity;
    private float newfov;

    public FOVModifierEvent(Player entity, float fov) {
        this.entity = entity;
        this.newfov = fov;
    }

    public Player getEntity() { return entity; }

    public float getNewfov() { return newfov; }

    public void setNewfov(float newfov) { this.newfov = newfov; }
}
