// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}

    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {}
}
