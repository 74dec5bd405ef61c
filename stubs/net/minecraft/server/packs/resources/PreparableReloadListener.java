// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.packs.resources;

/** Something the server reloads from the data resources (at start and on reload). */
public interface PreparableReloadListener {
    default void onReload(ResourceManager resourceManager) {}

    default String getName() { return getClass().getSimpleName(); }
}
