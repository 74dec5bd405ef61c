/*
 * Records when a player was arrested and which officer arrested them, with the handcuff duration
 * read from the mod config. The nested Provider creates one PrisonerCapability per player and
 * returns it only for the PoliceModule.PRISONER_CAPABILITY key. It passes saving and loading
 * straight to that same instance, so state set through the capability is what gets written to the
 * player's data.
 */
package garvorix.module.police.capability;

import garvorix.GarvoRix;
import garvorix.module.police.PoliceModule;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * A basic capability implementation
 */
public class PrisonerCapability implements IPrisoner
{
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "prisoner");

    // instance that is returned when the capability is not present
    public static final PrisonerCapability EMPTY = new PrisonerCapability();

    /** Game time when they got arrested */
    private long arrestedTimestamp;
    /** Police officer that arrested them */
    private UUID arrestingOfficer;


    @Override
    public long getTimestamp()
    {
        return this.arrestedTimestamp;
    }

    @Override
    public void setTimestamp(long timestamp)
    {
        this.arrestedTimestamp = timestamp;
    }

    /**
     * Handcuffs last as long as the handcuffed duration setting, in ticks.
     */
    @Override
    public long cooldownInTicks()
    {
        // The config value is read on every call rather than cached, so a changed setting applies
        // to the next check.
        return GarvoRix.CONFIG.HANDCUFFED_DURATION.get();
    }

    @Override
    public UUID getArrestingOfficer()
    {
        return arrestingOfficer;
    }

    @Override
    public void setArrestingOfficer(UUID playerId)
    {
        this.arrestingOfficer = playerId;
    }


    /**
     * A capability provider to attach to an entity
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag>
    {
        /**
         * Created once per provider, so every lookup on the same player sees and changes this one
         * object.
         */
        private final IPrisoner instance;
        private final LazyOptional<IPrisoner> storage;


        public Provider(Player player)
        {
            this.instance = new PrisonerCapability();
            // The supplier returns the stored instance rather than building a new one, so all
            // callers share one state object.
            this.storage = LazyOptional.of(() -> instance);
        }


        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
        {
            // The key is compared by identity; a request for any other capability gets an empty
            // optional, so this provider answers only to the prisoner key.
            if (cap == PoliceModule.PRISONER_CAPABILITY)
                return this.storage.cast();

            return LazyOptional.empty();
        }


        @Override
        public CompoundTag serializeNBT()
        {
            // The provider keeps no state of its own and saves exactly what the instance writes.
            return this.instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt)
        {
            // Loads into the already existing instance, so references handed out earlier stay
            // valid after loading.
            this.instance.deserializeNBT(nbt);
        }
    }
}
