/*
 * Gives a player a small item container and the code to save and load it as a list of slot entries
 * under the Items key. Only non-empty slots are written, each tagged with its slot index, and
 * loading puts each entry back into the slot it names.
 */
package garvorix.police.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * A capability to give a player a pocket to store items in
 */
public interface IPocket extends INBTSerializable<CompoundTag>
{
    int SIZE = 1;
    String KEY_INVENTORY = "Items";
    String KEY_SLOT = "Slot";


    Container getInventory();

    void setInventory(Container inventory);

    @Override
    default CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();
        ListTag listNBT = new ListTag();

        // The loop bound comes from the current container, so a container swapped in through
        // setInventory is saved at its own size.
        for (int i = 0; i < getInventory().m_6643_(); ++i)
        {
            ItemStack stack = getInventory().m_8020_(i);
            if (!stack.m_41619_())
            {
                CompoundTag slotNBT = new CompoundTag();
                // The index is stored as a byte, so only slots 0 to 255 keep distinct numbers.
                slotNBT.m_128344_(KEY_SLOT, (byte) i);
                stack.m_41739_(slotNBT);
                listNBT.add(slotNBT);
            }
        }

        tag.m_128365_(KEY_INVENTORY, listNBT);
        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag)
    {
        ListTag list = tag.m_128437_(KEY_INVENTORY, 10);

        for (int i = 0; i < list.size(); ++i)
        {
            CompoundTag slotNBT = list.m_128728_(i);
            // Masking turns the signed byte back into 0 to 255; a stored -56 becomes 200.
            int slotNum = slotNBT.m_128445_(KEY_SLOT) & 255;

            // Entries naming a slot past the container's end are skipped instead of failing, and
            // slots not listed keep their current contents.
            if (slotNum < getInventory().m_6643_())
                getInventory().m_6836_(slotNum, ItemStack.m_41712_(slotNBT));
        }
    }
}
