/*
 * Owner view of a cash register. It empties the register's stored cash into nine take-only slots
 * and exposes the register's own container as 25 stock slots. It also offers one copy slot whose
 * item serves as the template for a new trade. Trades are added or removed by sending a packet and
 * applying the same change to the local block entity. Clicks on stock slots set a dirty flag that
 * the caller can read and clear. On close, cash left in the slots is counted back into the
 * register, the stock is consolidated and the copy item returns to the player.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.MoneyHandler;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundCashRegisterAddTradePacket;
import garvorix.core.network.ServerBoundCashRegisterRemoveTradePacket;
import garvorix.module.civilian.profession.ShopEntry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CashRegisterEditMenu extends AbstractContainerMenu
{
    private static final int INVENTORY_X = 30;
    private static final int INVENTORY_Y = 154;
    private static final int CASH_X = 30;
    private static final int CASH_Y = 3;
    private static final int STOCK_X = 120;
    private static final int STOCK_Y = 40;

    public final Inventory playerInv;
    public final ContainerLevelAccess access;
    protected final CashRegisterBlockEntity blockEntity;
    protected final List<ShopEntry> shop;
    protected final boolean isCreative;
    public final SimpleContainer cash;
    public final Container stock;
    public final SimpleContainer copy;

    /**
     * Set by m_150399_ when a stock slot is clicked and cleared only through clearStockDirty.
     */
    private boolean isStockDirty;

    public CashRegisterEditMenu(int id, Inventory playerInv, BlockPos blockPos)
    {
        super(DBRegistry.MenuReg.CASH_REGISTER_EDIT.get(), id);
        this.playerInv = playerInv;
        this.access = ContainerLevelAccess.m_39289_(playerInv.f_35978_.f_19853_, blockPos);
        // The block entity is cast without a type check; only a missing one is turned into the
        // exception below.
        this.blockEntity = (CashRegisterBlockEntity) playerInv.f_35978_.f_19853_.m_7702_(blockPos);

        if (null == this.blockEntity)
        {
            throw new IllegalArgumentException("No CashRegisterBlockEntity found at " + blockPos.m_123344_() + " in level " + playerInv.f_35978_.f_19853_.toString());
        }

        this.isCreative = this.blockEntity.isCreative();
        this.shop = this.blockEntity.getShopEntryList();
        this.cash = new SimpleContainer(9);
        this.stock = this.blockEntity;
        this.copy = new SimpleContainer(1);

        // A creative register gets no cash items, but its stored cash is still set to zero below.
        if (!this.isCreative)
        {
            var cash = EconomyHandler.convertToItems(this.blockEntity.getStoredCash());
            var n = cash.size();

            for (var i = 0; i < n; i++)
            {
                this.cash.m_6836_(i, cash.get(i));
            }
        }

        // Stored cash is zeroed because its value now lives in the cash slots. m_6877_ adds back
        // whatever is left there, so cash taken out while the menu is open is not counted twice.
        this.blockEntity.setStoredCash(0.0D);

        // Creation order fixes the indices used below: cash is 0 to 8, stock 9 to 33, copy 34, and
        // the player's 36 slots run from 35.
        for (var c = 0; c < 9; c++)
        {
            this.m_38897_(new OutputSlot(this.cash, c, CASH_X + (c * 18), CASH_Y));
        }

        for (var i = 0; i < 5; i++)
        {
            for (var j = 0; j < 5; j++)
            {
                // Stock slot j + i*5 sits at column j, row i. For example, i 2 and j 3 gives
                // container slot 13 at x 174, y 76.
                this.m_38897_(new Slot(this.stock, j + (i * 5), STOCK_X + (j * 18), STOCK_Y + (i * 18)));
            }
        }

        // The copy slot is a plain Slot, so the player can place any item in it as the trade
        // template.
        this.m_38897_(new Slot(this.copy, 0, 8, 113));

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
            this.m_38897_(new Slot(playerInv, l, INVENTORY_X + (l * 18), 212));
        }
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return m_38889_(this.access, player, DBRegistry.BlockReg.CASH_REGISTER.get()) ||
                m_38889_(this.access, player, DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get());
    }

    // A click on any stock slot marks the stock as changed
    @Override
    public void m_150399_(int slot, int button, ClickType clickType, Player player)
    {
        super.m_150399_(slot, button, clickType, player);

        // The range starts after the cash slots and spans the stock container's size, so clicks on
        // cash, copy or player slots leave the flag alone.
        if (slot >= this.cash.m_6643_() && slot < this.cash.m_6643_() + this.stock.m_6643_())
        {
            this.isStockDirty = true;
        }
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

            // Indices below cash plus stock (34 here) are moved to the player. The start index
            // cash + stock + 1 skips the copy slot at 34, so nothing is shift-moved into it.
            if (index < this.cash.m_6643_() + this.stock.m_6643_())
            {
                if (!m_38903_(stack, this.cash.m_6643_() + this.stock.m_6643_() + 1, this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (!m_38903_(stack, this.cash.m_6643_(), this.cash.m_6643_() + this.stock.m_6643_(), false))
            {
                // Stacks from the copy slot or the player go only into the stock range, never into
                // the cash slots.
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
        // Whatever cash items remain are valued through MoneyHandler and credited back; items the
        // player took out have already left the container and add nothing.
        var storedCash = new MoneyHandler(this.cash).getValue();
        this.blockEntity.addStoredCash(storedCash);
        // Stock is consolidated after the player's changes and before the block update below.
        CashRegisterBlockEntity.consolidateStock(this.blockEntity.getInventory());

        if (this.blockEntity.m_58904_() != null && !this.blockEntity.m_58904_().m_5776_())
        {
            // The same block state is passed as both old and new, so the block itself does not
            // change; this is skipped without a level or when m_5776_ is true.
            this.blockEntity.m_58904_().m_7260_(this.blockEntity.m_58899_(), this.blockEntity.m_58900_(), this.blockEntity.m_58900_(), 3);
        }

        var copyItem = this.copy.m_8020_(0);

        // The copy item is handed back rather than kept; it goes to player.m_36176_ only when
        // m_36054_ returns false.
        if (!copyItem.m_41619_() && !this.playerInv.m_36054_(copyItem))
        {
            player.m_36176_(copyItem, false);
        }

        super.m_6877_(player);
    }

    public boolean onAddTrade(double price)
    {
        var tradeItem = this.copy.m_8020_(0).m_41777_();

        // An empty copy slot means there is no trade to add, so the method returns false and sends
        // nothing.
        if (tradeItem.m_41619_())
        {
            return false;
        }

        // The server is sent only the position and the price, while the local block entity gets
        // the full entry at once so the screen's list updates without waiting.
        DBNetwork.CHANNEL.sendToServer(new ServerBoundCashRegisterAddTradePacket(this.blockEntity.m_58899_(), price));
        var entry = new ShopEntry(tradeItem, price);
        this.blockEntity.addShopEntry(entry);
        return true;
    }

    public boolean onRemoveTrade(int index)
    {
        // Out-of-range indices are rejected before any packet goes out. The check uses the live
        // shop list, so with three entries index 3 fails.
        if (!isTradeIndex(index))
        {
            return false;
        }

        DBNetwork.CHANNEL.sendToServer(new ServerBoundCashRegisterRemoveTradePacket(this.blockEntity.m_58899_(), index));
        this.blockEntity.removeShopEntry(index);
        return true;
    }

    public boolean isTradeIndex(int index)
    {
        return index >= 0 && index < this.shop.size();
    }

    public List<ShopEntry> getShop()
    {
        return this.shop;
    }

    public CashRegisterBlockEntity getBlockEntity()
    {
        return this.blockEntity;
    }

    public boolean isCreativeRegister()
    {
        return this.isCreative;
    }

    public boolean isStockDirty()
    {
        return this.isStockDirty;
    }

    public void clearStockDirty()
    {
        this.isStockDirty = false;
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
}
