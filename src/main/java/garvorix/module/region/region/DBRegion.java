/*
 * Holds one region's owner, level key, name, permissions, bounding box and plots, and round-trips
 * them all through a compound tag. Plot keys come from the DBRegionData passed to addPlot, and
 * both addPlot and removePlot call m_77762_ on that object after changing the map. Equality and
 * hashing use only level and bounds, so two regions covering the same box in the same level are
 * equal whatever their owner, name or plots.
 */
package garvorix.module.region.region;

import garvorix.GarvoRix;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.saveddata.DBRegionData;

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
 * Region data container
 */
public final class DBRegion implements INBTSerializable<CompoundTag>
{
	public static final BoundingBox EMPTY_BOUNDING_BOX = new BoundingBox(0, 0, 0, 0, 0, 0);
	public static final String NAME_FALLBACK = "Empty";
	public static final int NAME_MAX_LENGTH = 15;
	/**
	 * First a letter or underscore, then up to NAME_MAX_LENGTH - 1 letters, digits or underscores,
	 * giving 1 to 15 characters: "_a1" matches, "1a" does not.
	 */
	public static final String NAME_REGEX = "[a-zA-Z_][0-9a-zA-Z_]{0,"+ (NAME_MAX_LENGTH - 1) +"}";
	
	private UUID owner;
	private ResourceKey<Level> level;
	private String name = NAME_FALLBACK;
	/**
	 * This is the live map that getPlotMap hands out, so callers' edits change this region
	 * directly.
	 */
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
	
	public DBRegion(UUID owner, ResourceKey<Level> level, BoundingBox bounds)
	{
		this.owner = owner;
		this.level = level;
		this.bounds = bounds;
	}
	
	public DBRegion(CompoundTag nbt)
	{
		deserializeNBT(nbt);
	}
	
	/**
	 * The key always comes from the data object's counter and never from the plot, so adding the
	 * same plot twice stores it under two UUIDs.
	 */
	public UUID addPlot(DBRegionData data, DBPlot plot)
	{
		UUID uuid = data.getNextPlotUUID();
		plotMap.put(uuid, plot);
		data.m_77762_();
		return uuid;
	}
	
	/**
	 * The key is found by value equality through getPlotUUID; an unknown plot is logged, and
	 * nothing is removed or flagged.
	 */
	public void removePlot(DBRegionData data, DBPlot plot)
	{
		Optional<UUID> oUUID = getPlotUUID(plot);
		if (oUUID.isEmpty())
		{
			GarvoRix.LOGGER.error("[DBPlot#removePlot] Failed to remove unknown plot");
			return;
		}
		plotMap.remove(oUUID.get());
		data.m_77762_();
	}
	
	public Optional<DBPlot> getPlot(UUID uuid)
	{
		return Optional.ofNullable(plotMap.get(uuid));
	}
	
	/**
	 * A linear scan using DBPlot.equals; if several entries match, HashMap iteration order decides
	 * which UUID is returned.
	 */
	public Optional<UUID> getPlotUUID(DBPlot plot)
	{
		for (Map.Entry<UUID, DBPlot> entry : plotMap.entrySet())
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
		return owner;
	}
	
	public ResourceKey<Level> getLevel()
	{
		return level;
	}
	
	public Map<UUID, DBPlot> getPlotMap()
	{
		return plotMap;
	}
	
	public BoundingBox getBounds()
	{
		return bounds;
	}
	
	public String getName()
	{
		return name;
	}
	
	public RegionPerms getPerms()
	{
		return perms;
	}
	
	public void setBounds(BoundingBox bounds)
	{
		this.bounds = bounds;
	}
	
	/**
	 * A null or empty name falls back to NAME_FALLBACK; any other string is stored as given.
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
	
	@Override
	public CompoundTag serializeNBT()
	{
		CompoundTag nbt = new CompoundTag();
		
		nbt.m_128362_(KEY_OWNER, owner);
		// The level is kept as its location text, such as "minecraft:overworld", and
		// deserializeNBT rebuilds it as a key in Registry.f_122819_.
		nbt.m_128359_(KEY_LEVEL, level.m_135782_().toString());
		nbt.m_128359_(KEY_NAME, name);
		nbt.m_128365_(KEY_PERMS, perms.serializeNBT());
		// Codec errors are logged; if neither a result nor a partial result exists, orElseThrow
		// throws and the whole serialization fails.
		nbt.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds).resultOrPartial((string) -> GarvoRix.LOGGER.error("[DBRegion#serializeNBT] Failed to save region bounds " + bounds.toString() + "\n" + string)).orElseThrow());
		
		// Plots are written as a list of {UUID, Plot} compounds, and deserializeNBT reads them
		// back in that shape.
		ListTag plotList = new ListTag();
		for (Map.Entry<UUID, DBPlot> entry : plotMap.entrySet())
		{
			CompoundTag cmp = new CompoundTag();
			cmp.m_128362_(KEY_UUID, entry.getKey());
			cmp.m_128365_(KEY_PLOT, entry.getValue().serializeNBT());
			plotList.add(cmp);
		}
		nbt.m_128365_(KEY_PLOT_MAP, plotList);
		
		return nbt;
	}
	
	@Override
	public void deserializeNBT(CompoundTag nbt)
	{
		// Cleared first so that reading into an already filled region replaces its plots instead
		// of merging them.
		plotMap.clear();
		
		owner = nbt.m_128342_(KEY_OWNER);
		level = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(nbt.m_128461_(KEY_LEVEL)));
		name = nbt.m_128461_(KEY_NAME);
		perms = new RegionPerms(nbt.m_128469_(KEY_PERMS));
		bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, nbt.m_128423_(KEY_BOUNDS)).resultOrPartial((string) -> GarvoRix.LOGGER.error("[DBRegion#deserializeNBT] Failed to load region bounds from " + nbt.m_128423_(KEY_BOUNDS) + "\n" + string)).orElseThrow();
		
		// 10 is the compound tag type id
		ListTag plotList = nbt.m_128437_(KEY_PLOT_MAP, 10);
		for (int i = 0, j = plotList.size(); i < j; i++)
		{
			CompoundTag cmp = plotList.m_128728_(i);
			UUID uuid = cmp.m_128342_(KEY_UUID);
			DBPlot plot = new DBPlot(cmp.m_128469_(KEY_PLOT));
			// If a UUID appears twice in the list, only the last plot read is kept.
			plotMap.put(uuid, plot);
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DBRegion other = (DBRegion) obj;
		// setBounds changes the hash, so a region given new bounds while it sits in a HashSet or
		// serves as a HashMap key stays filed under its old hash.
		return level.equals(other.level) && bounds.equals(other.bounds);
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(level, bounds);
	}
}
