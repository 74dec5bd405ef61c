/*
 * Implements a flat, waterloggable, horizontally facing block backed by a CashRegisterBlockEntity.
 * Placing it records the placer as owner. Using it on the server opens the cash register menu with
 * two flags: whether the player's steal cooldown has expired, and whether the player is the owner
 * and not m_6144_. When it is replaced by a different block, the block entity drops its items.
 * m_6782_ reports a value from the block entity's container contents.
 */
package garvorix.core.block;

import garvorix.DBRegistry;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.StealCooldownCapability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class CashRegisterBlock extends HorizontalDirectionalBlock implements EntityBlock, SimpleWaterloggedBlock {
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

	/**
	 * Both shapes are 3 high. SHAPE_X is 14 long on x and 12 on z, and SHAPE_Z is the same turned
	 * a quarter, chosen by the facing's axis.
	 */
	private static final VoxelShape SHAPE_X = m_49796_(1, 0, 2, 15, 3, 14);
	private static final VoxelShape SHAPE_Z = m_49796_(2, 0, 1, 14, 3, 15);

	public CashRegisterBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.m_49959_(m_49965_().m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(WATERLOGGED, false));
	}

	@Override
	public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// All three conditions must hold, so a missing or different block entity, or a client-side
		// call, falls through to m_19078_.
		if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer && level.m_7702_(blockPos) instanceof CashRegisterBlockEntity blockEntity) {
			// The menu opens only if the player has the steal-cooldown capability. Without it
			// nothing opens, yet SUCCESS is still returned.
			player.getCapability(PoliceModule.STEAL_COOLDOWN_CAPABILITY).ifPresent(capability -> {
				StealCooldownCapability cooldown = (StealCooldownCapability) capability;
				// The cooldown is checked against the level's m_46467_ value. The owner flag is
				// false for a non-owner, and also for an owner whose m_6144_ returns true, who
				// then gets the non-owner menu.
				DBRegistry.MenuReg.openCashRegisterMenu(serverPlayer, blockEntity, cooldown.isExpired(serverPlayer.f_19853_.m_46467_()), blockEntity.isOwner(player.m_142081_()) && !player.m_6144_());
			});

			return InteractionResult.SUCCESS;
		}

		return InteractionResult.m_19078_(level.m_5776_());
	}

	@Override
	public void m_6402_(Level level, BlockPos blockPos, BlockState blockState, @Nullable LivingEntity placer, ItemStack stack) {
		super.m_6402_(level, blockPos, blockState, placer, stack);
		// Ownership is set only on the server and only for a known placer. A register placed with
		// a null placer keeps whatever owner its block entity starts with.
		if (!level.m_5776_() && placer != null && level.m_7702_(blockPos) instanceof CashRegisterBlockEntity blockEntity) {
			blockEntity.setOwner(placer.m_142081_());
		}
	}

	@Override
	public void m_6810_(BlockState blockState, Level level, BlockPos blockPos, BlockState prevState, boolean isMoving) {
		// Items drop only when blockState and prevState are different blocks, so a change that
		// keeps this block keeps the contents. This runs before super.m_6810_, which can remove
		// the block entity at blockPos.
		if (!level.m_5776_() && !blockState.m_60713_(prevState.m_60734_()) && level.m_7702_(blockPos) instanceof CashRegisterBlockEntity blockEntity) {
			blockEntity.dropAllItems();
			level.m_46717_(blockPos, this);
		}
		super.m_6810_(blockState, level, blockPos, prevState, isMoving);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54117_).m_61104_(WATERLOGGED);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
		boolean waterlogged = fluidState.m_76152_() == Fluids.f_76193_;
		return m_49966_().m_61124_(WATERLOGGED, waterlogged).m_61124_(f_54117_, context.m_8125_().m_122424_());
	}

	@Override
	public BlockState m_7417_(BlockState blockState, Direction direction, BlockState neighboringState, LevelAccessor level, BlockPos blockPos, BlockPos neighboringPos) {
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
	public VoxelShape m_5940_(BlockState blockState, BlockGetter blockGetter, BlockPos blockPos, CollisionContext collisionContext) {
		// Facings on the X axis use SHAPE_X, and every other facing uses SHAPE_Z.
		Direction.Axis axis = blockState.m_61143_(f_54117_).m_122434_();
		if (axis == Direction.Axis.X) {
			return SHAPE_X;
		} else {
			return SHAPE_Z;
		}
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
		// The block entity comes from the registered CASH_REGISTER type, which gives the
		// CashRegisterBlockEntity that m_6227_ and m_6810_ look for.
		return DBRegistry.BlockEntityReg.CASH_REGISTER.get().m_155264_(blockPos, blockState);
	}

	public boolean m_7278_(BlockState p_149740_) {
		return true;
	}

	public int m_6782_(BlockState p_60569_, Level level, BlockPos blockPos) {
		BlockEntity blockentity = level.m_7702_(blockPos);
		// If the block entity at blockPos is a Container, the value is computed by
		// AbstractContainerMenu.m_38938_ from its slots. Otherwise the result is 0.
		return blockentity instanceof Container ? AbstractContainerMenu.m_38938_((Container) blockentity) : 0;
	}
}
