// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level of the server, with its saved data (<world>/…/data) and spawn position. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override public MinecraftServer m_142572_() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public BlockPos m_8900_() { return spawnPos; }
    public void setDefaultSpawnPos(BlockPos pos) { spawnPos = pos.m_7949_(); }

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

    /** Sends particles to one player; nothing is drawn here. */
    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
}
