// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world;

/** How hard the game is at a place (passed to a mob when it spawns). */
public class DifficultyInstance {
    public DifficultyInstance(float effectiveDifficulty) {}
}
