/*
 * Stores a list of block snapshots per plot UUID, each taken over a bounding box and kept as level
 * saved data. savePlot captures every position in the box, lets PlotSavedEvent handlers adjust the
 * list, and stores it. loadPlot lets PlotLoadedEvent handlers adjust or cancel, writes the
 * snapshots back into the level, and then drops the entry, so each save supports a single load.
 * load and m_7176_ read and write the map as a list of entries, each holding the plot UUID and its
 * serialized snapshots.
 */
package garvorix.region.saveddata;

import garvorix.GarvoRix;
import garvorix.region.PlotEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;

public class DBPlotData extends SavedData {
    
    public static final String SAVED_DATA_ID = "garvorix_plot_data";
    /**
     * Each UUID maps to the snapshots from its most recent savePlot; the entry disappears once
     * loadPlot restores it.
     */
    private final Map<UUID, List<DBBlockSnapshot>> plotMap = new HashMap<>();
    
    // Keys
    public static final String KEY_SNAPSHOT_MAP = "SnapshotMap";
    public static final String KEY_PLOT_ID = "PlotId";
    public static final String KEY_SNAPSHOTS = "Snapshots";
    
    public static DBPlotData get(ServerLevel level) {
        // Passes read and the no-argument constructor to the level's data storage under
        // SAVED_DATA_ID; read fills a fresh instance through load.
        return level.m_8895_().m_164861_(DBPlotData::read, DBPlotData::new, SAVED_DATA_ID);
    }
    
    private static DBPlotData read(CompoundTag nbt) {
        DBPlotData instance = new DBPlotData();
        instance.load(nbt);
        return instance;
    }
    
    /**
     * Saves a plot with block snapshots
     * 
     * @param plotId UUID of plot
     * @param bounds BoundingBox of plot
     * 
     * @return Number of snapshots saved
     */
    public int savePlot(UUID plotId, Level level, BoundingBox bounds) {
        // A duplicate UUID is only logged; the new snapshot list still replaces the old one below.
        if (this.plotMap.containsKey(plotId)) {
            GarvoRix.LOGGER.warn("[DBPlotData#savePlot] Saving plot with duplicate UUID " + plotId);
        }
        
        // Generate initial block snapshot map
        List<DBBlockSnapshot> snapshots = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121976_(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_())) {
            // Called on each position before its snapshot is taken; its result is unused.
            level.m_46865_(pos);
            snapshots.add(DBBlockSnapshot.create(level, pos));
        }
        
        // Let any subscribed event handlers modify this block snapshot map
        PlotEvent.PlotSavedEvent event = new PlotEvent.PlotSavedEvent(plotId, this, level, snapshots, bounds);
        MinecraftForge.EVENT_BUS.post(event);
        // The list stored is the one on the event after handlers run, which may differ from the
        // local list if a handler reassigned it. The returned count matches what was stored.
        this.plotMap.put(plotId, event.blockSnapshots);
        this.m_77762_();
        return event.blockSnapshots.size();
    }
    
    /**
     * Loads a saved plot with block snapshots
     * 
     * @param plotId UUID of plot
     * @param bounds BoundingBox of plot
     * 
     * @return Number of snapshots loaded
     */
    public int loadPlot(UUID plotId, Level level, BoundingBox bounds) {
        if (!this.plotMap.containsKey(plotId)) {
            GarvoRix.LOGGER.error("[DBPlotData#loadPlot] No plot data exists for plot with UUID " + plotId);
            return 0;
        }
        
        // Generate initial block snapshot map
        List<DBBlockSnapshot> snapshots = new ArrayList<>(this.plotMap.get(plotId));
        
        PlotEvent.PlotLoadedEvent event = new PlotEvent.PlotLoadedEvent(plotId, this, level, snapshots, bounds);
        // A true result from post cancels the load: nothing is restored, 0 is returned, and the
        // plot's data stays stored.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return 0;
        }
        
        for (DBBlockSnapshot blockSnapshot : event.blockSnapshots) {
            // Force is on only for snapshots with a block entity tag, so those are rewritten even
            // if the state already matches. Plain blocks that already match are skipped, and
            // neighbours are not notified.
            blockSnapshot.restore(level, blockSnapshot.getTag() != null, false);
        }
        
        // Removing the entry makes loading one-shot. For example, a plot saved with 8 snapshots
        // returns 8 on the first loadPlot, while a second call logs an error and returns 0.
        this.plotMap.remove(plotId);
        this.m_77762_();
        return event.blockSnapshots.size();
    }
    
    private void load(CompoundTag tag) {
        // Load snapshot map (10 = compound tag type)
        ListTag listTag = tag.m_128437_(KEY_SNAPSHOT_MAP, 10);
        for (int i = 0, n = listTag.size(); i < n; ++i) {
            CompoundTag entryTag = listTag.m_128728_(i);
            
            // compute snapshot map
            UUID plotId = entryTag.m_128342_(KEY_PLOT_ID);
            List<DBBlockSnapshot> snapshotList = new ArrayList<>();
            
            ListTag snaps = entryTag.m_128437_(KEY_SNAPSHOTS, 10);
            for (int j = 0, m = snaps.size(); j < m; ++j) {
                snapshotList.add(new DBBlockSnapshot(snaps.m_128728_(j)));
            }
            
            this.plotMap.put(plotId, snapshotList);
        }
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        
        // Write plot snapshot map
        ListTag listTag = new ListTag();
        // Writes one compound per plot, holding its UUID and snapshot list, under
        // KEY_SNAPSHOT_MAP; this is the same layout load reads back.
        for (Map.Entry<UUID, List<DBBlockSnapshot>> entry : this.plotMap.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            
            // Tag the plot UUID
            entryTag.m_128362_(KEY_PLOT_ID, entry.getKey());
            
            // Write block snapshots
            ListTag snapshots = new ListTag();
            entry.getValue().forEach(s -> snapshots.add(s.serializeNBT()));
            entryTag.m_128365_(KEY_SNAPSHOTS, snapshots);
            
            listTag.add(entryTag);
        }
        tag.m_128365_(KEY_SNAPSHOT_MAP, listTag);
        
        return tag;
    }
    
}
