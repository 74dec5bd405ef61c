/*
 * Wires the NPC feature into the module system. A CodecJsonDataManager with the "dbnpc" id decodes
 * NpcConfig entries with NpcConfig.CODEC. It is added as a reload listener and subscribed for
 * syncing over DBNetwork.CHANNEL using ClientBoundNpcConfigPacket. The NpcEvents handlers and
 * NpcCommands are registered through the other IModule hooks.
 */
package garvorix.module.npc;

import garvorix.GarvoRix;
import garvorix.core.network.ClientBoundNpcConfigPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.IModule;
import garvorix.util.CodecJsonDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class NpcModule implements IModule
{

    /**
     * The same manager object is subscribed for syncing in onRegisterEventHandlers and added as a
     * reload listener in onAddReloadListeners.
     */
    private static final CodecJsonDataManager<NpcConfig> NPC_CONFIG_DATA_MANAGER = new CodecJsonDataManager<>("dbnpc", NpcConfig.CODEC);

    /**
     * Public mutable collections keyed by config id; nothing in this class fills them.
     */
    public static final Map<ResourceLocation, NpcConfig> NPC_CONFIG_MAP = new HashMap<>();
    public static final List<ResourceLocation> NPC_CONFIG_LIST = new ArrayList<>();

    @Override
    public IModule get()
    {
        return GarvoRix.NPC;
    }

    @Override
    public void onRegisterEventHandlers()
    {
        NPC_CONFIG_DATA_MANAGER.subscribeAsSyncable(DBNetwork.CHANNEL, ClientBoundNpcConfigPacket::new);
        FMLJavaModLoadingContext.get().getModEventBus().register(NpcEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(NpcEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        NpcCommands.register(event);
    }

    @Override
    public void onAddReloadListeners(AddReloadListenerEvent event)
    {
        event.addListener(NPC_CONFIG_DATA_MANAGER);
    }

    /**
     * Left empty because this module registers no capability types, unlike EconomyModule.
     */
    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event)
    {

    }
}
