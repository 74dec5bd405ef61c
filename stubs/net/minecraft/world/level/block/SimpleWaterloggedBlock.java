// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block;

/** A block that can hold water (its WATERLOGGED property). */
public interface SimpleWaterloggedBlock {}
