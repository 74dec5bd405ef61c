/*
 * Keeps, per player, the time of the last card order and works out how long the cooldown lasts
 * from the GIVE_CARD_COOLDOWN setting. Provider makes one instance per player, wraps that same
 * instance in a LazyOptional for capability lookups and passes NBT saving and loading to it, so
 * the value read through the capability is the one that gets stored.
 */
package garvorix.module.economy.capability;

import garvorix.GarvoRix;
import garvorix.module.economy.EconomyModule;
import garvorix.module.police.capability.ICooldown;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The time the player last ordered a credit card with /dbb givecard.
 */
public class GiveCardCooldownCapability implements ICooldown {
  public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "give_card_cooldown");

  /**
   * Starts at 0 until setTimestamp is first called; nothing in this class compares it with
   * anything.
   */
  private long timestamp;

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * The give card cooldown setting is in minutes; a minute is 1200 ticks.
   */
  @Override
  public long cooldownInTicks() {
    // Multiplying by the long literal keeps the product in long arithmetic; a setting of 5 minutes
    // gives 5 * 1200 = 6000 ticks.
    return GarvoRix.CONFIG.GIVE_CARD_COOLDOWN.get() * 1200L;
  }

  // --- Provider ---

  public static class Provider implements ICapabilitySerializable<CompoundTag> {
    private final ICooldown instance;
    private final LazyOptional<ICooldown> storage;

    public Provider(Player player) {
      instance = new GiveCardCooldownCapability();
      storage = LazyOptional.of(() -> instance);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
      // Every direction, null included, gets the same instance; any other capability gets an empty
      // optional.
      if (cap == EconomyModule.GIVE_CARD_COOLDOWN_CAPABILITY) {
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
