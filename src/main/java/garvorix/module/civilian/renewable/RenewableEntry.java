/*
 * RenewableEntry schedules the regrowth of one block position from a loot table. A caller invokes
 * renew repeatedly with the level, the owning DBRenewableData and the position. The first call
 * rolls a target game time through getRandomTimestamp. Later calls wait for that time, check that
 * the spot is free and, if requiresSolid is set, that a neighbour offers a solid face. They then
 * place the first block item rolled by rollRandomBlock. The timestamp and the isTimestampUpdated
 * flag carry the schedule between calls, and serializeNBT writes both.
 */
package garvorix.module.civilian.renewable;

import garvorix.module.civilian.saveddata.DBRenewableData;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

public class RenewableEntry implements INBTSerializable<CompoundTag> {

    /**
     * These defaults are used by the one-argument constructor: an average delay of 1200 ticks,
     * varied by up to 200 ticks either way.
     */
    public static final long DEFAULT_DELAY = 1200;
    public static final long DEFAULT_DEVIATION = 200;

    private ResourceLocation lootTable;
    private long averageDelay;
    private long standardDeviation;
    private boolean requiresSolid;

    /**
     * Game time at or after which renew may place a block. It only means anything while
     * isTimestampUpdated is true.
     */
    private long timestamp;
    /**
     * When false, no schedule is pending, and the next renew call rolls a new timestamp instead of
     * placing anything.
     */
    private boolean isTimestampUpdated;

    private static final String KEY_DELAY = "AvgDelay";
    private static final String KEY_DEVIATION = "StdDeviation";
    private static final String KEY_TIMESTAMP = "Timestamp";
    private static final String KEY_LOOT_TABLE = "LootTable";
    private static final String KEY_REQUIRES_SOLID = "RequiresSolid";
    private static final String KEY_TIMESTAMP_UPDATED = "TimestampUpdated";

    public RenewableEntry(ResourceLocation lootTable) {
        this(lootTable, DEFAULT_DELAY, DEFAULT_DEVIATION, false);
    }

    public RenewableEntry(ResourceLocation lootTable, long averageDelay, long standardDeviation, boolean requiresSolid) {
        this.lootTable = lootTable;
        this.averageDelay = averageDelay;
        this.standardDeviation = standardDeviation;
        this.requiresSolid = requiresSolid;
    }

