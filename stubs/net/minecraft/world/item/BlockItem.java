// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() { return block; }

    @Override
    public String m_5524_() { return block.m_7705_(); }

    /** Places the block for the context's stack: state from the block, set in the level, placed-by hook, one item used. */
    public InteractionResult place(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        if (state == null || !context.m_43725_().m_7731_(context.m_8083_(), state, 3)) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        block.m_6402_(context.m_43725_(), context.m_8083_(), state, context.getPlayer(), stack);
        if (context.getPlayer() == null || !context.getPlayer().m_7500_()) stack.m_41774_(1);
        return InteractionResult.m_19078_(context.m_43725_().m_5776_());
    }
}
