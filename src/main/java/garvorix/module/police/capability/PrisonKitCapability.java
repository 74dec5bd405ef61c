/*
 * Holds a player's prisoner state as a serializable capability: a kit container and an active
 * flag. start marks the player as a prisoner, copies between m_150109_ and this capability's
 * container, then loads the prison kit from DBPoliceKitData. Saving and loading use the ISavedKit
 * defaults through the nested Provider, which is registered under
 * PoliceModule.PRISON_KIT_CAPABILITY.
 */
package garvorix.module.police.capability;

import garvorix.GarvoRix;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.saveddata.DBPoliceKitData;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class PrisonKitCapability implements ISavedKit {

    /**
     * Shared instance created at class load, sized from KIT_INVENTORY_SIZE at that time.
     */
    public static final PrisonKitCapability EMPTY = new PrisonKitCapability();
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation(
            "garvorix",
            "prison_kit"
    );

    private Container inventory = new SimpleContainer(GarvoRix.CONFIG.KIT_INVENTORY_SIZE.get());

    /**
     * Backs isActive and setActive; start refuses to run while it is true.
     */
    private boolean isPrisoner;

    @Override
    public Container getInventory() {
        return inventory;
    }

    @Override
    public boolean isActive() {
        return isPrisoner;
    }

    @Override
    public void setInventory(Container inventory) {
        this.inventory = inventory;
    }

    @Override
    public void setActive(boolean active) {
        this.isPrisoner = active;
    }

    // @formatter:off
    @Override
    public boolean start(ServerPlayer player) {
        // Returns false when already a prisoner, so the kit is not copied or loaded twice; unlike
        // the police start, no timestamp is recorded, since there is no pay clock here.
        if (this.isActive()) return false;

        this.setActive(true);
        ISavedKit.copyInventory(player.m_150109_(), this.getInventory());

        // Give the player their prison kit.
        final DBPoliceKitData data = DBPoliceKitData.get(player.m_20194_());
        data.loadPrisonKit(player.m_150109_());
        return true;
    }
    // @formatter:on

    // region NBT
    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final ISavedKit instance;
        private final LazyOptional<ISavedKit> storage;

        /**
         * One PrisonKitCapability per player, wrapped in a LazyOptional that always yields that
         * same instance.
         */
        public Provider(final Player player) {
            instance = new PrisonKitCapability();
            storage = LazyOptional.of(() -> instance);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Matches only PRISON_KIT_CAPABILITY, whatever the side; every other capability gets
            // an empty LazyOptional.
            if (cap == PoliceModule.PRISON_KIT_CAPABILITY) {
                return storage.cast();
            }
            return LazyOptional.empty();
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
    // endregion
}
