/*
 * Customer view of a cash register. Six take-only output slots receive purchases, and six payment
 * slots accept only money items, whose total is cached in balance. It implements IShopMenu so shop
 * code can read the shop list and balance, take stock from the register, insert purchases into
 * output and charge payment. At construction it also picks the steal level the screen offers from
 * the register's stored cash. On close, both output and payment contents go back to the player.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.MoneyHandler;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundCashRegisterRobberyPacket;
import garvorix.module.civilian.profession.ShopEntry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CashRegisterMenu extends AbstractContainerMenu implements IShopMenu
{
    private static final int INVENTORY_X = 30;
    private static final int INVENTORY_Y = 149;
    private static final int OUTPUT_X = 138;
    private static final int OUTPUT_Y = 35;
    private static final int PAYMENT_X = 138;
    private static final int PAYMENT_Y = 89;

    public final Inventory playerInv;
    protected final ContainerLevelAccess access;
    protected final CashRegisterBlockEntity blockEntity;
    protected final List<ShopEntry> shop;
    protected final boolean isCreative;

    public final SimpleContainer output;
    public final SimpleContainer payment;
    private double balance;
    /**
     * Fixed at construction: NOT_AVAILABLE for creative registers or when canPlayerSteal is false,
     * otherwise the level byAmount gives for the stored cash.
     */
    private StealType stealType;

    public CashRegisterMenu(int id, Inventory playerInv, boolean canPlayerSteal, BlockPos blockPos)
    {
        super(DBRegistry.MenuReg.CASH_REGISTER.get(), id);
        this.playerInv = playerInv;
        this.access = ContainerLevelAccess.m_39289_(playerInv.f_35978_.f_19853_, blockPos);
        this.blockEntity = (CashRegisterBlockEntity) playerInv.f_35978_.f_19853_.m_7702_(blockPos);

        if (null == this.blockEntity)
        {
            throw new IllegalArgumentException("No CashRegisterBlockEntity found at " + blockPos.m_123344_() + " in level " + playerInv.f_35978_.f_19853_.toString());
        }

        // Creative status here is read from the block state, while removeBalance asks the block
        // entity's isCreative.
        this.isCreative = this.blockEntity.m_58900_().m_60713_(DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get());
        this.stealType = !this.isCreative && canPlayerSteal ?
                CashRegisterMenu.StealType.byAmount(this.blockEntity.getStoredCash()) : CashRegisterMenu.StealType.NOT_AVAILABLE;
        this.shop = this.blockEntity.getShopEntryList();

        this.output = new SimpleContainer(6);
        // The payment container recomputes balance on every change, so balance follows the money
        // items currently inserted without a separate update after moves or purchases.
        this.payment = new SimpleContainer(6)
        {
            @Override
            public void m_6596_()
            {
                super.m_6596_();
                CashRegisterMenu.this.balance = new MoneyHandler(this).getValue();
            }
        };

        // Output slots form a 3 by 2 grid with indices 0 to 5. Payment slots follow as 6 to 11,
        // and the player's slots start at 12.
        for (var out = 0; out < 2; out++)
        {
            for (var outi = 0; outi < 3; outi++)
            {
                // Container slot outi + out*3 sits at column outi, row out; out 1 and outi 2 gives
                // slot 5 at x 174, y 53.
                this.m_38897_(new OutputSlot(this.output, outi + out * 3,
                        OUTPUT_X + outi * 18, OUTPUT_Y + out * 18));
            }
        }

        for (var p = 0; p < 2; p++)
        {
            for (var pi = 0; pi < 3; pi++)
            {
                // Same grid shape for payment; p 1 and pi 0 gives payment slot 3 at x 138, y 107.
                this.m_38897_(new PaymentSlot(this.payment, pi + p * 3,
                        PAYMENT_X + pi * 18, PAYMENT_Y + p * 18));
            }
        }

        // Player Inventory
        for (var k = 0; k < 3; ++k)
        {
            for (var j = 0; j < 9; ++j)
            {
                this.m_38897_(new Slot(playerInv, j + (k * 9) + 9, INVENTORY_X + (j * 18), INVENTORY_Y + (k * 18)));
            }
        }

        // Player Hotbar
        for (var l = 0; l < 9; ++l)
        {
            this.m_38897_(new Slot(playerInv, l, INVENTORY_X + (l * 18), 207));
        }
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return m_38889_(this.access, player, DBRegistry.BlockReg.CASH_REGISTER.get()) ||
                m_38889_(this.access, player, DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        var result = ItemStack.f_41583_;
        var slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_())
        {
            var stack = slot.m_7993_();
            result = stack.m_41777_();

            // The first 12 indices (output plus payment) move to the player. Player stacks can
            // only go to payment slots 6 to 11, where PaymentSlot refuses anything that is not
            // money.
            if (index < this.output.m_6643_() + this.payment.m_6643_())
            {
                if (!m_38903_(stack, this.output.m_6643_() + this.payment.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (!m_38903_(stack, this.output.m_6643_(), this.output.m_6643_() + this.payment.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            if (stack.m_41619_())
            {
                slot.m_5852_(ItemStack.f_41583_);
            }
            else
            {
                slot.m_6654_();
            }
        }

        return result;
    }

    @Override
    public void m_6877_(Player player)
    {
        // Output and payment are both handed back on close, so uncollected purchases and unspent
        // money return to the player.
        var count = this.output.m_6643_();

        for (var out = 0; out < count; out++)
        {
            var itemStack = this.output.m_8020_(out);

            if (!itemStack.m_41619_() && !this.playerInv.m_36054_(itemStack))
            {
                player.m_36176_(itemStack, false);
            }
        }

        count = this.payment.m_6643_();

        for (var pay = 0; pay < count; pay++)
        {
            var itemStack = this.payment.m_8020_(pay);

            if (!itemStack.m_41619_() && !this.playerInv.m_36054_(itemStack))
            {
                player.m_36176_(itemStack, false);
            }
        }

        if (this.blockEntity.m_58904_() != null && !this.blockEntity.m_58904_().m_5776_())
        {
            // The same block state is passed as both old and new; this is skipped without a level
            // or when m_5776_ is true.
            this.blockEntity.m_58904_().m_7260_(this.blockEntity.m_58899_(), this.blockEntity.m_58900_(), this.blockEntity.m_58900_(), 3);
        }

        super.m_6877_(player);
    }

    public void sendRobberyPacket()
    {
        // Only the register position is sent; stealType is not part of the packet.
        DBNetwork.CHANNEL.sendToServer(new ServerBoundCashRegisterRobberyPacket(this.blockEntity.m_58899_()));
    }

    @Override
    public double getBalance()
    {
        return this.balance;
    }

    @Override
    public Inventory getPlayerInventory()
    {
        return this.playerInv;
    }

    @Override
    public List<ShopEntry> getShop()
    {
        return this.shop;
    }

    @Override
    public ItemStack insertPurchase(ItemStack itemStack)
    {
        // Purchases go into the output container, never straight into the player inventory.
        return this.output.m_19173_(itemStack);
    }

    @Override
    public double removeBalance(double amount)
    {
        // Money is removed from the payment slots. Only when EconomyHandler reports success, and
        // only for a non-creative register, is the amount credited to the register. The returned
        // value is the cached balance, which the payment container's change hook keeps current
        // rather than this method.
        if (EconomyHandler.removeAmount(this.playerInv.f_35978_, this.payment, amount, false))
        {
            if (!this.blockEntity.isCreative())
            {
                this.blockEntity.addStoredCash(amount);
            }
        }

        return this.balance;
    }

    @Override
    public ItemStack getPurchasedItem(ShopEntry entry)
    {
        // An entry the register cannot supply yields the empty stack instead of an empty Optional.
        return this.blockEntity.removeFromStock(entry).orElse(ItemStack.f_41583_);
    }

    public CashRegisterBlockEntity getBlockEntity()
    {
        return this.blockEntity;
    }

    public StealType getStealType()
    {
        return this.stealType;
    }

    public boolean isCreativeRegister()
    {
        return this.isCreative;
    }

    private static class OutputSlot extends Slot
    {
        public OutputSlot(Container container, int id, int x, int y)
        {
            super(container, id, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack itemStack)
        {
            return false;
        }
    }

    /**
     * Accepts only items EconomyHandler treats as money, so balance is made up of payment items
     * alone.
     */
    private static class PaymentSlot extends Slot
    {
        public PaymentSlot(Container container, int id, int x, int y)
        {
            super(container, id, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack itemStack)
        {
            return EconomyHandler.isMonetaryItem(itemStack);
        }
    }

    public enum StealType implements StringRepresentable
    {
        NOT_AVAILABLE("not_available"),
        NONE("none"),
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high");

        private final String name;
        private final String translationKey;

        StealType(String name)
        {
            this.name = name;
            // For example, LOW gets the key gui.cash_register.steal.low.
            this.translationKey = "gui.cash_register.steal." + this.name;
        }

        public static StealType byAmount(double amount)
        {
            // Thresholds come from the config and are checked from the highest down, with strict
            // comparisons. For example, with a medium threshold of 100 and a high of 500, 600
            // gives HIGH, 100 gives LOW, and 0 or any negative amount gives NONE.
            if (amount > GarvoRix.CONFIG.getCashRegisterHighThreshhold())
            {
                return HIGH;
            }

            if (amount > GarvoRix.CONFIG.getCashRegisterMediumThreshhold())
            {
                return MEDIUM;
            }

            return amount > 0 ? LOW : NONE;
        }

        public String getTranslationKey()
        {
            return this.translationKey;
        }

        public String m_7912_()
        {
            return null;
        }
    }
}
