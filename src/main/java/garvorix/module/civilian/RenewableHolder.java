/*
 * Backs the holder interface with one HashMap, so its lookups, random picks and NBT round trips
 * all act on that map.
 */
package garvorix.module.civilian;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class RenewableHolder implements IRenewableHolder {

    public static final RenewableHolder EMPTY = new RenewableHolder();

    private final Map<BlockPos, RenewableEntry> blockMap = new HashMap<>();

    public RenewableHolder() {
    }

    public RenewableHolder(CompoundTag tag) {
        deserializeNBT(tag);
    }

    @Override
    public Map<BlockPos, RenewableEntry> getBlockMap() {
        return blockMap;
    }
}
