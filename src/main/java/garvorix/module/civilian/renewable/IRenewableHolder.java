/*
 * IRenewableHolder keeps a map from block positions to RenewableEntry objects. On top of
 * getBlockMap alone, it provides random selection, lookup, and NBT save and load. getBlockMap must
 * return the same mutable map on every call, because deserializeNBT clears it and then refills it
 * in place.
 */
package garvorix.module.civilian.renewable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraftforge.common.util.INBTSerializable;

public interface IRenewableHolder extends INBTSerializable<CompoundTag> {

    String KEY_BLOCK_MAP = "BlockMap";
    String KEY_POS = "Pos";
    String KEY_ENTRY = "Entry";

    Map<BlockPos, RenewableEntry> getBlockMap();

    /**
     * Positions are drawn without replacement, since each pick removes the position from a copy of
     * the keys. A map of 5 positions with size 2 therefore yields 2 distinct positions. A size at
     * or above the map size returns every key, and a size of 0 or less returns an empty list.
     */
    default List<BlockPos> getRandomEntries(int size, Random random) {
        if (size >= getBlockMap().size()) {
            return new ArrayList<>(getBlockMap().keySet());
        }
        List<BlockPos> list = new ArrayList<>();
        List<BlockPos> selection = new ArrayList<>(getBlockMap().keySet());
        int n = Math.min(size, getBlockMap().size());
        for (int i = 0; i < n && !selection.isEmpty(); i++) {
            BlockPos pos = selection.remove(random.nextInt(selection.size()));
            list.add(pos);
        }
        return list;
    }

    default Optional<BlockPos> getRandomEntry(Random random) {
        if (getBlockMap().isEmpty()) return Optional.empty();
        // The key set is copied into a list so that an element can be picked by index. The
        // emptiness check above stops the pick from running on an empty list.
        List<BlockPos> posList = List.copyOf(getBlockMap().keySet());
        return Optional.of(Util.m_143804_(posList, random));
    }

    default Optional<RenewableEntry> get(BlockPos pos) {
        return Optional.ofNullable(getBlockMap().get(pos));
    }

    @Override
    default CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        // Each map entry becomes one compound with its position under KEY_POS and its serialized
        // RenewableEntry under KEY_ENTRY.
        for (Map.Entry<BlockPos, RenewableEntry> entry : getBlockMap().entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128365_(KEY_POS, NbtUtils.m_129224_(entry.getKey()));
            entryTag.m_128365_(KEY_ENTRY, entry.getValue().serializeNBT());
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_BLOCK_MAP, listTag);
        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag) {
        // Clearing first makes the loaded list replace the current contents instead of merging
        // with them. If two list entries share a position, the later one wins.
        getBlockMap().clear();
        ListTag listTag = tag.m_128437_(KEY_BLOCK_MAP, 10);
        int n = listTag.size();
        for (int i=0; i<n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            BlockPos pos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_POS));
            RenewableEntry entry = new RenewableEntry(entryTag.m_128469_(KEY_ENTRY));
            getBlockMap().put(pos, entry);
        }
    }
}
