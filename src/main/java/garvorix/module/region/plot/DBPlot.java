/*
 * Holds one rentable plot inside a region and saves it to and from a CompoundTag: its realtor,
 * optional tenant and friends, status flags, rent terms, permissions and bounds. A lease starts
 * with lease, which charges the first rent. renewOrEvict then either renews (charges rent and
 * restarts the period) or evicts. evict first calls revert to restore the plot's saved blocks,
 * with drops going to the tenant's coffer when enabled, and only then clears the tenant. Each of
 * lease, renew and evict ends by calling m_77762_ on the DBRegionData passed in.
 */
package garvorix.module.region.plot;

import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.region.RegionPerms;
import garvorix.module.region.saveddata.DBPlotData;
import garvorix.module.region.saveddata.DBRegionData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.util.INBTSerializable;

public final class DBPlot implements INBTSerializable<CompoundTag> {

    private UUID region;
    private UUID realtor;
    @Nullable
    private UUID tenant;
    @Nullable
    private ResourceLocation profession;
    /**
     * The config value is only the starting capacity of the list, not a limit on how many friends
     * can be added.
     */
    private List<UUID> friends = new ArrayList<>(GarvoRix.CONFIG.MAX_FRIEND_COUNT.get());
    private boolean evicted = false;
    private boolean abandoned = false;
    private boolean seized = false;
    private PlotType plotType = PlotType.RESIDENTIAL;
    private boolean professionLocked = false;
    private boolean autorenew = true;
    /**
     * rentalTimestamp is set once per lease by lease. periodTimestamp is set by both lease and
     * renew, so it marks the start of the current rent period.
     */
    private long rentalTimestamp;
    private long periodTimestamp;
    /**
     * period is in hours and is turned into ticks by hoursToTicks. Both period and rentAmount
     * start from the config but are overwritten by the setters or by deserializeNBT.
     */
    private int period = GarvoRix.CONFIG.RENT_PERIOD.get();
    private double rentAmount = GarvoRix.CONFIG.RENT_AMOUNT.get();
    private RegionPerms perms = RegionPerms.empty();
    private BoundingBox bounds = DBRegion.EMPTY_BOUNDING_BOX;
    private String name = "Empty";

    private static final String KEY_REGION = "Region";
    private static final String KEY_REALTOR = "Realtor";
    private static final String KEY_TENANT = "Tenant";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_PROFESSION = "Profession";
    private static final String KEY_FRIENDS = "Friends";
    private static final String KEY_SEIZED = "Seized";
    private static final String KEY_EVICTED = "Evicted";
    private static final String KEY_ABANDONED = "Abandoned";
    private static final String KEY_AUTORENEW = "Autorenew";
    private static final String KEY_RENTAL_TIMESTAMP = "RentalTimestamp";
    private static final String KEY_PERIOD_TIMESTAMP = "PeriodTimestamp";
    private static final String KEY_PERIOD = "Period";
    private static final String KEY_RENT = "Rent";
    private static final String KEY_ESCROW = "Escrow";
    private static final String KEY_NAME = "Name";
    private static final String KEY_PERMS = "Perms";
    private static final String KEY_BOUNDS = "Bounds";
    private static final String KEY_PROFESSION_LOCKED = "ProfessionLocked";
    private static final String KEY_COMMERCIAL = "Commercial";

    /**
     * Every field other than region, realtor and bounds keeps its default, so a new plot has no
     * tenant and is RESIDENTIAL.
     */
    public DBPlot(UUID region, UUID realtor, BoundingBox bounds) {
        this.region = region;
        this.realtor = realtor;
        this.bounds = bounds;
    }

