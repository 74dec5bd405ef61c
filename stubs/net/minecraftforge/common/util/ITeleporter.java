// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.common.util;

/** Moves an entity between levels; the host's plain teleport needs nothing from it. */
public interface ITeleporter {}
