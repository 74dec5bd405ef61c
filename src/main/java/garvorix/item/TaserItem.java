/*
 * Taser item. A swing fires a TaserProjectile, subject to a per-player cooldown and a durability
 * cost. Using the item on an entity, or hitting an entity with it, applies the stun effect
 * directly.
 */
package garvorix.item;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.entity.TaserProjectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class TaserItem extends Item {

    public TaserItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // While this player's cooldown for the item is running, the swing is refused and nothing
        // is fired.
        if (entity instanceof Player && ((Player)entity).m_36335_().m_41519_(this)) {
            return false;
        }
        // Only the server spawns the projectile; the cooldown below is set on both sides.
        if (!entity.f_19853_.m_5776_()) {
            TaserProjectile healingSpell = new TaserProjectile(entity.f_19853_, entity);
            entity.f_19853_.m_7967_(healingSpell);
        }
        if (entity instanceof Player) {
            ((Player)entity).m_36335_().m_41524_(this, GarvoRix.CONFIG.TASER_COOLDOWN.get());
        }

        // Wear is skipped when the configured cost is zero or less or the stack cannot be damaged.
        // The break callback passes f_20912_ to m_21190_.
        int damage = GarvoRix.CONFIG.TASER_DURABILITY_ON_USE.get();
        if (stack.m_41763_() && damage > 0) {
            stack.m_41622_(damage, entity, living -> living.m_21190_(entity.f_20912_));
        }

        return true;
    }

    @Override
    public @NotNull InteractionResult m_6880_(ItemStack itemStack, Player player, LivingEntity target, InteractionHand hand) {
        // The stun is applied on whichever side runs this, with no permission or cooldown check.
        target.m_7292_(new MobEffectInstance((MobEffect) DBRegistry.MobEffectReg.STUNNED.get(), GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_7579_(ItemStack itemStack, LivingEntity target, LivingEntity user) {
        // Runs the base hurt handling, then stuns the target.
        super.m_7579_(itemStack, target, user);
        target.m_7292_(new MobEffectInstance((MobEffect) DBRegistry.MobEffectReg.STUNNED.get(), GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return true;
    }
}
