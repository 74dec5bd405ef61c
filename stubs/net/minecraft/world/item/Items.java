// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla items the mod names, and the block items its data files name. The mod names the
 * former only by field, so each is registered under its field name (the head that carries
 * SkullOwner as player_head).
 */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42390_ = register("f_42390_", new Item(new Item.Properties().durability(250)));
    public static final Item f_42391_ = register("f_42391_", new Item(new Item.Properties().durability(250)));
    public static final Item f_42396_ = register("f_42396_", new Item(new Item.Properties().durability(250)));
    public static final Item f_42428_ = register("f_42428_", new Item(new Item.Properties().durability(250)));
    public static final Item f_42433_ = register("f_42433_", new Item(new Item.Properties().durability(250)));
    public static final Item f_42516_ = register("f_42516_", new Item(new Item.Properties()));
    public static final Item f_42524_ = register("f_42524_", new Item(new Item.Properties()));
    public static final Item f_42656_ = register("f_42656_", new Item(new Item.Properties()));
    public static final Item f_42680_ = register("player_head", new Item(new Item.Properties()));
    public static final Item f_42684_ = register("f_42684_", new Item(new Item.Properties().durability(250)));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item COAL_ORE = register("coal_ore", new BlockItem(Blocks.COAL_ORE, new Item.Properties()));
    public static final Item LEVER = register("lever", new BlockItem(Blocks.LEVER, new Item.Properties()));
    public static final Item OAK_SIGN = register("oak_sign", new BlockItem(Blocks.OAK_SIGN, new Item.Properties().m_41487_(16)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.f_76193_, new Item.Properties().m_41487_(1)));

    /** Loads this class, so the items above are in the registry before anything looks them up. */
    public static void bootstrap() {}

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
