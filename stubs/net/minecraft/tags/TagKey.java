// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.tags;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Names a tag of one registry (registry may be null where the tag manager itself knows it). */
public record TagKey<T>(@Nullable ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(@Nullable ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() { return "#" + location; }
}
