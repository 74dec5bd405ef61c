// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private double range = -1;
    @Nullable private Predicate<LivingEntity> selector;

    public static TargetingConditions m_148353_() { return new TargetingConditions(); }

    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || !target.m_6084_()) return false;
        if (selector != null && !selector.test(target)) return false;
        // Only liveness, the selector and range are tested; Minecraft also scales range by the
        // target's visibility and can require line of sight.
        return source == null || range < 0 || source.m_20280_(target) <= range * range;
    }
}
