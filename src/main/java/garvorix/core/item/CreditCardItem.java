/*
 * Binds a credit card stack to a single player by writing that player's UUID and display name into
 * the stack's tag. claimCard writes both only on a registered card with no owner yet, getCardOwner
 * reads the UUID back, and getCardBalance uses it to look up the owner's balance in the economy
 * data. An unclaimed card yields empty results from both lookups, while the tooltip and the
 * overridden boolean check read the stored entries directly.
 */
package garvorix.core.item;

import garvorix.DBRegistry;
import garvorix.module.economy.VirtualBalance;
import garvorix.module.economy.saveddata.DBEconomyData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CreditCardItem extends Item {
    private static final String KEY_OWNER = "CardOwner";
    private static final String KEY_OWNER_NAME = "CardOwnerName";

    public CreditCardItem(Properties properties) {
        super(properties);
    }

    /* Sets player UUID on unclaimed cards. Returns true for successful claim */
    public static boolean claimCard(Player player, ItemStack cardItem) {
        // Stacks that are not the registered credit card item are rejected, so no other item ever
        // gets owner entries.
        if(!cardItem.m_150930_(DBRegistry.ItemReg.CREDIT_CARD.get()))
            return false;

        Optional<UUID> oCardOwner = getCardOwner(cardItem);
        // The first claim wins: a card that already holds an owner UUID cannot be claimed again by
        // anyone.
        if(oCardOwner.isPresent())
            return false;

        // The UUID is what every ownership check reads; the name written next is only shown in the
        // tooltip.
        cardItem.m_41784_().m_128362_(KEY_OWNER, player.m_142081_());
        cardItem.m_41783_().m_128359_(KEY_OWNER_NAME, player.m_5446_().getString());
        return true;
    }

    /* Returns card owner's UUID */
    public static Optional<UUID> getCardOwner(ItemStack itemStack) {
        // 11 = int array tag (UUID)
        if(null != itemStack.m_41783_() && itemStack.m_41783_().m_128425_(KEY_OWNER, 11)) {
            UUID uuid = itemStack.m_41783_().m_128342_(KEY_OWNER);
            return Optional.of(uuid);
        }
        return Optional.empty();
    }

    /* Returns the balance of the credit card item's owner */
    public static Optional<VirtualBalance> getCardBalance(DBEconomyData data, ItemStack itemStack) {
        Optional<UUID> oId = getCardOwner(itemStack);
        // An unclaimed card returns empty rather than creating a balance; only a claimed card
        // reaches getOrCreateBalance, which may create one for the owner.
        if(oId.isEmpty())
            return Optional.empty();
        return Optional.of(data.getOrCreateBalance(oId.get()));
    }

    @Override
    public boolean m_5812_(ItemStack itemStack) {
        // True whenever an owner UUID of tag type 11 is stored, otherwise the result is left to
        // the base implementation.
        return itemStack.m_41782_() && itemStack.m_41783_().m_128425_(KEY_OWNER, 11)
                || super.m_5812_(itemStack);
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltip, flag);
        // 8 = string tag
        if(itemStack.m_41782_() && itemStack.m_41783_().m_128425_(KEY_OWNER_NAME, 8)) {
            tooltip.add(new TextComponent(itemStack.m_41783_().m_128461_(KEY_OWNER_NAME))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
