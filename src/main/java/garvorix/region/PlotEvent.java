/*
 * Defines Forge bus events that carry one plot's id, DBPlotData, level, block snapshots and bounds
 * to listeners. It has a loaded subtype and a saved subtype, and neither adds fields of its own.
 */
package garvorix.region;

import garvorix.region.saveddata.DBBlockSnapshot;
import garvorix.region.saveddata.DBPlotData;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Base event carrying a plot's id, data, level, block snapshots and bounds.
 *
 * Only the loaded variant can be cancelled; the saved variant cannot.
 */
public class PlotEvent extends Event
{
    /**
     * The constructor stores each argument as given. The snapshot list is therefore the caller's
     * own list, and listeners see and can change that same object.
     */
    public final UUID plotId;
    public final DBPlotData plotData;
    public final Level level;
    public final List<DBBlockSnapshot> blockSnapshots;
    public final BoundingBox bounds;

    public PlotEvent(UUID plotId,
                     DBPlotData plotData,
                     Level level,
                     List<DBBlockSnapshot> blockSnapshots,
                     BoundingBox bounds)
    {
        this.plotId = plotId;
        this.plotData = plotData;
        this.level = level;
        this.blockSnapshots = blockSnapshots;
        this.bounds = bounds;
    }

    /**
     * Fired when a plot is loaded; cancelable.
     */
    @Cancelable
    public static class PlotLoadedEvent extends PlotEvent
    {
        public PlotLoadedEvent(UUID plotId, DBPlotData plotData, Level level,
                               List<DBBlockSnapshot> blockSnapshots, BoundingBox bounds)
        {
            super(plotId, plotData, level, blockSnapshots, bounds);
        }

        @Override
        public boolean isCancelable()
        {
            return true;
        }
    }

    public static class PlotSavedEvent extends PlotEvent
    {
        public PlotSavedEvent(UUID plotId, DBPlotData plotData, Level level,
                              List<DBBlockSnapshot> blockSnapshots, BoundingBox bounds)
        {
            super(plotId, plotData, level, blockSnapshots, bounds);
        }
    }
}
