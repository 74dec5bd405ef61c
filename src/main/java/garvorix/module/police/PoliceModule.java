/*
 * Wires six per-player capabilities into the mod. It looks up their handles, registers their
 * classes, attaches a fresh provider of each to every player entity, and copies each one from the
 * old player entity to the new one on clone. It also registers the module's event handler classes
 * on the mod and Forge buses and passes command registration to PoliceCommands. The IModule
 * callbacks drive all of this, and the static handles are shared with the providers, which compare
 * requested capabilities against them.
 */
package garvorix.module.police;

import garvorix.GarvoRix;
import garvorix.module.IModule;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.PocketCapability;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.police.capability.PrisonKitCapability;
import garvorix.module.police.capability.PrisonerCapability;
import garvorix.module.police.capability.StealCooldownCapability;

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

public class PoliceModule implements IModule {
  /**
   * Handles are resolved from type tokens. PocketCapability.Provider answers lookups by comparing
   * the requested capability with its handle using ==, so each handle must belong to the class
   * registered in onRegisterCapabilities.
   */
  public static Capability<PocketCapability> POCKET_CAPABILITY = CapabilityManager.get(new CapabilityToken<PocketCapability>() {
  });
  public static Capability<EvidencePouchCapability> EVIDENCE_POUCH_CAPABILITY = CapabilityManager.get(new CapabilityToken<EvidencePouchCapability>() {
  });
  public static Capability<PrisonerCapability> PRISONER_CAPABILITY = CapabilityManager.get(new CapabilityToken<PrisonerCapability>() {
  });
  public static Capability<StealCooldownCapability> STEAL_COOLDOWN_CAPABILITY = CapabilityManager.get(new CapabilityToken<StealCooldownCapability>() {
  });
  public static Capability<PoliceCapability> POLICE_CAPABILITY = CapabilityManager.get(new CapabilityToken<PoliceCapability>() {
  });
  public static Capability<PrisonKitCapability> PRISON_KIT_CAPABILITY = CapabilityManager.get(new CapabilityToken<PrisonKitCapability>() {
  });

  @Override
  public IModule get() {
    // Returns the instance held in GarvoRix.POLICE, which is not necessarily this object.
    return GarvoRix.POLICE;
  }

  @Override
  public void onRegisterEventHandlers() {
    // Both handler classes are registered as classes rather than instances, so only their static
    // handler methods are picked up.
    FMLJavaModLoadingContext.get().getModEventBus().register(PoliceEvents.ModHandler.class);
    MinecraftForge.EVENT_BUS.register(PoliceEvents.ForgeHandler.class);
  }

  @Override
  public void onRegisterCommands(RegisterCommandsEvent event) {
    PoliceCommands.register(event);
  }

  @Override
  public void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
    // Every class registered here has a handle above, a provider attached below and a clone call
    // in onCloneCapabilities; adding a capability means touching all four places.
    event.register(PocketCapability.class);
    event.register(EvidencePouchCapability.class);
    event.register(PrisonerCapability.class);
    event.register(StealCooldownCapability.class);
    event.register(PoliceCapability.class);
    event.register(PrisonKitCapability.class);
  }

  @Override
  public void onAttachEntityCapabilities(final AttachCapabilitiesEvent<Entity> event) {
    // Only player entities receive the capabilities, and each provider is added under its class's
    // REGISTRY_NAME; every other entity is left untouched.
    if (event.getObject() instanceof final Player player) {
      // init attached capabilities
      event.addCapability(PocketCapability.REGISTRY_NAME, new PocketCapability.Provider(player));
      event.addCapability(EvidencePouchCapability.REGISTRY_NAME, new EvidencePouchCapability.Provider(player));
      event.addCapability(PrisonerCapability.REGISTRY_NAME, new PrisonerCapability.Provider(player));
      event.addCapability(StealCooldownCapability.REGISTRY_NAME, new StealCooldownCapability.Provider(player));
      event.addCapability(PoliceCapability.REGISTRY_NAME, new PoliceCapability.Provider(player));
      event.addCapability(PrisonKitCapability.REGISTRY_NAME, new PrisonKitCapability.Provider(player));

    }
  }

  @Override
  public void onCloneCapabilities(PlayerEvent.Clone event) {
    // The new player entity gets fresh providers from onAttachEntityCapabilities, so a
    // capability's data reaches it only through a cloneCapabilities call here that passes the
    // original and the new player with the handle.
    cloneCapabilities(event.getOriginal(), event.getPlayer(), POCKET_CAPABILITY);
    cloneCapabilities(event.getOriginal(), event.getPlayer(), EVIDENCE_POUCH_CAPABILITY);
    cloneCapabilities(event.getOriginal(), event.getPlayer(), PRISONER_CAPABILITY);
    cloneCapabilities(event.getOriginal(), event.getPlayer(), STEAL_COOLDOWN_CAPABILITY);
    cloneCapabilities(event.getOriginal(), event.getPlayer(), POLICE_CAPABILITY);
    cloneCapabilities(event.getOriginal(), event.getPlayer(), PRISON_KIT_CAPABILITY);
  }
}
