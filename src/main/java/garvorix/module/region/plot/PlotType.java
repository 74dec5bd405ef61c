/*
 * Plot categories, each with a serialized name and a per-player plot limit read from the config
 * each time getMaxPlotsPerPlayer is called.
 */
package garvorix.module.region.plot;

import com.google.common.collect.ImmutableMap;

import garvorix.GarvoRix;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.util.StringRepresentable;

public enum PlotType implements StringRepresentable {

    RESIDENTIAL("residential", GarvoRix.CONFIG.MAX_PRIVATE_PLOTS_PER_PLAYER),
    COMMERCIAL("commercial", GarvoRix.CONFIG.MAX_COMMERCIAL_PLOTS_PER_PLAYER),
    FARM("farm", GarvoRix.CONFIG.MAX_FARM_PLOTS_PER_PLAYER);

    /**
     * Built once from values() keyed by each type's name, so every constant's name must be unique
     * or toMap throws while the enum is loading.
     */
    public static final Map<String, PlotType> NAME_TO_TYPE_MAP = ImmutableMap.copyOf(
            Arrays.stream(PlotType.values()).collect(Collectors.toMap(PlotType::m_7912_, Function.identity())));

    private final String name;
    private final Supplier<Integer> maxPerPlayer;

    PlotType(String name, Supplier<Integer> maxPerPlayer) {
        this.name = name;
        this.maxPerPlayer = maxPerPlayer;
    }

    public static PlotType getByName(String name) {
        // Any unrecognised name, including an empty one, becomes RESIDENTIAL instead of failing.
        return NAME_TO_TYPE_MAP.getOrDefault(name, RESIDENTIAL);
    }

    /**
     * Maps the older boolean commercial flag onto the enum.
     */
    public static PlotType getLegacy(boolean commercial) {
        return commercial ? COMMERCIAL : RESIDENTIAL;
    }

    @Override
    public String m_7912_() {
        return name;
    }

    public int getMaxPlotsPerPlayer() {
        return maxPerPlayer.get();
    }

}
