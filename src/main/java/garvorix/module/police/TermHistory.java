/*
 * Records a term's span as two wall-clock dates and the whole minutes between them. Only the dates
 * are stored in NBT as formatted text, and the minutes are recomputed on load.
 */
package garvorix.module.police;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class TermHistory implements INBTSerializable<CompoundTag> {
  private LocalDateTime startDate;
  private LocalDateTime endDate;
  private long duration;

  public TermHistory(LocalDateTime startDate, @Nullable LocalDateTime endDate) {
    this.startDate = startDate;
    // A null end date means now, so an entry for a term still running measures up to its creation.
    this.endDate = endDate != null ? endDate : LocalDateTime.now();
    // Whole minutes, truncated: 10:00:00 to 10:59:59 gives 59.
    this.duration = ChronoUnit.MINUTES.between(startDate, this.endDate);
  }

  public TermHistory(CompoundTag tag) {
    deserializeNBT(tag);
  }

  public LocalDateTime getStartDate() {
    return this.startDate;
  }

  public LocalDateTime getEndDate() {
    return this.endDate;
  }

  public long getDuration() {
    return this.duration;
  }

  // --- Serialization ---

  public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
  private static final String KEY_START_DATE = "StartDate";
  private static final String KEY_END_DATE = "EndDate";

  @Override
  public CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_(KEY_START_DATE, this.startDate.format(DATE_TIME_FORMATTER));
    // Because the pattern stops at minutes, the duration recomputed on load can differ from the
    // original: 10:00:50 to 10:01:10 is 0 minutes, but after reload it becomes 10:00 to 10:01,
    // which is 1.
    tag.m_128359_(KEY_END_DATE, this.endDate.format(DATE_TIME_FORMATTER));
    return tag;
  }

  @Override
  public void deserializeNBT(CompoundTag tag) {
    // The start date has no fallback; text that does not match the pattern makes parse throw.
    this.startDate = LocalDateTime.parse(tag.m_128461_(KEY_START_DATE), DATE_TIME_FORMATTER);
    // A missing end date becomes load time, so the duration grows each time the entry is loaded.
    this.endDate = tag.m_128425_(KEY_END_DATE, 8) ? LocalDateTime.parse(tag.m_128461_(KEY_END_DATE), DATE_TIME_FORMATTER) : LocalDateTime.now();
    this.duration = ChronoUnit.MINUTES.between(this.startDate, this.endDate);
  }
}
