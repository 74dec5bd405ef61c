/*
 * Wires the civilian features into the IModule lifecycle. It registers the wallet and nearby-zone
 * capabilities, attaches nearby-zone to players, and copies it to the new player on Clone events.
 * It adds the profession JSON manager as a reload listener and syncs it through DBNetwork.CHANNEL.
 * It registers the CivilianEvents handler classes and the commands, and initialises invite data
 * after the mod is constructed. The static block checks answer by scanning PROFESSION_MAP.
 */
package garvorix.module.civilian;

import garvorix.GarvoRix;
import garvorix.core.network.ClientBoundProfessionsPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.IModule;
import garvorix.module.civilian.capability.NearbyZoneCapability;
import garvorix.module.civilian.capability.WalletCapability;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.util.CodecJsonDataManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class CivilianModule implements IModule {
    /**
     * Capability handles are obtained by token and become usable once registered in
     * onRegisterCapabilities. The wallet capability is registered here but not attached.
     */
    public static Capability<WalletCapability> WALLET_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static Capability<NearbyZoneCapability> NEARBY_ZONE_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Loads "dbprofessions" data entries with Profession.CODEC each time reload listeners run.
     */
    private static final CodecJsonDataManager<Profession> PROFESSION_DATA_MANAGER =
            new CodecJsonDataManager<>("dbprofessions", Profession.CODEC);
    /**
     * Profession id to profession, scanned by the block checks below.
     */
    public static final Map<ResourceLocation, Profession> PROFESSION_MAP = new HashMap<>();

    @Override
    public IModule get() {
        // Returns the shared GarvoRix.CIVILIAN instance rather than this object.
        return GarvoRix.CIVILIAN;
    }

    @Override
    public void onModConstructed() {
        DBInviteData.init();
    }

    @Override
    public void onRegisterEventHandlers() {
        // Syncing is hooked up before the handler classes are registered on the mod and Forge
        // buses.
        PROFESSION_DATA_MANAGER.subscribeAsSyncable(DBNetwork.CHANNEL, ClientBoundProfessionsPacket::new);
        FMLJavaModLoadingContext.get().getModEventBus().register(CivilianEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(CivilianEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CivilianCommands.register(event);
    }

    @Override
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(PROFESSION_DATA_MANAGER);
    }

    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(WalletCapability.class);
        event.register(NearbyZoneCapability.class);
    }

    @Override
    public void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player player) {
            // Only players get the nearby-zone provider, stored under
            // NearbyZoneCapability.REGISTRY_NAME.
            event.addCapability(NearbyZoneCapability.REGISTRY_NAME, new NearbyZoneCapability.Provider(player));
        }
    }

    @Override
    public void onCloneCapabilities(PlayerEvent.Clone event) {
        // Uses the IModule helper, which revives the original player's capabilities, copies their
        // NBT into the clone, and invalidates them again.
        cloneCapabilities(event.getOriginal(), event.getPlayer(), NEARBY_ZONE_CAPABILITY);
    }

    /**
     * True as soon as any profession whitelists the block. An empty map yields false.
     */
    public static boolean isWhitelisted(Block block) {
        for (Map.Entry<ResourceLocation, Profession> entry : PROFESSION_MAP.entrySet()) {
            if (entry.getValue().getWhitelist().contains(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isWhitelisted, but against each profession's blacklist.
     */
    public static boolean isBlacklisted(Block block) {
        for (Map.Entry<ResourceLocation, Profession> entry : PROFESSION_MAP.entrySet()) {
            if (entry.getValue().getBlacklist().contains(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown profession id gives false rather than an error.
     */
    public static boolean isWhitelisted(ResourceLocation professionId, Block block) {
        Profession instance = PROFESSION_MAP.get(professionId);
        return instance != null && instance.getWhitelist().contains(block);
    }
}
