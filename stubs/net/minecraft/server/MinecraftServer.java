// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTables;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server: its levels (the world under <server dir>/world), players, commands, loot tables and
 * operators. start() runs the start-up events, tick() one game tick, stop() saves and stops.
 */
public class MinecraftServer {
    private final File serverDir, worldDir;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final LootTables lootTables = new LootTables();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private boolean running;

    public MinecraftServer(File serverDir, boolean dedicated) {
        this.serverDir = serverDir;
        this.dedicated = dedicated;
        this.worldDir = new File(serverDir, "world");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new File(worldDir, "data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new File(worldDir, "DIM-1/data")));
        levels.put(Level.END, new ServerLevel(this, Level.END, new File(worldDir, "DIM1/data")));
        playerList = new PlayerList(this, new File(worldDir, "playerdata"));
        profileCache = new GameProfileCache(new File(serverDir, "usercache.json"));
    }

    public File m_6237_() { return serverDir; }
    public boolean isDedicatedServer() { return dedicated; }
    public boolean isRunning() { return running; }

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }
    public GameProfileCache m_129927_() { return profileCache; }
    public LootTables m_129898_() { return lootTables; }
    public Commands getCommands() { return commands; }

    /** The operator level of the profile (0 when it is no operator). */
    public int getProfilePermissions(GameProfile profile) { return opLevels.getOrDefault(profile.getId(), 0); }
    public void setOp(GameProfile profile, int level) { if (level > 0) opLevels.put(profile.getId(), level); else opLevels.remove(profile.getId()); }

    /** Start: the server becomes current, commands are registered, data is loaded, ServerStartedEvent is posted. */
    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        new File(serverDir, "logs").mkdirs();
        loadLevelTimes();
        for (ServerLevel level : levels.values()) level.loadWorld();
        running = true;
        // LuckPerms (another mod, stood in for) is up before the commands are registered.
        net.minecraftforge.server.LuckPermsStandIn.start(this, commands.getDispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadResources();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Posts AddReloadListenerEvent and runs every listener over the data resources on the class path. */
    public void reloadResources() {
        lootTables.reload();
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        ResourceManager resources = ResourceManager.classPath(MinecraftServer.class.getClassLoader());
        for (PreparableReloadListener listener : event.getListeners()) listener.onReload(resources);
    }

    /** One game tick: ServerTickEvent and, for each level, WorldTickEvent around the level's tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true));
        // In client dist the client ticks beside its integrated server.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient() && net.minecraft.client.Minecraft.m_91087_() != null) net.minecraft.client.Minecraft.m_91087_().tick();
    }

    /** Saves the players, every level's saved data and the levels themselves (blocks, block entities, entities). */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
            level.saveWorld();
        }
        saveLevelTimes();
    }

    /** The game and day time go with the world, in <world>/level.dat as SNBT, as the game keeps them in level.dat. */
    private void saveLevelTimes() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128356_("Time", m_129783_().m_46467_());
        tag.m_128356_("DayTime", m_129783_().getDayTime());
        try {
            worldDir.mkdirs();
            java.nio.file.Files.writeString(new File(worldDir, "level.dat").toPath(), tag.toString());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void loadLevelTimes() {
        File file = new File(worldDir, "level.dat");
        if (!file.isFile()) return;
        try {
            net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.TagParser.m_129359_(java.nio.file.Files.readString(file.toPath()));
            for (ServerLevel level : levels.values()) {
                level.setGameTime(tag.m_128454_("Time"));
                level.setDayTime(tag.m_128454_("DayTime"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public void stop() {
        // The client leaves its integrated server first.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient() && net.minecraft.client.Minecraft.m_91087_() != null) net.minecraft.client.Minecraft.m_91087_().clearLevel();
        saveAll();
        running = false;
        net.minecraftforge.server.LuckPermsStandIn.stop();
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
