// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class BlockTags {
    /** The sign blocks, minecraft:signs: the host's own tag, holding the sign block the stand-in has. */
    public static final TagKey<Block> f_13068_ = builtIn("signs", "oak_sign");

    private static TagKey<Block> builtIn(String name, String... blocks) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        ResourceLocation[] ids = new ResourceLocation[blocks.length];
        for (int i = 0; i < blocks.length; i++) ids[i] = new ResourceLocation("minecraft", blocks[i]);
        ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).addBuiltInTag(id, ids);
        return ForgeRegistries.BLOCKS.tags().createTagKey(id);
    }
}
