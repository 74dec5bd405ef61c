/*
 * Builds a menu that pairs a 6×9 grid of pouch slots with the player's main inventory and hotbar.
 * The menu stays valid only while the player's police capability reports active. Menu slot indices
 * follow creation order: pouch first, then main inventory, then hotbar. The shift-move method
 * splits on that order at the pouch size. When the menu closes, the pouch container is written
 * back into the player's evidence pouch capability.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.PoliceCapability;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class EvidencePouchMenu extends AbstractContainerMenu
{
    private final Container pouch;

    /**
     * Pouch cell i,j maps to container index j+i*9 at x=8+j*18, y=26+i*18. For example, row 2,
     * column 3 is index 21 at (62, 62). Player main slots use inventory indices 9–35 in rows from
     * y 148, and the hotbar uses indices 0–8 at y 206.
     */
    public EvidencePouchMenu(int id, Inventory playerInv, Container pouchInv)
    {
        super(DBRegistry.MenuReg.EVIDENCE_POUCH.get(), id);

        this.m_38869_(pouchInv, EvidencePouchCapability.SIZE);
        this.pouch = pouchInv;
        // The pouch receives the viewing player through m_5856_ here, and m_6877_ later calls
        // m_5785_ on it, so the two calls bracket the menu's lifetime.
        this.pouch.m_5856_(playerInv.f_35978_);

        // Pouch
        for(int i = 0; i < 6; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new WriteOnlySlot(this.pouch, j + i * 9, 8 + j * 18, 26 + i * 18));

        // Main Inventory
        for(int i = 0; i < 3; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 148 + i * 18));

        // Hotbar
        for(int i = 0; i < 9; ++i)
            this.m_38897_(new Slot(playerInv, i, 8 + i * 18, 206));
    }

    public Container getPouch()
    {
        return this.pouch;
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // The result depends only on the police capability. A player without it falls back to
        // PoliceCapability.EMPTY, so the outcome is whatever that default's isActive returns.
        return player.getCapability(PoliceModule.POLICE_CAPABILITY).orElse(PoliceCapability.EMPTY).isActive();
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);

        this.getPouch().m_5785_(player);

        // The pouch this menu edited is stored back into the evidence pouch capability. If the
        // player lacks that capability, nothing is stored.
        player.getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).ifPresent(cap -> cap.setInventory(this.getPouch()));
    }

    /**
     * Indices below the pouch size count as pouch slots and are moved into the player range, from
     * the pouch size to the end. Any other index is moved into the pouch range, 0 up to the pouch
     * size. The method returns an empty stack if nothing could move, otherwise a copy of the stack
     * taken before the move.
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

            // Slot from pouch
            if(index < this.pouch.m_6643_())
            {
                if(!this.m_38903_(itemstack1, this.pouch.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            }
            // Slot from player inventory
            else if(!this.m_38903_(itemstack1, 0, this.pouch.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            // The move works on the live slot stack, so a fully emptied slot is reset to the empty
            // stack and a partly moved one only gets m_6654_.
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

    /**
     * Returns true from m_5857_ for every stack and false from m_8010_ for every player, whatever
     * the stack.
     */
    private static class WriteOnlySlot extends Slot
    {
        public WriteOnlySlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack)
        {
            return true;
        }

        @Override
        public boolean m_8010_(Player player)
        {
            return false;
        }
    }
}
