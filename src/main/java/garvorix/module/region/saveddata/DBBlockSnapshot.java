/*
 * Records one position's block state and block-entity tag, and can later write them back into a
 * world. create reads both from the world. restore or restoreToLocation places the state, can
 * collect what the replaced block held through captureDrops, and then loads the saved tag into the
 * block entity found there. Collected drops are filtered against the garvorix:coffer_blacklist
 * item tag, and the block-entity key is written only when a tag exists.
 */
package garvorix.module.region.saveddata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * World block snapshot
 */
public class DBBlockSnapshot implements INBTSerializable<CompoundTag>
{
	private static final TagKey<Item> COFFER_BLACKLIST = ForgeRegistries.ITEMS.tags().createTagKey(new ResourceLocation("garvorix", "coffer_blacklist"));
	
	private BlockPos pos;
	private BlockState block;
	@Nullable
	private CompoundTag nbt;
	
	public static final String KEY_POS = "Pos";
	public static final String KEY_BLOCKSTATE = "BlockState";
	public static final String KEY_BLOCKENTITY = "BlockEntity";
	
	public DBBlockSnapshot(BlockPos pos, BlockState block, @Nullable CompoundTag blockEntity)
	{
		// Stored in immutable form, so a moving cursor position passed in cannot shift later.
		this.pos = pos.m_7949_();
		this.block = block;
		this.nbt = blockEntity;
	}
	
	public DBBlockSnapshot(CompoundTag nbt)
	{
		deserializeNBT(nbt);
	}
	
	public static DBBlockSnapshot create(LevelAccessor world, BlockPos pos)
	{
		return new DBBlockSnapshot(pos, world.m_8055_(pos), getBlockEntityTag(world.m_7702_(pos)));
	}
	
	public boolean restore(LevelAccessor world, boolean markTile, boolean updateNeighbours, boolean doDrops, List<ItemStack> drops)
	{
		return restoreToLocation(world, getPos(), markTile, updateNeighbours, doDrops, drops);
	}
	
	/**
	 * The flags are 2, plus 1 when updateNeighbours is set, so true gives 3 and false gives 2. If
	 * the current state is the same object as the saved one and markTile is false, nothing happens
	 * and false is returned; with markTile, the state is set here and again below.
	 */
	public boolean restoreToLocation(LevelAccessor world, BlockPos pos, boolean markTile, boolean updateNeighbours, boolean doDrops, List<ItemStack> drops)
	{
		// A null world reads as the default state of Blocks.f_50016_.
		BlockState oldState = world == null ? Blocks.f_50016_.m_49966_() : world.m_8055_(pos);
		BlockState newState = getReplacedBlock();
		int i = 2 | (updateNeighbours ? 1 : 0);
		
		if (oldState == newState)
		{
			if (!markTile)
			{
				return false;
			}
			
			world.m_7731_(pos, newState, i);
		}
		
		// Drops are gathered only in a ServerLevel. fullReplace is true when the block type
		// changes, so a chest turned into stone yields its loot and its contents, while a chest
		// only turned to face another way yields just its contents.
		if (doDrops && world instanceof ServerLevel)
		{
			// Harvest drops before removing block
			drops.addAll(captureDrops((ServerLevel)world, pos, oldState, (oldState.m_60734_() != newState.m_60734_())));
		}
		
		world.m_7731_(pos, newState, i);
		if (world instanceof Level)
		{
			((Level)world).m_7260_(pos, oldState, newState, i);
		}
		
		BlockEntity te = null;
		// The tag goes to whatever block entity exists after placement; if there is none, the tag
		// is ignored and true is still returned.
		if (getTag() != null)
		{
			te = world.m_7702_(pos);
			if (te != null)
			{
				te.m_142466_(getTag());
				te.m_6596_();
			}
		}
		return true;
	}
	
