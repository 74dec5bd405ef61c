/*
 * Wallet whose contents live in a WalletCapability inventory that opens as a menu when used on the
 * server. onContentsChanged counts chips and credit cards and totals the cash in that inventory,
 * then stores the results in the stack's tag. The tooltip reads only those stored values, so it
 * reflects the contents as of the last onContentsChanged call. RadioItem reuses the same
 * capability provider.
 */
package garvorix.core.item;

import garvorix.DBRegistry;
import garvorix.core.integration.MoneyHandler;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.capability.WalletCapability;
import garvorix.util.MessageUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.jetbrains.annotations.Nullable;

/* Used as both casino chip holder and as money holder */
@SuppressWarnings("deprecation")
public class WalletItem extends Item {
    private static final String KEY_CASH_VALUE = "CashValue";
    private static final String KEY_CHIP_COUNT = "ChipCount";
    private static final String KEY_CREDIT_CARD_COUNT = "CreditCardCount";

    public WalletItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation is the negation of ItemStack's static comparison of the two
        // stacks; slotChanged plays no part.
        return !ItemStack.m_41746_(oldStack, newStack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // The menu opens only on the server and only when the stack has the wallet capability,
            // which is cast to WalletCapability.
            itemStack.getCapability(CivilianModule.WALLET_CAPABILITY)
                    .ifPresent((walletCapability) -> DBRegistry.MenuReg.openWalletMenu(serverPlayer, itemStack, (WalletCapability) walletCapability));
        }
        return InteractionResultHolder.m_19090_(itemStack);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Only stacks whose class is exactly WalletItem get the wallet provider; subclasses fall
        // back to the base provider.
        if(getClass() == WalletItem.class)
            return new WalletCapability.Provider(stack);
        else
            return super.initCapabilities(stack, nbt);
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltip, flag);
        tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.use_to_open")
                .m_130944_(ChatFormatting.DARK_BLUE, ChatFormatting.ITALIC));

        // A stack without a tag shows just the usage hint, and each count line appears only when
        // its stored value is positive.
        if(itemStack.m_41782_()) {
            int chipCount = itemStack.m_41783_().m_128451_(KEY_CHIP_COUNT);
            int cardCount = itemStack.m_41783_().m_128451_(KEY_CREDIT_CARD_COUNT);
            double cashValue = itemStack.m_41783_().m_128459_(KEY_CASH_VALUE);

            // The cash total is passed through Mth before display, so the shown figure can differ
            // from the stored double.
            if(cashValue > 0)
                tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.cash", Mth.m_14107_(cashValue))
                        .m_130940_(ChatFormatting.GRAY));
            // The translation key depends on the count: 3 cards use the ".multiple" key, 1 card
            // uses ".single", and 0 adds no line.
            if(cardCount > 1)
                tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.credit_card_count.multiple", cardCount)
                        .m_130940_(ChatFormatting.GRAY));
            else if(cardCount == 1)
                tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.credit_card_count.single", cardCount)
                        .m_130940_(ChatFormatting.GRAY));
            // Chips follow the same rule as cards: above 1 uses the plural key, exactly 1 the
            // singular key, 0 adds nothing.
            if(chipCount > 1)
                tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.chip_count.multiple", chipCount)
                        .m_130940_(ChatFormatting.GRAY));
            else if(chipCount == 1)
                tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.chip_count.single", chipCount)
                        .m_130940_(ChatFormatting.GRAY));
        }
    }

    public static void onContentsChanged(ItemStack itemStack, WalletCapability capability) {
        // Both counts cover the whole capability inventory, and the cash total is taken from a
        // MoneyHandler built over that same inventory.
        int chipCount = capability.getInventory().m_18947_(DBRegistry.ItemReg.CASINO_CHIP.get());
        int cardCount = capability.getInventory().m_18947_(DBRegistry.ItemReg.CREDIT_CARD.get());
        double cashValue = new MoneyHandler(capability.getInventory()).getValue();

        // All three values are overwritten on every call, so removing the last chip writes 0 and
        // its tooltip line disappears.
        CompoundTag tag = itemStack.m_41784_();
        tag.m_128405_(KEY_CHIP_COUNT, chipCount);
        tag.m_128405_(KEY_CREDIT_CARD_COUNT, cardCount);
        tag.m_128347_(KEY_CASH_VALUE, cashValue);
    }
}
