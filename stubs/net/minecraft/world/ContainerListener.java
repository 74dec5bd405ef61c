// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
