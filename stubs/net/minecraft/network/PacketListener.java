// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network;

public interface PacketListener {}
