/*
 * Backs the pocket capability with a one-slot container. The container refuses items tagged
 * garvorix:pocket_blacklist and items that expose an item handler of their own. Provider builds
 * one instance per player and returns it only for PoliceModule.POCKET_CAPABILITY. Provider also
 * forwards NBT saving and loading to that instance, so the IPocket defaults do the inventory and
 * storage work.
 */
package garvorix.module.police.capability;

import garvorix.module.police.PoliceModule;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class PocketCapability implements IPocket {
  /**
   * A standalone instance tied to no player's provider; its container is mutable and shared by
   * every user of EMPTY.
   */
  public static final PocketCapability EMPTY = new PocketCapability();

  public static final TagKey<Item> POCKET_BLACKLIST = ForgeRegistries.ITEMS.tags().createTagKey(
    new ResourceLocation("garvorix", "pocket_blacklist")
  );

  public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "pocket");

  /**
   * One slot, so only slot 0 is in range for insertItem and extractItem.
   */
  public static final int SIZE = 1;

  private Container inventory = new SimpleContainer(SIZE) {
    @Override
    public boolean m_7013_(int slot, ItemStack itemStack) {
      // Both the base container check and canPlaceInPocket must pass; IPocket.insertItem reaches
      // this through isItemValid.
      return super.m_7013_(slot, itemStack) && canPlaceInPocket(itemStack);
    }
  };

  @Override
  public Container getInventory() {
    return inventory;
  }

  @Override
  public void setInventory(Container inventory) {
    // A replacement container brings its own placement rule, so the pocket restrictions apply only
    // if it enforces them too.
    this.inventory = inventory;
  }

  // --- Can Place In Pocket ---

  public static boolean canPlaceInPocket(ItemStack itemStack) {
    if (itemStack.m_204117_(POCKET_BLACKLIST)) {
      return false;
    }
    // Items with their own item handler are refused, which keeps item-holding items from being
    // nested inside the pocket.
    if (itemStack.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY).isPresent()) {
      return false;
    }
    return true;
  }

  // --- Provider ---

  public static class Provider implements ICapabilitySerializable<CompoundTag> {
    private final IPocket instance;
    private final LazyOptional<IPocket> storage;

    public Provider(Player player) {
      // The player argument is unused; each provider owns one fresh instance and returns the same
      // LazyOptional on every lookup.
      instance = new PocketCapability();
      storage = LazyOptional.of(() -> instance);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
      // Any other capability, including the item handler capability, yields empty even though the
      // instance implements IItemHandler.
      if (cap == PoliceModule.POCKET_CAPABILITY) {
        return storage.cast();
      } else {
        return LazyOptional.empty();
      }
    }

    @Override
    public CompoundTag serializeNBT() {
      return instance.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
      instance.deserializeNBT(nbt);
    }
  }
}
