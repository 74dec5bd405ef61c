package garvorix.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import garvorix.GarvoRix;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Reads every data/&lt;namespace&gt;/&lt;folder&gt;/&lt;path&gt;.json into a map keyed
 * &lt;namespace&gt;:&lt;path&gt;, each file decoded through the codec. Files that fail to decode are
 * logged and left out.
 */
public class CodecJsonDataManager<T> extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    private final String folderName;
    private final Codec<T> codec;
    private Map<ResourceLocation, T> data = new HashMap<>();
    private Runnable syncer = () -> {};

    public CodecJsonDataManager(String folderName, Codec<T> codec) {
        super(GSON, folderName);
        this.folderName = folderName;
        this.codec = codec;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, T> newData = new HashMap<>();
        jsons.forEach((id, json) -> codec.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> GarvoRix.LOGGER.error("[CodecJsonDataManager] Failed to load " + folderName + " entry " + id + ": " + error))
                .ifPresent(value -> newData.put(id, value)));
        data = newData;
        GarvoRix.LOGGER.info("[CodecJsonDataManager] Loaded " + data.size() + " " + folderName + " entries");
        syncer.run();
    }

    /**
     * After each reload the packet is built from the new map and sent to every player; a player
     * who joins later is sent the last one built. Building the packet is what fills the server's
     * own maps, so it is built even when nobody is online.
     */
    public <P> void subscribeAsSyncable(SimpleChannel channel, Function<Map<ResourceLocation, T>, P> packetFactory) {
        final Object[] packet = new Object[1];
        syncer = () -> {
            packet[0] = packetFactory.apply(data);
            if (ServerLifecycleHooks.getCurrentServer() != null) {
                channel.send(PacketDistributor.ALL.noArg(), packet[0]);
            }
        };
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (packet[0] != null && event.getPlayer() instanceof ServerPlayer player) {
                channel.send(PacketDistributor.PLAYER.with(() -> player), packet[0]);
            }
        });
    }
}
