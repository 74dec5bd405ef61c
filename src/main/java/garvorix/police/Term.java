/*
 * A sentence served in game time. It records who issued it, the game tick it began and its length
 * in minutes. The length is converted to ticks to test expiry and back to whole minutes to show
 * what is left. The term saves and loads itself as an NBT compound.
 */
package garvorix.police;

import garvorix.GarvoRix;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class Term implements INBTSerializable<CompoundTag> {

    private UUID police;
    /**
     * Game tick at which the term began.
     */
    private long startTime;
    /**
     * Length in minutes; zero or less counts as expired.
     */
    private int amount;

    private static final String KEY_POLICE = "Police";
    private static final String KEY_START_TIME = "StartTime";
    private static final String KEY_AMOUNT = "Amount";

    public Term(UUID police, long startTime, int amount) {
        this.police = police;
        this.startTime = startTime;
        this.amount = amount;
    }

    /**
     * Fills all fields from a saved tag, using the same keys as serializeNBT.
     */
    public Term(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * A negative amount shortens the term and can bring it to zero, which expires it.
     */
    public void addAmount(int amount) {
        this.amount += amount;
    }

    /**
     * Example: start 1000 and amount 2 give 2400 ticks. At 3400 the elapsed 2400 is not greater,
     * so the term is not expired; at 3401 it is.
     */
    public boolean isExpired(long gameTime) {
        return this.amount <= 0 || gameTime - this.startTime > minutesToTicks(this.amount); //expired if the amount is not positive or game time is past start time + amount in ticks
    }

    public int getRemainingMinutes(long gameTime) {
        long expireInTicks = this.startTime + minutesToTicks(this.amount); //when this should expire in ticks
        // Clamped at zero; ticksToMinutes rounds up, so 2399 ticks left show as 2 minutes and 1
        // tick as 1 minute.
        long remainingTimeInTicks = Math.max(0, expireInTicks - gameTime);
        return ticksToMinutes(remainingTimeInTicks);
    }

    /**
     * Jail and prison split at PRISON_TERM: amounts below it are jail, amounts at or above it are
     * prison, so exactly one holds.
     */
    public boolean isJail() {
        return this.amount < GarvoRix.CONFIG.PRISON_TERM.get();
    }

    public boolean isPrison() {
        return this.amount >= GarvoRix.CONFIG.PRISON_TERM.get();
    }

    public static long minutesToTicks(int minutes) {
        // The long literals make the product long, so large minute counts do not overflow int.
        return minutes * 20L * 60L;
    }

    public static int ticksToMinutes(long ticks) {
        // Divides by 1200.0, which is 20 ticks times 60 seconds, and rounds up.
        return (int) Math.ceil(ticks / 1200.0);
    }

    public UUID getPolice() {
        return police;
    }

    public int getAmount() {
        return amount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_POLICE, police);
        tag.m_128356_(KEY_START_TIME, startTime);
        tag.m_128405_(KEY_AMOUNT, amount);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        police = tag.m_128342_(KEY_POLICE);
        startTime = tag.m_128454_(KEY_START_TIME);
        amount = tag.m_128451_(KEY_AMOUNT);
    }

}
