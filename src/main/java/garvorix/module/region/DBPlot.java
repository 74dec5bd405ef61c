/*
 * Models one rentable plot inside a region, holding its tenant and friends, rent schedule, escrow,
 * status flags, permissions and bounds, and saving them to NBT. Leasing, renewal and eviction are
 * state changes that reset or update these fields, each followed by data.m_77762_(). Rent periods
 * are counted in hours and turned into game ticks for comparison with the level time the caller
 * passes in. Rent is taken from escrow when escrow covers the whole amount, otherwise from the
 * tenant's balance through EconomyHandler. Eviction passes the plot's UUID and bounds to
 * DBPlotData.loadPlot for this level.
 */
package garvorix.module.region;

import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.util.INBTSerializable;

public final class DBPlot implements INBTSerializable<CompoundTag> {
    private UUID region;
    private UUID realtor;
    @Nullable private UUID tenant;
    @Nullable private ResourceLocation profession;
    /**
     * The initial capacity comes from the configured friend limit, but nothing in this class caps
     * how many friends are added.
     */
    private List<UUID> friends = new ArrayList<>(GarvoRix.CONFIG.MAX_FRIEND_COUNT.get());
    private boolean evicted = false;
    private boolean abandoned = false;
    private boolean seized = false;
    private boolean commercial = false;
    private boolean professionLocked = false;
    private boolean autorenew = true;
    private long rentalTimestamp;
    private long periodTimestamp;
    /**
     * Rent period is in hours. This and rentAmount take config defaults at construction, and
     * deserializeNBT overwrites both with the saved values.
     */
    private int period = GarvoRix.CONFIG.RENT_PERIOD.get();
    private double rentAmount = GarvoRix.CONFIG.RENT_AMOUNT.get();
    /**
     * Prepaid balance. payRent draws from it only when it covers a full rentAmount.
     */
    private double escrow;
    private RegionPerms perms = RegionPerms.empty();
    private BoundingBox bounds = DBRegion.EMPTY_BOUNDING_BOX;
    private String name = "Empty";
    private static final String KEY_REGION = "Region";
    private static final String KEY_REALTOR = "Realtor";
    private static final String KEY_TENANT = "Tenant";
    private static final String KEY_PROFESSION = "Profession";
    private static final String KEY_FRIENDS = "Friends";
    private static final String KEY_SEIZED = "Seized";
    private static final String KEY_COMMERCIAL = "Commercial";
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

    public DBPlot(UUID region, UUID realtor, BoundingBox bounds) {
        this.region = region;
        this.realtor = realtor;
        this.bounds = bounds;
    }

    public DBPlot(CompoundTag tag) {
        this.deserializeNBT(tag);
    }

    public boolean isTenant(UUID player) {
        if (null == tenant)
            return false;
        return tenant.equals(player);
    }

    /**
     * Friends count only while a tenant exists, so a stale friend entry grants nothing on an empty
     * plot.
     */
    public boolean isTenantOrFriend(UUID player) {
        if (null == tenant)
            return false;
        return tenant.equals(player) || friends.contains(player);
    }

    /**
     * Returns an empty immutable set when vacant. Otherwise it returns a new mutable set, and the
     * HashSet drops a tenant who is also listed as a friend.
     */
    public Set<UUID> getTenantAndFriends() {
        if (!hasTenant())
            return Set.of();

        Set<UUID> tenantAndFriends = new HashSet<>(this.getFriends());
        tenantAndFriends.add(this.getTenant());

        return tenantAndFriends;
    }

    /**
     * The tenant is set before payRent because payRent charges this.tenant. Escrow is zeroed
     * first, so with a positive rent the first payment goes through EconomyHandler. Rental and
     * period timestamps both start at the current level time.
     */
    public void lease(Level level, DBRegionData data, ServerPlayer player) {
        this.setTenant(player.m_142081_(), data);
        this.friends.clear();
        this.escrow = 0D;
        this.seized = false;
        this.autorenew = true;
        this.evicted = false;
        this.abandoned = false;

        // A profession-locked plot keeps its profession across tenants. Otherwise it is cleared
        // for the newcomer.
        if (!this.professionLocked)
            this.profession = null;

        this.perms = RegionPerms.empty();
        this.payRent(player.m_20194_());
        this.setRentalTimestamp(level.m_46467_());
        this.setPeriodTimestamp(level.m_46467_());
        data.m_77762_();
    }

