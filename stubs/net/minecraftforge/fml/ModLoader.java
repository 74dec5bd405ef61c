// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.fml;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads a mod as Forge does: dist first and the vanilla registry entries, then the @Mod class is
 * constructed with its loading context ready, then the mod bus gets the registry events
 * (attributes, blocks, items, the rest), RegisterCapabilitiesEvent, EntityAttributeCreationEvent
 * and, in client dist, EntityRenderersEvent.RegisterRenderers and FMLClientSetupEvent.
 */
public class ModLoader {
    public static <T> T load(Class<T> modClass, Dist dist) {
        FMLEnvironment.dist = dist;
        // The client (in client dist) exists before any mod loads.
        if (dist.isClient()) new net.minecraft.client.Minecraft();
        Blocks.bootstrap();
        Items.bootstrap();
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ForgeMod.ATTRIBUTES.register(modBus);
        T instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
        }
        List<IForgeRegistry<?>> order = List.of(ForgeRegistries.ATTRIBUTES, ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS,
                ForgeRegistries.ENTITIES, ForgeRegistries.BLOCK_ENTITIES, ForgeRegistries.CONTAINERS);
        order.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        CapabilityItemHandler.register(capabilities);
        modBus.post(capabilities);
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.map()));
        if (dist.isClient()) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new FMLClientSetupEvent());
        }
        return instance;
    }
}
