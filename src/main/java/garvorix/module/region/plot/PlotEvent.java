/*
 * Forge event types that carry a plot's ID, its DBPlotData, the level, a map of block snapshots by
 * position and the plot's bounds. PlotSavedEvent and PlotLoadedEvent pass the same five values to
 * this base class and add no fields of their own. Only the loaded event can be cancelled: it has
 * both the Cancelable annotation and an isCancelable override that returns true.
 */
package garvorix.module.region.plot;

import garvorix.module.region.saveddata.DBBlockSnapshot;
import garvorix.module.region.saveddata.DBPlotData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class PlotEvent extends Event {
    public final UUID plotId;
    public final DBPlotData plotData;
    public final Level level;
    /**
     * The snapshot map is passed in directly and exposed as a public final field, so listeners see
     * that same map object.
     */
    public final Map<BlockPos, DBBlockSnapshot> blockSnapshots;
    public final BoundingBox bounds;

    public PlotEvent(UUID plotId, DBPlotData plotData, Level level, Map<BlockPos, DBBlockSnapshot> blockSnapshots, BoundingBox bounds) {
        this.plotId = plotId;
        this.plotData = plotData;
        this.level = level;
        this.blockSnapshots = blockSnapshots;
        this.bounds = bounds;
    }

    /**
     * Fired when a plot is saved.
     */
    public static class PlotSavedEvent extends PlotEvent {
        public PlotSavedEvent(UUID plotId, DBPlotData plotData, Level level, Map<BlockPos, DBBlockSnapshot> blockSnapshots, BoundingBox bounds) {
            super(plotId, plotData, level, blockSnapshots, bounds);
        }
    }

    /**
     * Fired when a plot is loaded. Can be cancelled.
     */
    @Cancelable
    public static class PlotLoadedEvent extends PlotEvent {
        public PlotLoadedEvent(UUID plotId, DBPlotData plotData, Level level, Map<BlockPos, DBBlockSnapshot> blockSnapshots, BoundingBox bounds) {
            super(plotId, plotData, level, blockSnapshots, bounds);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

}
