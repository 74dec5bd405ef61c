/*
 * Keeps a region's named boolean flags, starting from DEFAULT_MAP, and stores them as byte entries
 * inside a "Perms" compound.
 */
package garvorix.module.region.region;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class RegionPerms implements INBTSerializable<CompoundTag>
{
	public static final String ENTER;
	public static final String USE_BLOCK;
	public static final String USE_REDSTONE;
	public static final String BREAK_BLOCK;
	public static final String PLACE_BLOCK;
	public static final String HARVEST;
	
	/**
	 * Built once in the static block: enter is true, and every other flag is false.
	 */
	public static final Map<String, Boolean> DEFAULT_MAP;
	private Map<String, Boolean> permissionMap = new HashMap<>();
	
	private static final String PERMISSION_MAP = "Perms";
	
	/**
	 * The entries are copied, so later changes to perms do not reach this object.
	 */
	public RegionPerms(Map<String, Boolean> perms)
	{
		permissionMap.putAll(perms);
	}
	
	public RegionPerms(CompoundTag nbt)
	{
		deserializeNBT(nbt);
	}
	
	/**
	 * Returns the defaults, so entering is allowed and every other action is denied.
	 */
	public static RegionPerms empty()
	{
		return new RegionPerms(DEFAULT_MAP);
	}
	
	public Map<String, Boolean> getMap()
	{
		return permissionMap;
	}
	
	@Override
	public CompoundTag serializeNBT()
	{
		CompoundTag nbt = new CompoundTag();
		
		CompoundTag storeMap = new CompoundTag();
		for (Map.Entry<String, Boolean> perm : permissionMap.entrySet())
		{
			storeMap.m_128379_(perm.getKey(), perm.getValue());
		}
		
		nbt.m_128365_(PERMISSION_MAP, storeMap);
		
		return nbt;
	}
	
	@Override
	public void deserializeNBT(CompoundTag nbt)
	{
		// Resetting to the defaults first means a flag missing from the tag keeps its default,
		// while keys that are not in DEFAULT_MAP are still loaded.
		permissionMap.clear();
		permissionMap.putAll(DEFAULT_MAP);
		
		CompoundTag loadMap = nbt.m_128469_(PERMISSION_MAP);
		for (String key : loadMap.m_128431_())
		{
			// Only byte tags (type id 1) hold boolean values
			if (loadMap.m_128435_(key) == 1)
			{
				boolean value = loadMap.m_128471_(key);
				permissionMap.put(key, value);
			}
		}
	}
	
	/**
	 * Each constant is assigned inside its put call, which keeps every key string next to its
	 * default value.
	 */
	static
	{
		ImmutableMap.Builder<String, Boolean> b = ImmutableMap.builder();
		
		b.put(ENTER = "enter", true);
		b.put(USE_BLOCK = "use_block", false);
		b.put(USE_REDSTONE = "use_redstone", false);
		b.put(PLACE_BLOCK = "place_block", false);
		b.put(BREAK_BLOCK = "break_block", false);
		b.put(HARVEST = "harvest", false);
		
		DEFAULT_MAP = b.build();
	}
}
