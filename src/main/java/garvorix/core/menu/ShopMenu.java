/*
 * Server and client menu for a plot shop, built in one of two modes depending on professionId.
 * With no id, it only holds a sorted list of visible professions, and a choice is sent to the
 * server by index. With an id, it resolves the profession, holds that profession's shop entries
 * sorted by price, and lays out a 12-slot delivery grid above the player's inventory. Purchases
 * enter the delivery container through insertPurchase, while the balance is kept locally and
 * mirrored into balanceComponent by setBalance, and server-side withdrawals go through
 * EconomyHandler; items left in delivery go back to the player when the menu closes.
 */
package garvorix.core.menu;

import com.google.common.collect.ImmutableList;

import garvorix.DBRegistry;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundSelectProfessionPacket;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ShopMenu extends AbstractContainerMenu implements IShopMenu
{
    /**
     * The delivery grid is 3 columns by 4 rows, so DELIVERY_SIZE is 12 and delivery slots take
     * menu indices 0 to 11.
     */
    private static final int DELIVERY_X_SIZE = 3;
    private static final int DELIVERY_Y_SIZE = 4;
    private static final int DELIVERY_SIZE = DELIVERY_X_SIZE * DELIVERY_Y_SIZE;

    private Inventory               playerInv;
    private SimpleContainer         delivery;
    private Component               plotName;
    /**
     * Null when the menu was opened for choosing a profession; profession is set exactly when this
     * is not null, because getOrDefault never yields null.
     */
    @Nullable
    private ResourceLocation        professionId;
    @Nullable
    private Profession              profession;
    private double                  balance;
    private Component               balanceComponent;
    /**
     * Filled only in profession-choosing mode; its indices are the ones isValidProfessionIndex
     * checks and selectProfession sends.
     */
    private List<Map.Entry<ResourceLocation, Profession>> professionList;
    private List<ShopEntry>         shopEntryList;

    public ShopMenu
    (
            final int id,
            final Inventory playerInv,
            final String plotName,
            @Nullable final ResourceLocation professionId,
            final double balance
    )
    {
        super(DBRegistry.MenuReg.SHOP_MENU.get(), id);
        this.playerInv = playerInv;
        this.plotName = new TextComponent(plotName);
        this.professionId = professionId;
        if (professionId != null)
        {
            // An id that is not among the loaded professions gets Profession.EMPTY, as elsewhere.
            this.profession  = CivilianModule.PROFESSION_MAP.getOrDefault(professionId, Profession.EMPTY);
            // The title becomes the plot name, a dash and the profession name in italics, e.g. a
            // plot named Market with a profession named Baker reads "Market - Baker".
            this.plotName.m_7360_().add(new TextComponent(" - "));
            this.plotName.m_7360_().add(new TextComponent(profession.getName()).m_130940_(ChatFormatting.ITALIC));
        }
        // Goes through setBalance so that balanceComponent exists from the start, not just the raw
        // number.
        this.setBalance(balance);
        this.professionList = new ArrayList<>();
        if (null == professionId)
        {
            for (Map.Entry<ResourceLocation, Profession> entry : CivilianModule.PROFESSION_MAP.entrySet())
            {
                if (!entry.getValue().isHidden())
                {
                    this.professionList.add(entry);
                }
            }
            // Sorting by namespaced key gives a fixed order, which matters because a profession is
            // chosen by its position in this list.
            this.professionList.sort((e1, e2) -> e1.getKey().compareNamespaced(e2.getKey()));
        }
        this.shopEntryList = new ArrayList<>();

        this.delivery = new SimpleContainer(DELIVERY_SIZE);

        // Slots exist only in this mode; in profession-choosing mode the menu has no slots at all.
        if (this.profession != null)
        {
            this.shopEntryList.addAll(profession.getShop());
            // The price difference is cast to int, which truncates toward zero: prices 2.5 and 2.0
            // give 0 and compare equal, so they keep their order from getShop because List.sort is
            // stable.
            this.shopEntryList.sort((s1, s2) -> (int) (s1.getPrice() - s2.getPrice()));

            // Creation of delivery slots.
            for (int deliveryY = 0; deliveryY < DELIVERY_Y_SIZE; ++deliveryY)
            {
                for (int deliveryX = 0; deliveryX < DELIVERY_X_SIZE; ++deliveryX)
                {
                    // Delivery slots are added first so their menu indices equal container ids 0
                    // to 11, which the quick-move code relies on; for id 5, column 2 and row 1
                    // give position (152, 71).
                    this.m_38897_(new DeliverySlot
                    (
                            this.delivery,                               // Container
                            deliveryX + deliveryY * DELIVERY_X_SIZE,     // Id
                            116 + deliveryX * 18,                        // Slot x pos
                            53 + deliveryY * 18                          // Slot y pos
                    ));
                }
            }

            // Creation of main player inventory slots.
            for (int inventoryY = 0; inventoryY < 3; ++inventoryY)
            {
                for (int inventoryX = 0; inventoryX < 9; ++inventoryX)
                {
                    // Ids start at 9 because the hotbar uses 0 to 8; row 2, column 8 maps to id
                    // 35. These take menu indices 12 to 38, and the hotbar takes 39 to 47.
                    this.m_38897_(new Slot
                    (
                            playerInv,                           // Container
                            inventoryX + inventoryY * 9 + 9,     // Id
                            8 + inventoryX * 18,                 // Slot x pos
                            165 + inventoryY * 18                // Slot y pos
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
                        223                 // Slot y pos
                ));
            }
        }
    }

    public boolean hasProfession()
    {
        return this.profession != null;
    }

    public void selectProfession(int selection)
    {
        // Only the index is sent, and nothing in this menu changes here; callers can test it first
        // with isValidProfessionIndex.
        DBNetwork.CHANNEL.sendToServer(new ServerBoundSelectProfessionPacket(selection));
    }

    public boolean isValidProfessionIndex(int index)
    {
        // In shop mode professionList is empty, so every index is rejected.
        return index >= 0 && index < this.professionList.size();
    }

    /**
     * Returns true for any player, so this menu sets no condition of its own for staying open.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }

    /**
     * Hands back every delivery stack on close: each non-empty stack is offered to the player's
     * inventory, and when that add reports failure, the stack with whatever did not fit is dropped
     * through the inventory's player.
     */
    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);
        int n = this.delivery.m_6643_();
        for (int i = 0; i < n; ++i)
        {
            ItemStack itemStack = this.delivery.m_8020_(i);
            if (!itemStack.m_41619_() && !this.playerInv.m_36054_(itemStack))
            {
                this.playerInv.f_35978_.m_36176_(itemStack, false);
            }
        }
    }

    /**
     * A stack in a delivery slot (index below 12) is moved into the player slots from 12 to the
     * end, and a stack from a player slot is aimed at delivery slots 0 to 11, which DeliverySlot
     * refuses. The result is empty on failure, otherwise a copy of the stack as it was before the
     * move.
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
            if (index < this.delivery.m_6643_())
            {
                if (!this.m_38903_(itemstack1, this.delivery.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(itemstack1, 0, this.delivery.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            // The move shrinks itemstack1 in place, so an emptied slot is cleared and a partial
            // move only marks the slot changed.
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

    @Override
    public Inventory getPlayerInventory()
    {
        return playerInv;
    }

    @Override
    public List<ShopEntry> getShop()
    {
        return shopEntryList;
    }

    @Override
    public ItemStack insertPurchase(ItemStack itemStack)
    {
        // Returns the part of the purchase that the 12 delivery slots could not hold; an empty
        // result means all of it fit.
        return this.delivery.m_19173_(itemStack);
    }

    @Override
    public double getBalance() { return this.balance; }

    @Override
    public double removeBalance(double amount)
    {
        // The server is null on the client, so only the server withdraws through EconomyHandler,
        // while both sides lower the local balance, e.g. 100 minus 30 leaves 70.
        MinecraftServer server = this.playerInv.f_35978_.m_20194_();
        if (server != null)
        {
            EconomyHandler.removeBalance(server, this.playerInv.f_35978_.m_142081_(), amount, false);
        }
        this.setBalance(this.balance - amount);
        return this.balance;
    }

    @Override
    public boolean canBuyShopEntry(ShopEntry entry)
    {
        MinecraftServer server = this.playerInv.f_35978_.m_20194_();
        // Makes the same EconomyHandler call as removeBalance with the last flag true and returns
        // its answer; on the client, where there is no server, the result is always false.
        return server != null && EconomyHandler.removeBalance(server, this.playerInv.f_35978_.m_142081_(), entry.getPrice(), true);
    }

    @Override
    public boolean sendShopEntryPurchasePacket(int selection)
    {
        // On success the local balance drops at once by the price of the entry at that index in
        // the price-sorted list, e.g. 50 minus 12.5 gives 37.5, shown as 37.
        if (IShopMenu.super.sendShopEntryPurchasePacket(selection))
        {
            ShopEntry shopEntry = this.getShop().get(selection);
            this.setBalance(this.balance - shopEntry.getPrice());
            return true;
        }
        return false;
    }

    @Nullable
    public ResourceLocation getProfessionId() { return professionId; }

    @Nullable
    public Profession getProfession()
    {
        return profession;
    }

    public Component getPlotName() { return plotName; }

    public Container getDeliveryContainer() { return delivery; }

    public List<Map.Entry<ResourceLocation, Profession>> getProfessionList()
    {
        // Hands out a copy, so callers cannot change the list whose indices selectProfession
        // sends.
        return ImmutableList.copyOf(this.professionList);
    }

    public void setBalance(double balance)
    {
        this.balance = balance;
        // The shown amount is rounded down, so 12.9 shows as 12 and -0.5 as -1, while balance
        // keeps the exact value.
        this.balanceComponent = MessageUtils.component("gui.shop_menu.player_balance", Mth.m_14107_(balance));
    }

    public Component getBalanceComponent() { return balanceComponent; }

    /**
     * Delivery slots take nothing from the player; items enter only through insertPurchase and can
     * only be taken out.
     */
    private static class DeliverySlot extends Slot
    {
        public DeliverySlot(Container container, int id, int x, int y)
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
