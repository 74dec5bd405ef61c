/*
 * Adapts a container supplied by the implementer into an IItemHandler whose insert and extract
 * follow slot validity, stacking rules and a 64-item slot limit. It adds list copies of the
 * contents and an NBT form that stores only filled slots with their index. Implementers supply
 * just the container getter and setter. Every default fetches the container again on each call, so
 * a container swapped in with setInventory takes effect at once.
 */
package garvorix.module.police.capability;

import javax.annotation.Nonnull;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;

public interface IPocket extends INBTSerializable<CompoundTag>, IItemHandler {
  String KEY_INVENTORY = "Items";
  String KEY_SLOT = "Slot";

  Container getInventory();

  void setInventory(Container inventory);

  // --- ItemHandler Glue ---

  @Override
  default int getSlots() {
    return getInventory().m_6643_();
  }

  @Override
  default ItemStack getStackInSlot(int slot) {
    return getInventory().m_8020_(slot);
  }

  @Nonnull
  @Override
  default ItemStack insertItem(int slot, @Nonnull ItemStack stack, boolean simulate) {
    if (stack.m_41619_())
      return ItemStack.f_41583_;

    if (!isItemValid(slot, stack))
      return stack;

    if (!(slot >= 0 && slot < getSlots()))
      return stack;

    ItemStack existing = getInventory().m_8020_(slot);
    // Room is the smaller of the slot limit and the item's own max stack size, less what already
    // sits there: a 64 limit, items that stack to 16 and 10 already present leave a limit of 6.
    int limit = Math.min(getSlotLimit(slot), stack.m_41741_());

    if (!existing.m_41619_()) {
      // A different item in the slot rejects the whole input unchanged.
      if (!ItemHandlerHelper.canItemStacksStack(stack, existing))
        return stack;
      limit -= existing.m_41613_();
    }

    if (limit <= 0)
      return stack;

    // When the input is larger than the room, only limit items go in and the rest is returned.
    boolean reachedLimit = stack.m_41613_() > limit;

    if (!simulate) {
      if (existing.m_41619_()) {
        // An empty slot receives the caller's own stack object when it fits whole, so after a real
        // insert the caller must not keep modifying that stack.
        getInventory().m_6836_(slot, reachedLimit ? ItemHandlerHelper.copyStackWithSize(stack, limit) : stack);
      } else {
        // A partly filled slot has its existing stack changed in place by the count that fits,
        // instead of being replaced through the container.
        existing.m_41769_(reachedLimit ? limit : stack.m_41613_());
      }
    }

    // Example: inserting 20 with room for 6 puts 6 in and returns a copy holding 14; a full fit
    // returns the empty stack.
    return reachedLimit ? ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - limit) : ItemStack.f_41583_;
  }

  @Nonnull
  @Override
  default ItemStack extractItem(int slot, int amount, boolean simulate) {
    if (amount == 0)
      return ItemStack.f_41583_;

    if (!(slot >= 0 && slot < getSlots()))
      return ItemStack.f_41583_;

    ItemStack existing = getInventory().m_8020_(slot);

    if (existing.m_41619_())
      return ItemStack.f_41583_;

    // The amount taken is capped by the item's max stack size as well as by the request.
    int toExtract = Math.min(amount, existing.m_41741_());

    if (existing.m_41613_() <= toExtract) {
      if (!simulate) {
        // When the request covers the whole stack, a real extraction empties the slot and hands
        // out the stored stack object itself.
        getInventory().m_6836_(slot, ItemStack.f_41583_);
        return existing;
      } else {
        return existing.m_41777_();
      }
    } else {
      if (!simulate) {
        // A partial extraction replaces the slot with a reduced copy: 10 in the slot and a request
        // for 4 leaves 6 and returns 4.
        getInventory().m_6836_(slot, ItemHandlerHelper.copyStackWithSize(existing, existing.m_41613_() - toExtract));
      }

      return ItemHandlerHelper.copyStackWithSize(existing, toExtract);
    }
  }

  default int getSlotLimit(int slot) {
    // Fixed at 64 for every slot; insertItem caps this further by the item's max stack size.
    return 64;
  }

  default boolean isItemValid(int slot, @NotNull ItemStack stack) {
    // Validity is delegated to the container, so a container subclass can refuse items, as
    // PocketCapability's does.
    return getInventory().m_7013_(slot, stack);
  }

  // --- List Utils ---

  default NonNullList<ItemStack> toList() {
    // One entry per slot, empty slots included, so list positions match slot indices.
    NonNullList<ItemStack> inventory = NonNullList.m_122780_(getInventory().m_6643_(), ItemStack.f_41583_);
    for (int i = 0, n = getInventory().m_6643_(); i < n; i++) {
      inventory.set(i, getInventory().m_8020_(i));
    }
    return inventory;
  }

  default NonNullList<ItemStack> toCompactList() {
    // Only non-empty stacks are kept, so positions here no longer match slot indices.
    NonNullList<ItemStack> inventory = NonNullList.m_122779_();
    for (int i = 0, n = getInventory().m_6643_(); i < n; i++) {
      ItemStack itemStack = getInventory().m_8020_(i);
      if (!itemStack.m_41619_()) {
        inventory.add(itemStack);
      }
    }
    return inventory;
  }

  // --- Serialization ---

  @Override
  default CompoundTag serializeNBT() {
    CompoundTag tag = new CompoundTag();

    ListTag listNBT = new ListTag();
    for (int i = 0, n = getInventory().m_6643_(); i < n; i++) {
      ItemStack stack = getInventory().m_8020_(i);
      if (!stack.m_41619_()) {
        CompoundTag slotNBT = new CompoundTag();
        // The slot index is stored as a byte and read back with & 255, so indices up to 255
        // survive the round trip; empty slots are not written.
        slotNBT.m_128344_(KEY_SLOT, (byte) i);
        stack.m_41739_(slotNBT);
        listNBT.add(slotNBT);
      }
    }
    tag.m_128365_(KEY_INVENTORY, listNBT);

    return tag;
  }

  @Override
  default void deserializeNBT(CompoundTag tag) {
    // Only listed slots are written: slots absent from the tag keep what the container already
    // holds, and indices beyond the container size are dropped.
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
