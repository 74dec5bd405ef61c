// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/** One 16x16 column of a level: its block states (air where none is kept) and block entities. */
public class LevelChunk extends CapabilityProvider<LevelChunk> {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(LevelChunk.class);
        this.level = level;
        this.pos = pos;
        gatherCapabilities();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }

    public BlockState getBlockState(BlockPos p) { return states.getOrDefault(p, Blocks.f_50016_.m_49966_()); }

    /**
     * Puts state at p as the game does: the old block's onRemove, then the new block's onPlace (both
     * on the server only), and a block entity made or updated for an entity block. Returns the old
     * state, or null when nothing changed.
     */
    @Nullable
    public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) {
        p = p.m_7949_();
        BlockState old = getBlockState(p);
        if (old == state) return null;
        Block block = state.m_60734_();
        if (state.m_60795_()) states.remove(p); else states.put(p, state);
        if (!level.m_5776_()) old.m_60734_().m_6810_(old, level, p, state, isMoving);
        else if (!old.m_60713_(block) && old.hasBlockEntity()) removeBlockEntity(p);
        if (getBlockState(p) != state) return null;
        if (!level.m_5776_()) block.m_6807_(state, level, p, old, isMoving);
        if (block instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(p);
            if (be == null || be.isRemoved()) {
                be = entityBlock.m_142194_(p, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        return old;
    }

    @Nullable public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.m_58899_(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        if (be != null) be.setRemoved();
    }

    /** The chunk as the world keeps it: its position, non-air block states (with their "Pos") and block entities' saves. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag blocks = new ListTag(), saved = new ListTag();
        states.forEach((p, state) -> {
            CompoundTag block = NbtUtils.m_129202_(state);
            block.m_128365_("Pos", NbtUtils.m_129224_(p));
            blocks.add(block);
        });
        for (BlockEntity be : blockEntities.values()) saved.add(be.m_187480_());
        tag.m_128405_("xPos", pos.f_45578_);
        tag.m_128405_("zPos", pos.f_45579_);
        tag.m_128365_("Blocks", blocks);
        tag.m_128365_("BlockEntities", saved);
        return tag;
    }

    /** Reads back what save() wrote: states are set without place hooks, block entities made by their type and loaded. */
    public void load(CompoundTag tag) {
        ListTag blocks = tag.m_128437_("Blocks", 10), saved = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < blocks.size(); i++) states.put(NbtUtils.m_129239_(blocks.m_128728_(i).m_128469_("Pos")), NbtUtils.m_129241_(blocks.m_128728_(i)));
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag c = saved.m_128728_(i);
            BlockPos p = new BlockPos(c.m_128451_("x"), c.m_128451_("y"), c.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(p, getBlockState(p), c);
            if (be != null) setBlockEntity(be);
        }
    }
}