    /**
     * Checks run in a fixed order, and each failure ends in evict. If there is no tenant, the
     * result is END_OF_LEASE and an error is logged. If the plot is evicted, abandoned or not set
     * to autorenew, the result is END_OF_LEASE. If the tenant cannot pay, the result is
     * INSUFFICIENT_FUNDS. Only when every check passes is the lease renewed and NONE returned.
     */
    public PlotResult renewOrEvict(ServerLevel level, DBRegionData data) {
        if (null == this.tenant) {
            GarvoRix.LOGGER.error("[DBPlot#renewOrEvict] Attempted to renew lease but there is no tenant!");
            this.evict(level, data);
            return PlotResult.END_OF_LEASE;
        }

        if (this.evicted || this.abandoned || !this.autorenew) {
            this.evict(level, data);
            return PlotResult.END_OF_LEASE;
        }

        if (!this.canPayRent(level.m_142572_(), this.tenant)) {
            this.evict(level, data);
            return PlotResult.INSUFFICIENT_FUNDS;
        }

        this.renew(level, data);
        return PlotResult.NONE;
    }

    /**
     * The next period starts from the current level time, not from the old periodTimestamp plus
     * the period, so a late renewal shifts the schedule. rentalTimestamp is left alone and keeps
     * the lease start.
     */
    public void renew(ServerLevel level, DBRegionData data) {
        this.payRent(level.m_142572_());
        this.setPeriodTimestamp(level.m_46467_());
        data.m_77762_();
    }

    /**
     * Clears tenancy and resets every status flag, including autorenew back to true, so the plot
     * is ready for a new lease. The revert runs last, after the state is reset.
     */
    public void evict(Level level, DBRegionData data) {
        this.setTenant(null, data);
        this.friends.clear();
        this.escrow = 0D;
        this.autorenew = true;
        this.seized = false;
        this.abandoned = false;
        this.evicted = false;

        if (!this.professionLocked)
            this.profession = null;

        this.perms = RegionPerms.empty();
        data.m_77762_();
        this.revert(level, data);
    }

    /**
     * Does nothing on a non-server level. It looks up the owning region, then this plot's UUID
     * within it, and logs an error and stops if either lookup is empty.
     */
    public void revert(Level level, DBRegionData regionData) {
        if (level instanceof ServerLevel serverLevel) {
            Optional<DBRegion> oRegion = regionData.getRegion(region);
            if (oRegion.isEmpty()) {
                GarvoRix.LOGGER.error("[DBPlot#revert] No region found with UUID " + region);
                return;
            }
            Optional<UUID> oPlotId = oRegion.get().getPlotUUID(this);
            if (oPlotId.isEmpty()) {
                GarvoRix.LOGGER.error("[DBPlot#revert] Failed to load plot ID for an existing plot");
                return;
            }
            DBPlotData plotData = DBPlotData.get(serverLevel);
            plotData.loadPlot(oPlotId.get(), level, bounds);
        }
    }

    /**
     * The check is strictly greater than. With periodTimestamp 1000 and period 1 (72000 ticks),
     * rent is due from worldTime 73001.
     */
    public boolean isRentDue(long worldTime) {
        return worldTime - periodTimestamp > hoursToTicks(period);
    }

    /**
     * Uses integer hours, truncated toward zero. With periodTimestamp 0, period 24 and gameTime
     * 100000: next rent falls at 1728000, 1628000 ticks remain, and the result is 22. An overdue
     * amount under one hour gives 0.
     */
    public int getRemainingRentPeriod(long gameTime) {
        long nextRentInTicks = this.periodTimestamp + hoursToTicks(this.period);
        long remainingTimeInTicks = nextRentInTicks - gameTime;
        return ticksToHours(remainingTimeInTicks);
    }