	/**
	 * The loot is computed with a newly made Items.f_42390_ that carries Enchantments.f_44985_ at
	 * level 1. Container slots are emptied first, then any item-handler capability slots are read,
	 * and blacklisted stacks are filtered out at the end.
	 */
	private List<ItemStack> captureDrops(ServerLevel world, BlockPos pos, BlockState toReplace, boolean fullReplace)
	{
		BlockEntity bqe = world.m_7702_(pos);
		List<ItemStack> stacks = new ArrayList<>();
		
		if (fullReplace)
		{
			ItemStack primaryTool = new ItemStack(Items.f_42390_);
			primaryTool.m_41663_(Enchantments.f_44985_, 1);
			stacks.addAll(Block.m_49874_(toReplace, world, pos, bqe, null, primaryTool));
		}
		
		// Vanilla inventory
		if (bqe instanceof Container)
		{
			Container containerTE = (Container) bqe;
			
			for (int i = 0, j = containerTE.m_6643_(); i < j; i++)
			{
				ItemStack stack = containerTE.m_8016_(i);
				
				if (!stack.m_41619_())
				{
					stacks.add(stack);
				}
			}
			
			containerTE.m_6596_();
			bqe.m_6596_();
		}
		
		if (bqe != null)
		{
			bqe.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY).ifPresent((itemHandler) ->
			{
				for (int i = 0, j = itemHandler.getSlots(); i < j; i++)
				{
					ItemStack stack = itemHandler.getStackInSlot(i);
					
					if (!stack.m_41619_())
					{
						// A copy is kept because the original stack is then set to count zero in
						// its slot.
						stacks.add(stack.m_41777_());
						stack.m_41764_(0);
					}
				}
				
				bqe.m_6596_();
			});
		}
		
		stacks.removeIf(s -> s.m_204117_(COFFER_BLACKLIST));
		
		return stacks;
	}
	
	@Nullable
	private static CompoundTag getBlockEntityTag(@Nullable BlockEntity te)
	{
		return te == null ? null : te.m_187480_();
	}
	
	public BlockState getCurrentBlock(LevelAccessor world)
	{
		return world == null ? Blocks.f_50016_.m_49966_() : world.m_8055_(pos);
	}
	
	@Nullable
	public BlockEntity getBlockEntity()
	{
		// Builds a new block entity from the tag at the stored position, not attached to any
		// world; returns null when there is no tag.
		return getTag() != null ? BlockEntity.m_155241_(getPos(), getReplacedBlock(), getTag()) : null;
	}
	
	public BlockState getReplacedBlock()
	{
		return block;
	}
	
	public BlockPos getPos()
	{
		return pos;
	}
	
	@Nullable
	public CompoundTag getTag()
	{
		return nbt;
	}
	
	@Override
	public CompoundTag serializeNBT()
	{
		CompoundTag nbt = new CompoundTag();
		nbt.m_128365_(KEY_POS, NbtUtils.m_129224_(pos));
		nbt.m_128365_(KEY_BLOCKSTATE, NbtUtils.m_129202_(block));
		if (this.nbt != null)
		{
			nbt.m_128365_(KEY_BLOCKENTITY, this.nbt);
		}
		return nbt;
	}
	
	@Override
	public void deserializeNBT(CompoundTag nbt)
	{
		pos = NbtUtils.m_129239_(nbt.m_128469_(KEY_POS));
		block = NbtUtils.m_129241_(nbt.m_128469_(KEY_BLOCKSTATE));
		
		if (nbt.m_128441_(KEY_BLOCKENTITY))
		{
			this.nbt = nbt.m_128469_(KEY_BLOCKENTITY);
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		
		DBBlockSnapshot other = (DBBlockSnapshot) obj;
		// Block states are compared by identity and the tag by equals, the same fields that
		// hashCode mixes.
		return pos.equals(other.pos) && block == other.block && Objects.equals(nbt, other.nbt);
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 73 * hash + pos.hashCode();
		hash = 73 * hash + block.hashCode();
		hash = 73 * hash + Objects.hashCode(getTag());
		return hash;
	}
}
