/*
 * Taser that fires a TaserProjectile on each swing and stuns what it touches. A swing by a player
 * still on cooldown does nothing. Otherwise the projectile is spawned on the server, a player's
 * cooldown is restarted and durability is spent. Using the item on a living entity or hitting one
 * applies the stunned effect for the configured duration.
 */
package garvorix.core.item;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.entity.TaserProjectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TaserItem extends Item {
    public TaserItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // A player still cooling down gets true back at once: no projectile, no new cooldown and
        // no durability loss.
        if (entity instanceof Player cooling && cooling.m_36335_().m_41519_(this))
            return true;
        // The projectile is created and added only on the server side.
        if (!entity.f_19853_.m_5776_()) {
            TaserProjectile projectile = new TaserProjectile(entity.f_19853_, entity);
            entity.f_19853_.m_7967_(projectile);
        }
        if (entity instanceof Player player)
            player.m_36335_().m_41524_(this, GarvoRix.CONFIG.TASER_COOLDOWN.get());

        int damage = GarvoRix.CONFIG.TASER_DURABILITY_ON_USE.get();
        // Durability is spent only for damageable stacks with a positive configured cost, so a
        // cost of 0 turns wear off.
        if (stack.m_41763_() && damage > 0)
            stack.m_41622_(damage, entity, (e -> e.m_21190_(entity.f_20912_)));
        return true;
    }

    @Override
    public InteractionResult m_6880_(ItemStack itemStack, Player player, LivingEntity target, InteractionHand hand) {
        // The stun applies without checking the target or the user.
        target.m_7292_(new MobEffectInstance(DBRegistry.MobEffectReg.STUNNED.get(),
                GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_7579_(ItemStack itemStack, LivingEntity target, LivingEntity user) {
        // The stun is applied after the base hit handling runs.
        super.m_7579_(itemStack, target, user);
        // The base hit handling runs first and its result is discarded; the stun follows and true
        // is always returned.
        target.m_7292_(new MobEffectInstance(DBRegistry.MobEffectReg.STUNNED.get(),
                GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return true;
    }
}
