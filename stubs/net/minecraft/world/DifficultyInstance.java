// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world;

/** How hard the game is at a place (passed to a mob when it spawns). */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }

    public float getEffectiveDifficulty() { return effectiveDifficulty; }
}
