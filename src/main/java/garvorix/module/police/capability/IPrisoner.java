/*
 * Extends the cooldown timestamp with the arresting officer's UUID: a non-null officer marks the
 * player as arrested, and the timestamp records when. A static check decides whether handcuffs
 * still hold between an officer and a target. The NBT form stores both values only while the
 * player is arrested.
 */
package garvorix.module.police.capability;

import garvorix.GarvoRix;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public interface IPrisoner extends ICooldown {
  String KEY_ARRESTED = "ArrestedTimestamp";
  String KEY_ARRESTING_OFFICER = "ArrestedBy";

  UUID getArrestingOfficer();
  void setArrestingOfficer(UUID officer);

  default boolean isArrested() {
    return getArrestingOfficer() != null;
  }

  default void arrest(UUID officer, long timestamp) {
    // Both values are set together, so an arrested prisoner always carries the tick of the latest
    // arrest.
    setArrestingOfficer(officer);
    setTimestamp(timestamp);
  }

  default void reset() {
    setArrestingOfficer(null);
    // Clearing the officer ends the arrest, and the zero timestamp makes ICooldown.isExpired
    // report true.
    setTimestamp(0);
  }

  static boolean canRemainHandcuffed(Optional<Player> oPolice, Optional<Player> oTarget, long timestamp) {
    // Either player being absent ends the handcuffing.
    if (oPolice.isEmpty() || oTarget.isEmpty()) return false;

    final Player police = oPolice.get();
    final Player target = oTarget.get();

    // Elapsed game ticks from the officer's level are compared with HANDCUFFED_DURATION, so that
    // setting is read in ticks.
    if (police.f_19853_.m_46467_() - timestamp > GarvoRix.CONFIG.HANDCUFFED_DURATION.get()) return false; // handcuffs expired
    if (police.f_19853_.m_46472_() != target.f_19853_.m_46472_()) return false; // wrong dimension
    if (police.m_20280_(target) > 16 * 16) return false; // too far apart

    return true;
  }

  // --- Serialization ---

  @Override
  default CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();
    UUID uuid = getArrestingOfficer();
    // When the prisoner is not arrested the tag stays empty; deserializeNBT then changes nothing,
    // so a fresh instance stays unarrested.
    if (uuid != null) {
      tag.m_128362_(KEY_ARRESTING_OFFICER, uuid);
      tag.m_128356_(KEY_ARRESTED, getTimestamp());
    }
    return tag;
  }

  @Override
  default void deserializeNBT(CompoundTag tag) {
    if (tag.m_128425_(KEY_ARRESTING_OFFICER, 11)) {
      setArrestingOfficer(tag.m_128342_(KEY_ARRESTING_OFFICER));
      setTimestamp(tag.m_128454_(KEY_ARRESTED));
    }
  }
}
