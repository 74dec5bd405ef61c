// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.registries.tags;

import java.util.Iterator;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface ITag<V> extends Iterable<V> {
    TagKey<V> getKey();

    boolean contains(V value);

    boolean isEmpty();

    Stream<V> stream();

    @Override
    default Iterator<V> iterator() {
        return stream().iterator();
    }
}
