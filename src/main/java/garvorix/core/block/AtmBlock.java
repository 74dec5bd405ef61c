/*
 * Implements a two-block-tall, waterloggable, horizontally facing ATM. One block is placed and the
 * upper one is added on its own, and the HALF property tells the two positions apart. The halves
 * stay linked: breaking one removes the other, drops come only from the broken half, and pistons
 * cannot move either. On the server, using it with a credit card opens the PIN menu. Using it with
 * anything else turns the held stack's MoneyHandler value into economy balance, then empties the
 * hand.
 */
package garvorix.core.block;

import com.google.common.collect.ImmutableMap;

import garvorix.DBRegistry;
import garvorix.core.integration.MoneyHandler;
import garvorix.core.item.CreditCardItem;
import garvorix.module.economy.VirtualBalance;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class AtmBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
	public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;

	/**
	 * The bottom half is a full-height 12x12 column. Each top shape is 14 high, 12 wide and 9
	 * deep, and its 3-pixel gap is on the side opposite to the one named in the map.
	 */
	private static final VoxelShape BOTTOM_SHAPE = m_49796_(2, 0, 2, 14, 16, 14);
	private static final Map<Direction, VoxelShape> TOP_SHAPE_MAP = ImmutableMap.<Direction, VoxelShape>builder()
			.put(Direction.NORTH, m_49796_(2, 0, 5, 14, 14, 14))
			.put(Direction.SOUTH, m_49796_(2, 0, 2, 14, 14, 11))
			.put(Direction.EAST, m_49796_(2, 0, 2, 11, 14, 14))
			.put(Direction.WEST, m_49796_(5, 0, 2, 14, 14, 14))
			.build();

	public AtmBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The default state is NORTH facing, bottom half, not waterlogged.
		this.m_49959_(m_49965_().m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(HALF, Half.BOTTOM).m_61124_(WATERLOGGED, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54117_).m_61104_(HALF).m_61104_(WATERLOGGED);
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// No state is returned when the target y is at or above the level's m_151558_() minus 1,
		// or when the state one position up fails m_60629_ for this context. Both guard the slot
		// that m_6807_ later fills with the top half.
		if (context.m_8083_().m_123342_() >= context.m_43725_().m_151558_() - 1 || !context.m_43725_().m_8055_(context.m_8083_().m_7494_()).m_60629_(context)) {
			return null;
		}

		FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
		boolean waterlogged = fluidState.m_76152_() == Fluids.f_76193_;
		return m_49966_().m_61124_(WATERLOGGED, waterlogged).m_61124_(HALF, Half.BOTTOM).m_61124_(f_54117_, context.m_8125_().m_122424_());
	}

	@Override
	public void m_6807_(BlockState blockState, Level level, BlockPos blockPos, BlockState prevState, boolean isMoving) {
		super.m_6807_(blockState, level, blockPos, prevState, isMoving);

		// Only a BOTTOM state writes the upper half. Writing that TOP state runs this method again
		// at posAbove, and this check stops it from repeating. The top half's waterlogging is read
		// from the fluid at posAbove, not copied from below.
		if (blockState.m_61143_(HALF) == Half.BOTTOM) {
			BlockPos posAbove = blockPos.m_7494_();
			FluidState fluidState = level.m_6425_(posAbove);
			boolean waterlogged = fluidState.m_76152_() == Fluids.f_76193_;
			level.m_7731_(posAbove, blockState.m_61124_(HALF, Half.TOP).m_61124_(WATERLOGGED, waterlogged), 3);
		}
	}

	@Override
	public BlockState m_7417_(BlockState blockState, Direction direction, BlockState neighboringState, LevelAccessor level, BlockPos blockPos, BlockPos neighboringPos) {
		// A waterlogged half passes water and its m_6718_ value to m_186469_ whenever a neighbour
		// changes.
		if (blockState.m_61143_(WATERLOGGED)) {
			level.m_186469_(blockPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
		}

		return super.m_7417_(blockState, direction, neighboringState, level, blockPos, neighboringPos);
	}

	@Override
	public FluidState m_5888_(BlockState state) {
		return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
	}

	@Override
	public PushReaction m_5537_(BlockState blockState) {
		// BLOCK makes pistons unable to push either half, so a piston cannot split the pair.
		return PushReaction.BLOCK;
	}

	@Override
	public void m_6786_(LevelAccessor levelAccessor, BlockPos blockPos, BlockState blockState) {
		super.m_6786_(levelAccessor, blockPos, blockState);
	}

	@Override
	public void m_5707_(Level level, BlockPos blockPos, BlockState blockState, Player player) {
		// Drop and half handling runs only when f_46443_ is false. super.m_5707_ still runs on
		// both sides.
		if (!level.f_46443_) {
			if (player.m_7500_()) {
				// In creative mode the bottom half is removed without drops
				Half currentHalf = blockState.m_61143_(HALF);
				// Only breaking the TOP half needs this: the half below is checked to be this
				// block and BOTTOM before it is replaced. If that half was waterlogged it becomes
				// Blocks.f_49990_, otherwise Blocks.f_50016_, so no water is lost.
				if (currentHalf == Half.TOP) {
					BlockPos blockpos = blockPos.m_7495_();
					BlockState blockstate = level.m_8055_(blockpos);
					if (blockstate.m_60713_(blockState.m_60734_()) && blockstate.m_61143_(HALF) == Half.BOTTOM) {
						BlockState replacement = blockstate.m_61138_(BlockStateProperties.f_61362_) && blockstate.m_61143_(BlockStateProperties.f_61362_) ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
						level.m_7731_(blockpos, replacement, 35);
						level.m_5898_(player, 2001, blockpos, Block.m_49956_(blockstate));
					}
				}
			} else {
				// Outside the m_7500_ branch, drops come from this call, using the player's
				// m_21205_ stack. m_6240_ then passes a non-ATM state so the same half is not
				// dropped twice.
				m_49881_(blockState, level, blockPos, null, player, player.m_21205_());
			}
		}

		super.m_5707_(level, blockPos, blockState, player);
	}

	@Override
	public void m_6240_(Level level, Player player, BlockPos blockPos, BlockState blockState, @Nullable BlockEntity blockEntity, ItemStack stack) {
		// Drops for the broken half were already handled in m_5707_.
		super.m_6240_(level, player, blockPos, Blocks.f_50016_.m_49966_(), blockEntity, stack);
	}

	@Override
	public void m_6810_(BlockState blockState, Level level, BlockPos blockPos, BlockState prevState, boolean isMoving) {
		super.m_6810_(blockState, level, blockPos, prevState, isMoving);

		// When the other state passed in is not this block, the matching half is removed: the
		// position below for TOP, above for BOTTOM. This runs for both halves, so removing either
		// one clears the pair.
		if (!prevState.m_60713_(blockState.m_60734_())) {
			BlockPos oppositeBlockPos = blockState.m_61143_(HALF) == Half.TOP ? blockPos.m_7495_() : blockPos.m_7494_();
			level.m_46961_(oppositeBlockPos, false);
		}
	}

	@Override
	public VoxelShape m_5940_(BlockState blockState, BlockGetter blockGetter, BlockPos blockPos, CollisionContext context) {
		if (blockState.m_61143_(HALF) == Half.BOTTOM) {
			return BOTTOM_SHAPE;
		}

		Direction facing = blockState.m_61143_(f_54117_);
		// Any facing missing from TOP_SHAPE_MAP falls back to the bottom column.
		return TOP_SHAPE_MAP.getOrDefault(facing, BOTTOM_SHAPE);
	}

	@Override
	public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// The block is only handled on the server with a ServerPlayer. On the client, or for a
		// stack worth nothing, the call falls through to m_19078_.
		if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
			ItemStack stack = player.m_21120_(hand);
			if (!stack.m_41619_() && stack.m_150930_(DBRegistry.ItemReg.CREDIT_CARD.get())) {
				Optional<UUID> uuid = CreditCardItem.getCardOwner(stack);
				// A card with no stored owner, or one owned by this player, opens the PIN menu. A
				// card owned by someone else does nothing but still returns SUCCESS, so the click
				// is used up.
				if (uuid.isEmpty() || uuid.get().equals(serverPlayer.m_142081_())) {
					DBRegistry.MenuReg.openAtmPinMenu(serverPlayer, blockPos);
				}
				return InteractionResult.SUCCESS;
			}

			DBEconomyData economyData = DBEconomyData.get(serverPlayer.m_20194_());
			// Only the held stack is valued. For example, a stack worth 50 adds 50 to the player's
			// balance, then the stack is shrunk to 0 and the hand is set empty before the new
			// balance is read back for the message and log.
			MoneyHandler moneyHandler = new MoneyHandler(List.of(stack));
			double money = moneyHandler.getValue();
			if (money > 0) {
				economyData.add(serverPlayer.m_142081_(), money, false);
				stack.m_41764_(0);
				player.m_21008_(hand, ItemStack.f_41583_);

				double balance = economyData.check(player.m_142081_());
				player.m_5661_(MessageUtils.component("commands.dbb.add.success", money, player.m_5446_().getString(), VirtualBalance.getString(balance)).m_130940_(ChatFormatting.GREEN), false);
				MessageUtils.logAtmDeposit(player.m_5446_().getString(), money, balance);

				return InteractionResult.SUCCESS;
			}
		}

		return InteractionResult.m_19078_(level.m_5776_());
	}
}
