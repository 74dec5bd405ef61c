package garvorix.region.saveddata;

import garvorix.GarvoRix;
import garvorix.region.DBPlot;
import garvorix.region.DBRegion;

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

/**
 * Per-level saved registry of regions keyed by UUID. Plots are held inside each region's plot map.
 */
public class DBRegionData extends SavedData {
    
    public static final String SAVED_DATA_ID = "garvorix_region_data";
    
    // registered regions and plots
    private final Map<UUID, DBRegion> regionMap = new HashMap<>();
    
    // Keys
    private static final String KEY_REGIONS = "Regions";
    private static final String KEY_REGION = "Region";
    private static final String KEY_REGION_ID = "RegionId";
    
    public static DBRegionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DBRegionData::read, DBRegionData::new, DBRegionData.SAVED_DATA_ID);
    }
    
    private static DBRegionData read(CompoundTag nbt) {
        DBRegionData instance = new DBRegionData();
        instance.load(nbt);
        return instance;
    }
    
    /**
     * Each call assigns a fresh UUID not already used as a key, so adding the same region twice
     * creates two entries.
     */
    public UUID addRegion(DBRegion region) {
        UUID regionId = this.getNextRegionUUID();
        this.regionMap.put(regionId, region);
        this.m_77762_();
        return regionId;
    }
    
    /**
     * The region is found by equals over all values. Only the first match is removed, and an
     * unknown region is logged and ignored.
     */
    public void removeRegion(DBRegion region) {
        Optional<UUID> regionId = this.getRegionUUID(region);
        if (regionId.isEmpty()) {
            GarvoRix.LOGGER.error("[DBRegionData#removeRegion] Failed to remove unknown region");
            return;
        }
        
        this.regionMap.remove(regionId.get());
        this.m_77762_();
    }
    
    /**
     * @return a registered DBRegion that contains position pos, or empty if none exist
     */
    public Optional<DBRegion> getRegionAt(BlockPos pos) {
        // Returns the first hit in HashMap iteration order. With overlapping regions, which one is
        // returned is not fixed.
        for (DBRegion region : this.regionMap.values()) {
            if (region.getBounds().m_71051_(pos)) {
                return Optional.of(region);
            }
        }
        
        return Optional.empty();
    }
    
    /**
     * @return a registered DBPlot that exists at position pos, or empty if none exist
     */
    public Optional<DBPlot> getPlotAt(BlockPos pos) {
        Optional<DBRegion> oRegion = this.getRegionAt(pos);
        if (oRegion.isEmpty()) {
            return Optional.empty();
        }
        
        // Only plots of the region chosen by getRegionAt are searched, so a plot in another
        // overlapping region is not found.
        return this.getPlotAt(oRegion.get(), pos);
    }
    
    /**
     * @return a registered DBPlot in DBRegion region that contains position pos, or empty if none exist
     */
    public Optional<DBPlot> getPlotAt(DBRegion region, BlockPos pos) {
        for (DBPlot plot : region.getPlotMap().values()) {
            if (plot.getBounds().m_71051_(pos)) {
                return Optional.of(plot);
            }
        }
        
        return Optional.empty();
    }
    
    /**
     * @return the registered DBRegions that intersect the box between positions start and end
     */
    public List<DBRegion> getRegionsAt(BlockPos start, BlockPos end) {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        
        List<DBRegion> list = new ArrayList<>();
        for (DBRegion region : this.regionMap.values()) {
            if (region.getBounds().m_71049_(bounds)) {
                list.add(region);
            }
        }
        
        return list;
    }
    
    /**
     * @return the registered DBPlots that intersect the box between positions start and end
     */
    public List<DBPlot> getPlotsAt(BlockPos start, BlockPos end) {
        BoundingBox bounds = BoundingBox.m_162375_(start, end);
        
        List<DBPlot> list = new ArrayList<>();
        // Only regions whose bounds intersect the box are searched. Each of their plots is then
        // tested against the same box.
        for (DBRegion region : this.getRegionsAt(start, end)) {
            for (DBPlot plot : region.getPlotMap().values()) {
                if (plot.getBounds().m_71049_(bounds)) {
                    list.add(plot);
                }
            }
        }
        
        return list;
    }
    
    /**
     * @return a DBRegion that is tagged with the given UUID regionId, or empty if none exist
     */
    public Optional<DBRegion> getRegion(UUID regionId) {
        return Optional.ofNullable(this.regionMap.get(regionId));
    }
    
    /**
     * Returns the live map. Changes made through it skip the m_77762_ call that addRegion and
     * removeRegion make.
     */
    public Map<UUID, DBRegion> getRegionMap() {
        return this.regionMap;
    }
    
    /**
     * @return the UUID of DBRegion region, or empty if region does not exist
     */
    public Optional<UUID> getRegionUUID(DBRegion region) {
        // Linear scan using equals. With duplicate values, the key returned depends on iteration
        // order.
        for (Map.Entry<UUID, DBRegion> entry : this.regionMap.entrySet()) {
            if (entry.getValue().equals(region)) {
                return Optional.of(entry.getKey());
            }
        }
        
        return Optional.empty();
    }
    
    // Get the next random UUID for a region, checking against current keys of regionMap
    public UUID getNextRegionUUID() {
        // The live key set is only read, never modified.
        Set<UUID> exclude = this.regionMap.keySet();
        return this.getNextUUID(exclude);
    }
    
    // Get the next random UUID for a plot, checking against the plot keys of all regions
    public UUID getNextPlotUUID() {
        // Plot IDs are kept unique across all regions, not just within one region.
        Set<UUID> exclude = new HashSet<>();
        for (DBRegion region : this.regionMap.values()) {
            exclude.addAll(region.getPlotMap().keySet());
        }
        
        return this.getNextUUID(exclude);
    }
    
    // Generic random UUID generator
    public UUID getNextUUID(Set<UUID> exclude) {
        UUID uuid;
        
        // Draws again until the UUID is not in exclude. An empty exclude set returns the first
        // draw.
        do {
            uuid = UUID.randomUUID();
        } while (exclude.contains(uuid));
        
        return uuid;
    }
    
    private void loadRegion(UUID regionId, DBRegion region) {
        this.regionMap.put(regionId, region);
    }
    
    private void load(CompoundTag tag) {
        // Cleared first so that loading replaces the contents instead of merging into them.
        this.regionMap.clear();
        
        // Load regions (10 = compound tag type)
        ListTag listTag = tag.m_128437_(KEY_REGIONS, 10);
        for (int i = 0, n = listTag.size(); i < n; ++i) {
            CompoundTag entryTag = listTag.m_128728_(i);
            UUID regionId = entryTag.m_128342_(KEY_REGION_ID);
            // Each region is rebuilt from its own nested Region compound.
            DBRegion region = new DBRegion(entryTag.m_128469_(KEY_REGION));
            this.loadRegion(regionId, region);
        }
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Write regions
        ListTag listTag = new ListTag();
        // Each entry is written as a compound of RegionId and Region, the layout that load reads.
        for (Map.Entry<UUID, DBRegion> entry : this.regionMap.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            
            entryTag.m_128362_(KEY_REGION_ID, entry.getKey());
            entryTag.m_128365_(KEY_REGION, entry.getValue().serializeNBT());
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_REGIONS, listTag);
        
        return tag;
    }
    
}
