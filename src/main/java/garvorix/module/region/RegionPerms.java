/*
 * Holds a region's named boolean permissions and converts them to and from an NBT compound,
 * nesting the values under the "Perms" key. Reading starts from the defaults, so any permission
 * missing from a stored tag keeps its default value.
 */
package garvorix.module.region;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class RegionPerms implements INBTSerializable<CompoundTag> {
    public static final String ENTER = "enter";
    public static final String USE_BLOCK = "use_block";
    public static final String USE_REDSTONE = "use_redstone";
    public static final String BREAK_BLOCK = "break_block";
    public static final String PLACE_BLOCK = "place_block";
    public static final String HARVEST = "harvest";

    /**
     * By default only entering is allowed, and every other action is denied.
     */
    public static final Map<String, Boolean> DEFAULT_MAP = ImmutableMap.<String, Boolean>builder()
            .put(ENTER, true)
            .put(USE_BLOCK, false)
            .put(USE_REDSTONE, false)
            .put(PLACE_BLOCK, false)
            .put(BREAK_BLOCK, false)
            .put(HARVEST, false)
            .build();

    /**
     * This is a mutable copy owned by each instance. getMap returns it directly, so callers'
     * changes alter what is later serialized.
     */
    private Map<String, Boolean> permissionMap = new HashMap<>();
    private static final String PERMISSION_MAP = "Perms";

    public RegionPerms(Map<String, Boolean> perms) {
        this.permissionMap.putAll(perms);
    }

    public RegionPerms(CompoundTag tag) {
        this.deserializeNBT(tag);
    }

    /**
     * Although named empty, the result carries the default permissions, with entering allowed.
     */
    public static RegionPerms empty() {
        return new RegionPerms(DEFAULT_MAP);
    }

    public Map<String, Boolean> getMap() {
        return permissionMap;
    }

    @Override
    public CompoundTag serializeNBT() {
        var tag = new CompoundTag();
        var perms = new CompoundTag();
        for (var entry : permissionMap.entrySet()) {
            perms.m_128379_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_(PERMISSION_MAP, perms);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clearing first drops entries left from earlier state. Keys that are stored in the tag
        // but absent from the defaults are still added.
        permissionMap.clear();
        permissionMap.putAll(DEFAULT_MAP);

        var perms = tag.m_128469_(PERMISSION_MAP);
        for (String key : perms.m_128431_()) {
            // only byte tags (type 1) hold boolean values
            if (perms.m_128435_(key) == 1) {
                boolean value = perms.m_128471_(key);
                permissionMap.put(key, value);
            }
        }
    }
}
