/*
 * Handcuffs that a police or admin group member, or a player for whom m_7500_ is true, uses on
 * another player. If the cuffs are open, they lock onto that player and arrest them through the
 * prisoner capability. If they are already locked onto that same player, they release them. The
 * lock state lives in the stack's tag: TARGET holds the UUID, and the two name tags feed the
 * display name and tooltip. In m_6883_, a locked stack on the server reopens itself when its
 * target is no longer found or no longer arrested, which keeps the item and the capability in
 * step.
 */
package garvorix.item;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.integration.LuckPermsHandler;
import garvorix.police.PoliceModule;
import garvorix.police.capability.IPrisoner;
import garvorix.police.capability.PrisonerCapability;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HandcuffItem extends Item {

    /**
     * Tag key for the target UUID; isClosed tests only for its presence.
     */
    public static final String TARGET = "TargetUUID";
    public static final String TARGET_NAME = "TargetName";
    public static final String POLICE_NAME = "PoliceName";

    public HandcuffItem(Properties properties) {
        super(properties);
    }

    @Override public @NotNull InteractionResult m_6880_(ItemStack itemStack, Player player, LivingEntity entity, InteractionHand hand) {
        if (entity instanceof Player interactTarget) {
            // The client returns success at once without changing anything; permission and state
            // are decided only on the server.
            if (player.f_19853_.m_5776_()) {
                return InteractionResult.SUCCESS;
            }
            // Checks the configured police and admin group names through LuckPerms. If that API is
            // not loaded, the check yields false and the use fails.
            if (!player.m_7500_() && !LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.POLICE_GROUP.get(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
                return InteractionResult.FAIL;
            }

            if (isClosed(itemStack)) {
                // Only the player whose UUID matches the stored target can be released. Using
                // locked cuffs on anyone else falls through to the pass result at the end.
                Optional<Player> target = getPlayerFromTag(player.f_19853_, itemStack, TARGET);
                if (target.isPresent() && target.get().m_142081_().equals(interactTarget.m_142081_())) {
                    open(itemStack, Optional.of(player), target);
                    interactTarget.getCapability(PoliceModule.PRISONER_CAPABILITY).ifPresent(prisoner -> prisoner.reset());
                    player.m_21008_(hand, itemStack);
                    return InteractionResult.SUCCESS;
                }
            }
            else {
                Optional<IPrisoner> iPrisoner = interactTarget.getCapability(PoliceModule.PRISONER_CAPABILITY).resolve();
                // A player who is already arrested, or who has no prisoner capability, cannot be
                // cuffed. The arrest records the officer's UUID and the level's m_46467_ value.
                if (iPrisoner.isPresent() && !iPrisoner.get().isArrested()) {
                    close(itemStack, player, interactTarget);
                    iPrisoner.get().arrest(player.m_142081_(), player.f_19853_.m_46467_());
                    player.m_21008_(hand, itemStack);
                    return InteractionResult.SUCCESS;
                }
            }
        }
        return InteractionResult.m_19078_(player.f_19853_.m_5776_());
    }

    @Override
    public void m_6883_(ItemStack itemStack, Level level, Entity entity, int slot, boolean selected) {
        // Only locked stacks are checked, and only on the server. The holder counts as the officer
        // only when it is a player, and open sends messages only in that case.
        if (!level.m_5776_() && isClosed(itemStack)) {
            Optional<Player> police = entity instanceof Player ? Optional.of((Player) entity) : Optional.empty();
            Optional<Player> target = getPlayerFromTag(level, itemStack, TARGET);
            // An empty lookup means the stored UUID matches no player on the server's list, for
            // example a target who is not online. The cuffs then open, and the effect removal and
            // messages are skipped.
            if (target.isEmpty()) {
                open(itemStack, police, target);
                return;
            }
            // A target without the capability falls back to PrisonerCapability.EMPTY.
            IPrisoner iPrisoner = target.get().getCapability(PoliceModule.PRISONER_CAPABILITY).orElse(PrisonerCapability.EMPTY);
            if (!iPrisoner.isArrested()) {
                open(itemStack, police, target);
                return;
            }
        }
        super.m_6883_(itemStack, level, entity, slot, selected);
    }

    private static Optional<Player> getPlayerFromTag(Level level, ItemStack itemStack, String key) {
        // The lookup needs the server's player list, so on the client this always returns empty.
        if (level.m_5776_()) return Optional.empty();

        // 11 is the NBT int array tag type, which is how UUIDs are stored
        if (itemStack.m_41782_() && itemStack.m_41783_().m_128425_(key, 11)) {
            return Optional.ofNullable(level.m_142572_().m_6846_().m_11259_(itemStack.m_41783_().m_128342_(key)));
        }
        return Optional.empty();
    }

    public static boolean isClosed(ItemStack itemStack) {
        return itemStack.m_150930_(DBRegistry.ItemReg.HANDCUFF.get()) && itemStack.m_41782_() && itemStack.m_41783_().m_128441_(TARGET);
    }

    /**
     * Removes the handcuffed effect from a known target, then drops all three tags and the custom
     * name, which makes isClosed false for this stack.
     */
    private static void open(ItemStack itemStack, Optional<Player> police, Optional<Player> target) {
        if (target.isPresent()) {
            target.get().m_21195_(DBRegistry.MobEffectReg.HANDCUFFED.get());
        }

        itemStack.m_41784_().m_128473_(TARGET);
        itemStack.m_41783_().m_128473_(TARGET_NAME);
        itemStack.m_41783_().m_128473_(POLICE_NAME);
        itemStack.m_41714_(null);

        // Messages need both players; the officer's message includes the target's name.
        if (police.isPresent() && target.isPresent()) {
            police.get().m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.open.police",target.get().m_5446_().getString()).m_130940_(ChatFormatting.YELLOW), false);
            target.get().m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.open.target").m_130940_(ChatFormatting.GREEN), false);
        }
    }
    /**
     * m_41784_ makes sure the tag exists before the m_41783_ calls write to it. The target then
     * gets the handcuffed effect for the configured duration.
     */
    private static void close(ItemStack itemStack, Player police, Player target) {
        itemStack.m_41784_().m_128359_(POLICE_NAME, police.m_5446_().getString());
        itemStack.m_41783_().m_128362_(TARGET, target.m_142081_());
        itemStack.m_41783_().m_128359_(TARGET_NAME, target.m_5446_().getString());
        itemStack.m_41714_(new TranslatableComponent(itemStack.m_41778_() + ".close", target.m_5446_().getString()));
        target.m_7292_(new MobEffectInstance(DBRegistry.MobEffectReg.HANDCUFFED.get(), GarvoRix.CONFIG.HANDCUFFED_DURATION.get(), 0, false, false, false));
        police.m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.close.police", target.m_5446_().getString()).m_130940_(ChatFormatting.GREEN), false);
        target.m_5661_(new TranslatableComponent(itemStack.m_41778_() + ".use.close.target").m_130940_(ChatFormatting.RED), false);
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltips, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltips, flag);

        // The tooltip lines come from the stored names, so they show even when those players are
        // offline.
        if (isClosed(itemStack)) {
            String target = itemStack.m_41783_().m_128461_(TARGET_NAME);
            String police = itemStack.m_41783_().m_128461_(POLICE_NAME);
            String descriptionId = itemStack.m_41778_();
            tooltips.add(new TranslatableComponent(descriptionId + ".tooltip.target", target).m_130940_(ChatFormatting.YELLOW));
            tooltips.add(new TranslatableComponent(descriptionId + ".tooltip.police", police).m_130940_(ChatFormatting.GRAY));
        }
    }

}
