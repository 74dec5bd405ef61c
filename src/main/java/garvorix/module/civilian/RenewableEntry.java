/*
 * Holds the settings and schedule for one renewable block position: a loot table, a mean delay and
 * spread in game-time units, and a flag for needing a solid neighbour. renew is meant to be called
 * repeatedly for the same position. The first call picks a target time. Later calls wait for the
 * level's game time to reach it, check that the spot can be filled, roll a block from the loot
 * table, place it, then clear the flag so the next call schedules again. Each call that changes
 * the schedule marks the passed DBRenewableData as changed, and the NBT methods carry all of this
 * across saves.
 */
package garvorix.module.civilian;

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

    public static final long DEFAULT_DELAY = 1200L;
    public static final long DEFAULT_DEVIATION = 200L;
    private ResourceLocation lootTable;
    private long averageDelay;
    private long standardDeviation;
    private boolean requiresSolid;
    private long timestamp;
    /**
     * When false, the next renew call only schedules a new timestamp; when true, renew compares
     * the game time against timestamp.
     */
    private boolean isTimestampUpdated;

    private static final String KEY_DELAY = "AvgDelay";
    private static final String KEY_DEVIATION = "StdDeviation";
    private static final String KEY_TIMESTAMP = "Timestamp";
    private static final String KEY_LOOT_TABLE = "LootTable";
    private static final String KEY_REQUIRES_SOLID = "RequiresSolid";
    private static final String KEY_TIMESTAMP_UPDATED = "TimestampUpdated";
    
    public RenewableEntry(ResourceLocation lootTable) {
        // Defaults give a wait of 1200 plus or minus up to 200, with no solid-neighbour
        // requirement.
        this(lootTable, DEFAULT_DELAY, DEFAULT_DEVIATION, false);
    }

    public RenewableEntry(ResourceLocation lootTable, long averageDelay, long standardDeviation, boolean requiresSolid) {
        this.lootTable = lootTable;
        this.averageDelay = averageDelay;
        this.standardDeviation = standardDeviation;
        this.requiresSolid = requiresSolid;
    }

    /**
     * If the tag has no loot table string, lootTable stays null, so rollRandomBlock yields air and
     * renew never places a block.
     */
    public RenewableEntry(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * Returns true only when a block was placed. Waiting for the timestamp and rolling air both
     * return false without touching the flag or the data, so the same timestamp is checked again
     * on the next call.
     */
    public boolean renew(ServerLevel level, DBRenewableData data, BlockPos pos) {
        BlockState current = level.m_8055_(pos);

        // If timestamp has not been updated yet, give it an appropriate timestamp for once the delay is passed
        if(!isTimestampUpdated) {
            // Scheduling takes one whole call, so even an expired entry places nothing on the call
            // that schedules it.
            this.timestamp = getRandomTimestamp(level.m_46467_(), level.m_5822_());
            isTimestampUpdated = true;
            data.m_77762_();
            return false;
        }

        // If timestamp hasn't expired yet, then don't place the block
        if(level.m_46467_() < timestamp)
            return false;

        // If the block is not replaceable, indicate changes to data without success
        if(!current.m_60795_() && !current.m_60767_().m_76336_()) {
            // Clearing the flag makes the next call schedule a fresh wait rather than retrying
            // this occupied spot on every call.
            isTimestampUpdated = false;
            data.m_77762_();
            return false;
        }

        // If the block requires a solid block nearby, check each side for a solid block
        if(requiresSolid) {
            // Checks all six directions and stops at the first neighbour whose face, tested with
            // the direction reversed so it points back at pos, counts as solid.
            boolean foundSolid = false;
            for(Direction direction : Direction.values()) {
                BlockPos relative = pos.m_142300_(direction);
                if(level.m_8055_(relative).m_60783_(level, relative, direction.m_122424_())) {
                    foundSolid = true;
                    break;
                }
            }
            if(!foundSolid) {
                isTimestampUpdated = false;
                data.m_77762_();
                return false;
            }
        }
        
        // Air comes back when there is no loot table or no drop is a block item, and nothing is
        // placed.
        BlockState blockState = rollRandomBlock(level, pos).m_49966_();
        if(blockState.m_60795_())
            return false;
        level.m_7731_(pos, blockState, 3);
        // Pitch varies randomly between 0.8 and 1.2.
        level.m_5594_(null, pos, blockState.m_60827_().m_56777_(), SoundSource.BLOCKS, 0.8F, 0.8F + level.m_5822_().nextFloat() * 0.4F);

        isTimestampUpdated = false;
        data.m_77762_();
        return true;
    }

    /**
     * Only the first drop that is a block item counts. Other drops are discarded, and air stands
     * for no result.
     */
    public Block rollRandomBlock(ServerLevel level, BlockPos pos) {
        if(null != lootTable) {
            LootTable loottable = level.m_142572_().m_129898_().m_79217_(lootTable);
            List<ItemStack> loot = loottable.m_79129_(
                    new LootContext.Builder(level)
                            .m_78977_(level.m_5822_())
                            .m_78972_(LootContextParams.f_81461_, level.m_8055_(pos))
                            .m_78972_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                            .m_78972_(LootContextParams.f_81463_, ItemStack.f_41583_)
                            .m_78975_(LootContextParamSets.f_81421_)
            );
            loot.removeIf(itemStack -> !(itemStack.m_41720_() instanceof BlockItem));
            if(loot.isEmpty()) {
                return Blocks.f_50016_;
            }
            else {
                BlockItem blockItem = (BlockItem) loot.get(0).m_41720_();
                return blockItem.m_40614_();
            }
        }
        return Blocks.f_50016_;
    }

    /**
     * The offset is spread evenly over plus or minus standardDeviation. For example, gameTime
     * 5000, delay 1200, deviation 200 and nextDouble 0.75 give 5000 + 1200 + round(0.5 × 200) =
     * 6300.
     */
    public long getRandomTimestamp(long gameTime, Random random) {
        return gameTime + averageDelay + Math.round((random.nextDouble() - 0.5) * 2D * standardDeviation);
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
     * Takes effect only when the next timestamp is drawn; an already scheduled timestamp is kept.
     */
    public void setDelay(long averageDelay, long standardDeviation) {
        this.averageDelay = averageDelay;
        this.standardDeviation = standardDeviation;
    }

    public long getDelayDeviation() {
        return standardDeviation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_(KEY_DELAY, averageDelay);
        tag.m_128356_(KEY_DEVIATION, standardDeviation);
        tag.m_128356_(KEY_TIMESTAMP, timestamp);
        tag.m_128379_(KEY_REQUIRES_SOLID, requiresSolid);
        tag.m_128379_(KEY_TIMESTAMP_UPDATED, isTimestampUpdated);
        // A null loot table is simply left out, so reading the tag back keeps lootTable null.
        if(lootTable != null) {
            tag.m_128359_(KEY_LOOT_TABLE, lootTable.toString());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Absent keys read as 0 or false, which means a bare tag gives an entry that schedules on
        // its first renew call.
        averageDelay = tag.m_128454_(KEY_DELAY);
        standardDeviation = tag.m_128454_(KEY_DEVIATION);
        timestamp = tag.m_128454_(KEY_TIMESTAMP);
        requiresSolid = tag.m_128471_(KEY_REQUIRES_SOLID);
        isTimestampUpdated = tag.m_128471_(KEY_TIMESTAMP_UPDATED);
        // 8 is the string tag type id
        if(tag.m_128425_(KEY_LOOT_TABLE, 8)) {
            lootTable = new ResourceLocation(tag.m_128461_(KEY_LOOT_TABLE));
        }
    }
}
