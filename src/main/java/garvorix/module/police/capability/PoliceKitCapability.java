/*
 * Holds one player's police duty state, an on-duty flag and a 41-slot container of saved items,
 * and exposes it to Forge as a capability. start() runs only while off duty: it sets the flag,
 * copies the player's own items into the saved container, then has DBPoliceKitData load the kit
 * into the player's container. Provider builds one instance per player and delegates NBT
 * persistence to it.
 */
package garvorix.module.police.capability;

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

public class PoliceKitCapability implements ISavedKit
{
    /**
     * Shared instance left in its default state: an empty container and off duty.
     */
    public static final PoliceKitCapability EMPTY = new PoliceKitCapability();
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "police_kit");

    /**
     * Receives the player's items in start(); setInventory replaces the whole object.
     */
    private Container inventory = new SimpleContainer(41);
    private boolean isOnDuty;

    @Override
    public Container getInventory()
    {
        return inventory;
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
        this.isOnDuty = active;
    }

    @Override
    public boolean start(ServerPlayer player)
    {
        // Makes a repeat call harmless: while on duty it returns false, so the saved items are not
        // overwritten with kit items.
        if (isActive())
        {
            return false;
        }

        setActive(true);
        // Save the player's own items before handing out the police kit
        ISavedKit.copyInventory(player.m_150109_(), getInventory());

        // Copying must happen before this load, or the saved container would capture the kit.
        DBPoliceKitData data = DBPoliceKitData.get(player.m_20194_());
        data.loadPoliceKit(player.m_150109_());

        return true;
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag>
    {
        private final ISavedKit instance;
        private final LazyOptional<ISavedKit> storage;

        public Provider(Player player)
        {
            this.instance = new PoliceKitCapability();
            // Every lookup returns this same instance, whose state is the one serialized.
            this.storage = LazyOptional.of(() -> instance);
        }

        @Override
        public <T> LazyOptional<T> getCapability(final Capability<T> cap, final Direction side)
        {
            // Any other capability yields empty, whatever the side.
            if (cap == PoliceModule.POLICE_KIT_CAPABILITY)
            {
                return storage.cast();
            }
            return LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT()
        {
            // The provider adds no fields of its own; persistence is fully delegated to the
            // instance.
            return this.instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt)
        {
            this.instance.deserializeNBT(nbt);
        }
    }
}
