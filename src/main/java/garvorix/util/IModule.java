package garvorix.util;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * A mod module with optional lifecycle hooks.
 * Every hook except {@link #get()} does nothing by default.
 */
@SuppressWarnings("unused")
public interface IModule {


    /**
     * Registers the module's event handlers.
     *
     * Does nothing by default.
     */
    default void onRegisterEventHandlers(){}

    /**
     * Returns the module instance.
     */
    IModule get();

    /**
     * Called when the mod is constructed.
     *
     * Does nothing by default.
     */
    default void onModConstructed(){}

    /**
     * Called when capabilities are attached
     *  to an entity.
     *
     * Does nothing by default.
     */
    default void onAttachEntityCapabilities(AttachCapabilitiesEvent<Entity> attachCapabilitiesEvent){}


    /**
     * Called when commands are registered.
     *
     * Does nothing by default.
     */
    default void onRegisterCommands(RegisterCommandsEvent registerCommandsEvent){}

    /**
     * Called on Forge's RegisterCapabilitiesEvent.
     * Capability registration should be performed here.
     *
     * Does nothing by default.
     */
    default void onRegisterCapabilities(RegisterCapabilitiesEvent event){}
}
