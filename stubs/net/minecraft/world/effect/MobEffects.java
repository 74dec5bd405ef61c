// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    // The slowing effect NPCs carry while in stasis.
    public static final MobEffect f_19609_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x808080)
            .m_19472_(Attributes.f_22279_, "6ff67a4d-fb62-4118-9e7c-00dbf823d041", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));

    private MobEffects() {}

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
