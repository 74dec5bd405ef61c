/*
 * Keeps one saved-data object per server level that maps random UUID keys to regions. get loads or
 * creates that object through the level's data storage: read and then load rebuild regionMap from
 * the stored Regions list, and otherwise the no-arg constructor starts it empty. m_7176_ writes
 * the map back with the same RegionId/Region pairing. addRegion and removeRegion mark the object
 * dirty so the storage writes it again. Point and box lookups scan regionMap and each region's
 * plot map in turn, so their cost grows with the number of regions and plots.
 */
package garvorix.module.region.saveddata;

import garvorix.GarvoRix;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.region.DBRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public class DBRegionData extends SavedData {

    public static final String SAVED_DATA_ID = "garvorix_region_data";

    /**
     * Live map that getRegionMap hands out; changes made through that reference do not set the
     * dirty flag the way addRegion and removeRegion do.
     */
    private final Map<UUID, DBRegion> regionMap = new HashMap<>();

    private static final String KEY_REGIONS = "Regions";

    private static final String KEY_REGION = "Region";
    private static final String KEY_REGION_ID = "RegionId";

    public static DBRegionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DBRegionData::read, DBRegionData::new, SAVED_DATA_ID);
    }

    private static DBRegionData read(CompoundTag nbt) {
        var instance = new DBRegionData();
        instance.load(nbt);
        return instance;
    }

    /**
     * Picks a key absent from regionMap and stores the given region object itself under it. The
     * key is returned so the caller can look the region up again later.
     */
    public UUID addRegion(DBRegion region) {
        var regionId = getNextRegionUUID();
        regionMap.put(regionId, region);
        this.m_77762_();
        return regionId;
    }

    /**
     * Finds the key by a linear equals scan through getRegionUUID. An unknown region is logged and
     * ignored, and the dirty flag stays untouched.
     */
    public void removeRegion(DBRegion region) {
        var regionId = getRegionUUID(region);
        if (regionId.isEmpty()) {
            GarvoRix.LOGGER.error("[DBRegionData#removeRegion] Failed to remove unknown region");
            return;
        }
        regionMap.remove(regionId.get());
        this.m_77762_();
    }

    /**
     * Returns the first region whose bounding box contains pos, in HashMap iteration order. If
     * regions overlap, which of them is returned is not defined.
     */
    public Optional<DBRegion> getRegionAt(BlockPos pos) {
        for (var region : regionMap.values()) {
            if (region.getBounds().m_71051_(pos)) {
                return Optional.of(region);
            }
        }
        return Optional.empty();
    }

    public Optional<DBPlot> getPlotAt(BlockPos pos) {
        var oRegion = getRegionAt(pos);
        if (oRegion.isEmpty()) {
            return Optional.empty();
        }
        return getPlotAt(oRegion.get(), pos);
    }

    /**
     * Searches only the given region's plots. A plot lying outside that region's box can be found
     * here, but not by the one-argument overload, which first picks a region by position.
     */
    public Optional<DBPlot> getPlotAt(DBRegion region, BlockPos pos) {
        for (var plot : region.getPlotMap().values()) {
            if (plot.getBounds().m_71051_(pos)) {
                return Optional.of(plot);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds a box from the two corners in either order and keeps every region whose bounds
     * intersect it, edges included. For example, corners (0,0,0) and (10,5,10) match a region that
     * touches only (10,5,10).
     */
    public List<DBRegion> getRegionsAt(BlockPos start, BlockPos end) {
        var bounds = BoundingBox.m_162375_(start, end);
        var list = new ArrayList<DBRegion>();
        for (var region : regionMap.values()) {
            if (region.getBounds().m_71049_(bounds)) {
                list.add(region);
            }
        }
        return list;
    }

    /**
     * Only regions that intersect the box have their plots tested, so the region filter runs first
     * and the plot test reuses the same box.
     */
    public List<DBPlot> getPlotsAt(BlockPos start, BlockPos end) {
        var bounds = BoundingBox.m_162375_(start, end);
        var list = new ArrayList<DBPlot>();
        for (var region : getRegionsAt(start, end)) {
            for (var plot : region.getPlotMap().values()) {
                if (plot.getBounds().m_71049_(bounds)) {
                    list.add(plot);
                }
            }
        }
        return list;
    }

    public Optional<DBRegion> getRegion(UUID regionId) {
        return Optional.ofNullable(regionMap.get(regionId));
    }

    public Map<UUID, DBRegion> getRegionMap() {
        return this.regionMap;
    }

    public Optional<UUID> getRegionUUID(DBRegion region) {
        for (Map.Entry<UUID, DBRegion> entry : regionMap.entrySet()) {
            if (entry.getValue().equals(region)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Excludes only the keys present at call time. Nothing reserves the result until addRegion
     * puts it in the map.
     */
    public UUID getNextRegionUUID() {
        Set<UUID> exclude = regionMap.keySet();
        return getNextUUID(exclude);
    }

    /**
     * Collects the plot keys of every region, so a new plot id is unique across the whole level
     * and not just within one region.
     */
    public UUID getNextPlotUUID() {
        Set<UUID> exclude = new HashSet<>();
        for (DBRegion region : regionMap.values()) {
            exclude.addAll(region.getPlotMap().keySet());
        }
        return getNextUUID(exclude);
    }

    /**
     * Draws random UUIDs until one is not in exclude. With an empty set, the first draw is
     * returned.
     */
    public static UUID getNextUUID(Set<UUID> exclude) {
        UUID uuid;
        do {
            uuid = UUID.randomUUID();
        } while (exclude.contains(uuid));
        return uuid;
    }

    private void loadRegion(UUID regionId, DBRegion region) {
        regionMap.put(regionId, region);
    }

    /**
     * Replaces rather than merges: the map is cleared first, then each list entry supplies a
     * RegionId key and a Region compound that is handed to the DBRegion constructor.
     */
    private void load(CompoundTag tag) {
        regionMap.clear();
        // 10 is the compound tag type
        ListTag listTag = tag.m_128437_(KEY_REGIONS, 10);
        int n = listTag.size();
        for (int i = 0; i < n; i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            UUID regionId = entryTag.m_128342_(KEY_REGION_ID);
            var region = new DBRegion(entryTag.m_128469_(KEY_REGION));
            loadRegion(regionId, region);
        }
    }

    /**
     * Writes one compound per map entry into the Regions list, mirroring what load reads, so each
     * key stays paired with its region across a save and reload.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var listTag = new ListTag();
        for (Map.Entry<UUID, DBRegion> entry : regionMap.entrySet()) {
            var entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_REGION_ID, entry.getKey());
            entryTag.m_128365_(KEY_REGION, entry.getValue().serializeNBT());
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_REGIONS, listTag);
        return tag;
    }
}
