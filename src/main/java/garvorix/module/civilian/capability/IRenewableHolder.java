/*
 * Keeps a map from block positions to RenewableEntry records, with random picks over the positions
 * and a round trip to NBT. Implementers supply only getBlockMap. Every default method reads or
 * changes that one map directly, so it must return the live, mutable map.
 */
package garvorix.module.civilian.capability;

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
     * Picks up to size distinct positions. When size covers the whole map, all keys come back in
     * map order with no shuffling. Otherwise each pick removes a random index from a working copy,
     * so 5 keys and size 2 yield 2 different positions. A size of zero or less gives an empty
     * list.
     */
    default List<BlockPos> getRandomEntries(int size, Random random) {
        if (size >= getBlockMap().size())
            return new ArrayList<>(getBlockMap().keySet());

        List<BlockPos> list = new ArrayList<>();
        List<BlockPos> options = new ArrayList<>(getBlockMap().keySet());
        for (int i = 0, n = Math.min(size, getBlockMap().size()); i < n && !options.isEmpty(); i++) {
            BlockPos pos = options.remove(random.nextInt(options.size()));
            list.add(pos);
        }
        return list;
    }

    default Optional<BlockPos> getRandomEntry(Random random) {
        if (getBlockMap().isEmpty()) return Optional.empty();
        // The key set is copied to a list so it can be indexed for the random pick.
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

        // Each map entry becomes one compound that holds its position under Pos and the entry's
        // own tag under Entry.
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
        // Clearing first makes loading replace the contents rather than merge them; a position
        // that appears twice in the list keeps the later entry.
        getBlockMap().clear();

        // 10 = compound tag type
        ListTag listTag = tag.m_128437_(KEY_BLOCK_MAP, 10);
        for (int i = 0, n = listTag.size(); i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            BlockPos pos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_POS));
            RenewableEntry entry = new RenewableEntry(entryTag.m_128469_(KEY_ENTRY));

            getBlockMap().put(pos, entry);
        }
    }

}
