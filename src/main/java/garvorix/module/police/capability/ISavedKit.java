/*
 * Holds a saved copy of a player's inventory and an active flag for a kit session. Implementers
 * provide start, which reports failure with false. The end method writes the saved copy back over
 * the player's inventory and clears the flag. copyInventory copies stacks slot by slot between two
 * containers, and the NBT form keeps the items only while the kit is active.
 */
package garvorix.module.police.capability;

import garvorix.GarvoRix;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

@SuppressWarnings("DuplicatedCode")
public interface ISavedKit extends INBTSerializable<CompoundTag> {
  String KEY_ACTIVE = "Active";
  String KEY_INVENTORY = "Items";
  String KEY_SLOT = "Slot";

  Container getInventory();
  boolean isActive();

  void setInventory(Container inventory);
  void setActive(boolean active);

  boolean start(ServerPlayer player); // return false if start fails

  default boolean end(ServerPlayer player) {
    // A second call finds the flag already cleared and returns false without touching the player's
    // inventory.
    if (!isActive()) {
      return false;
    }

    setActive(false);
    // The saved container is the source and the player's inventory is the target, so whatever the
    // player held during the session is overwritten slot by slot.
    copyInventory(getInventory(), player.m_150109_());

    return true;
  }

  static void copyInventory(Container from, Container to) {
    // A size mismatch only logs a warning; copying still runs up to the smaller size, and slots
    // beyond it on either side keep their contents.
    if (from.m_6643_() != to.m_6643_()) {
      GarvoRix.LOGGER.warn(
        "[ISavedKit#copyInventory] Warning: copying inventories of different sizes"
        + " (from=" + from.m_6643_() + ", to=" + to.m_6643_() + "). Please change the"
        + " config setting for [police.kit_inventory_size]"
      );
    }
    for (int i = 0, n = Math.min(to.m_6643_(), from.m_6643_()); i < n; i++) {
      final ItemStack itemStack = from.m_8020_(i).m_41777_();
      to.m_6836_(i, itemStack);
    }
    to.m_6596_();
  }

  // --- Serialization ---

  @Override
  default CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();

    tag.m_128379_(KEY_ACTIVE, isActive());

    // An inactive kit writes only the flag, so once end has run the saved items are gone from the
    // tag.
    if (isActive()) {
      ListTag listNBT = new ListTag();
      for (int i = 0; i < getInventory().m_6643_(); i++) {
        final ItemStack stack = getInventory().m_8020_(i);
        if (!stack.m_41619_()) {
          CompoundTag slotNBT = new CompoundTag();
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
  default void deserializeNBT(CompoundTag tag) {
    setActive(tag.m_128471_(KEY_ACTIVE));

    // Items are read only when the stored flag is true; slots absent from the list keep their
    // current contents, and indices beyond the container size are skipped.
    if (isActive()) {
      ListTag list = tag.m_128437_(KEY_INVENTORY, 10);

      for (int i = 0; i < list.size(); i++) {
        CompoundTag slotNBT = list.m_128728_(i);
        int slotNum = slotNBT.m_128445_(KEY_SLOT) & 255;
        if (slotNum < getInventory().m_6643_()) {
          getInventory().m_6836_(slotNum, ItemStack.m_41712_(slotNBT));
        }
      }
    }
  }
}
