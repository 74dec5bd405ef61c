// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.resources.ResourceLocation;

/** Loot tables by id, read from data/<ns>/loot_tables/<path>.json on the class path; an unknown id gives the empty table. */
public class LootTables {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public synchronized LootTable m_79217_(ResourceLocation id) { return tables.computeIfAbsent(id, LootTables::load); }

    /** The ids of every loot table on the class path. */
    public Set<ResourceLocation> m_79195_() {
        return ResourceManager.classPath(LootTables.class.getClassLoader()).listResources("loot_tables", ".json").keySet();
    }

    /** Forgets the read tables, so they are read again. */
    public synchronized void reload() { tables.clear(); }

    private static LootTable load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootTables.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return LootTable.f_79105_;
            return LootTable.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(LootTables.class).error("Couldn't parse loot table {}", id, e);
            return LootTable.f_79105_;
        }
    }
}
