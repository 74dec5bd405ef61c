package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.module.region.saveddata.DBPlotData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of 54 coffer slots followed by the player's 36 inventory slots: indices 0–53 are the coffer
 * and 54–89 the player. Items can only be taken out of the coffer; what is left in it on close
 * goes back to the player's stored coffer.
 */
public class CofferMenu extends AbstractContainerMenu
{
    private final Container coffer;

    /**
     * Client side: the slots are filled by the server.
     */
    public CofferMenu(int id, Inventory playerInv)
    {
        this(id, playerInv, new SimpleContainer(9 * 6));
    }

    public CofferMenu(int id, Inventory playerInv, Container cofferInv)
    {
        super(DBRegistry.MenuReg.COFFER.get(), id);

        this.m_38869_(cofferInv, 54);
        this.coffer = cofferInv;

        // Coffer
        for(int i = 0; i < 6; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new TakeOnlySlot(this.coffer, j + i * 9, 8 + j * 18, 18 + i * 18));

        // Main Inventory
        for(int i = 0; i < 3; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 140 + i * 18));

        // Hotbar
        for(int i = 0; i < 9; ++i)
            this.m_38897_(new Slot(playerInv, i, 8 + i * 18, 198));
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return true;
    }

    /**
     * The stacks still in the coffer go back to the player's stored coffer, so nothing is lost.
     */
    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);

        if (player instanceof ServerPlayer serverPlayer)
        {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0, n = this.coffer.m_6643_(); i < n; i++)
            {
                ItemStack itemStack = this.coffer.m_8020_(i);
                if (!itemStack.m_41619_())
                    items.add(itemStack);
            }
            this.coffer.m_6211_();

            if (!items.isEmpty())
            {
                DBPlotData data = DBPlotData.get(serverPlayer.m_183503_());
                data.addAllToCoffer(serverPlayer.m_142081_(), items);
                data.m_77762_();
            }
        }
    }

    /**
     * Only a coffer slot moves, into the player's slots 54–89.
     */
    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        Slot slot = this.f_38839_.get(index);
        if (index >= this.coffer.m_6643_() || slot == null || !slot.m_6657_())
            return ItemStack.f_41583_;

        ItemStack itemstack1 = slot.m_7993_();
        ItemStack itemstack = itemstack1.m_41777_();
        if (!this.m_38903_(itemstack1, this.coffer.m_6643_(), this.f_38839_.size(), true))
            return ItemStack.f_41583_;

        if (itemstack1.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        return itemstack;
    }

    private static class TakeOnlySlot extends Slot
    {
        public TakeOnlySlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack)
        {
            return false;
        }
    }
}
