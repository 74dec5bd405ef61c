/*
 * Plugs the economy feature into the mod's module system through the IModule hooks. It registers
 * the economy handler classes on the mod and Forge buses, adds the economy commands, and registers
 * the GiveCardCooldownCapability type. It attaches one instance of that capability to each Player
 * entity and copies it across when a player object is cloned.
 */
package garvorix.module.economy;

import garvorix.GarvoRix;
import garvorix.module.IModule;
import garvorix.module.economy.capability.GiveCardCooldownCapability;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class EconomyModule implements IModule
{

    /**
     * CapabilityManager fills this in from the type captured by the anonymous token.
     * onCloneCapabilities passes it to cloneCapabilities, so it must name the same class that
     * onRegisterCapabilities registers.
     */
    public static Capability<GiveCardCooldownCapability> GIVE_CARD_COOLDOWN_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    @Override
    public IModule get()
    {
        // Returns the shared ECONOMY instance held by GarvoRix rather than this object.
        return GarvoRix.ECONOMY;
    }

    @Override
    public void onRegisterEventHandlers()
    {
        // Registering the classes, not instances, means only their static @SubscribeEvent methods
        // receive events. ModHandler goes on the mod-loading bus and ForgeHandler on the game bus.
        FMLJavaModLoadingContext.get().getModEventBus().register(EconomyEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(EconomyEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        EconomyCommands.register(event);
    }

    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event)
    {
        event.register(GiveCardCooldownCapability.class);
    }

    @Override
    public void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event)
    {
        // Non-player entities get nothing. Each player gets its own Provider built around that
        // player, keyed by REGISTRY_NAME.
        if (event.getObject() instanceof Player player)
            event.addCapability(GiveCardCooldownCapability.REGISTRY_NAME, new GiveCardCooldownCapability.Provider(player));
    }

    @Override
    public void onCloneCapabilities(PlayerEvent.Clone event)
    {
        // Copies the cooldown data from the old player object to its replacement, for example
        // after a respawn, so the data survives the clone.
        cloneCapabilities(event.getOriginal(), event.getPlayer(), GIVE_CARD_COOLDOWN_CAPABILITY);
    }
}
