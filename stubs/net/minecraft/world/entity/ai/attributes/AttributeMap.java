// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

// Instances are made on first use, from the entity type's supplier or else the attribute's default.
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    @Nullable private final AttributeSupplier supplier;

    public AttributeMap(@Nullable AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance getInstance(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, supplier != null ? supplier.getBaseValue(a) : a.getDefaultValue()));
    }

    public double value(Attribute attribute) { return getInstance(attribute).getValue(); }
}
