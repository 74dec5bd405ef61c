/*
 * Wires the region feature into Forge. It registers the RegionEvents handler classes on the mod
 * and Forge buses, registers the IRestrictedMovement capability type, attaches that capability to
 * player entities and registers RegionCommands. The static capability handle is filled in by Forge
 * once the type is registered in onRegisterCapabilities.
 */
package garvorix.region;

import garvorix.GarvoRix;
import garvorix.region.capability.IRestrictedMovement;
import garvorix.region.capability.RestrictedMovementCapability;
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

public class RegionModule implements IModule
{
    /**
     * The empty anonymous CapabilityToken subclass keeps the generic type, which CapabilityManager
     * uses to find the IRestrictedMovement capability.
     */
    public static Capability<IRestrictedMovement> RESTRICTED_MOVEMENT_CAP = CapabilityManager.get(new CapabilityToken<>() {});

    @Override
    public IModule get()
    {
        return GarvoRix.REGION;
    }

    @Override
    public void onRegisterEventHandlers()
    {
        // Passing classes rather than instances registers their static handler methods.
        FMLJavaModLoadingContext.get().getModEventBus().register(RegionEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(RegionEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event)
    {
        event.register(IRestrictedMovement.class);
    }

    @Override
    public void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event)
    {
        // Non-player entities get nothing; each player gets its own provider built around that
        // player.
        if (event.getObject() instanceof Player)
        {
            event.addCapability(IRestrictedMovement.REGISTRY_NAME,
                                new RestrictedMovementCapability.Provider(((Player) event.getObject())));
        }
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        RegionCommands.register(event);
    }
}
