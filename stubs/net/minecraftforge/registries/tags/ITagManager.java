// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.registries.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    TagKey<V> createTagKey(ResourceLocation location);

    ITag<V> getTag(TagKey<V> key);
}
