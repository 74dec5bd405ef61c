// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

/** A player's actions on blocks, as the game runs them: breaking and using (right-click, placing). */
public class ServerPlayerGameMode {
    /**
     * The player breaks the block at pos: BreakEvent (cancelable), the block's playerWillDestroy,
     * removal, its destroy hook, and drops with the held tool unless in creative. True when broken.
     */
    public static boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_183503_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || player.m_5833_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            level.m_7260_(pos, state, state, 3);
            return false;
        }
        BlockEntity be = level.m_7702_(pos);
        Block block = state.m_60734_();
        ItemStack tool = player.m_21205_().m_41777_();
        block.m_5707_(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            block.m_6786_(level, pos, state);
            if (!player.m_7500_()) Block.m_49881_(state, level, pos, be, player, tool);
        }
        return removed;
    }

    /**
     * The player right-clicks a block with hand: RightClickBlock (cancelable), then the block's use
     * (skipped while sneaking with an item in hand), else a held block item places its block at the
     * clicked position (when replaceable) or next to the clicked face, with EntityPlaceEvent
     * (cancelable: the old block and the item come back).
     */
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.m_183503_();
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.getDirection());
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        BlockState state = level.m_8055_(pos);
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_6144_() && holding)) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return result;
        }
        if (stack.m_41619_() || !(stack.m_41720_() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockPos at = state.m_60629_(null) ? pos : pos.relative(hit.getDirection(), 1);
        if (level.m_151562_(at.m_123342_()) || !level.m_8055_(at).m_60629_(null)) return InteractionResult.FAIL;
        BlockSnapshot snapshot = BlockSnapshot.create(level, at);
        ItemStack before = stack.m_41777_();
        BlockPlaceContext context = new BlockPlaceContext(level, player, stack, at, Direction.fromYaw(player.m_146908_()));
        InteractionResult result = item.place(context);
        if (result == InteractionResult.FAIL) return result;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, state, player))) {
            level.m_7731_(at, snapshot.getReplacedBlock(), 3);
            player.m_21008_(hand, before);
            return InteractionResult.FAIL;
        }
        return result;
    }
}
