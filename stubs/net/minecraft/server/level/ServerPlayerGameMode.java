// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

/**
 * A player's actions as the game runs them, each posting its Forge event first: breaking and using
 * blocks (right-click, placing), using the held item, interacting with and attacking entities,
 * swinging, holding a hotbar slot, tossing, clicking in and closing the open menu, sneaking and
 * respawning. The console
 * host and the tests act through these.
 */
public class ServerPlayerGameMode {
    /**
     * The player breaks the block at pos: BreakEvent (cancelable), the block's playerWillDestroy,
     * removal, its destroy hook, and (unless in creative) its playerDestroy, which drops with the
     * held tool. True when broken.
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
            if (!player.m_7500_()) block.m_6240_(level, player, pos, state, be, tool);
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
        // A cancelled click ends there, as the client's own prediction of the block consumes it:
        // no other hand is tried.
        if (MinecraftForge.EVENT_BUS.post(event)) return consumes(event.getCancellationResult()) ? event.getCancellationResult() : InteractionResult.FAIL;
        ItemStack stack = player.m_21120_(hand);
        BlockState state = level.m_8055_(pos);
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_6144_() && holding)) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return result;
        }
        if (!stack.m_41619_() && !(stack.m_41720_() instanceof BlockItem)) return stack.m_41720_().useOn(player, hand, hit);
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

    /**
     * The client's right click: with a block pos, the player turns to it and uses it with each hand
     * in turn (useItemOn, then useItem unless the block failed it) until one consumes the click;
     * without a pos, it uses the held item of each hand in turn.
     */
    public static InteractionResult use(ServerPlayer player, @Nullable BlockPos pos) {
        BlockHitResult hit = pos == null ? null : lookAt(player, pos);
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hit != null) {
                result = useItemOn(player, hand, hit);
                if (consumes(result) || result == InteractionResult.FAIL) return result;
            }
            if (!player.m_21120_(hand).m_41619_()) {
                result = useItem(player, hand);
                if (consumes(result)) return result;
            }
        }
        return result;
    }

    /** Turns the player to the block's centre; the hit is on the block's face toward the player's eyes. */
    public static BlockHitResult lookAt(ServerPlayer player, BlockPos pos) {
        Vec3 centre = Vec3.m_82512_(pos);
        double dx = centre.f_82479_ - player.m_20185_(), dy = centre.f_82480_ - player.m_20188_(), dz = centre.f_82481_ - player.m_20189_();
        player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        Direction face = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return new BlockHitResult(centre.m_82520_(face.stepX() * 0.5, face.stepY() * 0.5, face.stepZ() * 0.5), face, pos, false);
    }

    /**
     * The player uses the item in hand: RightClickItem (cancelable, its cancellation result is
     * returned), nothing while the item cools down, then the item's use; the stack it gives back
     * takes the hand's place.
     */
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_183503_(), player, hand);
        ItemStack out = result.getObject();
        if (out != stack || out.m_41613_() != count) player.m_21008_(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return result.getResult();
    }

    /**
     * The player interacts with an entity: EntityInteract (cancelable), then the entity's interact
     * (a mob's mobInteract); when that does not consume the click, the held item's
     * interactLivingEntity on a living target.
     */
    public static InteractionResult interact(ServerPlayer player, Entity target, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult result = target.interact(player, hand);
        if (consumes(result)) return result;
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || !(target instanceof LivingEntity living)) return InteractionResult.PASS;
        result = stack.m_41720_().m_6880_(stack, player, living, hand);
        if (consumes(result) && stack.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return consumes(result) ? result : InteractionResult.PASS;
    }

    /**
     * The player attacks an entity: AttackEntityEvent (cancelable), then the target is hurt by the
     * player's attack damage and, when it took the hit, the held item's hurtEnemy runs on a living
     * target. True when the target was hurt.
     */
    public static boolean attack(ServerPlayer player, Entity target) {
        if (player.m_5833_() || MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
        if (!target.m_6469_(DamageSource.playerAttack(player), (float) player.m_21133_(Attributes.f_22281_))) return false;
        ItemStack stack = player.m_21205_();
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            stack.m_41720_().m_7579_(stack, living, player);
            if (stack.m_41619_()) player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        return true;
    }

    /** The player swings the hand: the held item's onEntitySwing runs (its true ends the swing). */
    public static void swing(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_41619_()) stack.m_41720_().onEntitySwing(stack, player);
    }

    /** The player selects hotbar slot 0 to 8; false for another number. */
    public static boolean hold(ServerPlayer player, int slot) {
        if (slot < 0 || slot > 8) return false;
        player.m_150109_().f_35977_ = slot;
        return true;
    }

    /** The player drops one item (or the whole stack) of the selected slot; ItemTossEvent may cancel it. True when it fell. */
    public static boolean toss(ServerPlayer player, boolean all) {
        Inventory inventory = player.m_150109_();
        if (inventory.m_36056_().m_41619_()) return false;
        ItemStack stack = all ? inventory.m_8016_(inventory.f_35977_) : inventory.m_7407_(inventory.f_35977_, 1);
        return player.m_36176_(stack, true) != null;
    }

    /** A click in the player's open menu (slot -999 is outside it); false when the slot is not the menu's. */
    public static boolean click(ServerPlayer player, int slot, int button, ClickType kind) {
        AbstractContainerMenu menu = player.f_36096_;
        if (!menu.m_207775_(slot)) return false;
        menu.m_150399_(slot, button, kind, player);
        return true;
    }

    /** The player closes the open menu (its removed hook runs). */
    public static void close(ServerPlayer player) {
        player.m_6915_();
    }

    /** The player starts or stops sneaking. */
    public static void sneak(ServerPlayer player, boolean on) {
        player.setShiftKeyDown(on);
    }

    /** A dead player asks to respawn (the client's Respawn button): the new player, or null while it lives. */
    @Nullable
    public static ServerPlayer respawn(ServerPlayer player) {
        return player.m_21224_() ? player.m_20194_().m_6846_().respawn(player, false) : null;
    }

    private static boolean consumes(InteractionResult result) {
        return result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME;
    }
}
