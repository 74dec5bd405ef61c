// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;

/** A level of the server, with its saved data (<world>/…/data) and spawn position. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File folder;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.folder = dataFolder.getParentFile();
    }

    @Override public MinecraftServer m_142572_() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public BlockPos m_8900_() { return spawnPos; }

    @Nullable public Entity m_8791_(UUID uuid) { return getEntityByUUID(uuid); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    /** A block update goes to the client (in client dist) when its level is this one's dimension. */
    @Override
    public void m_7260_(BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState, net.minecraft.world.level.block.state.BlockState newState, int flags) {
        net.minecraft.client.Minecraft mc = net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient() ? net.minecraft.client.Minecraft.m_91087_() : null;
        if (mc != null && mc.f_91073_ != null && mc.f_91073_.m_46472_().equals(m_46472_())) mc.f_91073_.blockUpdated(pos);
    }

    /**
     * Keeps the level with the world, as SNBT in its folder: chunks.dat (each chunk's block states and
     * block entities) and entities.dat (non-player entities, each with its type's id).
     */
    public void saveWorld() {
        ListTag chunks = new ListTag(), entities = new ListTag();
        for (LevelChunk chunk : getChunks().values()) chunks.add(chunk.save());
        for (Entity e : getAllEntities()) {
            ResourceLocation id = ForgeRegistries.ENTITIES.getKey(e.m_6095_());
            if (e instanceof Player || e.isRemoved() || e.f_19853_ != this || id == null) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            tag.m_128359_("id", id.toString());
            entities.add(tag);
        }
        write("chunks.dat", "Chunks", chunks);
        write("entities.dat", "Entities", entities);
    }

    /** Reads back what saveWorld() wrote: the chunks, then each entity made by its type, loaded and added (same UUID). */
    public void loadWorld() {
        ListTag chunks = read("chunks.dat", "Chunks"), entities = read("entities.dat", "Entities");
        for (int i = 0; i < chunks.size(); i++) {
            CompoundTag c = chunks.m_128728_(i);
            getChunk(new ChunkPos(c.m_128451_("xPos"), c.m_128451_("zPos"))).load(c);
        }
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.m_128728_(i);
            EntityType<?> type = ForgeRegistries.ENTITIES.getValue(ResourceLocation.tryParse(tag.m_128461_("id")));
            Entity entity = type == null ? null : type.create(this);
            if (entity == null) continue;
            entity.load(tag);
            m_7967_(entity);
        }
    }

    private void write(String name, String key, ListTag list) {
        CompoundTag root = new CompoundTag();
        root.m_128365_(key, list);
        try {
            folder.mkdirs();
            Files.writeString(new File(folder, name).toPath(), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ListTag read(String name, String key) {
        File file = new File(folder, name);
        if (!file.isFile()) return new ListTag();
        try {
            return TagParser.m_129359_(Files.readString(file.toPath(), StandardCharsets.UTF_8)).m_128437_(key, 10);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Sends particles to one player; nothing is drawn here. */
    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }

    /** Sends particles to every player of the level; nothing is drawn here. The count of players sent to. */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return players().size(); }
}
