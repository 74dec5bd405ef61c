/*
 * Models one rentable plot inside a region: who leases it, their friends, rent terms, held escrow,
 * permissions and block bounds. lease starts a tenancy and charges the first rent; isRentDue tells
 * when a period has run out, and renewOrEvict then either charges the next period or evicts.
 * Eviction clears the tenancy and restores the plot's blocks through DBPlotData. Rent comes from
 * escrow when it covers a full payment, otherwise from the tenant's balance through
 * EconomyHandler; state round-trips through serializeNBT and deserializeNBT, and plots compare
 * equal by region and bounds alone.
 */
package garvorix.region;

import garvorix.GarvoRix;
import garvorix.integration.EconomyHandler;
import garvorix.region.saveddata.DBPlotData;
import garvorix.region.saveddata.DBRegionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DBPlot implements INBTSerializable<CompoundTag> {

	private UUID region;
	private UUID realtor;

	@Nullable
	private UUID tenant;

	private List<UUID> friends = new ArrayList<>(GarvoRix.CONFIG.MAX_FRIEND_COUNT.get());

	/**
	 * The evicted and abandoned flags and a false autorenew each make the next renewOrEvict end
	 * the lease instead of charging rent.
	 */
	private boolean evicted = false;
	private boolean abandoned = false;
	private boolean seized = false;
	private boolean autorenew = true;

	/**
	 * rentalTimestamp marks when the lease began; periodTimestamp marks when the current rent
	 * period began and drives isRentDue.
	 */
	private long rentalTimestamp;
	private long periodTimestamp;

	/**
	 * Period is in hours and is converted with hoursToTicks wherever it is compared with game
	 * time.
	 */
	private int period = GarvoRix.CONFIG.RENT_PERIOD.get();
	private double rentAmount = GarvoRix.CONFIG.RENT_AMOUNT.get();

	private double escrow;

	private RegionPerms perms = RegionPerms.empty();

	private BoundingBox bounds = DBRegion.EMPTY_BOUNDING_BOX;

	private String name = "Empty";

	public DBPlot(UUID region, UUID realtor, BoundingBox bounds) {
		this.region = region;
		this.realtor = realtor;
		this.bounds = bounds;
	}

	public DBPlot(CompoundTag tag) {
		deserializeNBT(tag);
	}

	public boolean isTenant(UUID player) {
		if (null == tenant) {
			return false;
		}
		return tenant.equals(player);
	}

	public boolean isTenantOrFriend(UUID player) {
		if (null == tenant) {
			return false;
		}
		return tenant.equals(player) || friends.contains(player);
	}

	/**
	 * Resets all tenancy state before charging rent, so nothing carries over from a previous
	 * tenant; funds are not checked here, while canLease reports whether the player can pay.
	 */
	public void lease(Level level, DBRegionData data, Player player) {
		setTenant(player.m_142081_(), data);
		friends.clear();
		escrow = 0;
		seized = false;
		autorenew = true;
		evicted = false;
		abandoned = false;
		perms = RegionPerms.empty();
		payRent(player);
		// Both timestamps start at the lease time, so the first renewal is due one full period
		// later.
		setRentalTimestamp(level.m_46467_());
		setPeriodTimestamp(level.m_46467_());
		data.m_77762_();
	}

	public PlotResult renewOrEvict(Level level, DBRegionData data) {
		if (null == tenant) {
			GarvoRix.LOGGER.error("[DBPlot#renewOrEvict] Attempted to renew lease but there is no tenant!");
			evict(null, level, data);
			return PlotResult.END_OF_LEASE;
		}

		// The lookup yields null when the tenant is offline, so the checks below then rely on
		// escrow alone.
		Player player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(tenant);
		if (evicted || abandoned || !autorenew) {
			evict(player, level, data);
			return PlotResult.END_OF_LEASE;
		}

		// Example: an offline tenant whose escrow is below the rent cannot pay, so the plot is
		// evicted with INSUFFICIENT_FUNDS even if their balance would cover it.
		if (!canPayRent(player)) {
			evict(player, level, data);
			return PlotResult.INSUFFICIENT_FUNDS;
		}

		renew(player, level, data);

		return PlotResult.NONE;
	}

	public void renew(@Nullable Player player, Level level, DBRegionData data) {
		payRent(player);
		setPeriodTimestamp(level.m_46467_());
		data.m_77762_();
	}

	/**
	 * Clears the tenancy and resets every flag to its default, then marks the data changed and
	 * restores the plot's blocks via revert.
	 */
	public void evict(@Nullable Player player, Level level, DBRegionData data) {
		setTenant(null, data);
		friends.clear();
		escrow = 0;
		autorenew = true;
		seized = false;
		abandoned = false;
		evicted = false;
		perms = RegionPerms.empty();
		data.m_77762_();
		revert(level, data);
	}

	public void revert(Level level, DBRegionData regionData) {
		// Does nothing outside a server level; a missing region or plot id is logged and the
		// blocks are left as they are.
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

	public boolean isRentDue(long worldTime) {
		// Strictly greater: with a 24-hour period, rent is due once more than 1,728,000 ticks have
		// passed since periodTimestamp.
		return worldTime - periodTimestamp > hoursToTicks(period);
	}

	/**
	 * @param gameTime the world time at which to measure the remaining time
	 * @return the number of real-world hours until rent is due
	 */
	public int getRemainingRentPeriod(long gameTime) {
		// Example: periodTimestamp 0, period 24 and gameTime 100,000 leave 1,628,000 ticks, which
		// ticksToHours truncates to 22; once overdue the result goes negative.
		long nextRentInTicks = periodTimestamp + hoursToTicks(period);
		long remainingTimeInTicks = nextRentInTicks - gameTime;
		return ticksToHours(remainingTimeInTicks);
	}

	public boolean canPayRent(@Nullable Player player) {
		// Escrow alone suffices only when it covers a whole payment; otherwise the check goes to
		// the player's balance with the flag true, while payRent makes the same call with false.
		if (!(escrow < rentAmount)) {
			return true;
		}
		if (player != null) {
			return EconomyHandler.removeBalance(player, rentAmount, true);
		}
		return false;
	}

	public void payRent(@Nullable Player player) {
		// Example: escrow 150 and rent 100 leaves escrow 50; with escrow 50 the full 100 is
		// charged to the player and escrow stays 50. With a null player and short escrow, nothing
		// is paid.
		if (!(escrow < rentAmount)) {
			escrow -= rentAmount;
			return;
		}
		if (player != null) {
			EconomyHandler.removeBalance(player, rentAmount, false);
		}
	}

	public boolean hasTenant() {
		return tenant != null;
	}

	public void addEscrow(double amount) {
		escrow += amount;
	}

	public PlotResult canSeize() {
		// Seized is checked before occupancy, so a seized plot with a tenant reports SEIZED.
		if (isSeized()) {
			return PlotResult.SEIZED;
		}
		if (hasTenant()) {
			return PlotResult.OCCUPIED;
		}
		return PlotResult.NONE;
	}

	public PlotResult canLease(Player player) {
		if (isSeized()) {
			return PlotResult.SEIZED;
		}
		if (hasTenant()) {
			return PlotResult.OCCUPIED;
		}
		if (!canPayRent(player)) {
			return PlotResult.INSUFFICIENT_FUNDS;
		}
		return PlotResult.NONE;
	}

	public static long hoursToTicks(int hours) {
		// The 20L literal forces long arithmetic so large hour counts do not overflow int; 20
		// ticks times 3600 seconds gives 72,000 ticks per hour.
		return hours * 20L * 60 * 60;
	}

	public static int ticksToHours(long ticks) {
		// Truncates toward zero, so 143,999 ticks is 1 hour and -1 tick is 0.
		return (int) (ticks / 72000L);
	}

	// GETTERS N STUFF

	public UUID getRegion() {
		return region;
	}

	public UUID getRealtor() {
		return realtor;
	}

	@Nullable
	public UUID getTenant() {
		return tenant;
	}

	public List<UUID> getFriends() {
		return friends;
	}

	public double getEscrow() {
		return escrow;
	}

	public boolean isSeized() {
		return seized;
	}

	public boolean isEvicted() {
		return evicted;
	}

	public boolean isAbandoned() {
		return abandoned;
	}

	public boolean isAutorenew() {
		return autorenew;
	}

	public long getRentalTimestamp() {
		return rentalTimestamp;
	}

	public long getPeriodTimestamp() {
		return periodTimestamp;
	}

	public int getPeriod() {
		return period;
	}

	public double getRentAmount() {
		return rentAmount;
	}

	public BoundingBox getBounds() {
		return bounds;
	}

	public String getName() {
		return name;
	}

	public RegionPerms getPerms() {
		return perms;
	}

	public void setTenant(@Nullable UUID tenant) {
		this.tenant = tenant;
	}

	public void setTenant(@Nullable UUID tenant, DBRegionData data) {
		setTenant(tenant);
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

	// NBT SHIT

	private static final String KEY_REGION = "Region";
	private static final String KEY_REALTOR = "Realtor";
	private static final String KEY_TENANT = "Tenant";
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

	@Override
	public CompoundTag serializeNBT() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_(KEY_REGION, region);
		tag.m_128362_(KEY_REALTOR, realtor);
		// Friends are written only alongside a tenant, and deserializeNBT reads them only when the
		// tenant key exists, so a vacant plot's friend list is not kept.
		if (hasTenant()) {
			tag.m_128362_(KEY_TENANT, tenant);
			ListTag friendsTag = new ListTag();
			friends.forEach(uuid -> friendsTag.add(NbtUtils.m_129226_(uuid)));
			tag.m_128365_(KEY_FRIENDS, friendsTag);
		}
		tag.m_128379_(KEY_SEIZED, seized);
		tag.m_128379_(KEY_EVICTED, evicted);
		tag.m_128379_(KEY_ABANDONED, abandoned);
		tag.m_128379_(KEY_AUTORENEW, autorenew);
		tag.m_128356_(KEY_RENTAL_TIMESTAMP, rentalTimestamp);
		tag.m_128356_(KEY_PERIOD_TIMESTAMP, periodTimestamp);
		tag.m_128405_(KEY_PERIOD, period);
		tag.m_128347_(KEY_RENT, rentAmount);
		tag.m_128347_(KEY_ESCROW, escrow);
		tag.m_128359_(KEY_NAME, name);
		tag.m_128365_(KEY_PERMS, perms.serializeNBT());
		// A bounds encoding failure is logged and then thrown by orElseThrow, so the save fails
		// rather than writing a plot without bounds.
		tag.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds)
			.resultOrPartial(s -> GarvoRix.LOGGER.error("[DBPlot#serializeNBT] Failed to save plot bounds " + bounds.toString() + "\n" + s)).orElseThrow());
		return tag;
	}

	@Override
	public void deserializeNBT(CompoundTag tag) {
		// Cleared first so reading into an existing plot does not append to its old friends.
		friends.clear();

		region = tag.m_128342_(KEY_REGION);
		realtor = tag.m_128342_(KEY_REALTOR);

		if (tag.m_128441_(KEY_TENANT)) {
			tenant = tag.m_128342_(KEY_TENANT);
			// UUIDs are stored as int array tags
			ListTag listTag = tag.m_128437_(KEY_FRIENDS, 11);
			listTag.forEach(t -> friends.add(NbtUtils.m_129233_(t)));
		}

		seized = tag.m_128471_(KEY_SEIZED);
		evicted = tag.m_128471_(KEY_EVICTED);
		abandoned = tag.m_128471_(KEY_ABANDONED);
		autorenew = tag.m_128471_(KEY_AUTORENEW);

		rentalTimestamp = tag.m_128454_(KEY_RENTAL_TIMESTAMP);
		periodTimestamp = tag.m_128454_(KEY_PERIOD_TIMESTAMP);

		period = tag.m_128451_(KEY_PERIOD);
		rentAmount = tag.m_128459_(KEY_RENT);

		escrow = tag.m_128459_(KEY_ESCROW);
		name = tag.m_128461_(KEY_NAME);

		perms = new RegionPerms(tag.m_128469_(KEY_PERMS));
		// As in serializeNBT, unreadable bounds are logged and then thrown, so loading fails
		// instead of keeping the previous bounds.
		bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, tag.m_128423_(KEY_BOUNDS))
			.resultOrPartial(s -> GarvoRix.LOGGER.error("[DBPlot#deserializeNBT] Failed to load plot bounds from " + tag.m_128423_(KEY_BOUNDS) + "\n" + s))
			.orElseThrow();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DBPlot plot = (DBPlot) o;
		// Identity is region plus bounds; tenant, name and rent do not count, and hashCode uses
		// the same two fields.
		return region.equals(plot.region) && bounds.equals(plot.bounds);
	}

	@Override
	public int hashCode() {
		return Objects.hash(region, bounds);
	}

}
