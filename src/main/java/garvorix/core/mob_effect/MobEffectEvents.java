/*
 * Blocks a living entity's item use, entity and block interaction, attacks, block breaking,
 * jumping and container opening while it has the registry's STUNNED or HANDCUFFED effect, and
 * mirrors those two effects to clients. Each blocking handler asks isStunnedOrHandcuffed and then
 * cancels the event, or overwrites the result where it does not cancel. The three PotionEvent
 * handlers run only when the level's m_5776_ returns false, and they send a
 * ClientBoundMobEffectPacket to everyone tracking the entity plus the entity itself.
 * isSyncedMobEffect and isStunnedOrHandcuffed test the same two effects, so every effect that
 * restricts actions is also one that clients are told about.
 */
package garvorix.core.mob_effect;

import garvorix.DBRegistry;
import garvorix.core.network.ClientBoundMobEffectPacket;
import garvorix.core.network.DBNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.PotionEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffectEvents
{
	@SubscribeEvent
	public static void onPlayerRightClickItem(final PlayerInteractEvent.RightClickItem e)
	{
		// The isCancelable guard matters because Forge's setCanceled throws on an event that
		// cannot be cancelled; CONSUME is set as the result reported for the cancelled click.
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
			e.setCancellationResult(InteractionResult.CONSUME);
		}
	}

	@SubscribeEvent
	public static void onPlayerUseItem(final LivingEntityUseItemEvent e)
	{
		// Subscribing to the parent event type receives each of its subtypes, so every use phase
		// is checked, and the isCancelable guard skips any phase that cannot be cancelled; it also
		// applies to non-player entities.
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getEntityLiving()))
		{
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerTossItem(final ItemTossEvent e)
	{
		// Acts only when the level's m_5776_ returns false. The toss is cancelled, the tossed
		// stack is passed back through m_150109_().m_36054_, and then the item entity's stack is
		// set to ItemStack.f_41583_.
		if (e.isCancelable() && !e.getPlayer().f_19853_.m_5776_() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
			ItemStack tossed = e.getEntityItem().m_32055_();
			e.getPlayer().m_150109_().m_36054_(tossed);
			e.getEntityItem().m_32045_(ItemStack.f_41583_);
		}
	}

	@SubscribeEvent
	public static void onPlayerInteractEntity(final PlayerInteractEvent.EntityInteract e)
	{
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerAttack(final AttackEntityEvent e)
	{
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onBreakSpeed(final PlayerEvent.BreakSpeed e)
	{
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock e)
	{
		if (e.isCancelable() && MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.setCanceled(true);
			e.setCancellationResult(InteractionResult.CONSUME);
		}
	}

	@SubscribeEvent
	public static void onJump(final LivingEvent.LivingJumpEvent e)
	{
		// No cancel is attempted here; instead the motion is overwritten through m_20256_ with
		// Vec3.f_82478_, and f_19864_ is set to true.
		if (MobEffectEvents.isStunnedOrHandcuffed(e.getEntityLiving()))
		{
			e.getEntityLiving().m_20256_(Vec3.f_82478_);
			//noinspection ConstantConditions
			e.getEntityLiving().f_19864_ = true;
		}
	}

	@SubscribeEvent
	public static void onOpenContainer(final PlayerContainerEvent.Open e)
	{
		// The open itself is not cancelled; m_6915_ is called on the player once the open event
		// has fired.
		if (MobEffectEvents.isStunnedOrHandcuffed(e.getPlayer()))
		{
			e.getPlayer().m_6915_();
		}
	}

	@SubscribeEvent
	public static void onMobEffectStart(final PotionEvent.PotionAddedEvent e)
	{
		// The null check on getPotionEffect must come before isSyncedMobEffect dereferences it. A
		// packet goes out only when there is no old effect, so re-applying an effect that is
		// already active sends nothing for the refresh.
		if (!e.getEntityLiving().f_19853_.m_5776_() && e.getPotionEffect() != null && MobEffectEvents.isSyncedMobEffect(e.getPotionEffect().m_19544_()))
		{
			if (e.getOldPotionEffect() == null)
			{
				// The registry key, the entity's m_142049_ value and the new effect's m_19557_ go
				// on the wire; the client resolves the key with MOB_EFFECTS.getValue and the
				// number with its level's m_6815_.
				final ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e.getPotionEffect().m_19544_());
				//noinspection ConstantConditions
				DBNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e.getEntityLiving()),
					ClientBoundMobEffectPacket.addEffect(id, e.getEntityLiving().m_142049_(), e.getPotionEffect().m_19557_()));
			}
		}
	}

	@SubscribeEvent
	public static void onMobEffectRemove(final PotionEvent.PotionRemoveEvent e)
	{
		// Removal and expiry both send removeEffect, whose duration of -1 makes the client take
		// the effect off.
		if (!e.getEntityLiving().f_19853_.m_5776_() && e.getPotionEffect() != null && MobEffectEvents.isSyncedMobEffect(e.getPotionEffect().m_19544_()))
		{
			final ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e.getPotionEffect().m_19544_());
			//noinspection ConstantConditions
			DBNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e.getEntityLiving()),
				ClientBoundMobEffectPacket.removeEffect(id, e.getEntityLiving().m_142049_()));
		}
	}

	@SubscribeEvent
	public static void onMobEffectExpire(final PotionEvent.PotionExpiryEvent e)
	{
		if (!e.getEntityLiving().f_19853_.m_5776_() && e.getPotionEffect() != null && MobEffectEvents.isSyncedMobEffect(e.getPotionEffect().m_19544_()))
		{
			final ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e.getPotionEffect().m_19544_());
			//noinspection ConstantConditions
			DBNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e.getEntityLiving()),
				ClientBoundMobEffectPacket.removeEffect(id, e.getEntityLiving().m_142049_()));
		}
	}

	/**
	 * Clears the given hand first, then offers the stack to m_36054_; if that returns false, the
	 * stack goes to m_36176_ with true instead. When m_41619_ is true for the held stack, nothing
	 * changes.
	 */
	public static void emptyHand(final Player target, final InteractionHand hand)
	{
		final ItemStack heldItem = target.m_21120_(hand);
		if (!heldItem.m_41619_())
		{
			target.m_21008_(hand, ItemStack.f_41583_);
			if (!target.m_150109_().m_36054_(heldItem))
			{
				target.m_36176_(heldItem, true);
			}
		}
	}

	/**
	 * A null entity yields false rather than throwing, so callers such as isStunnedOrHandcuffed
	 * can pass an entity without checking it first.
	 */
	public static boolean isStunned(final LivingEntity entity)
	{
		return entity != null && entity.m_21023_(DBRegistry.MobEffectReg.STUNNED.get());
	}

	public static boolean isHandcuffed(final LivingEntity entity)
	{
		return entity != null && entity.m_21023_(DBRegistry.MobEffectReg.HANDCUFFED.get());
	}

	public static boolean isStunnedOrHandcuffed(final LivingEntity entity)
	{
		return MobEffectEvents.isStunned(entity) || MobEffectEvents.isHandcuffed(entity);
	}

	/**
	 * Compares by identity against the two registry objects; only these two effects pass the
	 * filter used by the PotionEvent handlers.
	 */
	public static boolean isSyncedMobEffect(final MobEffect mobEffect)
	{
		return mobEffect == DBRegistry.MobEffectReg.HANDCUFFED.get() || mobEffect == DBRegistry.MobEffectReg.STUNNED.get();
	}
}
