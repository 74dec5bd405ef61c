/*
 * Gives an item a 27-slot storage that accepts only whitelisted or monetary items, exposed as the
 * wallet capability through Provider. The container's placement check defers to canPlaceInWallet,
 * whose order of tests decides what fits.
 */
package garvorix.module.civilian.capability;

import garvorix.core.integration.EconomyHandler;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.police.capability.IPocket;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class WalletCapability implements IPocket {

    public static final WalletCapability EMPTY = new WalletCapability();
    public static final TagKey<Item> WALLET_WHITELIST = ForgeRegistries.ITEMS.tags().createTagKey(new ResourceLocation("garvorix", "wallet_whitelist"));
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "wallet");
    public static final int SIZE = 27;

    private Container inventory;

    public WalletCapability() {
        // The anonymous SimpleContainer combines the base placement check with canPlaceInWallet,
        // so the filter belongs to this container only.
        this.inventory = new SimpleContainer(SIZE) {
            @Override
            public boolean m_7013_(int slot, ItemStack itemStack) {
                return super.m_7013_(slot, itemStack) && canPlaceInWallet(itemStack);
            }
        };
    }

    @Override
    public Container getInventory() {
        return this.inventory;
    }

    @Override
    public void setInventory(Container inventory) {
        // A container passed here keeps only its own placement rules; the wallet filter is not
        // reapplied.
        this.inventory = inventory;
    }

    /**
     * Returns true for tagged items, false for any other item exposing an item handler, then true
     * for monetary items, and false otherwise. For example, a tagged pouch with an item handler is
     * allowed, while an untagged one is refused even if EconomyHandler counts it as money.
     */
    public static boolean canPlaceInWallet(ItemStack itemStack) {
        // try whitelist first
        if (itemStack.m_204117_(WALLET_WHITELIST)) {
            return true;
        }
        // block storage items like backpacks, item holders, etc
        if (itemStack.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY).isPresent()) {
            return false;
        }
        // allow monetary items
        if (EconomyHandler.isMonetaryItem(itemStack)) {
            return true;
        }
        return false;
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final IPocket instance;
        private final LazyOptional<IPocket> storage;

        public Provider(final ItemStack itemStack) {
            this.instance = new WalletCapability();
            // The LazyOptional always returns this one instance, so the capability and the NBT
            // calls see the same inventory.
            this.storage = LazyOptional.of(() -> this.instance);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Only the wallet capability is served, on any side.
            if (cap == CivilianModule.WALLET_CAPABILITY) {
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
