/*
 * Gives a player a one-slot pocket container. The nested Provider creates one PocketCapability per
 * player and returns it only for PoliceModule.POCKET_CAPABILITY. It passes saving and loading to
 * the slot-list format that IPocket defines.
 */
package garvorix.police.capability;

import garvorix.police.PoliceModule;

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
 * A pocket capability
 */
public class PocketCapability implements IPocket
{
    /**
     * Key under which this capability is registered on a player.
     */
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "pocket");

    // instance that is returned when the capability is not present
    public static final IPocket EMPTY = new PocketCapability();
    /**
     * Sized by IPocket.SIZE; setInventory can replace it with a container of another size, and
     * saving then follows that container's size.
     */
    private Container inventory = new SimpleContainer(IPocket.SIZE);


    @Override
    public Container getInventory()
    {
        return this.inventory;
    }

    @Override
    public void setInventory(Container inventory)
    {
        this.inventory = inventory;
    }


    /**
     * A capability provider to attach to an entity
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag>
    {
        /**
         * One instance per provider, so all lookups on the same player reach the same pocket
         * contents.
         */
        private final IPocket instance;
        private final LazyOptional<IPocket> storage;


        public Provider(Player player)
        {
            this.instance = new PocketCapability();
            // The supplier hands back the stored instance each time instead of a fresh pocket.
            this.storage = LazyOptional.of(() -> instance);
        }


        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
        {
            // Identity check on the key; any other capability request gets an empty optional.
            if (cap == PoliceModule.POCKET_CAPABILITY)
                return this.storage.cast();

            return LazyOptional.empty();
        }


        @Override
        public CompoundTag serializeNBT()
        {
            // Delegates to IPocket's default, which writes only the non-empty slots.
            return this.instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt)
        {
            // Reads into the existing container, so slots missing from the saved list keep their
            // current items.
            this.instance.deserializeNBT(nbt);
        }
    }
}
