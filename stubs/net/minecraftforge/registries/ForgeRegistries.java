// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The registries by their vanilla names; vanilla objects are put in by their own classes, mod objects by DeferredRegister. */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect");
    public static final IForgeRegistry<EntityType<?>> ENTITIES = create("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITIES = create("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> CONTAINERS = create("menu");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = create("attribute");

    private static <V> IForgeRegistry<V> create(String name) {
        return new ForgeRegistry<>(new ResourceLocation(name));
    }
}
