// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The host sets dist before the mod is constructed. */
public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
