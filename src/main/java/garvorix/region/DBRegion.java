/*
 * Holds one region of a level (owner, level key, name, permissions, bounds and a UUID-keyed map of
 * plots) and converts all of it to and from a CompoundTag. Plot ids come from the DBRegionData
 * passed to addPlot, and addPlot and removePlot both call data.m_77762_() after changing the map.
 * The tag constructor runs deserializeNBT after the field initialisers, so a loaded region starts
 * from the same defaults as a new one before stored values replace them.
 */
package garvorix.region;

import garvorix.GarvoRix;
import garvorix.region.saveddata.DBRegionData;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * An owned, named area of a level with its own permissions and a set of plots keyed by UUID.
 * Two regions are equal when they share the same level and bounds.
 */
public final class DBRegion implements INBTSerializable<CompoundTag>
{
    public static final BoundingBox EMPTY_BOUNDING_BOX = new BoundingBox(0, 0, 0, 0,
                                                                         0, 0);
    public static final String NAME_FALLBACK = "Empty";
    /**
     * Matches names of 1 to 15 characters that start with a letter or underscore and go on with
     * letters, digits or underscores; "a_1" matches, "1a" does not. setName does not check it.
     */
    public static final String NAME_REGEX = "[a-zA-Z_][0-9a-zA-Z_]{0,14}";

    private UUID owner;
    private ResourceKey<Level> level;
    private String name = NAME_FALLBACK;
    private Map<UUID, DBPlot> plotMap = new HashMap<>();
    private RegionPerms perms = RegionPerms.empty();
    private BoundingBox bounds = EMPTY_BOUNDING_BOX;

    private static final String KEY_OWNER = "Owner";
    private static final String KEY_LEVEL = "Level";
    private static final String KEY_NAME = "Name";
    private static final String KEY_PERMS = "Perms";
    private static final String KEY_BOUNDS = "Bounds";
    private static final String KEY_PLOT_MAP = "PlotMap";
    private static final String KEY_UUID = "UUID";
    private static final String KEY_PLOT = "Plot";

    /**
     * Name, perms and plots keep their defaults: "Empty", RegionPerms.empty() and an empty map.
     */
    public DBRegion(UUID owner, ResourceKey<Level> level, BoundingBox bounds)
    {
        this.owner = owner;
        this.level = level;
        this.bounds = bounds;
    }

    public DBRegion(CompoundTag tag)
    {
        deserializeNBT(tag);
    }

    /**
     * The map is not searched for the plot first, so an equal plot added again gets a second entry
     * whenever data issues a new id.
     */
    public UUID addPlot(DBRegionData data, DBPlot plot)
    {
        final UUID plotId = data.getNextPlotUUID();
        this.plotMap.put(plotId, plot);
        data.m_77762_();
        return plotId;
    }

    /**
     * Removes only the first entry whose plot is equal, in map iteration order. An unknown plot is
     * logged and data.m_77762_() is not called.
     */
    public void removePlot(DBRegionData data, DBPlot plot)
    {
        final Optional<UUID> oUUID = this.getPlotUUID(plot);
        if (oUUID.isEmpty())
        {
            GarvoRix.LOGGER.error("[DBPlot#removePlot] Failed to remove "
                                     + "unknown plot");
            return;
        }
        this.plotMap.remove(oUUID.get());
        data.m_77762_();
    }

    public Optional<DBPlot> getPlot(UUID plotId)
    {
        return Optional.ofNullable(this.plotMap.get(plotId));
    }

