/*
 * Backs IRestrictedMovement with a single field and exposes it through a Forge provider that owns
 * one instance per attached player, answers only RESTRICTED_MOVEMENT_CAP, and forwards NBT saving
 * and loading to that instance.
 */
package garvorix.module.region.capability;

import garvorix.module.region.RegionModule;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class RestrictedMovementCapability implements IRestrictedMovement {

    /**
     * Null until first set, so hasPrevPos is false and update stores the first position it sees.
     */
    private Vec3 prevPos;

    @Override
    public void setPrevPos(Vec3 prevPos) {
        this.prevPos = prevPos;
    }

    @Override
    public Vec3 getPrevPos() {
        return this.prevPos;
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final IRestrictedMovement instance = new RestrictedMovementCapability();
        /**
         * Each lookup returns this same instance, so all callers share one stored position.
         */
        private final LazyOptional<IRestrictedMovement> storage = LazyOptional.of(() -> instance);

        public Provider(Player player) {

        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Compared by identity with the handle in RegionModule; the side is ignored and any
            // other capability gets an empty optional.
            if (cap == RegionModule.RESTRICTED_MOVEMENT_CAP)
                return this.storage.cast();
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

}
