/*
 * Holds the stored previous position by default, plus a Provider that attaches one instance and
 * exposes it under RegionModule.RESTRICTED_MOVEMENT_CAP. The Provider builds a single
 * RestrictedMovementCapability, wraps it in one LazyOptional, and routes its own serialization
 * straight to that instance, so lookups and saved data refer to the same object.
 */
package garvorix.region.capability;

import garvorix.region.RegionModule;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Default implementation for IRestrictedMovement.
 * 
 */
public class RestrictedMovementCapability implements IRestrictedMovement {
    
    /**
     * Null until the first update or setPrevPos call, or until a load from a tag containing
     * PrevPos.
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
        private final LazyOptional<IRestrictedMovement> storage = LazyOptional.of(() -> this.instance);
        
        /**
         * The player argument is not used; every provider starts with an empty instance.
         */
        public Provider(Player player) {
            
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Any other capability gets an empty result, and the side argument is ignored.
            if (cap == RegionModule.RESTRICTED_MOVEMENT_CAP) {
                return this.storage.cast();
            }
            
            return LazyOptional.empty();
        }
        
        @Override
        public CompoundTag serializeNBT() {
            return this.instance.serializeNBT();
        }
        
        @Override
        public void deserializeNBT(CompoundTag nbt) {
            this.instance.deserializeNBT(nbt);
        }
    }
}
