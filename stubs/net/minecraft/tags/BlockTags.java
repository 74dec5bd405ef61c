// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockTags {
    /** The sign blocks (data/minecraft/tags/blocks/signs.json). */
    public static final TagKey<Block> f_13068_ = ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("minecraft", "signs"));
}
