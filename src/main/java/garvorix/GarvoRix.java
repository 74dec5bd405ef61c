/*
 * Entry point of the mod. By the time Forge creates the @Mod instance, the static initializers
 * have built the five feature modules and the server and client config specs. The constructor
 * registers both specs and attaches its own handlers to the mod bus and the Forge bus. It also
 * moves every module through the construction steps in a fixed order: onModConstructing before
 * anything is registered, onRegisterEventHandlers after its own listeners, and onModConstructed
 * once registries, client events and networking are set up. Each private handler passes one Forge
 * event on to all modules in the set's order.
 */
package garvorix;

import com.google.common.collect.ImmutableSet;
import com.mojang.logging.LogUtils;

import garvorix.client.DBClientConfig;
import garvorix.client.DBClientEvents;
import garvorix.core.mob_effect.MobEffectClientEvents;
import garvorix.core.mob_effect.MobEffectEvents;
import garvorix.core.network.DBNetwork;
import garvorix.module.IModule;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.economy.EconomyModule;
import garvorix.module.npc.NpcModule;
import garvorix.module.police.PoliceModule;
import garvorix.module.region.RegionModule;
import garvorix.util.MessageUtils;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

@Mod(GarvoRix.MODID)
public class GarvoRix {
    public static final String MODID = "garvorix";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DBConfig CONFIG;
    public static final DBClientConfig CLIENT_CONFIG;
    private static final ForgeConfigSpec CONFIG_SPEC;
    private static final ForgeConfigSpec CLIENT_CONFIG_SPEC;

    public static final RegionModule REGION = new RegionModule();
    public static final PoliceModule POLICE = new PoliceModule();
    public static final CivilianModule CIVILIAN = new CivilianModule();
    public static final NpcModule NPC = new NpcModule();
    public static final EconomyModule ECONOMY = new EconomyModule();

    /**
     * ImmutableSet keeps insertion order, so every forEach in this class visits REGION, POLICE,
     * CIVILIAN, NPC, ECONOMY in that order. Static initializers run in textual order, so the
     * module fields above are already set when this set is built.
     */
    private static final Set<IModule> MODULES = ImmutableSet.<IModule>builder()
        .add(REGION)
        .add(POLICE)
        .add(CIVILIAN)
        .add(NPC)
        .add(ECONOMY)
        .build();

    static {
        // configure runs the DBConfig constructor against the builder and then builds the spec
        // from what that constructor defined. The pair returns both the object holding the value
        // handles and the spec to register.
        Pair<DBConfig, ForgeConfigSpec> serverConfig = new ForgeConfigSpec.Builder().configure(DBConfig::new);
        CONFIG = serverConfig.getLeft();
        CONFIG_SPEC = serverConfig.getRight();

        Pair<DBClientConfig, ForgeConfigSpec> clientConfig = new ForgeConfigSpec.Builder().configure(DBClientConfig::new);
        CLIENT_CONFIG = clientConfig.getLeft();
        CLIENT_CONFIG_SPEC = clientConfig.getRight();
    }
    
    public GarvoRix() {
        MODULES.forEach(IModule::onModConstructing);
        // The server spec and the client spec are registered separately, so Forge loads and saves
        // them as two config files of different types.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, CONFIG_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT_CONFIG_SPEC);
        // RegisterCapabilitiesEvent is fired on the mod event bus, so this listener goes there,
        // while the remaining game events go to the Forge bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onRegisterCapabilities);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // addGenericListener filters AttachCapabilitiesEvent by its generic type, so the entity
        // handler only sees entity attachments and the chunk handler below only sees chunk
        // attachments.
        MinecraftForge.EVENT_BUS.addGenericListener(Entity.class, this::onAttachEntityCapabilities);
        MinecraftForge.EVENT_BUS.addGenericListener(LevelChunk.class, this::onAttachChunkCapabilities);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerClone);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        MODULES.forEach(IModule::onRegisterEventHandlers);
        MinecraftForge.EVENT_BUS.register(MobEffectEvents.class);
        // The nested supplier means the client-only class is only referenced when running on the
        // client, so a dedicated server does not load it.
        DistExecutor.runWhenOn(Dist.CLIENT, () -> () -> MinecraftForge.EVENT_BUS.register(MobEffectClientEvents.class));
        DBRegistry.register();
        DistExecutor.runWhenOn(Dist.CLIENT, () -> () -> DBClientEvents.register());
        DBNetwork.register();
        // Runs last, after every registration above, so modules see a fully set-up mod at this
        // step.
        MODULES.forEach(IModule::onModConstructed);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        MODULES.forEach(m -> m.onRegisterCommands(event));
    }

    private void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        MODULES.forEach(m -> m.onRegisterCapabilities(event));
    }

    private void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event) {
        MODULES.forEach(m -> m.onAttachEntityCapabilities(event));
    }

    private void onAttachChunkCapabilities(AttachCapabilitiesEvent<LevelChunk> event) {
        MODULES.forEach(m -> m.onAttachChunkCapabilities(event));
    }

    private void onAddReloadListeners(AddReloadListenerEvent event) {
        MODULES.forEach(m -> m.onAddReloadListeners(event));
    }

    private void onPlayerClone(PlayerEvent.Clone event) {
        // Capabilities are copied on every clone: after a death and on leaving the End alike.
        MODULES.forEach(m -> m.onCloneCapabilities(event));
    }

    /**
     * Runs once the server has finished starting, so MessageUtils.createLogs happens after
     * everything registered in the constructor.
     */
    private void onServerStarted(ServerStartedEvent event) {
        MessageUtils.createLogs();
    }
}