    /**
     * The tag must contain Region, Realtor and a Bounds entry that parses, or deserializeNBT
     * fails.
     */
    public DBPlot(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * Returns true if this plot's tenant is the same as the given player ID and false if the tenant is null or the IDs don't match
     */
    public boolean isTenant(UUID player) {
        if(null == tenant) return false;
        return tenant.equals(player);
    }

    /**
     * Returns true if this plot's tenant or one of their friends is the same as the given player ID, and false if the tenant is null
     */
    public boolean isTenantOrFriend(UUID player) {
        if(null == tenant) return false;
        // A friend only counts while a tenant exists, so a leftover friends list on an empty plot
        // grants nothing.
        return tenant.equals(player) || friends.contains(player);
    }

    public Set<UUID> getTenantAndFriends() {
        // With no tenant this returns an immutable empty set. Otherwise it returns a new HashSet
        // copy, so changing the result never changes the plot.
        if(!hasTenant()) return Set.of();

        Set<UUID> tenantAndFriends = new HashSet<>(getFriends());
        tenantAndFriends.add(getTenant());
        return tenantAndFriends;
    }

    public void lease(Level level, DBRegionData data, ServerPlayer player) {
        // The tenant must be set before payRent below, because payRent charges whoever is in the
        // tenant field.
        setTenant(player.m_142081_(), data);
        friends.clear();

        seized = false;
        autorenew = true;
        evicted = false;
        abandoned = false;
        // A profession-locked plot keeps its profession across tenants. Otherwise each new lease
        // starts without one.
        if(!professionLocked) this.profession = null;
        perms = RegionPerms.empty();

        // lease does no checks itself and ignores payRent's result. canLease reports the seized,
        // occupied and funds conditions.
        payRent(player.m_20194_());

        // Both timestamps get the same value here, so the first rent period starts when the lease
        // does.
        setRentalTimestamp(level.m_46467_());
        setPeriodTimestamp(level.m_46467_());

        data.m_77762_();
    }

    public PlotResult renewOrEvict(ServerLevel level, DBRegionData data) {
        // If the tenant is null, then clean up and end the lease
        if(null == tenant) {
            GarvoRix.LOGGER.error("[DBPlot#renewOrEvict] Attempted to renew lease but there is no tenant!");
            evict(level, data);
            return PlotResult.END_OF_LEASE;
        }

        if(evicted || abandoned || !autorenew) {
            evict(level, data);
            return PlotResult.END_OF_LEASE;
        }

        if(!canPayRent(level.m_142572_(), tenant)) {
            evict(level, data);
            return PlotResult.INSUFFICIENT_FUNDS;
        }

        renew(level, data);
        return PlotResult.NONE;
    }

    public void renew(ServerLevel level, DBRegionData data) {
        // Only periodTimestamp moves on renewal, so rentalTimestamp still records when the lease
        // began.
        payRent(level.m_142572_());

        // Reset the timer for the renewed lease.
        setPeriodTimestamp(level.m_46467_());

        data.m_77762_();
    }

    public void evict(Level level, DBRegionData data) {
        // revert must run while the tenant is still set, because it uses hasTenant and getTenant
        // to decide on and fill the coffer.
        revert(level, data);

        // Remove the tenant and their friends
        setTenant(null, data);

        friends.clear();

        // Reset Statuses
        autorenew = true;
        seized = false;
        abandoned = false;
        evicted = false;
        if(!professionLocked) this.profession = null;
        perms = RegionPerms.empty();

        data.m_77762_();
    }

    public void revert(Level level, DBRegionData regionData) {
        // On a level that is not a ServerLevel nothing is restored. A missing region or plot ID is
        // logged and the block restore is skipped, but evict still goes on to clear the tenant.
        if(level instanceof ServerLevel serverLevel) {
            Optional<DBRegion> oRegion = regionData.getRegion(region);
            if(oRegion.isEmpty()) {
                GarvoRix.LOGGER.error("[DBPlot#revert] No region found with UUID " + region);
                return;
            }

            // The region is asked for this plot's ID by passing the plot itself; equality between
            // plots is defined only by region ID and bounds.
            Optional<UUID> oPlotId = oRegion.get().getPlotUUID(this);
            if(oPlotId.isEmpty()) {
                GarvoRix.LOGGER.error("[DBPlot#revert] Failed to load plot ID for an existing plot");
                return;
            }

            DBPlotData plotData = DBPlotData.get(serverLevel);
            // Drops go to the coffer only for an occupied RESIDENTIAL plot with ENABLE_COFFER on.
            // Otherwise the list from loadPlot is not used here.
            boolean enableCoffer = hasTenant() && isType(PlotType.RESIDENTIAL) && GarvoRix.CONFIG.ENABLE_COFFER.get();
            List<ItemStack> drops = plotData.loadPlot(oPlotId.get(), level, bounds, enableCoffer);
            if(enableCoffer) plotData.addAllToCoffer(getTenant(), drops);
        }
    }

    /**
     * Returns true if the current world time minus the timestamp of the rent period is greater than the rent period
     */
    public boolean isRentDue(long worldTime) {
        // The comparison is strict, so rent is not due at exactly one period. With period 24 it
        // becomes due once more than 1,728,000 ticks have passed since periodTimestamp.
        return worldTime - periodTimestamp > hoursToTicks(period);
    }

    /**
     * Returns the remaining rent period in hours
     */
    public int getRemainingRentPeriod(long gameTime) {
        // Example: periodTimestamp 1000 and period 1 give a due time of 73000. At gameTime 40000
        // the remaining 33000 ticks truncate to 0 hours. Once overdue, the result is zero or
        // negative.
        long nextRentInTicks = periodTimestamp + hoursToTicks(period);
        long remainingTimeInTicks = nextRentInTicks - gameTime;
        return ticksToHours(remainingTimeInTicks);
    }

    public boolean canPayRent(MinecraftServer server, UUID playerId) {
        // Calls removeBalance with the final flag true and returns its answer. payRent makes the
        // same call with false and ignores the result.
        return EconomyHandler.removeBalance(server, playerId, rentAmount, true);
    }

    public void payRent(MinecraftServer server) {
        EconomyHandler.removeBalance(server, tenant, rentAmount, false);
    }

    public boolean hasTenant() {
        return tenant != null;
    }

    public boolean hasProfession() {
        // A profession only counts on a COMMERCIAL plot, and serializeNBT writes it only in that
        // case.
        return plotType == PlotType.COMMERCIAL && this.profession != null;
    }

    public boolean isType(PlotType type) {
        return this.plotType == type;
    }

    public boolean isType(PlotType... otherTypes) {
        // An empty argument list returns false. A call with exactly one type resolves to the
        // non-varargs overload above.
        if(otherTypes.length <= 0) return false;

        for(PlotType other : otherTypes) {
            if(this.plotType == other) return true;
        }

        return false;
    }

    /**
     * Returns one of the following depending on whether the plot can or cannot currently be seized
     * <br>SEIZED: The plot cannot currently be seized because it has already been seized.
     * <br>OCCUPIED: The plot cannot currently be seized because it is occupied by a player.
     * <br>NONE: The plot can currently be seized.
     */
    public PlotResult canSeize() {
        // Seized is checked first, so a plot that is both seized and occupied reports SEIZED.
        if(isSeized()) return PlotResult.SEIZED;
        if(hasTenant()) return PlotResult.OCCUPIED;
        return PlotResult.NONE;
    }

    /**
     * If the given player cannot currently lease the plot, returns one of the following depending on what the player can't do:
     * <br>SEIZED: The plot cannot be leased because it has already been seized.
     * <br>OCCUPIED: The plot cannot be leased because it is occupied by a player.
     * <br>INSUFFICIENT_FUNDS: The plot cannot be leased because the player cannot afford it.
     * <br>NONE: The plot can be leased by the given player.
     */
    public PlotResult canLease(ServerPlayer player) {
        if(isSeized()) return PlotResult.SEIZED;
        if(hasTenant()) return PlotResult.OCCUPIED;
        if(!canPayRent(player.m_20194_(), player.m_142081_())) return PlotResult.INSUFFICIENT_FUNDS;
        return PlotResult.NONE;
    }

    public static long hoursToTicks(int hours) {
        // One hour is 20 × 60 × 60 = 72000 ticks. The cast to long keeps large hour counts from
        // overflowing int.
        return ((long) hours) * 20 * 60 * 60;
    }

    public static int ticksToHours(long ticks) {
        // This divides by the same 72000 that hoursToTicks multiplies by, truncating toward zero.
        // For example, 143999 ticks gives 1 hour.
        return (int) (ticks / 72000);
    }

    public UUID getRegion() {
        return region;
    }

    public UUID getRealtor() {
        return this.realtor;
    }

    @Nullable
    public UUID getTenant() {
        return this.tenant;
    }

    public List<UUID> getFriends() {
        // Returns the live list, so changes made by callers change this plot's friends.
        return this.friends;
    }

    public boolean isSeized() {
        return this.seized;
    }

    @Nullable
    public ResourceLocation getProfession() {
        return this.profession;
    }

    public PlotType getPlotType() {
        return plotType;
    }

    public void setPlotType(PlotType plotType) {
        this.plotType = plotType;
    }

    public boolean isEvicted() {
        return this.evicted;
    }

    public boolean isAbandoned() { return this.abandoned; }

    public boolean isAutorenew() {
        return this.autorenew;
    }

    public long getRentalTimestamp() {
        return this.rentalTimestamp;
    }

    public long getPeriodTimestamp() {
        return this.periodTimestamp;
    }

    public int getPeriod() {
        return this.period;
    }

    public double getRentAmount() {
        return this.rentAmount;
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    public String getName() {
        return this.name;
    }

    public RegionPerms getPerms() {
        return this.perms;
    }

    public boolean isProfessionLocked() {
        return this.professionLocked;
    }

    public void setTenant(@Nullable UUID tenant) {
        this.tenant = tenant;
    }

    public void setTenant(@Nullable UUID tenant, DBRegionData regionData) {
        setTenant(tenant);
    }

    public void setSeized(boolean seized) {
        this.seized = seized;
    }

    public void setEvicted(boolean evicted) {
        this.evicted = evicted;
    }

    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    public void setAutorenew(boolean autorenew) {
        this.autorenew = autorenew;
    }

    public void setRentalTimestamp(long rentalTimestamp) {
        this.rentalTimestamp = rentalTimestamp;
    }

    public void setPeriodTimestamp(long periodTimestamp) {
        this.periodTimestamp = periodTimestamp;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setRentAmount(double rentAmount) {
        this.rentAmount = rentAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfession(@Nullable ResourceLocation profession) {
        this.profession = profession;
    }

    public void setProfessionLocked(boolean professionLocked) {
        this.professionLocked = professionLocked;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_REGION, region);
        tag.m_128362_(KEY_REALTOR, realtor);
        // Friends are written only while there is a tenant, matching deserializeNBT, which reads
        // them only when a Tenant entry exists.
        if(hasTenant()) {
            tag.m_128362_(KEY_TENANT, tenant);
            ListTag friendsTag = new ListTag();
            friends.forEach(uuid -> friendsTag.add(NbtUtils.m_129226_(uuid)));
            tag.m_128365_(KEY_FRIENDS, friendsTag);
        }
        if(hasProfession()) tag.m_128359_(KEY_PROFESSION, this.profession.toString());
        tag.m_128359_(KEY_TYPE, plotType.m_7912_());
        tag.m_128379_(KEY_PROFESSION_LOCKED, this.professionLocked);
        tag.m_128379_(KEY_SEIZED, this.seized);
        tag.m_128379_(KEY_EVICTED, this.evicted);
        tag.m_128379_(KEY_ABANDONED, this.abandoned);
        tag.m_128379_(KEY_AUTORENEW, this.autorenew);
        tag.m_128356_(KEY_RENTAL_TIMESTAMP, this.rentalTimestamp);
        tag.m_128356_(KEY_PERIOD_TIMESTAMP, this.periodTimestamp);
        tag.m_128405_(KEY_PERIOD, this.period);
        tag.m_128347_(KEY_RENT, this.rentAmount);
        tag.m_128359_(KEY_NAME, this.name);
        tag.m_128365_(KEY_PERMS, perms.serializeNBT());
        // Bounds are encoded with BoundingBox.f_162354_. A failure is logged and then orElseThrow
        // throws, so a plot is never saved without bounds.
        tag.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds).resultOrPartial(s -> GarvoRix.LOGGER.error(
                "[DBPlot#serializeNBT] Failed to save plot bounds " + bounds.toString() + "\n" + s)).orElseThrow());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clear the friends list before deserializing.
        friends.clear();

        region = tag.m_128342_(KEY_REGION);
        realtor = tag.m_128342_(KEY_REALTOR);
        if(tag.m_128441_(KEY_TENANT)) {
            tenant = tag.m_128342_(KEY_TENANT);
            ListTag listTag = tag.m_128437_(KEY_FRIENDS, 11);
            listTag.forEach(t -> friends.add(NbtUtils.m_129233_(t)));
        }
        if(tag.m_128441_(KEY_PROFESSION)) this.profession = new ResourceLocation(tag.m_128461_(KEY_PROFESSION));
        // With a Type entry, an unknown name falls back to RESIDENTIAL through getByName. Without
        // one, the older Commercial boolean picks COMMERCIAL or RESIDENTIAL.
        if(tag.m_128425_(KEY_TYPE, 8)) {
            plotType = PlotType.getByName(tag.m_128461_(KEY_TYPE));
        } else {
            plotType = PlotType.getLegacy(tag.m_128471_(KEY_COMMERCIAL));
        }
        this.professionLocked = tag.m_128471_(KEY_PROFESSION_LOCKED);
        this.seized = tag.m_128471_(KEY_SEIZED);
        this.evicted = tag.m_128471_(KEY_EVICTED);
        this.abandoned = tag.m_128471_(KEY_ABANDONED);
        this.autorenew = tag.m_128471_(KEY_AUTORENEW);
        this.rentalTimestamp = tag.m_128454_(KEY_RENTAL_TIMESTAMP);
        this.periodTimestamp = tag.m_128454_(KEY_PERIOD_TIMESTAMP);
        this.period = tag.m_128451_(KEY_PERIOD);
        this.rentAmount = tag.m_128459_(KEY_RENT);
        this.name = tag.m_128461_(KEY_NAME);
        this.perms = new RegionPerms(tag.m_128469_(KEY_PERMS));
        // A Bounds entry that is missing or cannot be parsed is logged and then throws, so loading
        // fails rather than keeping the default bounds.
        this.bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, tag.m_128423_(KEY_BOUNDS)).resultOrPartial(s -> GarvoRix.LOGGER.error(
                "[DBPlot#deserializeNBT] Failed to load plot bounds from " + tag.m_128423_(KEY_BOUNDS) + "\n" + s)).orElseThrow();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        DBPlot plot = (DBPlot) o;
        // Tenant, name and rent are ignored, so two plots in the same region with equal bounds are
        // equal and hash alike.
        return region.equals(plot.region) && bounds.equals(plot.bounds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(region, bounds);
    }

}
