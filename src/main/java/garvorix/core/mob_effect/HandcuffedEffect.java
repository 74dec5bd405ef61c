/*
 * Status effect that immobilises and disarms its target. Attribute modifiers set at construction
 * cancel movement, swimming and attack damage and cut attack range and reach to a hundredth. A
 * per-tick hook stops sprinting, removes horizontal motion and, for players, empties both hands
 * through MobEffectEvents.emptyHand; no curative item removes the effect.
 */
package garvorix.core.mob_effect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;

public class HandcuffedEffect extends MobEffect
{
    // Attribute modifier IDs.
    public static final UUID MOVEMENT_SPEED_MODIFIER = UUID.fromString("76585e26-9e84-4ccc-b3d2-708f0f68535b");
    public static final UUID SWIM_SPEED_MODIFIER = UUID.fromString("acc8299e-ff59-4a6c-ad24-353706bd45e5");
    public static final UUID ATTACK_RANGE_MODIFIER = UUID.fromString("bac6200e-e53c-4ccb-936b-0ddb4cc05a1e");
    public static final UUID REACH_DISTANCE_MODIFIER = UUID.fromString("5c27d483-246e-41ea-9dcf-366c6cc0cee3");
    public static final UUID ATTACK_DAMAGE_MODIFIER = UUID.fromString("b1f5e2d7-cb14-4be3-80c7-b9d8c313d644");

    public HandcuffedEffect()
    {
        super(MobEffectCategory.NEUTRAL, 0x0CCC);
        // MULTIPLY_TOTAL scales the final value by 1 plus the amount, so -1 gives 0: a speed of
        // 0.1 becomes 0.
        this.m_19472_(Attributes.f_22279_, MOVEMENT_SPEED_MODIFIER.toString(), -1, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(Attributes.f_22281_, ATTACK_DAMAGE_MODIFIER.toString(), -1, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(ForgeMod.SWIM_SPEED.get(), SWIM_SPEED_MODIFIER.toString(), -1, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // -0.99 leaves 1 percent, e.g. an attack range of 3.0 becomes 0.03.
        this.m_19472_(ForgeMod.ATTACK_RANGE.get(), ATTACK_RANGE_MODIFIER.toString(), -0.99D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(ForgeMod.REACH_DISTANCE.get(), REACH_DISTANCE_MODIFIER.toString(), -0.99D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Returning true runs the tick hook on every tick, whatever the duration or amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) { return true; }

    @Override
    public void m_6742_(LivingEntity target, int amplifier)
    {
        target.m_6858_(false);
        // Multiplying by (0, 1, 0) zeroes the x and z motion but keeps the vertical part, so the
        // target can still fall.
        target.m_20256_(target.m_20184_().m_82542_(0, 1, 0));

        if (target instanceof Player player)
        {
            MobEffectEvents.emptyHand(player, InteractionHand.OFF_HAND);
            MobEffectEvents.emptyHand(player, InteractionHand.MAIN_HAND);
        }
    }

    /**
     * An empty list means that no curative item, under Forge's curing, removes this effect.
     */
    @Override
    public List<ItemStack> getCurativeItems() { return new ArrayList<>(); }
}
