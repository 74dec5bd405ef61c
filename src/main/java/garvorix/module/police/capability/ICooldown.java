/*
 * Gives a capability one game-tick timestamp and a cooldown length, decides expiry from the two,
 * and stores only the timestamp in NBT.
 */
package garvorix.module.police.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public interface ICooldown extends INBTSerializable<CompoundTag> {
  String KEY_TIMESTAMP = "Timestamp";

  long getTimestamp();
  void setTimestamp(long timestamp);

  long cooldownInTicks();

  default boolean isExpired(long gameTime) {
    // A timestamp of zero or less counts as unset and is always expired; otherwise strictly more
    // than cooldownInTicks must pass: with timestamp 100 and cooldown 200, tick 300 is not expired
    // but 301 is.
    return getTimestamp() <= 0 || gameTime - getTimestamp() > cooldownInTicks();
  }

  // --- Serialization ---

  @Override
  default CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();
    tag.m_128356_(KEY_TIMESTAMP, getTimestamp());
    return tag;
  }

  @Override
  default void deserializeNBT(CompoundTag tag) {
    setTimestamp(tag.m_128454_(KEY_TIMESTAMP));
  }
}