    /**
     * Escrow covering the full rent is enough on its own. Otherwise the named player's balance
     * decides, through removeBalance with true as the last argument, where payRent passes false.
     */
    public boolean canPayRent(MinecraftServer server, UUID playerId) {
        if (!(this.escrow < this.rentAmount)) {
            return true;
        }

        return EconomyHandler.removeBalance(server, playerId, this.rentAmount, true);
    }

    /**
     * An escrow of 150 with rent 100 leaves 50. An escrow of 50 with rent 100 charges the tenant
     * the full 100 and leaves escrow at 50. The return value of removeBalance is not checked here.
     */
    public void payRent(MinecraftServer server) {
        if (!(this.escrow < this.rentAmount)) {
            this.escrow -= this.rentAmount;
            return;
        }

        EconomyHandler.removeBalance(server, this.tenant, this.rentAmount, false);
    }

    public boolean hasTenant() {
        return this.tenant != null;
    }

    /**
     * A profession only counts on a commercial plot. serializeNBT relies on this when deciding
     * whether to write it.
     */
    public boolean hasProfession() {
        return this.commercial && this.profession != null;
    }

    public void addEscrow(double amount) {
        this.escrow += amount;
    }

    /**
     * Seized is checked before occupancy, so a seized plot that is also occupied reports SEIZED.
     */
    public PlotResult canSeize() {
        if (this.isSeized()) {
            return PlotResult.SEIZED;
        }

        if (this.hasTenant()) {
            return PlotResult.OCCUPIED;
        }

        return PlotResult.NONE;
    }

    /**
     * Same order as canSeize, followed by a funds check against the prospective player rather than
     * the current tenant.
     */
    public PlotResult canLease(ServerPlayer player) {
        if (this.isSeized()) {
            return PlotResult.SEIZED;
        }

        if (this.hasTenant()) {
            return PlotResult.OCCUPIED;
        }

        if (!this.canPayRent(player.m_20194_(), player.m_142081_())) {
            return PlotResult.INSUFFICIENT_FUNDS;
        }

        return PlotResult.NONE;
    }

    /**
     * One hour is 20 ticks times 3600 seconds, or 72000 ticks. The 20L keeps the product in long
     * arithmetic, so 24 hours gives 1728000 without int overflow.
     */
    public static long hoursToTicks(int hours) {
        return (hours * 20L) * 60 * 60;
    }

    /**
     * Inverse of hoursToTicks, truncating toward zero. 143999 ticks gives 1, and -80000 gives -1.
     */
    public static int ticksToHours(long ticks) {
        return (int) (ticks / 72000);
    }

    public UUID getRegion() {
        return this.region;
    }

    public UUID getRealtor() {
        return this.realtor;
    }

    @Nullable
    public UUID getTenant() {
        return this.tenant;
    }

    /**
     * Returns the live list, so callers' changes alter this plot directly.
     */
    public List<UUID> getFriends() {
        return this.friends;
    }

    public double getEscrow() {
        return this.escrow;
    }

    public boolean isSeized() {
        return this.seized;
    }

    @Nullable
    public ResourceLocation getProfession() {
        return this.profession;
    }

