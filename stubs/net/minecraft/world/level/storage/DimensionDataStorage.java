// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.storage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name; each is read from <dir>/<name>.dat (SNBT) on first use. */
public class DimensionDataStorage {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class);
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    public File getDataFile(String name) { return new File(dataFolder, name + ".dat"); }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = read(load, name);
            if (data == null) data = create.get();
            cache.put(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        T data = (T) cache.get(name);
        // A missing or unreadable file is not cached, so it is read again on the next call;
        // Minecraft caches that null.
        if (data == null && (data = read(load, name)) != null) cache.put(name, data);
        return data;
    }

    public synchronized void set(String name, SavedData data) { cache.put(name, data); }

    @Nullable
    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name) {
        File file = getDataFile(name);
        if (!file.isFile()) return null;
        try {
            // Reads SNBT text; Minecraft reads compressed binary NBT and upgrades old data
            // versions first.
            CompoundTag root = TagParser.m_129359_(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            return load.apply(root.m_128469_("data"));
        } catch (Exception e) {
            LOGGER.error("Error loading saved data: {}", file, e);
            return null;
        }
    }

    /** Writes every data that is dirty. */
    public synchronized void save() {
        cache.forEach((name, data) -> { if (data.m_77764_()) data.save(getDataFile(name)); });
    }
}
