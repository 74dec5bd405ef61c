/*
 * Tracks renewable block entries for one level, grouped by chunk: each ChunkPos owns an
 * IRenewableHolder whose block map is keyed by the exact BlockPos. add creates a holder on demand,
 * while remove leaves the holder in place even once its map is empty. m_7176_ skips those empty
 * holders, and load rebuilds one holder per stored entry, so empty chunks disappear only after a
 * save and reload. Chunk positions are stored as a block position and converted back on load.
 */
package garvorix.module.civilian.saveddata;

import garvorix.module.civilian.renewable.IRenewableHolder;
import garvorix.module.civilian.renewable.RenewableEntry;
import garvorix.module.civilian.renewable.RenewableHolder;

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

public class DBRenewableData extends SavedData {

    public static final String SAVED_DATA_ID = "garvorix_renewable_data";

    /**
     * Holds only holders created by add or load; contains and remove treat a chunk without one as
     * having no entries.
     */
    private final Map<ChunkPos, IRenewableHolder> renewableMap = new HashMap<>();

    private static final String KEY_CHUNK_MAP = "ChunkMap";
    private static final String KEY_CHUNK_POS = "ChunkPos";
    private static final String KEY_RENEWABLE = "Renewable";

    public static DBRenewableData get(ServerLevel world) {
        // Unlike the invite data, this is per level: each ServerLevel passed in gets its own
        // instance.
        return world.m_8895_().m_164861_(DBRenewableData::read, DBRenewableData::new, SAVED_DATA_ID);
    }

    private static DBRenewableData read(CompoundTag nbt) {
        DBRenewableData instance = new DBRenewableData();
        instance.load(nbt);
        return instance;
    }

    public void add(BlockPos blockPos, RenewableEntry entry) {
        // The key is derived from the block, so every block in the same chunk shares one holder.
        ChunkPos chunkPos = new ChunkPos(blockPos);
        IRenewableHolder holder = renewableMap.computeIfAbsent(chunkPos, c -> new RenewableHolder());
        holder.getBlockMap().put(blockPos, entry);
        m_77762_();
    }

    public void remove(BlockPos blockPos) {
        ChunkPos chunkPos = new ChunkPos(blockPos);
        IRenewableHolder holder = renewableMap.get(chunkPos);
        // Removing a block from a chunk with no holder does nothing and skips m_77762_; with a
        // holder, m_77762_ runs even if the block was not in its map.
        if (holder != null) {
            holder.getBlockMap().remove(blockPos);
            m_77762_();
        }
    }

    public boolean contains(BlockPos blockPos) {
        ChunkPos chunkPos = new ChunkPos(blockPos);
        IRenewableHolder holder = renewableMap.get(chunkPos);
        if (holder != null) {
            return holder.getBlockMap().containsKey(blockPos);
        }
        return false;
    }

    /**
     * Live map; changes made through it do not call m_77762_.
     */
    public Map<ChunkPos, IRenewableHolder> getHolderMap() {
        return renewableMap;
    }

    private void load(CompoundTag tag) {
        renewableMap.clear();

        ListTag listTag = tag.m_128437_(KEY_CHUNK_MAP, 10);

        for (int i = 0, n = listTag.size(); i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);

            BlockPos chunkBlockPos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_CHUNK_POS));
            // The stored x and z go through SectionPos.m_123171_, the reverse of the
            // SectionPos.m_123223_ step in m_7176_, to recover the chunk coordinates; the stored y
            // is ignored.
            ChunkPos chunkPos = new ChunkPos(SectionPos.m_123171_(chunkBlockPos.m_123341_()), SectionPos.m_123171_(chunkBlockPos.m_123343_()));

            // A later entry with the same chunk position replaces an earlier one.
            IRenewableHolder renewable = new RenewableHolder(entryTag.m_128469_(KEY_RENEWABLE));
            renewableMap.put(chunkPos, renewable);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag listTag = new ListTag();

        for (Map.Entry<ChunkPos, IRenewableHolder> entry : renewableMap.entrySet()) {

            // Holders emptied by remove are left out here, so their chunk has no holder after the
            // next load.
            if (entry.getValue().getBlockMap().isEmpty()) {
                continue;
            }

            CompoundTag entryTag = new CompoundTag();

            // y is fixed at 0 because load reads back only x and z.
            BlockPos blockPos = new BlockPos(SectionPos.m_123223_(entry.getKey().f_45578_), 0, SectionPos.m_123223_(entry.getKey().f_45579_));
            entryTag.m_128365_(KEY_CHUNK_POS, NbtUtils.m_129224_(blockPos));

            entryTag.m_128365_(KEY_RENEWABLE, entry.getValue().serializeNBT());

            listTag.add(entryTag);
        }

        tag.m_128365_(KEY_CHUNK_MAP, listTag);
        return tag;
    }
}
