// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.registries;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * An id-to-object map in registration order; each object and each id is registered once. Tags are
 * read from data/<ns>/tags/<folder>/<path>.json on the class path (every copy, in class path order;
 * "replace" drops what came before, "#id" includes another tag) after the host's built-in ids, and
 * kept as ids until clearTags.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Codec<V> codec;
    private final ITagManager<V> tags;
    private final Map<ResourceLocation, Set<ResourceLocation>> tagIds = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> builtInTags = new ConcurrentHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.key = ResourceKey.createRegistryKey(name);
        this.codec = Codec.STRING.comapFlatMap(s -> {
            ResourceLocation id = ResourceLocation.tryParse(s);
            V value = id == null ? null : byId.get(id);
            return value != null ? DataResult.success(value) : DataResult.error("Unknown registry key in " + name + ": " + s);
        }, v -> String.valueOf(getKey(v)));
        this.tags = new ITagManager<>() {
            @Override
            public TagKey<V> createTagKey(ResourceLocation location) {
                return TagKey.create(key, location);
            }

            @Override
            public ITag<V> getTag(TagKey<V> tag) {
                return new Tag(tag);
            }
        };
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + getRegistryName());
        if (byValue.containsKey(value)) throw new IllegalStateException("Object " + value + " is already registered as " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public boolean containsValue(V value) {
        return byValue.containsKey(value);
    }

    @Nullable
    @Override
    public V getValue(ResourceLocation id) {
        // An unknown id gives null in this stub; in Forge a registry with a default entry, such as
        // blocks or items, gives that default entry instead.
        return byId.get(id);
    }

    @Nullable
    @Override
    public ResourceLocation getKey(V value) {
        // An unregistered object gives null here, whereas Forge gives the registry's default key
        // when it has one.
        return byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public Codec<V> getCodec() {
        return codec;
    }

    @Override
    public ITagManager<V> tags() {
        return tags;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + getRegistryName() + "]";
    }

    public void clearTags() {
        tagIds.clear();
    }

    public void addBuiltInTag(ResourceLocation tag, ResourceLocation... ids) {
        builtInTags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(List.of(ids));
        tagIds.remove(tag);
    }

    private String tagFolder() {
        String name = getRegistryName().m_135815_();
        return switch (name) {
            case "block", "item", "entity_type", "fluid", "game_event" -> name + "s";
            default -> name;
        };
    }

    private Set<ResourceLocation> tagIds(ResourceLocation tag) {
        Set<ResourceLocation> ids = tagIds.get(tag);
        if (ids == null) {
            ids = Collections.unmodifiableSet(readTag(tag, new LinkedHashSet<>()));
            tagIds.put(tag, ids);
        }
        return ids;
    }

    private Set<ResourceLocation> readTag(ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        // A tag already read during this lookup adds nothing, so a tag cycle ends quietly here;
        // vanilla instead refuses to load tags that refer to themselves.
        if (!seen.add(tag)) return ids;
        ids.addAll(builtInTags.getOrDefault(tag, Set.of()));
        String path = "data/" + tag.m_135827_() + "/tags/" + tagFolder() + "/" + tag.m_135815_() + ".json";
        try {
            Enumeration<URL> urls = Objects.requireNonNullElse(Thread.currentThread().getContextClassLoader(), ForgeRegistry.class.getClassLoader()).getResources(path);
            while (urls.hasMoreElements()) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
                if (!json.has("values")) continue;
                for (JsonElement e : json.getAsJsonArray("values")) {
                    // The "required" flag of object entries is ignored: in vanilla a missing
                    // required entry makes the whole tag fail to load, while here unknown ids are
                    // kept and only dropped when the tag is streamed.
                    String ref = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (ref.startsWith("#")) ids.addAll(readTag(new ResourceLocation(ref.substring(1)), seen));
                    else ids.add(new ResourceLocation(ref));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag " + tag + " of " + getRegistryName(), e);
        }
        return ids;
    }

    private final class Tag implements ITag<V> {
        private final TagKey<V> key;

        Tag(TagKey<V> key) {
            this.key = key;
        }

        @Override
        public TagKey<V> getKey() {
            return key;
        }

        @Override
        public boolean contains(V value) {
            ResourceLocation id = ForgeRegistry.this.getKey(value);
            return id != null && tagIds(key.location()).contains(id);
        }

        @Override
        public boolean isEmpty() {
            return stream().findAny().isEmpty();
        }

        @Override
        public Stream<V> stream() {
            return tagIds(key.location()).stream().map(byId::get).filter(Objects::nonNull);
        }
    }
}
