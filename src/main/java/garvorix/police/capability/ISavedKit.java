/*
 * Holds a copy of a player's inventory while a kit is active and puts it back when the kit ends.
 * start is left to implementers; end restores the held items only if the kit is active. The static
 * copyInventory does the slot-by-slot copying in both directions. Saving always writes the active
 * flag but writes the held items only while active, and loading reads the flag first and then
 * refills the inventory only when it is set.
 */
package garvorix.police.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * When you need to copy a player's inventory into a temporary holding place, this interface lets you.
 */
public interface ISavedKit extends INBTSerializable<CompoundTag>
{
    String KEY_ACTIVE = "Active";
    String KEY_INVENTORY = "Items";
    String KEY_SLOT = "Slot";


    Container getInventory();

    boolean isActive();

    void setInventory(Container inventory);

    void setActive(boolean active);

    boolean start(ServerPlayer player);

    /**
     * Restores the player's inventory from this kit and disables the police kit
     */
    default boolean end(ServerPlayer player)
    {
        // Calling end twice, or without start, returns false and leaves the player's inventory
        // alone.
        if (!isActive())
            return false;
        // The flag is cleared before copying, so the kit counts as ended even while the items are
        // being restored.
        setActive(false);
        copyInventory(getInventory(), player.m_150109_());
        return true;
    }


    /**
     * Copies the contents of one inventory to another.
     * Source inventory stacks are copied and NOT removed.
     *
     * @param from not null, source
     * @param to   not null, destination
     */
    public static void copyInventory(Container from, Container to)
    {
        // Both containers must be the same size; a 41-slot holder and a 36-slot target would throw
        // here before any slot changes.
        if (from.m_6643_() != to.m_6643_())
            throw new IllegalArgumentException(
                    "Cannot copy inventory with different sizes (from=" + from.m_6643_() + ", to=" + to.m_6643_() + ")");

        // After the size check both sizes are equal, so n is simply that shared size.
        int n = Math.min(from.m_6643_(), to.m_6643_());

        for (int i = 0; i < n; ++i)
        {
            // Each stack is copied, so the two inventories never share stack objects and later
            // changes to one do not reach the other.
            ItemStack itemStack = from.m_8020_(i).m_41777_();
            to.m_6836_(i, itemStack);
        }
        to.m_6596_();
    }


    @Override
    default CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();
        // The flag is written even when inactive, so loading can tell a finished kit from missing
        // data.
        tag.m_128379_(KEY_ACTIVE, isActive());

        // An inactive kit writes no items, so any leftover items in its container are not saved.
        if (isActive())
        {
            ListTag listNBT = new ListTag();

            for (int i = 0; i < getInventory().m_6643_(); ++i)
            {
                ItemStack stack = getInventory().m_8020_(i);
                if (!stack.m_41619_())
                {
                    CompoundTag slotNBT = new CompoundTag();
                    // The byte index limits saved slots to 0 to 255.
                    slotNBT.m_128344_(KEY_SLOT, (byte) i);
                    stack.m_41739_(slotNBT);
                    listNBT.add(slotNBT);
                }
            }

            tag.m_128365_(KEY_INVENTORY, listNBT);
        }

        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag)
    {
        // The flag is set before the items are read, because the item loop runs only when that
        // flag is true.
        setActive(tag.m_128471_(KEY_ACTIVE));

        if (isActive())
        {
            ListTag list = tag.m_128437_(KEY_INVENTORY, 10);

            for (int i = 0; i < list.size(); ++i)
            {
                CompoundTag slotNBT = list.m_128728_(i);
                // Masking restores an unsigned index; a byte of -1 gives slot 255.
                int slotNum = slotNBT.m_128445_(KEY_SLOT) & 255;

                // Slots past the container's size are dropped, and unlisted slots keep what they
                // held.
                if (slotNum < getInventory().m_6643_())
                    getInventory().m_6836_(slotNum, ItemStack.m_41712_(slotNBT));
            }
        }
    }
}
