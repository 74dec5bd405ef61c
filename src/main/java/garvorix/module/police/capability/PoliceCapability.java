/*
 * Holds a player's police state as a serializable capability: the kit container, duty flag, radio
 * flag, warrant cache and pay counters. start puts the player on duty and records the game time.
 * After that, repeated checkAndPay calls add the elapsed ticks to onlineTime and pay one period at
 * a time. validateWarrants prunes the warrant cache against DBReportData and pushes the remaining
 * warrants to the client through sendWarrantsToClient. serializeNBT and deserializeNBT extend the
 * ISavedKit defaults with this class's fields, and the nested Provider attaches one instance per
 * player under PoliceModule.POLICE_CAPABILITY.
 */
package garvorix.module.police.capability;

import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.network.ClientBoundSyncWarrantsPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.Term;
import garvorix.module.police.saveddata.DBPoliceKitData;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;
import garvorix.util.MessageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

public class PoliceCapability implements ISavedKit {

    /**
     * Shared instance built once at class load; its container size is read from KIT_INVENTORY_SIZE
     * at that moment.
     */
    public static final PoliceCapability EMPTY = new PoliceCapability();
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation(
            "garvorix",
            "police_kit"
    );
    /**
     * Police inventory
     */
    private Container inventory = new SimpleContainer(GarvoRix.CONFIG.KIT_INVENTORY_SIZE.get());
    /**
     * the set of WarrantIDs and timestamps for warrants this player has had access to
     */
    private final Map<UUID, Long> knownWarrants = new HashMap<>();
    /**
     * is the player on or off duty?
     */
    private boolean isOnDuty;
    /**
     * whether this police officer has a radio
     */
    private boolean hasRadio;
    /**
     * the amount of time this police officer has been on duty
     */
    private long onlineTime;
    /**
     * the total number of minutes this police officer has been on duty throughout their career
     */
    private long totalOnlineMinutes;
    /**
     * the total number of times the player has been paid
     */
    private int payments;
    /**
     * the timestamp of the last time this officer was updated {@link #checkAndPay(ServerPlayer)} was called
     */
    private long lastUpdatedTimestamp;

    // region NBT keys
    private static final String KEY_HAS_RADIO = "HasRadio";
    private static final String KEY_WARRANT_MAP = "KnownWarrants";
    /**
     * Key under which each cached entry's warrant UUID is written and read, inside that entry's
     * own compound.
     */
    private static final String KEY_PLAYER = "Player";
    private static final String KEY_TIMESTAMP = "Timestamp";
    private static final String KEY_ONLINE_TIME = "OnlineTime";
    private static final String KEY_ONLINE_TIME_MINUTES = "OnlineTimeMinutes";
    private static final String KEY_PAYMENTS = "Payments";
    private static final String KEY_LAST_UPDATED = "LastUpdatedTimestamp";
    // endregion

    // region Police Kit

    // @formatter:off
    @Override
    public boolean start(ServerPlayer player) {
        // Returns false without touching any container when already on duty, so a repeated call
        // does not copy or load the kit a second time.
        if (this.isActive()) return false;

        this.setActive(true);
        // Starting the pay clock here means checkAndPay counts only ticks since going on duty, not
        // time spent before.
        this.lastUpdatedTimestamp = player.f_19853_.m_46467_();
        // Runs before loadPoliceKit, so the copy between m_150109_ and this capability's container
        // sees the contents from before the kit is loaded.
        ISavedKit.copyInventory(player.m_150109_(), this.getInventory());

        // Give the player their police kit.
        final DBPoliceKitData data = DBPoliceKitData.get(player.m_20194_());
        data.loadPoliceKit(player.m_150109_());
        return true;
    }
    // @formatter:on

