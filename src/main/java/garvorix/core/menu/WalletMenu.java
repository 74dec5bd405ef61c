/*
 * Menu for a wallet item held in the player's selected hotbar slot, showing the wallet's container
 * as rows of nine restricted slots above the player inventory. The stack held at opening is
 * remembered by identity, and the menu stays valid only while that same object is still selected.
 * On close, the container's contents are written back into that stack's capability and, on the
 * server, resent to the client. Quick-moving shuttles stacks between the wallet slots and the
 * player's slots.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.core.item.WalletItem;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.capability.WalletCapability;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class WalletMenu extends AbstractContainerMenu
{
    private final Container wallet;
    /**
     * The exact stack object in the selected slot at opening; later checks compare it with ==, so
     * a copy or a different wallet does not match.
     */
    private final ItemStack walletStack;

    public WalletMenu(int id, Inventory playerInv, Container walletInv)
    {
        super(DBRegistry.MenuReg.WALLET.get(), id);
        // Checks the given container against WalletCapability.SIZE before any slot is built.
        m_38869_(walletInv, WalletCapability.SIZE);
        this.wallet = walletInv;
        this.walletStack = playerInv.m_8020_(playerInv.f_35977_);
        // Matched by the m_5785_ call on the same container when the menu closes.
        this.wallet.m_5856_(playerInv.f_35978_);

        // Integer division: a 27-slot wallet gives 3 rows, and any slots past the last full row of
        // nine get no slot.
        int rows = this.wallet.m_6643_() / 9;

        // Creation of wallet slots.
        for (int pouchY = 0; pouchY < rows; ++pouchY)
        {
            for (int pouchX = 0; pouchX < 9; ++pouchX)
            {
                // Wallet slots come first, so menu indices below the wallet size are wallet slots,
                // which the quick-move code relies on.
                this.m_38897_(new EconomyIncSlot
                (
                        this.wallet,                // Container
                        pouchX + pouchY * 9,        // Id
                        8 + pouchX * 18,            // Slot x pos
                        18 + pouchY * 18            // Slot y pos
                ));
            }
        }

        // Creation of main player inventory slots.
        for (int inventoryY = 0; inventoryY < 3; ++inventoryY)
        {
            for (int inventoryX = 0; inventoryX < 9; ++inventoryX)
            {
                // Ids 9 to 35 are the main inventory; row 1, column 4 gives id 22 at position (80,
                // 103).
                this.m_38897_(new Slot
                (
                        playerInv,                           // Container
                        inventoryX + inventoryY * 9 + 9,     // Id
                        8 + inventoryX * 18,                 // Slot x pos
                        85 + inventoryY * 18                // Slot y pos
                ));
            }
        }

        // Creation of hotbar slots.
        for (int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot)
        {
            this.m_38897_(new Slot
            (
                    playerInv,          // Container
                    hotbarSlot,         // Id
                    8 + hotbarSlot * 18,// Slot x pos
                    143                 // Slot y pos
            ));
        }
    }


    public Container getWallet() { return wallet; }

    @Override
    public boolean m_6875_(Player player)
    {
        // Fails once the player selects another slot or the wallet is moved or replaced, since
        // only the identical object passes ==; the stack must also still carry the wallet
        // capability.
        ItemStack heldItem = player.m_150109_().m_8020_(player.m_150109_().f_35977_);
        return heldItem == this.walletStack && heldItem.getCapability(CivilianModule.WALLET_CAPABILITY).isPresent();
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);
        this.getWallet().m_5785_(player);

        // The contents are written into the stack that was held when the menu opened. The server
        // then resends the selected slot, if it still holds that stack, so the client's copy matches.
        int slot = player.m_150109_().f_35977_;
        // The remembered stack is used, not whatever is selected now, so the contents are never
        // written into another item.
        ItemStack heldItem = this.walletStack;

        heldItem.getCapability(CivilianModule.WALLET_CAPABILITY).ifPresent(given ->
        {
            WalletCapability walletCapability = (WalletCapability) given;
            walletCapability.setInventory(this.getWallet());
            WalletItem.onContentsChanged(heldItem, walletCapability);

            // The packet is skipped when the wallet no longer sits in the selected slot, e.g.
            // after it was moved.
            if (player instanceof ServerPlayer serverPlayer && player.m_150109_().m_8020_(slot) == heldItem)
            {
                // Container id -2 targets the player's own inventory.
                serverPlayer.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(
                        -2,
                        0,
                        slot,
                        heldItem
                ));
            }
        });
    }

    /**
     * Same scheme as the shop: a wallet stack moves into the player slots after the wallet range,
     * and a player stack moves into wallet slots 0 up to the wallet size, where EconomyIncSlot
     * decides what fits. Returns a copy of the original stack, or empty when nothing moved.
     */
    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_())
        {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();
            if (index < this.wallet.m_6643_())
            {
                if (!this.m_38903_(itemstack1, this.wallet.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(itemstack1, 0, this.wallet.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            if (itemstack1.m_41619_())
            {
                slot.m_5852_(ItemStack.f_41583_);
            }
            else
            {
                slot.m_6654_();
            }
        }

        return itemstack;
    }


    private static class EconomyIncSlot extends Slot
    {
        public EconomyIncSlot(Container container, int id, int x, int y)
        {
            super(container, id, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack itemStack)
        {
            // Only stacks that WalletCapability.canPlaceInWallet accepts can be put into wallet
            // slots.
            return WalletCapability.canPlaceInWallet(itemStack);
        }
    }
}
