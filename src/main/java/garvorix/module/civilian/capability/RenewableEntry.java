/*
 * Describes one renewable block spot and, over repeated calls to renew, schedules and then places
 * a block rolled from a loot table. Each cycle first rolls a target time, then waits until the
 * level's time reaches it, then checks the spot and its neighbours, and then places the block.
 * Every outcome that changes state calls m_77762_ on the DBRenewableData passed in. The timer
 * state is written to NBT, so a pending cycle survives a reload.
 */
package garvorix.module.civilian.capability;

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
     * Defaults used by the one-argument constructor: the target lands 1200 ahead of the current
     * time, give or take up to 200.
     */
    public static final long DEFAULT_DELAY = 1_200L;
    public static final long DEFAULT_DEVIATION = 200L;

    private ResourceLocation lootTable;
    private long averageDelay;
    private long standardDeviation;
    private boolean requiresSolid;

    /**
     * Target time of the current cycle, meaningful only while isTimestampUpdated is true.
     */
    private long timestamp;
    /**
     * False means the next renew call rolls a fresh timestamp instead of trying to place. A newly
     * built entry also starts in this state.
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

    public RenewableEntry(CompoundTag tag) {
        this.deserializeNBT(tag);
    }

    /**
     * Returns true only when a block was placed. Callers are expected to call this repeatedly: the
     * first call of a cycle only schedules, later calls return false until the time is reached,
     * and the cycle then ends in a placement or a reset.
     */
    public boolean renew(ServerLevel level, DBRenewableData data, BlockPos pos) {
        BlockState current = level.m_8055_(pos);

        if (!isTimestampUpdated) {
            this.timestamp = getRandomTimestamp(level.m_46467_(), level.m_5822_());
            this.isTimestampUpdated = true;

            data.m_77762_();
            return false;
        }

        if (level.m_46467_() < this.timestamp)
            return false;

        // When both the m_60795_ check and the material's m_76336_ check fail for the current
        // state, the spot counts as blocked. The cycle resets, and a new delay is rolled on the
        // next call.
        if (!current.m_60795_() && !current.m_60767_().m_76336_()) {
            isTimestampUpdated = false;
            data.m_77762_();
            return false;
        }

        // At least one of the six neighbours must pass m_60783_ on the face toward pos. Otherwise
        // the cycle resets as it does for a blocked spot.
        if (requiresSolid) {
            boolean foundSolid = false;
            CHECK:
            for (Direction direction : Direction.values()) {
                BlockPos relative = pos.m_142300_(direction);
                if (level.m_8055_(relative).m_60783_(level, relative, direction.m_122424_())) {
                    foundSolid = true;
                    break CHECK;
                }
            }
            if (!foundSolid) {
                isTimestampUpdated = false;
                data.m_77762_();
                return false;
            }
        }

        BlockState blockState = rollRandomBlock(level, pos).m_49966_();
        // This return leaves isTimestampUpdated true, so with the time already passed the next
        // call rolls the loot table again at once.
        if (blockState.m_60795_()) return false;
        level.m_7731_(pos, blockState, 3);

        // Volume is 0.8 and pitch falls in [0.8, 1.2), so a nextFloat of 0.5 gives 1.0.
        level.m_5594_(null, pos, blockState.m_60827_().m_56777_(), SoundSource.BLOCKS, 0.8F, 0.8F + level.m_5822_().nextFloat() * 0.4F);

        // Ending the cycle here makes the next call schedule the following renewal.
        isTimestampUpdated = false;
        data.m_77762_();
        return true;
    }

    /**
     * Rolls the loot table using the level's random and a context built from the current block
     * state at pos, a Vec3 made from pos, and ItemStack.f_41583_. It keeps only block items and
     * returns the block of the first one. With no loot table set, or with no block item rolled, it
     * returns Blocks.f_50016_.
     */
    public Block rollRandomBlock(ServerLevel level, BlockPos pos) {
        if (null == lootTable) return Blocks.f_50016_;
        LootTable table = level.m_142572_().m_129898_().m_79217_(lootTable);
        List<ItemStack> loot = table.m_79129_(new LootContext.Builder(level)
                .m_78977_(level.m_5822_())
                .m_78972_(LootContextParams.f_81461_, level.m_8055_(pos))
                .m_78972_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_78972_(LootContextParams.f_81463_, ItemStack.f_41583_)
                .m_78975_(LootContextParamSets.f_81421_));
        loot.removeIf((itemStack -> !(itemStack.m_41720_() instanceof BlockItem)));
        if (loot.isEmpty()) return Blocks.f_50016_;

        BlockItem blockItem = (BlockItem) loot.get(0).m_41720_();
        return blockItem.m_40614_();
    }

    /**
     * Adds averageDelay and a rounded offset spread evenly from about minus to plus
     * standardDeviation. With gameTime 1000, averageDelay 1200, deviation 200 and nextDouble 0.75,
     * the offset is (0.25 × 2) × 200 = 100, giving 2300.
     */
    public long getRandomTimestamp(long gameTime, Random random) {
        return gameTime + averageDelay + Math.round((random.nextDouble() - 0.5D) * 2.0D * standardDeviation);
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
     * Affects only later cycles; a timestamp that has already been rolled stays as it is.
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
        if (lootTable != null) {
            tag.m_128359_(KEY_LOOT_TABLE, lootTable.toString());
        }

        return tag;
    }

    /**
     * lootTable is overwritten only when a string is stored under its key. An entry built from a
     * tag without that key therefore keeps a null loot table.
     */
    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.averageDelay = tag.m_128454_(KEY_DELAY);
        this.standardDeviation = tag.m_128454_(KEY_DEVIATION);
        this.timestamp = tag.m_128454_(KEY_TIMESTAMP);
        this.requiresSolid = tag.m_128471_(KEY_REQUIRES_SOLID);
        this.isTimestampUpdated = tag.m_128471_(KEY_TIMESTAMP_UPDATED);

        // 8 = string tag type
        if (tag.m_128425_(KEY_LOOT_TABLE, 8))
            this.lootTable = new ResourceLocation(tag.m_128461_(KEY_LOOT_TABLE));
    }



}
