/*
 * A zone is a bounding box with a display name and a road flag, stored in NBT under three keys.
 * Its identity and hash come from the bounds alone, and compareBoundsTo orders zones by those same
 * bounds. Two zones with equal boxes but different names therefore count as the same zone.
 */
package garvorix.module.civilian.zone;

import garvorix.GarvoRix;

import java.util.Comparator;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Zone data container: a named area, which may be a road.
 */
public final class DBZone implements INBTSerializable<CompoundTag>
{
	/**
	 * The name a zone gets when none is given, as /dbz create uses it.
	 */
	public static final String NAME_FALLBACK = "Unnamed";

	/**
	 * Zones are ordered by their lower corner, then their upper corner.
	 */
	private static final Comparator<BoundingBox> BOUNDS_ORDER = Comparator.comparingInt(BoundingBox::m_162395_)
			.thenComparingInt(BoundingBox::m_162396_).thenComparingInt(BoundingBox::m_162398_)
			.thenComparingInt(BoundingBox::m_162399_).thenComparingInt(BoundingBox::m_162400_)
			.thenComparingInt(BoundingBox::m_162401_);

	private static final String KEY_NAME = "Name";
	private static final String KEY_ROAD = "Road";
	private static final String KEY_BOUNDS = "Bounds";

	/**
	 * Set in every constructor, either directly or through deserializeNBT.
	 */
	private BoundingBox bounds;
	private String name = NAME_FALLBACK;
	private boolean road = true;

	public DBZone(BoundingBox bounds)
	{
		this(bounds, NAME_FALLBACK, true);
	}

	public DBZone(BoundingBox bounds, String name, boolean road)
	{
		this.bounds = bounds;
		this.road = road;
		setName(name);
	}

	public DBZone(CompoundTag nbt)
	{
		// Every field is read from the tag, so the field defaults are overwritten.
		deserializeNBT(nbt);
	}

	public BoundingBox getBounds()
	{
		return bounds;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The name shown to a player standing at pos.
	 */
	public String getName(BlockPos pos)
	{
		return name;
	}

	/**
	 * Only null or empty becomes NAME_FALLBACK.
	 */
	public void setName(String name)
	{
		this.name = null == name || name.isEmpty() ? NAME_FALLBACK : name;
	}

	public boolean isRoad()
	{
		return road;
	}

	public void setRoad(boolean road)
	{
		this.road = road;
	}

	public int compareBoundsTo(DBZone other)
	{
		// Compares the corner coordinates one after another; for example, first coordinates of 0
		// and 5 settle the order at once, whatever the remaining coordinates are.
		return BOUNDS_ORDER.compare(bounds, other.bounds);
	}

	@Override
	public CompoundTag serializeNBT()
	{
		CompoundTag nbt = new CompoundTag();
		nbt.m_128359_(KEY_NAME, name);
		nbt.m_128379_(KEY_ROAD, road);
		// The bounds are encoded through BoundingBox's codec. On an error the message is logged
		// and any partial result is still written; when there is no result at all, orElseThrow
		// throws, so a zone is never saved without its bounds.
		nbt.m_128365_(KEY_BOUNDS, BoundingBox.f_162354_.encodeStart(NbtOps.f_128958_, bounds).resultOrPartial((string) -> GarvoRix.LOGGER.error("[DBZone#serializeNBT] Failed to save zone bounds " + bounds.toString() + "\n" + string)).orElseThrow());
		return nbt;
	}

	@Override
	public void deserializeNBT(CompoundTag nbt)
	{
		setName(nbt.m_128461_(KEY_NAME));
		road = nbt.m_128471_(KEY_ROAD);
		// Loading mirrors saving: an unreadable Bounds entry is logged and then throws, rather
		// than leaving bounds null.
		bounds = BoundingBox.f_162354_.parse(NbtOps.f_128958_, nbt.m_128423_(KEY_BOUNDS)).resultOrPartial((string) -> GarvoRix.LOGGER.error("[DBZone#deserializeNBT] Failed to load zone bounds from " + nbt.m_128423_(KEY_BOUNDS) + "\n" + string)).orElseThrow();
	}

	/**
	 * Identity is the bounds only, as for regions.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return bounds.equals(((DBZone) obj).bounds);
	}

	@Override
	public int hashCode()
	{
		// Hashes the bounds only, to match equals.
		return Objects.hash(bounds);
	}
}
