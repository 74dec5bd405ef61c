/*
 * Gives each player a pouch of SIZE container slots for evidence, kept as a capability. Provider
 * creates one pouch per player, exposes it only for EVIDENCE_POUCH_CAPABILITY and hands NBT saving
 * and loading to that same pouch, so the container seen through the capability is the one that is
 * saved.
 */
package garvorix.module.police.capability;

import garvorix.module.police.PoliceModule;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The evidence an officer on duty collects; it is logged and emptied at /offduty.
 */
public class EvidencePouchCapability implements IPocket {
  /**
   * One shared instance with its own container; anything written into it is seen by every holder
   * of EMPTY.
   */
  public static final EvidencePouchCapability EMPTY = new EvidencePouchCapability();

  public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "evidence_pouch");

  /**
   * The 6 x 9 grid of EvidencePouchMenu.
   */
  public static final int SIZE = 54;

  /**
   * Each pouch starts with a fresh container; setInventory can replace it with one of any size,
   * because nothing here checks SIZE.
   */
  private Container inventory = new SimpleContainer(SIZE);

  @Override
  public Container getInventory() {
    return inventory;
  }

  @Override
  public void setInventory(Container inventory) {
    // Stores the given container itself, so later changes made through the caller's reference show
    // up in the pouch.
    this.inventory = inventory;
  }

  // --- Provider ---

  public static class Provider implements ICapabilitySerializable<CompoundTag> {
    private final IPocket instance;
    private final LazyOptional<IPocket> storage;

    public Provider(Player player) {
      instance = new EvidencePouchCapability();
      storage = LazyOptional.of(() -> instance);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
      // Every direction, null included, gets the same pouch; any other capability gets an empty
      // optional.
      if (cap == PoliceModule.EVIDENCE_POUCH_CAPABILITY) {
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
