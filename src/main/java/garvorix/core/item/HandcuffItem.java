/*
 * Handcuffs that a permitted player uses on another player to bind or release them, and which drag
 * the bound player along while held. The binding is recorded in two places that close and open
 * keep in step: the stack's tag holds the target UUID, both names and a custom display name, while
 * the target's prisoner capability records the arrest. The inventory tick re-checks every closed
 * pair and opens it as soon as the stored target no longer resolves to a player or is no longer
 * arrested, so a stale tag never survives more than one tick. State only changes on the server;
 * client-side calls return early.
 */
package garvorix.core.item;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.mob_effect.MobEffectEvents;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.IPrisoner;
import garvorix.module.police.capability.PrisonerCapability;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class HandcuffItem extends Item {

    /**
     * Key for the bound player's UUID; its mere presence is what isClosed tests, so removing it is
     * what makes the cuffs count as open.
     */
    public static final String TARGET = "TargetUUID";
    public static final String TARGET_NAME = "TargetName";
    public static final String POLICE_NAME = "PoliceName";

    /**
     * Distance beyond which a bound target is pulled; it is compared in squared form, so 3.0 means
     * a threshold of 9.0.
     */
    public static final double FOLLOW_DISTANCE = 3.0D;

    public HandcuffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack itemStack, Player player, LivingEntity entity, InteractionHand hand) {
        if(entity instanceof Player interactTarget) {
            // The client just reports success; permission checks and every tag change happen on
            // the server.
            if(player.f_19853_.m_5776_())
                return InteractionResult.SUCCESS;

            // Unless the check on the user passes, the user must be in the configured police or
            // admin group, otherwise the interaction fails before anything is changed.
            if (!player.m_7500_() && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get(), GarvoRix.CONFIG.ADMIN_GROUP.get()))
                return InteractionResult.FAIL;

            if (isClosed(itemStack)) {
                Optional<Player> target = getPlayerFromTag(player.f_19853_, itemStack, TARGET);
                // Closed cuffs can only be removed from the player they hold; using them on anyone
                // else falls through to the default result at the end.
                if (target.isPresent() && target.get().m_142081_().equals(interactTarget.m_142081_())) {
                    open(itemStack, Optional.of(player), target);
                    // The prisoner state is reset together with the tag so the two records stay in
                    // agreement.
                    interactTarget.getCapability(PoliceModule.PRISONER_CAPABILITY).ifPresent((cap) -> cap.reset());
                    player.m_21008_(hand, itemStack);
                    return InteractionResult.SUCCESS;
                }
            } else {
                Optional<PrisonerCapability> iPrisoner = interactTarget.getCapability(PoliceModule.PRISONER_CAPABILITY).resolve();
                // A target lacking the prisoner capability, or already arrested, is not cuffed, so
                // a second pair cannot take over an existing arrest.
                if(iPrisoner.isPresent() && !iPrisoner.get().isArrested()) {
                    close(itemStack, player, interactTarget);
                    // The arrest is recorded with the officer's UUID and a time value read from
                    // the level.
                    iPrisoner.get().arrest(player.m_142081_(), player.f_19853_.m_46467_());
                    player.m_21008_(hand, itemStack);
                    return InteractionResult.SUCCESS;
                }
            }
        }
        // Reached when nothing was changed, including closed cuffs used on the wrong player.
        return InteractionResult.m_19078_(player.f_19853_.m_5776_());
    }

    @Override
    public void m_6883_(ItemStack itemStack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server for any entity carrying closed cuffs, not only while they are held.
        if(!level.m_5776_()) {
            if(isClosed(itemStack)) {
                // A non-player holder still gets its cuffs opened below, but receives no messages
                // and never pulls the target.
                Optional<Player> police = entity instanceof Player ? Optional.of((Player)entity) : Optional.empty();
                Optional<Player> target = getPlayerFromTag(level, itemStack, TARGET);

                // If target invalid, remove binder
                if(target.isEmpty()) {
                    // When the stored UUID no longer resolves to a player, the cuffs open
                    // themselves; with no target, open removes no effect and sends no messages.
                    open(itemStack, police, target);
                    return;
                }

                // If target is not arrested, remove binder
                IPrisoner iPrisoner = target.get().getCapability(PoliceModule.PRISONER_CAPABILITY)
                        .orElse(PrisonerCapability.EMPTY);
                // If the arrest was cleared elsewhere, opening here stops the tag from pointing at
                // a released player.
                if(!iPrisoner.isArrested()) {
                    open(itemStack, police, target);
                    return;
                }

                // If in hand or off hand (slot 40) pull target towards police
                if(police.isPresent() && (selected || slot == 40)) {
                    // Pulling is re-checked every tick the cuffs stay in the main hand selection
                    // or the off hand.
                    pullTargetToPolice(target.get(), police.get());
                }
            }
        }
        // The base tick still runs for every stack, whether open, closed or just opened.
        super.m_6883_(itemStack, level, entity, slot, selected);
    }

    /**
     * Resolves the UUID stored under key to a player through the server's player list; returns
     * empty on the client, when the key is missing or not type 11, or when no player matches.
     */
    private static Optional<Player> getPlayerFromTag(Level level, ItemStack itemStack, String key) {
        if(level.m_5776_())
            return Optional.empty();
        // 11 = int array tag (UUID)
        if(itemStack.m_41782_() && itemStack.m_41783_().m_128425_(key, 11)) {
            return Optional.ofNullable(level.m_142572_().m_6846_().m_11259_(itemStack.m_41783_().m_128342_(key)));
        }
        return Optional.empty();
    }

    public static boolean isClosed(ItemStack itemStack) {
        // Closed means the stack is the registered handcuff item and has a TARGET key of any type;
        // a TARGET key on another item type does not count.
        return itemStack.m_150930_(DBRegistry.ItemReg.HANDCUFF.get())
                && itemStack.m_41782_() && itemStack.m_41783_().m_128441_(TARGET);
    }

    /**
     * Removes the handcuffed effect if a target is known, then clears all three keys and the
     * custom name; messages go out only when both the officer and the target are known.
     */
    private static void open(ItemStack itemStack, Optional<Player> police, Optional<Player> target) {
        if(target.isPresent())
            target.get().m_21195_(DBRegistry.MobEffectReg.HANDCUFFED.get());
        itemStack.m_41784_().m_128473_(TARGET);
        itemStack.m_41783_().m_128473_(TARGET_NAME);
        itemStack.m_41783_().m_128473_(POLICE_NAME);
        // Drops the custom name that close set, so the stack shows its normal name again.
        itemStack.m_41714_(null);

        if(police.isPresent() && target.isPresent()) {
            police.get().m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.open.police", target.get().m_5446_().getString())
                    .m_130940_(ChatFormatting.YELLOW), false);
            target.get().m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.open.target")
                    .m_130940_(ChatFormatting.GREEN), false);
        }
    }

    /**
     * Stores the officer name, target UUID and target name, renames the stack after the target,
     * applies the handcuffed effect, empties both of the target's hands and messages both players.
     */
    private static void close(ItemStack itemStack, Player police, Player target) {
        itemStack.m_41784_().m_128359_(POLICE_NAME, police.m_5446_().getString());
        itemStack.m_41783_().m_128362_(TARGET, target.m_142081_());
        itemStack.m_41783_().m_128359_(TARGET_NAME, target.m_5446_().getString());
        // The custom name key is the item's description id with ".closed" appended, filled with
        // the target's display name.
        itemStack.m_41714_(new TranslatableComponent(itemStack.m_41778_() + ".closed", target.m_5446_().getString()));

        // Effect lasts the configured duration, with amplifier 0 and the three remaining flags
        // false.
        target.m_7292_(new MobEffectInstance(DBRegistry.MobEffectReg.HANDCUFFED.get(),
                GarvoRix.CONFIG.HANDCUFFED_DURATION.get(), 0, false, false, false));
        // Both of the target's hands are emptied, off hand first, so the target holds nothing once
        // cuffed.
        MobEffectEvents.emptyHand(target, InteractionHand.OFF_HAND);
        MobEffectEvents.emptyHand(target, InteractionHand.MAIN_HAND);

        police.m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.close.police", target.m_5446_().getString())
                .m_130940_(ChatFormatting.GREEN), false);
        target.m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.close.target")
                .m_130940_(ChatFormatting.RED), false);
    }

    public static void pullTargetToPolice(Player target, Player police) {
        double disSq = target.m_20280_(police);
        // Squared distances are compared, so no square root is needed: at 5 blocks 25 > 9 and the
        // target is moved, at 2 blocks 4 ≤ 9 and nothing happens.
        if (disSq > (FOLLOW_DISTANCE * FOLLOW_DISTANCE)) {
            Vec3 pos = target.m_20182_().m_165921_(police.m_20182_(), 0.5D);
            // Moves the target to a point computed from both positions with factor 0.5, so it is
            // pulled part of the way rather than onto the officer.
            target.m_6027_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
        }
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltips, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltips, flag);
        // Extra lines appear only on closed cuffs and show the names as stored at closing, even if
        // either player has since been renamed.
        if(isClosed(itemStack)) {
            String target = itemStack.m_41783_().m_128461_(TARGET_NAME);
            String police = itemStack.m_41783_().m_128461_(POLICE_NAME);
            String descriptionId = itemStack.m_41778_();
            tooltips.add(new TranslatableComponent(descriptionId + ".tooltip.target", target).m_130940_(ChatFormatting.YELLOW));
            tooltips.add(new TranslatableComponent(descriptionId + ".tooltip.police", police).m_130940_(ChatFormatting.GRAY));
        }
    }
}
