/*
 * Implements IRenewableHolder with a HashMap that it owns and hands out directly, so the
 * interface's default methods change that map in place.
 */
package garvorix.module.civilian.capability;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class RenewableHolder implements IRenewableHolder {

    public static final RenewableHolder EMPTY = new RenewableHolder();

    private final Map<BlockPos, RenewableEntry> blockMap = new HashMap<>();

    public RenewableHolder() {}

    public RenewableHolder(CompoundTag tag) {
        this.deserializeNBT(tag);
    }

    @Override
    public Map<BlockPos, RenewableEntry> getBlockMap() {
        return this.blockMap;
    }

}
