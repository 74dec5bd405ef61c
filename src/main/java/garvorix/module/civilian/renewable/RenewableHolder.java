/*
 * RenewableHolder backs IRenewableHolder with a single HashMap that every default method reads and
 * writes, and the tag constructor fills that map through deserializeNBT. EMPTY is one shared
 * instance.
 */
package garvorix.module.civilian.renewable;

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
        return this.blockMap;
    }


}
