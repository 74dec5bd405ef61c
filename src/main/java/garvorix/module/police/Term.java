/*
 * Models one sentence: the issuing officer's UUID, the game tick it began, a length in minutes and
 * the wall-clock date it began. Expiry and remaining time come only from game ticks. The
 * wall-clock date is kept for storage as formatted text. The configured PRISON_TERM threshold
 * splits terms into jail and prison, and the term round-trips through a CompoundTag.
 */
package garvorix.module.police;

import garvorix.GarvoRix;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class Term implements INBTSerializable<CompoundTag> {
  private UUID police;
  /**
   * startTime is in game ticks and drives expiry; startDate is real-world time stamped at
   * construction and plays no part in expiry.
   */
  private long startTime;
  private LocalDateTime startDate;
  private int amount;

  public Term(UUID police, long startTime, int amount) {
    this.police = police;
    this.startTime = startTime;
    this.amount = amount;
    this.startDate = LocalDateTime.now();
  }

  public Term(CompoundTag tag) {
    deserializeNBT(tag);
  }

  /**
   * A negative value shortens the term; once the total is zero or less, isExpired reports true
   * immediately.
   */
  public void addAmount(int amount) {
    this.amount += amount;
  }

  public boolean isExpired(long gameTime) {
    // Example: amount 5 is 6000 ticks, so a term started at tick 1000 is still running at tick
    // 7000 and expired from tick 7001 on.
    return amount <= 0 || gameTime - startTime > minutesToTicks(amount);
  }

  public int getRemainingMinutes(long gameTime) {
    long expireInTicks = startTime + minutesToTicks(amount);
    // Clamping to zero means an overdue term reports 0 minutes instead of a negative count.
    long remainingTimeInTicks = Math.max(0, expireInTicks - gameTime);
    // Rounds up, so any partial minute counts as a whole one: 601 ticks left gives 1, and 1201
    // gives 2.
    return ticksToMinutes(remainingTimeInTicks);
  }

  public boolean isJail() {
    // isJail and isPrison split on the same config value: with PRISON_TERM at 30, an amount of 29
    // is jail and 30 is prison.
    return amount < GarvoRix.CONFIG.PRISON_TERM.get();
  }

  public boolean isPrison() {
    return amount >= GarvoRix.CONFIG.PRISON_TERM.get();
  }

  public static long minutesToTicks(int minutes) {
    // 20 ticks per second times 60 seconds; the long literals keep large minute counts from
    // overflowing int.
    return minutes * 20L * 60L;
  }

  public static int ticksToMinutes(long ticks) {
    // 1200 ticks per minute, rounded up via floating-point division.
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

  public LocalDateTime getStartDate() {
    return startDate;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  // --- Serialization ---

  public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
  private static final String KEY_POLICE = "Police";
  private static final String KEY_START_TIME = "StartTime";
  private static final String KEY_AMOUNT = "Amount";
  private static final String KEY_START_DATE = "StartDate";

  @Override
  public CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();
    // The keys written here are read back in deserializeNBT; the start date is stored as text in
    // the yyyy/MM/dd HH:mm pattern, so its seconds are lost on save.
    tag.m_128362_(KEY_POLICE, this.police);
    tag.m_128356_(KEY_START_TIME, this.startTime);
    tag.m_128405_(KEY_AMOUNT, this.amount);
    tag.m_128359_(KEY_START_DATE, this.startDate.format(DATE_TIME_FORMATTER));
    return tag;
  }

  @Override
  public void deserializeNBT(CompoundTag tag) {
    this.police = tag.m_128342_(KEY_POLICE);
    this.startTime = tag.m_128454_(KEY_START_TIME);
    this.amount = tag.m_128451_(KEY_AMOUNT);
    // When the start-date check fails, the date falls back to load time, so tags written without
    // that entry still load.
    if (tag.m_128425_(KEY_START_DATE, 8)) {
      this.startDate = LocalDateTime.parse(tag.m_128461_(KEY_START_DATE), DATE_TIME_FORMATTER);
    } else {
      this.startDate = LocalDateTime.now();
    }
  }
}
