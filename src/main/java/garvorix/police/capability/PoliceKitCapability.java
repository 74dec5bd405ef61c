package garvorix.police.capability;

import garvorix.police.PoliceModule;
import garvorix.police.saveddata.DBPoliceKitData;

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

/**
 * A police kit capability which can be attached to a player, which stores their regular inventory and can be activated
 * to swap it in for a police inventory
 */
public class PoliceKitCapability implements ISavedKit
{
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "police_kit");
    // inventory to hold their regular gear
    private Container inventory = new SimpleContainer(41);
    /**
     * The container above must match the player inventory's slot count, since copyInventory throws
     * on any size mismatch. This flag is true from start until end.
     */
    private boolean isOnDuty;

    @Override
    public Container getInventory()
    {
        return this.inventory;
    }

    @Override
    public boolean isActive()
    {
        return isOnDuty;
    }

    @Override
    public void setInventory(Container inventory)
    {
        this.inventory = inventory;
    }

    @Override
    public void setActive(boolean active)
    {
        isOnDuty = active;
    }


    @Override
    public boolean start(ServerPlayer player)
    {
        // A second start while on duty is refused, because it would overwrite the held regular
        // gear with the police kit.
        if (isActive())
            return false;

        // activate their saved kit, first
        setActive(true);
        // hold onto their current items
        ISavedKit.copyInventory(player.m_150109_(), getInventory());

        // get their police kit from the saved data and overwrite their items
        DBPoliceKitData data = DBPoliceKitData.get(player.m_20194_());
        // This runs after the copy above, so the regular gear is already held before the player's
        // inventory is overwritten.
        data.loadPoliceKit(player.m_150109_());
        return true;
    }


    /**
     * A capability provider to attach to an entity
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag>
    {
        /**
         * Each provider has one kit. Lookups, saving and loading all reach the same instance.
         */
        private final ISavedKit instance;
        private final LazyOptional<ISavedKit> storage;


        public Provider(Player player)
        {
            this.instance = new PoliceKitCapability();
            this.storage = LazyOptional.of(() -> instance);
        }


        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
        {
            // Only the police kit capability is served. Everything else gets an empty optional.
            if (cap == PoliceModule.POLICE_KIT_CAPABILITY)
                return this.storage.cast();

            return LazyOptional.empty();
        }


        @Override
        public CompoundTag serializeNBT()
        {
            return this.instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt)
        {
            this.instance.deserializeNBT(nbt);
        }
    }
}
