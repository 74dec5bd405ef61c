// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final ItemStack itemStack;

    /**
     * containerId, stateId and slot are dropped here; the game's packet keeps them.
     */
    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.itemStack = itemStack.m_41777_();
    }

    public ItemStack getItem() { return itemStack; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
}
