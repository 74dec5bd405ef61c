/*
 * Captures the block state and optional block entity tag at one position so they can be written
 * back later, either where they were taken or elsewhere. create reads both from a world.
 * restoreToLocation places the state and then loads the tag into whatever block entity exists at
 * the target. The shorter restore overloads fill in defaults for force and notifyNeighbors.
 * serializeNBT and deserializeNBT round-trip all three fields under the KEY_ constants, and equals
 * and hashCode use the same three fields.
 */
package garvorix.region.saveddata;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.INBTSerializable;

public class DBBlockSnapshot implements INBTSerializable<CompoundTag> {
    
    private BlockPos pos;
    private BlockState block;
    /**
     * Null when the position had no block entity; restore then skips the block entity step.
     */
    @Nullable private CompoundTag nbt;
    
    public static final String KEY_POS = "Pos";
    public static final String KEY_BLOCKSTATE = "BlockState";
    public static final String KEY_BLOCKENTITY = "BlockEntity";
    
    public DBBlockSnapshot(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        this.pos = pos.m_7949_();
        this.block = state;
        this.nbt = nbt;
    }
    
    /**
     * Starts from empty field values, so a tag without BlockEntity leaves nbt null.
     */
    public DBBlockSnapshot(CompoundTag tag) {
        this.deserializeNBT(tag);
    }
    
    public static DBBlockSnapshot create(LevelAccessor world, BlockPos pos) {
        return new DBBlockSnapshot(pos, world.m_8055_(pos), getBlockEntityTag(world.m_7702_(pos)));
    }
    
    /**
     * Defaults to no force, with neighbour notification on.
     */
    public boolean restore(LevelAccessor world) {
        return this.restore(world, false);
    }
    
    public boolean restore(LevelAccessor world, boolean force) {
        return this.restore(world, force, true);
    }
    
    /**
     * Restores the snapshot to the original position on the given world
     * 
     * @param force Force restore, even if replaced block is the same
     */
    public boolean restore(LevelAccessor world, boolean force, boolean notifyNeighbors) {
        return this.restoreToLocation(world, this.getPos(), force, notifyNeighbors);
    }
    
    /**
     * Teleport this block snapshot
     * 
     * @param pos Location to place
     */
    public boolean restoreToLocation(LevelAccessor world, BlockPos pos, boolean force, boolean notifyNeighbors) {
        // A null world yields a fixed default state for the comparison instead of a lookup.
        BlockState current = world == null ? Blocks.f_50016_.m_49966_() : world.m_8055_(pos);
        BlockState replaced = this.getReplacedBlock();
        // The bit of value 1 is set only when notifyNeighbors is true, giving 3 with it and 2
        // without.
        int flags = notifyNeighbors ? 3 : 2;
        
        // States are compared by identity. When the target already holds the same state and force
        // is false, nothing is written and false is returned, so a plain restore over an unchanged
        // block reports no work.
        if (current == replaced) {
            if (!force) {
                return false;
            }
            
            world.m_7731_(pos, replaced, flags);
        }
        
        world.m_7731_(pos, replaced, flags);
        
        // The extra m_7260_ call with the old and new states happens only for a Level; other
        // LevelAccessor implementations get just the m_7731_ write.
        if (world instanceof Level) {
            ((Level) world).m_7260_(pos, current, replaced, flags);
        }
        
        BlockEntity te = null;
        // The tag is applied only after the state is placed, so the block entity that exists for
        // that state is the one that receives it. If none exists at the target, the tag is dropped
        // and true is still returned.
        if (this.getTag() != null) {
            te = world.m_7702_(pos);
            if (te != null) {
                te.m_142466_(this.getTag());
                te.m_6596_();
            }
        }
        
        return true;
    }
    
    @Nullable
    private static CompoundTag getBlockEntityTag(@Nullable BlockEntity te) {
        return te == null ? null : te.m_187480_();
    }
    
    /**
     * Fetches the current block at the snapshot position
     */
    public BlockState getCurrentBlock(LevelAccessor world) {
        return world == null ? Blocks.f_50016_.m_49966_() : world.m_8055_(this.pos);
    }
    
    /**
     * Creates the block entity stored in this snapshot, if any
     */
    public @Nullable BlockEntity getBlockEntity() {
        // Builds a new block entity from the stored tag, position and state without touching any
        // world; returns null when no tag was captured.
        return this.getTag() != null ? BlockEntity.m_155241_(this.getPos(), this.getReplacedBlock(), this.getTag()) : null;
    }
    
    public BlockState getReplacedBlock() {
        return this.block;
    }
    
    public BlockPos getPos() {
        return this.pos;
    }
    
    public @Nullable CompoundTag getTag() {
        return this.nbt;
    }
    
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(KEY_POS, NbtUtils.m_129224_(this.pos));
        tag.m_128365_(KEY_BLOCKSTATE, NbtUtils.m_129202_(this.block));
        if (this.nbt != null) {
            tag.m_128365_(KEY_BLOCKENTITY, this.nbt);
        }
        return tag;
    }
    
    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.pos = NbtUtils.m_129239_(tag.m_128469_(KEY_POS));
        this.block = NbtUtils.m_129241_(tag.m_128469_(KEY_BLOCKSTATE));
        // When BlockEntity is absent, nbt keeps its previous value rather than being reset.
        if (tag.m_128441_(KEY_BLOCKENTITY)) {
            this.nbt = tag.m_128469_(KEY_BLOCKENTITY);
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        
        if (obj == this)
            return true;
        
        if (obj == null || getClass() != obj.getClass())
            return false;
        
        DBBlockSnapshot other = (DBBlockSnapshot) obj;
        // The block state uses reference equality, as in restoreToLocation, while the nullable tag
        // goes through Objects.equals.
        return this.pos.equals(other.pos) && this.block == other.block && Objects.equals(this.nbt, other.nbt);
    }
    
    @Override
    public int hashCode() {
        // Combines the same three fields that equals checks, with a null tag contributing 0
        // through Objects.hashCode.
        int hash = 7;
        hash = 73 * hash + this.pos.hashCode();
        hash = 73 * hash + this.block.hashCode();
        hash = 73 * hash + Objects.hashCode(this.getTag());
        return hash;
    }
}
