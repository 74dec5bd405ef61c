/*
 * Holds the nearby-zone state in plain fields and exposes it to Forge as a player capability
 * through the nested Provider, which also routes saving and loading to the shared INearbyZones NBT
 * logic.
 */
package garvorix.module.civilian.capability;

import garvorix.module.civilian.CivilianModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class NearbyZoneCapability implements INearbyZones {

    public static final NearbyZoneCapability EMPTY = new NearbyZoneCapability();
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "nearby_zone");

    private BlockPos pos;
    private List<String> zoneNames;

    public NearbyZoneCapability() {
        // Starts at a constant position with no names, so the first canUpdate call measures
        // movement from that position.
        this.pos = BlockPos.f_121853_;
        this.zoneNames = new ArrayList<>();
    }

    @Override
    public BlockPos getPosition() {
        return this.pos;
    }

    @Override
    public List<String> getZoneNames() {
        // Returns the live list, which setZoneNames refills in place.
        return this.zoneNames;
    }

    @Override
    public void setPosition(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public void setZoneNames(List<String> zoneNames) {
        // The list is cleared and refilled rather than replaced, so the argument must not be this
        // same list, or it would be emptied before addAll runs.
        this.zoneNames.clear();
        this.zoneNames.addAll(zoneNames);
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final INearbyZones instance;
        private final LazyOptional<INearbyZones> storage;

        public Provider(final Player player) {
            this.instance = new NearbyZoneCapability();
            // The LazyOptional always hands out the one instance created here, so capability
            // lookups and the NBT calls share a single state.
            this.storage = LazyOptional.of(() -> this.instance);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Only the nearby-zone capability is served, on any side; every other capability gets
            // an empty optional.
            if (cap == CivilianModule.NEARBY_ZONE_CAPABILITY) {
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
