/*
 * Maps block positions to long timestamps and converts that map to and from NBT as a BlockMap list
 * of Pos/Timestamp compounds. The NBT constructor fills the map through deserializeNBT, and
 * DBSignData keeps one holder per chunk.
 */
package garvorix.module.region.sign;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraftforge.common.util.INBTSerializable;

public class BlockTimestampHolder implements INBTSerializable<CompoundTag> {
    public static final BlockTimestampHolder EMPTY = new BlockTimestampHolder();

    private final Map<BlockPos, Long> blockTimestampMap = new HashMap<>();

    public static final String KEY_BLOCK_MAP = "BlockMap";
    public static final String KEY_POS = "Pos";
    public static final String KEY_TIMESTAMP = "Timestamp";

    public BlockTimestampHolder() {
    }

    public BlockTimestampHolder(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * Returns the live map, so callers such as DBSignData.add change the holder directly. The
     * owning saved data has to mark itself dirty.
     */
    public Map<BlockPos, Long> getBlockMap() {
        return blockTimestampMap;
    }

    /**
     * Empty when pos has no entry. Otherwise it returns the boxed Long stored in the map.
     */
    public Optional<Long> get(BlockPos pos) {
        return Optional.ofNullable(getBlockMap().get(pos));
    }

    @Override
    public CompoundTag serializeNBT() {
        var tag = new CompoundTag();
        var listTag = new ListTag();
        for (Map.Entry<BlockPos, Long> entry : getBlockMap().entrySet()) {
            var entryTag = new CompoundTag();
            entryTag.m_128365_(KEY_POS, NbtUtils.m_129224_(entry.getKey()));
            entryTag.m_128356_(KEY_TIMESTAMP, entry.getValue());
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_BLOCK_MAP, listTag);
        return tag;
    }

    /**
     * Clears the map first, so the holder mirrors the tag exactly instead of merging into old
     * contents. If two entries share a Pos, the one read last wins.
     */
    @Override
    public void deserializeNBT(CompoundTag tag) {
        getBlockMap().clear();
        // 10 is the compound tag type
        ListTag listTag = tag.m_128437_(KEY_BLOCK_MAP, 10);
        int n = listTag.size();
        for (int i = 0; i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            BlockPos pos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_POS));
            Long timestamp = entryTag.m_128454_(KEY_TIMESTAMP);
            getBlockMap().put(pos, timestamp);
        }
    }
}
