// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every data/<ns>/<directory>/<path>.json into a map by <ns>:<path> and hands it to apply. */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) { this.gson = gson; this.directory = directory; }

    protected abstract void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void onReload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> jsons = new LinkedHashMap<>();
        resourceManager.listResources(directory, ".json").forEach((id, text) -> {
            try {
                JsonElement json = gson.fromJson(text, JsonElement.class);
                if (json != null) jsons.put(id, json);
                else LOGGER.error("Couldn't load data file {} from {} as it's null or empty", id, directory);
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, directory, e);
            }
        });
        // A fresh empty profiler is passed, and parsing and apply run together on the calling
        // thread, unlike Minecraft, which parses in a background prepare step.
        apply(jsons, resourceManager, new ProfilerFiller() {});
    }
}
