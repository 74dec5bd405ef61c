/*
 * Plugs the region feature into the mod lifecycle: it registers the region event handler classes
 * on the mod and Forge buses, registers the restricted-movement and visualizer capability types,
 * gives every player one provider of each, and registers the region commands. The two static
 * Capability handles come from CapabilityManager and are what both providers compare requested
 * capabilities against.
 */
package garvorix.module.region;

import garvorix.GarvoRix;
import garvorix.module.IModule;
import garvorix.module.region.capability.IRestrictedMovement;
import garvorix.module.region.capability.RestrictedMovementCapability;
import garvorix.module.region.capability.VisualizerCapability;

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

public class RegionModule implements IModule {

    /**
     * Resolved by the type in each token, so they refer to the types registered in
     * onRegisterCapabilities.
     */
    public static Capability<IRestrictedMovement> RESTRICTED_MOVEMENT_CAP = CapabilityManager.get(new CapabilityToken<>() {});
    public static Capability<VisualizerCapability> VISUALIZER_CAP = CapabilityManager.get(new CapabilityToken<>() {});

    @Override
    public IModule get() {
        return GarvoRix.REGION;
    }

    @Override
    public void onRegisterEventHandlers() {
        // ModHandler goes on the mod event bus and ForgeHandler on the global Forge bus; both are
        // registered as classes, so Forge only calls their static handlers.
        FMLJavaModLoadingContext.get().getModEventBus().register(RegionEvents.ModHandler.class);
        MinecraftForge.EVENT_BUS.register(RegionEvents.ForgeHandler.class);
    }

    @Override
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // Registers the restricted-movement interface and the visualizer class. The Provider classes
        // compare against the handles above by identity.
        event.register(IRestrictedMovement.class);
        event.register(VisualizerCapability.class);
    }

    @Override
    public void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the providers; for any other entity both capabilities are absent.
        if (event.getObject() instanceof Player player) {
            event.addCapability(IRestrictedMovement.REGISTRY_NAME, new RestrictedMovementCapability.Provider(player));
            event.addCapability(VisualizerCapability.REGISTRY_NAME, new VisualizerCapability.Provider(player));
        }
    }

    @Override
    public void onRegisterCommands(RegisterCommandsEvent event) {
        RegionCommands.register(event);
    }
}