    public boolean isCommercial() {
        return this.commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isEvicted() {
        return this.evicted;
    }

    public boolean isAbandoned() {
        return this.abandoned;
    }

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
        return this.bounds;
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

    /**
     * Delegates to the single-argument form.
     */
    public void setTenant(@Nullable UUID tenant, DBRegionData data) {
        this.setTenant(tenant);
    }

    public void setEscrow(double escrow) {
        this.escrow = escrow;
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
        tag.m_128362_(KEY_REGION, this.region);
        tag.m_128362_(KEY_REALTOR, this.realtor);

        // Friends are written only alongside a tenant. deserializeNBT mirrors this by reading them
        // only when the tenant key is present.
        if (this.hasTenant()) {
            tag.m_128362_(KEY_TENANT, this.tenant);
            ListTag friendsTag = new ListTag();
            this.friends.forEach(uuid -> friendsTag.add(NbtUtils.m_129226_(uuid)));
            tag.m_128365_(KEY_FRIENDS, friendsTag);
        }

        // A profession on a non-commercial plot is not saved.
        if (this.hasProfession())
            tag.m_128359_(KEY_PROFESSION, this.profession.toString());

        tag.m_128379_(KEY_COMMERCIAL, this.commercial);
        tag.m_128379_(KEY_PROFESSION_LOCKED, this.professionLocked);
        tag.m_128379_(KEY_SEIZED, this.seized);
        tag.m_128379_(KEY_EVICTED, this.evicted);
        tag.m_128379_(KEY_ABANDONED, this.abandoned);
        tag.m_128379_(KEY_AUTORENEW, this.autorenew);
        tag.m_128356_(KEY_RENTAL_TIMESTAMP, this.rentalTimestamp);
        tag.m_128356_(KEY_PERIOD_TIMESTAMP, this.periodTimestamp);
        tag.m_128405_(KEY_PERIOD, this.period);
        tag.m_128347_(KEY_RENT, this.rentAmount);
        tag.m_128347_(KEY_ESCROW, this.escrow);
        tag.m_128359_(KEY_NAME, this.name);
        tag.m_128365_(KEY_PERMS, this.perms.serializeNBT());
        // If bounds cannot be encoded, the error is logged with the bounds, and orElseThrow then
        // throws if no result was produced.
        tag.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, this.bounds)
                .resultOrPartial(s -> GarvoRix.LOGGER.error("[DBPlot#serializeNBT] Failed to save plot bounds " + this.bounds.toString() + "\n" + s))
                .orElseThrow());

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Cleared first so that reloading into an existing object does not append duplicate
        // friends.
        this.friends.clear();
        this.region = tag.m_128342_(KEY_REGION);
        this.realtor = tag.m_128342_(KEY_REALTOR);

        if (tag.m_128441_(KEY_TENANT)) {
            this.tenant = tag.m_128342_(KEY_TENANT);
            // 11 is the int array tag type, which UUIDs are stored as
            ListTag listTag = tag.m_128437_(KEY_FRIENDS, 11);
            listTag.forEach(t -> this.friends.add(NbtUtils.m_129233_(t)));
        }

        if (tag.m_128441_(KEY_PROFESSION))
            this.profession = new ResourceLocation(tag.m_128461_(KEY_PROFESSION));

        this.commercial = tag.m_128471_(KEY_COMMERCIAL);
        this.professionLocked = tag.m_128471_(KEY_PROFESSION_LOCKED);
        this.seized = tag.m_128471_(KEY_SEIZED);
        this.evicted = tag.m_128471_(KEY_EVICTED);
        this.abandoned = tag.m_128471_(KEY_ABANDONED);
        this.autorenew = tag.m_128471_(KEY_AUTORENEW);
        this.rentalTimestamp = tag.m_128454_(KEY_RENTAL_TIMESTAMP);
        this.periodTimestamp = tag.m_128454_(KEY_PERIOD_TIMESTAMP);
        this.period = tag.m_128451_(KEY_PERIOD);
        this.rentAmount = tag.m_128459_(KEY_RENT);
        this.escrow = tag.m_128459_(KEY_ESCROW);
        this.name = tag.m_128461_(KEY_NAME);
        this.perms = new RegionPerms(tag.m_128469_(KEY_PERMS));
        // Bounds that fail to parse are logged with the raw tag, and orElseThrow then throws if no
        // result was produced.
        this.bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, tag.m_128423_(KEY_BOUNDS))
                .resultOrPartial(s -> GarvoRix.LOGGER.error("[DBPlot#deserializeNBT] Failed to load plot bounds from " + tag.m_128423_(KEY_BOUNDS) + "\n" + s))
                .orElseThrow();
    }

    /**
     * Identity is the region plus the bounds. Two plots with the same region and bounds are equal
     * whatever their tenant, name or flags, and hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        DBPlot plot = (DBPlot) o;
        return region.equals(plot.region) && bounds.equals(plot.bounds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(region, bounds);
    }
}
