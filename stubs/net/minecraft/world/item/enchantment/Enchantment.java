// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private static final Map<String, Enchantment> BY_ID = new HashMap<>();

    private final ResourceLocation id;
    private final boolean bindsToSlot;

    public Enchantment(ResourceLocation id, boolean bindsToSlot) {
        this.id = id;
        this.bindsToSlot = bindsToSlot;
        BY_ID.put(id.toString(), this);
    }

    public ResourceLocation getId() { return id; }

    /** True for an enchantment that keeps its item in an armour slot (a player not in creative cannot take it out). */
    public boolean bindsToSlot() { return bindsToSlot; }

    @Nullable
    public static Enchantment byId(String id) { return BY_ID.get(id); }

    @Override
    public String toString() { return id.toString(); }
}
