/*
 * Entry point of the police module. It declares three capability handles and registers the event
 * handler classes on the mod and Forge buses. It also registers the commands and capability types
 * and attaches pocket, prisoner and kit capabilities to every player entity.
 */
package garvorix.police;

import garvorix.GarvoRix;
import garvorix.police.capability.IPocket;
import garvorix.police.capability.IPrisoner;
import garvorix.police.capability.ISavedKit;
import garvorix.police.capability.PocketCapability;
import garvorix.police.capability.PoliceKitCapability;
import garvorix.police.capability.PrisonerCapability;
import garvorix.util.IModule;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class PoliceModule implements IModule {

    /**
     * The anonymous token subclass lets CapabilityManager capture the generic type; the handle is
     * tied to the capability types registered in onRegisterCapabilities.
     */
    public static Capability<IPocket> POCKET_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {
    });
    public static Capability<IPrisoner> PRISONER_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {
    });
    public static Capability<ISavedKit> POLICE_KIT_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {
    });

    @Override
    public IModule get() {
        // Returns the instance held in GarvoRix.POLICE rather than this object.
        return GarvoRix.POLICE;
    }

    @Override
    public void onRegisterEventHandlers() {
        FMLJavaModLoadingContext.get().getModEventBus().register(PoliceEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(PoliceEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PoliceCommands.register(event);
    }

    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(PocketCapability.class);
        event.register(PrisonerCapability.class);
        event.register(PoliceKitCapability.class);
    }

    @Override
    public void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the capabilities, and each provider is given the player it belongs to.
        if (event.getObject() instanceof Player player) {
            event.addCapability(PocketCapability.REGISTRY_NAME, new PocketCapability.Provider(player));
            event.addCapability(PrisonerCapability.REGISTRY_NAME, new PrisonerCapability.Provider(player));
            event.addCapability(PoliceKitCapability.REGISTRY_NAME, new PoliceKitCapability.Provider(player));
        }
    }

}
