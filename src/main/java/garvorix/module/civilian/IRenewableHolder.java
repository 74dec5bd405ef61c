package garvorix.module.civilian;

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

/**
 * A data storage interface which associates {@link BlockPos} with {@link RenewableEntry} in a map.
 */
public interface IRenewableHolder extends INBTSerializable<CompoundTag> {

    String KEY_BLOCK_MAP = "BlockMap";
    String KEY_POS = "Pos";
    String KEY_ENTRY = "Entry";

    /**
     * @return A mutable map of all the blocks currently renewable as well as their entry stored within this data object
     */
    Map<BlockPos, RenewableEntry> getBlockMap();

    /**
     * Gets a list of random positions of the {@link RenewableEntry} within this object
     * @param size the maximum amount of entries to get
     * @param random a random instance
     * @return A list of random renewable entry positions, which may be less than size
     */
    default List<BlockPos> getRandomEntries(int size, Random random) {
        // When size covers the whole map every key is returned in map order, with no shuffling, so
        // callers cannot rely on random order here.
        if(size >= getBlockMap().size()) {
            return new ArrayList<>(getBlockMap().keySet());
        }
        else {
            List<BlockPos> list = new ArrayList<>();
            List<BlockPos> options = new ArrayList<>(getBlockMap().keySet());
            // n always equals size here, since this branch only runs when size is below the map
            // size.
            int n = Math.min(size, getBlockMap().size());
            // A negative size yields an empty list, because the loop never runs.
            for(int i = 0; i < n && !options.isEmpty(); i++) {
                // Removing the picked position means each one is chosen at most once, so the
                // result has no duplicates.
                BlockPos pos = options.remove(random.nextInt(options.size()));
                list.add(pos);
            }
            return list;
        }
    }

    /**
     * Gets the position of a single random {@link RenewableEntry} within this object
     * @param random a random instance
     * @return A random renewable entry position, or empty if there are none
     */
    default Optional<BlockPos> getRandomEntry(Random random) {
        if(getBlockMap().isEmpty()) {
            return Optional.empty();
        }
        else {
            // The key set is copied into a list so that one element can be picked by index.
            List<BlockPos> posList = List.copyOf(getBlockMap().keySet());
            return Optional.of(Util.m_143804_(posList, random));
        }
    }

    /**
     * Gets an optional {@link RenewableEntry} 
     * @param pos is the position that we want to get the renewable entry from
     * @return A nullable renewable entry, wrapped in an optional.
     */
    default Optional<RenewableEntry> get(BlockPos pos) {
        return Optional.ofNullable(getBlockMap().get(pos));
    }

    @Override
    default CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for(Map.Entry<BlockPos, RenewableEntry> entry : getBlockMap().entrySet()) {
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
        // The existing map is cleared first, so loading replaces the contents rather than merging
        // with them.
        getBlockMap().clear();
        // 10 is the compound tag type id
        ListTag listTag = tag.m_128437_(KEY_BLOCK_MAP, 10);
        int n = listTag.size();
        for(int i = 0; i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            BlockPos pos = NbtUtils.m_129239_(entryTag.m_128469_(KEY_POS));
            RenewableEntry entry = new RenewableEntry(entryTag.m_128469_(KEY_ENTRY));
            // If two saved entries share a position, the later one wins.
            getBlockMap().put(pos, entry);
        }
    }
}
