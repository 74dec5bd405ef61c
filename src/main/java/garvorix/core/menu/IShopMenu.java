/*
 * Shop behaviour shared by menus that expose a price list, a balance and the player's inventory.
 * The client path checks the selection and sends only its index to the server in a packet. The
 * server path charges the price and hands over the item.
 */
package garvorix.core.menu;

import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundShopPurchasePacket;
import garvorix.module.civilian.profession.ShopEntry;

import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public interface IShopMenu
{
    List<ShopEntry> getShop();

    double getBalance();

    double removeBalance(double value);

    ItemStack insertPurchase(ItemStack stack);

    Inventory getPlayerInventory();

    default boolean isValidShopIndex(int selection)
    {
        return (selection >= 0 && selection < this.getShop().size());
    }

    /**
     * Sends a packet to the server, which attempts to process a purchase.
     * @param selection Selection index of the shop entry.
     * @return Returns false if the purchase failed. This happens due to insufficient funds, etc.
     */
    default boolean sendShopEntryPurchasePacket(int selection)
    {
        // Out-of-range indices and balances below the price are rejected before anything is sent.
        // A balance equal to the price passes: with balance 10 and price 10, 10 < 10 is false.
        if (!isValidShopIndex(selection)) return false;
        ShopEntry shopEntry = this.getShop().get(selection);
        if (this.getBalance() < shopEntry.getPrice()) return false;
        DBNetwork.CHANNEL.sendToServer(new ServerBoundShopPurchasePacket(selection));
        // The sound plays right after sending, before any server reply, so it marks a sent
        // request, not a confirmed purchase.
        this.getPlayerInventory().f_35978_.m_5496_(SoundEvents.f_11871_, 1.0f, 1.0f);
        return true;
    }

    /**
     * Uses the same comparison as the packet path: true when the balance is at least the price.
     */
    default boolean canBuyShopEntry(ShopEntry entry)
    {
        return !(this.getBalance() < entry.getPrice());
    }

    default ItemStack getPurchasedItem(ShopEntry entry)
    {
        return entry.getItem();
    }

    default boolean buyShopEntryServerSide(ShopEntry entry)
    {
        ItemStack shopItem = this.getPurchasedItem(entry);
        // An empty purchased item stops here, before removeBalance, so nothing is charged for it.
        if (shopItem.m_41619_()) return false;

        this.removeBalance(entry.getPrice());

        ItemStack itemstack = this.insertPurchase(shopItem);
        // Whatever insertPurchase could not place is offered to the player's inventory through
        // m_36054_. If that also fails, the remainder is passed to the player's m_36176_.
        if (!itemstack.m_41619_() && !this.getPlayerInventory().m_36054_(itemstack)) {
            this.getPlayerInventory().f_35978_.m_36176_(itemstack, false);
        }
        return true;
    }
}