    /**
     * Checks if this PoliceCapability holder is due to be paid, and pays them if they are.
     *
     * @param player the player to check
     */
    public boolean checkAndPay(final ServerPlayer player) {
        final long gameTime = player.f_19853_.m_46467_();
        // timestamp was reset; prevent time travel bugs
        if (lastUpdatedTimestamp <= 0) {
            // With a zero or negative timestamp, such as after loading data without one, the
            // elapsed step below becomes zero instead of the whole game time.
            lastUpdatedTimestamp = gameTime;
        }

        // onlineTime accumulates ticks across calls, and lastUpdatedTimestamp moves forward so
        // each stretch is counted only once.
        onlineTime += gameTime - lastUpdatedTimestamp;
        lastUpdatedTimestamp = gameTime;

        final long period = Term.minutesToTicks(GarvoRix.CONFIG.POLICE_PAY_PERIOD.get());
        final long amount = GarvoRix.CONFIG.POLICE_PAY_AMOUNT.get();

        // Filter police officers to pay every pay period
        if (onlineTime >= period) {
            // Subtracting rather than zeroing carries the remainder over: if the period works out
            // to 12000 ticks and onlineTime is 12500, it drops to 500. Only one period is paid per
            // call, so 25000 ticks pay once now and leave 13000 for the next call.
            onlineTime -= period;
            // Grows by whole paid periods only, so leftover ticks still in onlineTime are not
            // counted here.
            totalOnlineMinutes += GarvoRix.CONFIG.POLICE_PAY_PERIOD.get();
            payments++;

            EconomyHandler.addBalance(player.m_20194_(), player.m_142081_(), amount, false);
            // The amount is passed as the argument of the message.police.pay component, coloured
            // green, and sent through m_5661_.
            player.m_5661_(
                    MessageUtils
                            .component("message.police.pay", amount)
                            .m_130940_(ChatFormatting.GREEN),
                    false
            );
            return true;
        }
        return false;
    }

    /**
     * Provides the entire WarrantID cache of the player to be modified.
     *
     * @return Modifiable map of known warrant IDs and their last updated times
     */
    public Map<UUID, Long> getKnownWarrants() {
        // Returns the live map, not a copy, so callers' changes feed validateWarrants and
        // serializeNBT directly.
        return knownWarrants;
    }

    /**
     * Drops cached warrant IDs that are missing from DBReportData, older than the remember
     * duration, or marked REMOVED, and returns true only when at least one was dropped.
     */
    public boolean validateWarrants(final DBReportData data, final ServerPlayer player) {
        final long gameTime = player.f_19853_.m_46467_();
        // Removals are gathered first because removing from knownWarrants while iterating its
        // entry set would throw ConcurrentModificationException.
        final Set<UUID> toRemove = new HashSet<>();
        for (final Map.Entry<UUID, Long> entry : knownWarrants.entrySet()) {
            final Warrant warrant = data.getWarrants().get(entry.getKey());
            if (null == warrant || isWarrantExpired(entry.getKey(), gameTime) || warrant.getStatus() == WarrantStatus.REMOVED) {
                toRemove.add(entry.getKey());
            }
        }

        // clear warrant cache
        toRemove.forEach(uuid -> knownWarrants.remove(uuid));

        // update client warrants
        if (!toRemove.isEmpty()) {
            // The client is resynced only when the cache changed, so an unchanged cache sends no
            // packet.
            sendWarrantsToClient(data, player);
            return true;
        }
        return false;
    }

