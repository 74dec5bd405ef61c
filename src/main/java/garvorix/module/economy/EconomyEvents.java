/*
 * Keeps a player's own credit cards through death. On death, each card whose owner matches the
 * dead player is taken out of the inventory and stored in the economy data under the player's id.
 * On respawn, the stored stacks are handed back.
 */
package garvorix.module.economy;

import garvorix.core.item.CreditCardItem;
import garvorix.module.economy.saveddata.DBEconomyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A player's own credit cards are soulbound: they stay out of the drops on death and come back on
 * respawn.
 */
public final class EconomyEvents {

    public final class ModHandler {

    }

    public final class ForgeHandler {

        /**
         * Runs before the inventory is dropped, so the cards taken here never reach the ground.
         */
        @SubscribeEvent
        public static void onPlayerDeath(LivingDeathEvent event) {
            // Only a ServerPlayer provides the server that the saved data is fetched from below.
            if (!(event.getEntityLiving() instanceof ServerPlayer player)) return;
            Inventory inventory = player.m_150109_();
            List<ItemStack> cards = new ArrayList<>();
            for (int i = 0, n = inventory.m_6643_(); i < n; i++) {
                ItemStack itemStack = inventory.m_8020_(i);
                // A card with no owner, or owned by someone else, fails the filter and stays in
                // the inventory.
                if (itemStack.m_41720_() instanceof CreditCardItem
                        && CreditCardItem.getCardOwner(itemStack).filter(player.m_142081_()::equals).isPresent()) {
                    cards.add(itemStack);
                    // The slot is emptied so the same stack is not also dropped with the rest of
                    // the inventory.
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
            }
            if (!cards.isEmpty()) {
                DBEconomyData.get(player.m_20194_()).addSoulboundItems(player.m_142081_(), cards);
            }
        }

        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            DBEconomyData data = DBEconomyData.get(player.m_20194_());
            if (!data.hasSoulboundItems(player.m_142081_())) return;
            for (ItemStack itemStack : data.removeSoulboundItems(player.m_142081_())) {
                // Each returned stack is offered to the inventory first; if that returns false,
                // the stack is passed to m_36176_ instead.
                if (!player.m_150109_().m_36054_(itemStack)) {
                    player.m_36176_(itemStack, false);
                }
            }
        }
    }
}
