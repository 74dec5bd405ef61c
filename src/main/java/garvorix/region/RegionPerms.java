/*
 * Stores region permissions as a map from permission name to boolean, starting from DEFAULT_MAP,
 * where only ENTER is true. Reading a tag resets the map to those defaults and then applies each
 * stored boolean. Permissions missing from the tag keep their default, and names outside
 * DEFAULT_MAP are kept too.
 */
package garvorix.region;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class RegionPerms implements INBTSerializable<CompoundTag>
{
    public static final String ENTER = "enter";
    public static final String USE_BLOCK = "use_block";
    public static final String USE_REDSTONE = "use_redstone";
    public static final String BREAK_BLOCK = "break_block";
    public static final String PLACE_BLOCK = "place_block";

    public static final Map<String, Boolean> DEFAULT_MAP;

    static
    {
        DEFAULT_MAP = ImmutableMap.<String, Boolean>builder()
                                    .put(ENTER, true)
                                    .put(USE_BLOCK, false)
                                    .put(USE_REDSTONE, false)
                                    .put(PLACE_BLOCK, false)
                                    .put(BREAK_BLOCK, false)
                                    .build();
    }

    private Map<String, Boolean> permissionMap = new HashMap<>();

    private static final String PERMISSION_MAP = "Perms";

    public RegionPerms(Map<String, Boolean> perms)
    {
        // Copies the entries into this instance's own HashMap, so later changes to the argument do
        // not reach it.
        this.permissionMap.putAll(perms);
    }

    public RegionPerms(CompoundTag tag)
    {
        this.deserializeNBT(tag);
    }

    /**
     * Returns a new instance holding the defaults, not an empty map.
     */
    public static RegionPerms empty()
    {
        return new RegionPerms(DEFAULT_MAP);
    }

    /**
     * Returns the live map, so changes made through it are written by the next serializeNBT.
     */
    public Map<String, Boolean> getMap()
    {
        return this.permissionMap;
    }

    @Override
    public CompoundTag serializeNBT()
    {
        final CompoundTag tag = new CompoundTag();
        // Entries go into a compound nested under "Perms", not at the top level of the returned
        // tag.
        final CompoundTag perms = new CompoundTag();
        for (Map.Entry<String, Boolean> entry : this.permissionMap.entrySet())
        {
            perms.m_128379_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_(PERMISSION_MAP, perms);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag)
    {
        this.permissionMap.clear();
        this.permissionMap.putAll(DEFAULT_MAP);
        final CompoundTag perms = tag.m_128469_(PERMISSION_MAP);
        // Example: stored {enter: 0b, fly: 1b} gives enter false and fly true, while use_block,
        // use_redstone, place_block and break_block stay false from the defaults. An entry of any
        // other tag type is skipped.
        for (String key : perms.m_128431_())
        {
            // 1 = byte tag, which is how booleans are stored
            if (perms.m_128435_(key) == 1)
            {
                final boolean value = perms.m_128471_(key);
                this.permissionMap.put(key, value);
            }
        }
    }
}
