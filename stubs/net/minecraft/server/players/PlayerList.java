// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.players;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players on the server; each one's data is kept as SNBT in <world>/playerdata/<uuid>.dat. */
public class PlayerList {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(PlayerList.class);
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final File playerDataDir;

    public PlayerList(MinecraftServer server, File playerDataDir) { this.server = server; this.playerDataDir = playerDataDir; }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_142081_().equals(id)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player joins: saved data is loaded (else it stands at the world spawn), it enters its level, and PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        server.m_129927_().add(player.getGameProfile());
        player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
        CompoundTag saved = load(player.m_142081_());
        if (saved != null) player.load(saved);
        ServerLevel level = (ServerLevel) player.f_19853_;
        players.add(player);
        level.m_7967_(player);
        // In client dist the first player to join is the client's player, there before the login event.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient() && net.minecraft.client.Minecraft.m_91087_() != null) net.minecraft.client.Minecraft.m_91087_().playerJoined(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: its data is saved and it leaves its level. */
    public void remove(ServerPlayer player) {
        save(player);
        player.f_19853_.removeEntity(player);
        players.remove(player);
    }

    /** The respawned player takes the place of the old one in the list and in its level. */
    public void replace(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        int i = players.indexOf(oldPlayer);
        if (i >= 0) players.set(i, newPlayer); else players.add(newPlayer);
        oldPlayer.f_19853_.removeEntity(oldPlayer);
        oldPlayer.invalidateCaps();
        newPlayer.f_8906_ = oldPlayer.f_8906_;
        newPlayer.f_19853_.m_7967_(newPlayer);
    }

    /**
     * The player comes back as a new ServerPlayer at its respawn point (else the world spawn):
     * PlayerEvent.Clone (wasDeath unless keepEverything, e.g. returning from the End) and
     * PlayerRespawnEvent are posted, and the new player takes the old one's place.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ResourceKey<Level> dim = old.getRespawnDimension();
        BlockPos pos = old.getRespawnPosition();
        ServerLevel level = dim != null && pos != null && server.m_129880_(dim) != null ? server.m_129880_(dim) : server.m_129783_();
        if (pos == null || dim == null || level != server.m_129880_(dim)) pos = level.m_8900_();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.restoreFrom(old, keepEverything);
        player.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        replace(old, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    public void saveAll() { for (ServerPlayer p : players) save(p); }

    private File dataFile(UUID id) { return new File(playerDataDir, id + ".dat"); }

    public void save(ServerPlayer player) {
        try {
            playerDataDir.mkdirs();
            Files.writeString(dataFile(player.m_142081_()).toPath(), player.saveWithoutId(new CompoundTag()).toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Failed to save player data for {}", player.getGameProfile().getName(), e);
        }
    }

    @Nullable
    private CompoundTag load(UUID id) {
        File f = dataFile(id);
        if (!f.isFile()) return null;
        try {
            return TagParser.m_129359_(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error("Failed to load player data {}", f, e);
            return null;
        }
    }
}