    public Optional<UUID> getPlotUUID(DBPlot plot)
    {
        for (Map.Entry<UUID, DBPlot> entry : this.plotMap.entrySet())
        {
            if (entry.getValue().equals(plot))
            {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    public UUID getOwner()
    {
        return this.owner;
    }

    public ResourceKey<Level> getLevel()
    {
        return this.level;
    }

    /**
     * Returns the internal map itself, so edits made through it skip the data.m_77762_() call that
     * addPlot and removePlot make.
     */
    public Map<UUID, DBPlot> getPlotMap()
    {
        return this.plotMap;
    }

    public BoundingBox getBounds()
    {
        return this.bounds;
    }

    public String getName()
    {
        return this.name;
    }

    public RegionPerms getPerms()
    {
        return this.perms;
    }

    public void setBounds(BoundingBox bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Null or empty input becomes NAME_FALLBACK. Any other string is stored as given, even one
     * that fails NAME_REGEX.
     */
    public void setName(String name)
    {
        if (null == name || name.isEmpty())
        {
            this.name = NAME_FALLBACK;
        }
        else
        {
            this.name = name;
        }
    }

    /**
     * Writes the level as its id string, perms as a nested compound, bounds through the codec, and
     * plots as a list of compounds each holding UUID and Plot; deserializeNBT reads this same
     * layout.
     */
    @Override
    public CompoundTag serializeNBT()
    {
        final CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_OWNER, this.owner);
        tag.m_128359_(KEY_LEVEL, this.level.m_135782_().toString());
        tag.m_128359_(KEY_NAME, this.name);
        tag.m_128365_(KEY_PERMS, this.perms.serializeNBT());
        // If encoding fails, the error is logged and any partial result is used. With no partial
        // result, orElseThrow throws NoSuchElementException.
        tag.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, this.bounds).resultOrPartial((s) ->
        {
            GarvoRix.LOGGER.error("[DBRegion#serializeNBT] Failed"
                                     + " to save region bounds "
                                     + this.bounds.toString() + "\n" + s);
        }).orElseThrow());
        final ListTag plotList = new ListTag();
        for (Map.Entry<UUID, DBPlot> entry : this.plotMap.entrySet())
        {
            final CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_UUID, entry.getKey());
            entryTag.m_128365_(KEY_PLOT, entry.getValue().serializeNBT());
            plotList.add(entryTag);
        }
        tag.m_128365_(KEY_PLOT_MAP, plotList);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag)
    {
        // Clearing first keeps plots from an earlier state out of a reload; every other field is
        // simply overwritten.
        this.plotMap.clear();
        this.owner = tag.m_128342_(KEY_OWNER);
        this.level = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(tag.m_128461_(KEY_LEVEL)));
        // Assigned directly, so setName's fallback does not apply here.
        this.name = tag.m_128461_(KEY_NAME);
        this.perms = new RegionPerms(tag.m_128469_(KEY_PERMS));
        // Bounds that fail to parse and give no partial result make orElseThrow throw, so no
        // region is built from such a tag.
        this.bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, tag.m_128423_(KEY_BOUNDS)).resultOrPartial((s) ->
        {
            GarvoRix.LOGGER.error("[DBRegion#deserializeNBT] Failed to load"
                                     + " region bounds from " + tag.m_128423_(KEY_BOUNDS) + "\n" + s);
        }).orElseThrow();
        // 10 = compound tag type
        final ListTag plotList = tag.m_128437_(KEY_PLOT_MAP, 10);
        for (int i = 0, n = plotList.size(); i < n; i++)
        {
            final CompoundTag entryTag = plotList.m_128728_(i);
            final UUID plotId = entryTag.m_128342_(KEY_UUID);
            final DBPlot plot = new DBPlot(entryTag.m_128469_(KEY_PLOT));
            // If two entries share a UUID, the later one in the list wins.
            this.plotMap.put(plotId, plot);
        }
    }

    /**
     * Owner, name, perms and plots are ignored, so regions with different owners over the same box
     * in the same level are equal. setBounds changes the hash, so bounds should not change while
     * the region is a key in a hash-based collection.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DBRegion dbRegion = (DBRegion) o;
        return level.equals(dbRegion.level) && bounds.equals(dbRegion.bounds);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(level, bounds);
    }
}
