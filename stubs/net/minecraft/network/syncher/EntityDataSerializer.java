// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
