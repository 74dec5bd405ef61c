/*
 * Menu with one pocket slot above the player's main inventory and hotbar. The pocket slot accepts
 * only stacks that PocketCapability.canPlaceInPocket allows. The pocket container is written into
 * the player's pocket capability each time that slot's m_6654_ runs, and again on close. Menu
 * indices run pocket, then main, then hotbar, which the shift-move split relies on.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PocketCapability;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class PocketMenu extends AbstractContainerMenu
{
    /**
     * Position of the single pocket slot, which is menu index 0 and container index 0.
     */
    private static final int POCKET_X = 80;
    private static final int POCKET_Y = 35;

    private final Container pocket;

    /**
     * Player main slots use inventory indices 9–35 in rows from y 84, and the hotbar uses indices
     * 0–8 at y 142. For example, i=1, j=4 is inventory index 22 at (80, 102).
     */
    public PocketMenu(int id, Inventory playerInv, Container pocketInv)
    {
        super(DBRegistry.MenuReg.POCKET.get(), id);

        this.pocket = pocketInv;
        pocket.m_5856_(playerInv.f_35978_);
        this.m_38869_(pocketInv, PocketCapability.SIZE);

        // Pocket Slot
        this.m_38897_(new PocketSlot(pocketInv, 0, POCKET_X, POCKET_Y) {
            @Override
            public void m_6654_()
            {
                super.m_6654_();
                playerInv.f_35978_.getCapability(PoliceModule.POCKET_CAPABILITY).ifPresent(cap -> cap.setInventory(getPocket()));
            }
        });

        // Main Inventory
        for(int i = 0; i < 3; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));

        // Hotbar
        for(int i = 0; i < 9; ++i)
            this.m_38897_(new Slot(playerInv, i, 8 + i * 18, 142));
    }

    public Container getPocket()
    {
        return pocket;
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // Returns true for every player, with no distance or item check.
        return true;
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);

        this.getPocket().m_5785_(player);

        // On close the pocket is stored into the capability once more. A player without the
        // capability stores nothing.
        player.getCapability(PoliceModule.POCKET_CAPABILITY).ifPresent(cap -> cap.setInventory(this.getPocket()));
    }

    /**
     * Indices below the pocket size are moved into the player slots; others are moved into the
     * pocket. The result is a pre-move copy, or an empty stack when nothing moved.
     */
    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        ItemStack itemstack = ItemStack.f_41583_;

        Slot slot = this.f_38839_.get(index);
        if(slot != null && slot.m_6657_())
        {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();

            // Slot from pocket
            if(index < this.pocket.m_6643_())
            {
                if(!this.m_38903_(itemstack1, this.pocket.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            }
            // Slot from player inventory
            else if(!this.m_38903_(itemstack1, 0, this.pocket.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            if(itemstack1.m_41619_())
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

    private static class PocketSlot extends Slot
    {
        public PocketSlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack)
        {
            // The rule lives in PocketCapability.canPlaceInPocket, so changing it there changes
            // what this slot takes.
            return PocketCapability.canPlaceInPocket(stack);
        }
    }
}
