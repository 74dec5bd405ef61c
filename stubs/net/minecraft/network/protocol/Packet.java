// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** Hands this packet to the listener on the receiving side. */
    default void handle(T listener) {}
}
