// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
