// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
