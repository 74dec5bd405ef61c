/*
 * Records, per server level, a game-time timestamp for individual block positions, grouped by the
 * chunk that contains each block. add, remove and contains derive the ChunkPos from the block
 * position and work only on that chunk's BlockTimestampHolder. add always marks the data dirty,
 * and remove does so when the chunk has a holder. Saving writes one entry per non-empty chunk,
 * encoding the chunk as a block position, and load converts that position back to a chunk.
 */
package garvorix.module.region.saveddata;

import garvorix.module.region.sign.BlockTimestampHolder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class DBSignData extends SavedData {

    public static final String SAVED_DATA_ID = "garvorix_sign_data";

    /**
     * Holders stay in the map after their last block is removed. They disappear only after a save
     * and reload, because m_7176_ skips empty holders.
     */
    private final Map<ChunkPos, BlockTimestampHolder> holderMap = new HashMap<>();

    private static final String KEY_CHUNK_MAP = "ChunkMap";
    private static final String KEY_CHUNK_POS = "ChunkPos";
    private static final String KEY_HOLDER = "Holder";

    public static DBSignData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DBSignData::read, DBSignData::new, SAVED_DATA_ID);
    }

    private static DBSignData read(CompoundTag nbt) {
        var instance = new DBSignData();
        instance.load(nbt);
        return instance;
    }

    /**
     * Creates the chunk's holder on first use. Adding a position that is already present
     * overwrites its timestamp.
     */
    public void add(BlockPos blockPos, long gameTime) {
        var chunkPos = new ChunkPos(blockPos);
        var holder = holderMap.computeIfAbsent(chunkPos, (c) -> new BlockTimestampHolder());
        holder.getBlockMap().put(blockPos, gameTime);
        this.m_77762_();
    }

    /**
     * Marks the data dirty whenever the chunk has a holder, even if the position was not in it.
     */
    public void remove(BlockPos blockPos) {
        var chunkPos = new ChunkPos(blockPos);
        var holder = holderMap.get(chunkPos);
        if (holder != null) {
            holder.getBlockMap().remove(blockPos);
            this.m_77762_();
        }
    }

    public boolean contains(BlockPos blockPos) {
        var chunkPos = new ChunkPos(blockPos);
        var holder = holderMap.get(chunkPos);
        if (holder != null) {
            return holder.getBlockMap().containsKey(blockPos);
        }
        return false;
    }

    public Map<ChunkPos, BlockTimestampHolder> getHolderMap() {
        return this.holderMap;
    }

    private void load(CompoundTag tag) {
        holderMap.clear();

        // 10 is the compound tag type
        ListTag listTag = tag.m_128437_(KEY_CHUNK_MAP, 10);
        var n = listTag.size();
        for (int i = 0; i < n; i++) {
            var entryTag = listTag.m_128728_(i);

            var chunkBlockPos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_CHUNK_POS));
            // Turns the stored block coordinates back into chunk coordinates; for example, x=48,
            // z=-32 becomes chunk (3, -2).
            var chunkPos = new ChunkPos(SectionPos.m_123171_(chunkBlockPos.m_123341_()), SectionPos.m_123171_(chunkBlockPos.m_123343_()));
            var holder = new BlockTimestampHolder(entryTag.m_128469_(KEY_HOLDER));
            holderMap.put(chunkPos, holder);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag listTag = new ListTag();
        for (var entry : holderMap.entrySet()) {
            if (entry.getValue().getBlockMap().isEmpty()) {
                continue;
            }
            var entryTag = new CompoundTag();

            // Stores the chunk as the block at its minimum x/z corner with y=0; for example, chunk
            // (3, -2) becomes (48, 0, -32), which load converts back.
            var blockPos = new BlockPos(SectionPos.m_123223_(entry.getKey().f_45578_), 0, SectionPos.m_123223_(entry.getKey().f_45579_));
            entryTag.m_128365_(KEY_CHUNK_POS, NbtUtils.m_129224_(blockPos));
            entryTag.m_128365_(KEY_HOLDER, entry.getValue().serializeNBT());
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_CHUNK_MAP, listTag);
        return tag;
    }
}
