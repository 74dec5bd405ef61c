package garvorix.module;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Lifecycle and event hooks that a module may override. Every hook defaults to doing nothing, so a
 * module only implements get() and the hooks it needs.
 */
public interface IModule {

    /**
     * Initialize the module itself while the mod is being constructed.
     */
    default void onModConstructing() {}

    /**
     * Initialize any event subscribers to the event bus(es) before the corresponding events fire.
     */
    default void onRegisterEventHandlers() {}

    /**
     * Listener for any initialization after the mod has been constructed.
     *
     * <p>If your initialization can be done per-module,
     * then please fill that out in {@link #onModConstructing()}.</p>
     */
    default void onModConstructed() {}

    /**
     * Fired while attaching entity capabilities
     * <br>Please check the object instance is your target before adding your capability.
     * @param event The event
     */
    default void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> event) {}

    /**
     * Fired while attaching chunk capabilities
     * <br>Please check the object instance is your target before adding your capability.
     * @param event The event
     */
    default void onAttachChunkCapabilities(AttachCapabilitiesEvent<LevelChunk> event) {}

    /**
     * Fired while the server is registering commands.
     *
     * @param event The event.
     */
    default void onRegisterCommands(RegisterCommandsEvent event) {}

    /**
     * Fired while the engine is registering capabilities
     * @param event The registration event
     */
    default void onRegisterCapabilities(RegisterCapabilitiesEvent event) {}

    /**
     * Hook for adding reload listeners. Does nothing unless a module overrides it.
     */
    default void onAddReloadListeners(AddReloadListenerEvent event) {}

    /**
     * Hook run when a player is cloned. Modules call cloneCapabilities from here for each
     * capability they want to carry over.
     */
    default void onCloneCapabilities(PlayerEvent.Clone event) {}

    /**
     * Copies the given capability's data from the original player to its clone.
     */
    default <T extends INBTSerializable<CompoundTag>>
    void cloneCapabilities(Player original, Player clone, Capability<T> capability) {
        // By the time a clone is made, the original player's capabilities have been invalidated.
        // They are revived here so they can be read, and invalidated again once the copy is done.
        original.reviveCaps();
        Optional<T> originalCap = original.getCapability(capability).resolve();
        Optional<T> cloneCap = clone.getCapability(capability).resolve();
        // Data is copied only when both players expose the capability; otherwise nothing happens.
        // The copy is a full NBT round trip, so the clone's data is overwritten rather than
        // merged.
        if (originalCap.isPresent() && cloneCap.isPresent()) {
            cloneCap.ifPresent(target->target.deserializeNBT(originalCap.get().serializeNBT()));
        }
        original.invalidateCaps();
    }

    /**
     * @return The module instance
     */
    IModule get();
}