    /**
     * Fields take their values from the tag, not from the defaults. lootTable stays null when the
     * tag has no loot table string, and rollRandomBlock then returns only Blocks.f_50016_.
     */
    public RenewableEntry(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * Returns true only when a block was placed. Every change to the schedule is followed by a
     * call to data.m_77762_() on the owning data.
     */
    public boolean renew(ServerLevel level, DBRenewableData data, BlockPos pos) {
        BlockState current = level.m_8055_(pos);
        // If the timestamp is not set, generate one and wait for it to pass
        if (!this.isTimestampUpdated) {
            this.timestamp = this.getRandomTimestamp(level.m_46467_(), level.m_5822_());
            isTimestampUpdated = true;
            data.m_77762_();
            return false;
        }
        // If the timestamp is set to a future time, do nothing until that time has passed
        if (level.m_46467_() < this.timestamp) return false;
        // If the space is occupied by a non-replaceable block, invalidate the timestamp
        if (!current.m_60795_() && !current.m_60767_().m_76336_()) {
            // Clearing the flag makes the next call roll a fresh delay from that call's game time.
            // A blocked spot therefore waits a whole new interval before it is checked again.
            isTimestampUpdated = false;
            data.m_77762_();
            return false;
        }
        // If 'requiresSolid' is enabled, make sure the block is placed against a solid face
        if (this.requiresSolid) {
            boolean foundSolid = false;
            for (Direction direction : Direction.values()) {
                BlockPos relative = pos.m_142300_(direction);
                // Each neighbour is tested on the face given by direction.m_122424_(), and one
                // matching neighbour is enough.
                if (level.m_8055_(relative).m_60783_(level, relative, direction.m_122424_())) {
                    foundSolid = true;
                    break;
                }
            }
            if (!foundSolid) {
                isTimestampUpdated = false;
                data.m_77762_();
                return false;
            }
        }
        BlockState blockState = this.rollRandomBlock(level, pos).m_49966_();
        // If the rolled block's default state passes m_60795_, nothing is placed and the flag
        // stays set. Each later call past the timestamp then rolls again.
        if (blockState.m_60795_()) return false;
        level.m_7731_(pos, blockState, 3);
        // The pitch is 0.8 plus a random amount of up to 0.4, so it ranges from 0.8 to 1.2.
        level.m_5594_(null, pos, blockState.m_60827_().m_56777_(), SoundSource.BLOCKS, 0.8f, 0.8F + level.m_5822_().nextFloat() * 0.4F);
        // A placement clears the flag, so the next call schedules the following regrowth.
        isTimestampUpdated = false;
        data.m_77762_();
        return true;
    }

    /**
     * The table is rolled with the level's random source, using the block state at pos, a Vec3
     * built from pos and ItemStack.f_41583_ as context values.
     */
    public Block rollRandomBlock(ServerLevel level, BlockPos pos) {
        if (null == this.lootTable) return Blocks.f_50016_;
        LootTable table = level.m_142572_().m_129898_().m_79217_(this.lootTable);
        List<ItemStack> loot = table.m_79129_(
                new LootContext.Builder(level)
                        .m_78977_(level.m_5822_())
                        .m_78972_(LootContextParams.f_81461_, level.m_8055_(pos))
                        .m_78972_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                        .m_78972_(LootContextParams.f_81463_, ItemStack.f_41583_)
                        .m_78975_(LootContextParamSets.f_81421_)
        );
        // Drops that are not block items are discarded. The first remaining drop decides the
        // block, and its count and any later drops are ignored. With no block drop, the result is
        // Blocks.f_50016_.
        loot.removeIf(itemStack -> !(itemStack.m_41720_() instanceof BlockItem));
        if (loot.isEmpty()) return Blocks.f_50016_;
        BlockItem blockItem = (BlockItem) loot.get(0).m_41720_();
        return blockItem.m_40614_();
    }

    /**
     * Example: with gameTime 1000, averageDelay 1200 and deviation 200, the offset (random - 0.5)
     * * 2 * 200 lies in [-200, 200) before rounding. The result therefore lies between 2000 and
     * 2400.
     */
    public long getRandomTimestamp(long gameTime, Random random) {
        // The timestamp is the current game time plus the predetermined delay (in ticks)
        // and a uniformly distributed offset between plus and minus the deviation
        return gameTime + this.averageDelay + Math.round((random.nextDouble() - 0.5) * 2 * this.standardDeviation);
    }

    public ResourceLocation getLootTable() {
        return lootTable;
    }

    public long getAverageDelay() {
        return averageDelay;
    }

    public boolean requiresSolid() {
        return requiresSolid;
    }

    /**
     * A timestamp that is already scheduled keeps its value, and the new delay applies from the
     * next roll.
     */
    public void setDelay(long averageDelay, long standardDeviation) {
        this.averageDelay = averageDelay;
        this.standardDeviation = standardDeviation;
    }

    public long getDelayDeviation() {
        return this.standardDeviation;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_(KEY_DELAY, this.averageDelay);
        tag.m_128356_(KEY_DEVIATION, this.standardDeviation);
        tag.m_128356_(KEY_TIMESTAMP, this.timestamp);
        tag.m_128379_(KEY_REQUIRES_SOLID, this.requiresSolid);
        tag.m_128379_(KEY_TIMESTAMP_UPDATED, this.isTimestampUpdated);
        if (this.lootTable != null) tag.m_128359_(KEY_LOOT_TABLE, this.lootTable.toString());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.averageDelay = tag.m_128454_(KEY_DELAY);
        this.standardDeviation = tag.m_128454_(KEY_DEVIATION);
        this.timestamp = tag.m_128454_(KEY_TIMESTAMP);
        this.requiresSolid = tag.m_128471_(KEY_REQUIRES_SOLID);
        this.isTimestampUpdated = tag.m_128471_(KEY_TIMESTAMP_UPDATED);
        // The loot table is read only when m_128425_ accepts the key with type 8. Otherwise the
        // field keeps its current value, which is null for an entry built from a tag.
        if (tag.m_128425_(KEY_LOOT_TABLE, 8)) this.lootTable = new ResourceLocation(tag.m_128461_(KEY_LOOT_TABLE));
    }
}
