// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Pools of weighted item entries; each pool rolls its number of times, one entry a roll. */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) { this.pools = pools; }

    /**
     * Pool and entry conditions, bonus rolls and every function but set_count are ignored, and
     * oversized stacks are not split as in Minecraft.
     */
    public List<ItemStack> m_79129_(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        Random random = context.getRandom();
        for (Pool pool : pools) {
            int rolls = pool.rolls.roll(random);
            for (int r = 0; r < rolls; r++) {
                int total = pool.entries.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (Entry e : pool.entries) {
                    if ((pick -= e.weight) >= 0) continue;
                    if (e.item != null) {
                        Item item = ForgeRegistries.ITEMS.getValue(e.item);
                        int count = e.count.roll(random);
                        if (item != null && count > 0) {
                            ItemStack stack = new ItemStack(item);
                            stack.m_41764_(count);
                            out.add(stack);
                        }
                    }
                    break;
                }
            }
        }
        return out;
    }

    /** Reads the loot table JSON: pools of {rolls, entries: [{type, name, weight, functions: [set_count]}]}. */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject po = p.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            if (po.has("entries")) for (JsonElement e : po.getAsJsonArray("entries")) {
                JsonObject eo = e.getAsJsonObject();
                String type = eo.has("type") ? eo.get("type").getAsString() : "minecraft:item";
                // Other entry types such as tag or loot_table keep their weight but yield nothing
                // here, where Minecraft expands them.
                ResourceLocation item = type.endsWith("item") && eo.has("name") ? new ResourceLocation(eo.get("name").getAsString()) : null;
                Range count = new Range(1, 1);
                if (eo.has("functions")) for (JsonElement f : eo.getAsJsonArray("functions")) {
                    JsonObject fo = f.getAsJsonObject();
                    if (fo.has("function") && fo.get("function").getAsString().endsWith("set_count") && fo.has("count")) count = Range.of(fo.get("count"));
                }
                entries.add(new Entry(item, eo.has("weight") ? eo.get("weight").getAsInt() : 1, count));
            }
            pools.add(new Pool(po.has("rolls") ? Range.of(po.get("rolls")) : new Range(1, 1), entries));
        }
        return new LootTable(pools);
    }

    public record Pool(Range rolls, List<Entry> entries) {}

    public record Entry(ResourceLocation item, int weight, Range count) {}

    /** A number, or uniformly from min to max. */
    public record Range(int min, int max) {
        /**
         * Only constants and {min, max} objects are read; a binomial provider throws here.
         */
        static Range of(JsonElement e) {
            if (e.isJsonPrimitive()) { int v = (int) e.getAsFloat(); return new Range(v, v); }
            JsonObject o = e.getAsJsonObject();
            return new Range((int) o.get("min").getAsFloat(), (int) o.get("max").getAsFloat());
        }
        int roll(Random r) { return max <= min ? min : min + r.nextInt(max - min + 1); }
    }
}
