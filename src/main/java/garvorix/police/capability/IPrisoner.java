package garvorix.police.capability;

import garvorix.GarvoRix;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * An object attached to the player for when they are a prisoner, which enables them to sit in the handcuffed state.
 */
public interface IPrisoner extends INBTSerializable<CompoundTag>
{
    String KEY_ARRESTED = "ArrestedTimestamp";
    String KEY_ARRESTING_OFFICER = "ArrestedBy";


    long getArrestedTimestamp();

    void setArrestedTimestamp(long timestamp);

    UUID getArrestingOfficer();

    void setArrestingOfficer(UUID playerId);

    /**
     * Only the officer marks an arrest. A timestamp without an officer does not count.
     */
    default boolean isArrested()
    {
        return getArrestingOfficer() != null;
    }

    default void arrest(UUID officer, long timestamp)
    {
        setArrestingOfficer(officer);
        setArrestedTimestamp(timestamp);
    }

    /**
     * Whether the arrest has expired and the prisoner should be able to move freely
     */
    default boolean isExpired(long gameTime)
    {
        // The test is strictly greater. With an arrest at tick 1000 and a duration of 600, the
        // prisoner is still held at tick 1600 and free from 1601.
        return (gameTime - getArrestedTimestamp()) > GarvoRix.CONFIG.HANDCUFFED_DURATION.get();
    }

    /**
     * Clearing the officer is what ends the arrest. The timestamp is zeroed to match.
     */
    default void reset()
    {
        setArrestingOfficer(null);
        setArrestedTimestamp(0);
    }


    /**
     * Whether the target may stay handcuffed: both players are present, the handcuffed duration has not
     * run out, and they are in the same dimension within 16 blocks of each other.
     */
    public static boolean canRemainHandcuffed(Optional<Player> oPolice, Optional<Player> oTarget, long arrestedTimestamp)
    {
        if (oPolice.isEmpty() || oTarget.isEmpty())
            return false;

        Player police = oPolice.get();
        // Game time is read from the officer's level. Distance is compared squared against 256, so
        // players exactly 16 blocks apart still pass.
        Player target = oTarget.get();

        // is the handcuffed duration expired?
        if ((police.f_19853_.m_46467_() - arrestedTimestamp) > GarvoRix.CONFIG.HANDCUFFED_DURATION.get())
            return false;
        // is the prisoner in a different dimension?
        if (police.f_19853_.m_46472_() != target.f_19853_.m_46472_())
            return false;
        // is the prisoner too far away from the police?
        if (police.m_20280_(target) > (16 * 16)) // 16 blocks
            return false;

        return true;
    }


    @Override
    default CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();

        // A prisoner with no officer writes an empty tag, so the timestamp is not saved.
        UUID uuid = getArrestingOfficer();
        if (uuid != null)
        {
            tag.m_128362_(KEY_ARRESTING_OFFICER, uuid);
            tag.m_128356_(KEY_ARRESTED, getArrestedTimestamp());
        }
        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag)
    {
        // The timestamp is read only together with an officer. Without one, the current values are
        // left untouched.
        if (tag.m_128425_(KEY_ARRESTING_OFFICER, 11))
        {
            setArrestingOfficer(tag.m_128342_(KEY_ARRESTING_OFFICER));
            setArrestedTimestamp(tag.m_128454_(KEY_ARRESTED));
        }
    }
}
