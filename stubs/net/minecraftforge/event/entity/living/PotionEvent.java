// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class PotionEvent extends LivingEvent {
    @Nullable
    private final MobEffectInstance effect;

    public PotionEvent(LivingEntity living, @Nullable MobEffectInstance effect) {
        super(living);
        this.effect = effect;
    }

    @Nullable
    public MobEffectInstance getPotionEffect() { return effect; }

    public static class PotionAddedEvent extends PotionEvent {
        @Nullable
        private final MobEffectInstance oldEffect;

        public PotionAddedEvent(LivingEntity living, @Nullable MobEffectInstance oldEffect, MobEffectInstance newEffect) {
            super(living, newEffect);
            this.oldEffect = oldEffect;
        }

        @Nullable
        public MobEffectInstance getOldPotionEffect() { return oldEffect; }
    }

    /**
     * Not cancelable in this stub, unlike Forge, where canceling this event keeps the effect on
     * the entity.
     */
    public static class PotionRemoveEvent extends PotionEvent {
        public PotionRemoveEvent(LivingEntity living, @Nullable MobEffectInstance effect) { super(living, effect); }
    }

    public static class PotionExpiryEvent extends PotionEvent {
        public PotionExpiryEvent(LivingEntity living, MobEffectInstance effect) { super(living, effect); }
    }
}