    /**
     * Looks up each cached ID in DBReportData and sends the resulting list only to this player;
     * the order follows the HashMap's key iteration, which is not fixed.
     */
    public void sendWarrantsToClient(final DBReportData data, final ServerPlayer player) {
        final List<Warrant> warrantList = knownWarrants.keySet().stream()
                .map(uuid -> data.getWarrants().get(uuid))
                .toList();
        DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientBoundSyncWarrantsPacket(warrantList));
    }

    private boolean isWarrantExpired(final UUID warrantId, final long gameTime) {
        // An ID not in the map defaults to gameTime, giving zero age, so it never counts as
        // expired. Example: cached at 1000, gameTime 5000, duration 3000 gives age 4000 > 3000, so
        // it is expired; an age of exactly 3000 is kept.
        final long timestamp = knownWarrants.getOrDefault(warrantId, gameTime);
        return gameTime - timestamp > GarvoRix.CONFIG.getRememberWarrantDurationTicks();
    }
    // endregion

    // region Getters/Setters
    @Override
    public Container getInventory() {
        return inventory;
    }

    @Override
    public boolean isActive() {
        return isOnDuty;
    }

    @Override
    public void setInventory(Container inventory) {
        this.inventory = inventory;
    }

    @Override
    public void setActive(boolean active) {
        this.isOnDuty = active;
    }

    public boolean hasRadio() {
        return hasRadio;
    }

    public void setHasRadio(boolean hasRadio) {
        this.hasRadio = hasRadio;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public long getTotalOnlineMinutes() {
        return totalOnlineMinutes;
    }

    public int getPayments() {
        return payments;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
    // endregion

    // region NBT
    @Override
    public CompoundTag serializeNBT() {
        // Starts from the ISavedKit default tag and adds this class's fields to it, so the
        // interface keys and these keys share one compound.
        final CompoundTag tag = ISavedKit.super.serializeNBT();
        tag.m_128379_(KEY_HAS_RADIO, this.hasRadio());

        final ListTag warrantTag = new ListTag();
        // Each map entry becomes its own compound holding the warrant UUID and its timestamp.
        for (final Map.Entry<UUID, Long> entry : knownWarrants.entrySet()) {
            final CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_PLAYER, entry.getKey());
            entryTag.m_128356_(KEY_TIMESTAMP, entry.getValue());
            warrantTag.add(entryTag);
        }
        tag.m_128365_(KEY_WARRANT_MAP, warrantTag);
        tag.m_128356_(KEY_ONLINE_TIME, this.getOnlineTime());
        tag.m_128356_(KEY_ONLINE_TIME_MINUTES, this.getTotalOnlineMinutes());
        tag.m_128356_(KEY_LAST_UPDATED, this.getLastUpdatedTimestamp());
        tag.m_128405_(KEY_PAYMENTS, this.getPayments());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        ISavedKit.super.deserializeNBT(tag);
        this.setHasRadio(tag.m_128471_(KEY_HAS_RADIO));

        // Cleared first, so loading replaces the cache instead of merging with entries already
        // held.
        knownWarrants.clear();
        // 10 = compound tag type
        final ListTag warrantTag = tag.m_128437_(KEY_WARRANT_MAP, 10);
        for (int i = 0, n = warrantTag.size(); i < n; i++) {
            final CompoundTag entryTag = warrantTag.m_128728_(i);
            final UUID player = entryTag.m_128342_(KEY_PLAYER);
            final long timestamp = entryTag.m_128454_(KEY_TIMESTAMP);
            knownWarrants.put(player, timestamp);
        }

        this.onlineTime = tag.m_128454_(KEY_ONLINE_TIME);
        this.totalOnlineMinutes = tag.m_128454_(KEY_ONLINE_TIME_MINUTES);
        // If this comes back zero, checkAndPay treats it as reset and restarts the clock from the
        // current game time.
        this.lastUpdatedTimestamp = tag.m_128454_(KEY_LAST_UPDATED);
        this.payments = tag.m_128451_(KEY_PAYMENTS);
    }

    /**
     * Attaches one PoliceCapability per player and hands it out only for
     * PoliceModule.POLICE_CAPABILITY.
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final ISavedKit instance;
        private final LazyOptional<ISavedKit> storage;

        public Provider(final Player player) {
            instance = new PoliceCapability();
            // The LazyOptional always resolves to the same instance, so every lookup and both NBT
            // methods share its state.
            storage = LazyOptional.of(() -> instance);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // side is ignored; any other capability gets an empty LazyOptional.
            if (cap == PoliceModule.POLICE_CAPABILITY) {
                return storage.cast();
            }
            return LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            // Delegates to the held instance, so saved data round-trips through PoliceCapability's
            // own serializeNBT and deserializeNBT.
            return instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            instance.deserializeNBT(nbt);
        }
    }
    // endregion
}
