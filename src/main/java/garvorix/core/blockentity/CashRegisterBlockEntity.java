/*
 * Holds one register block's shop stock, its shop entries, an owner UUID and a cash balance, and
 * exposes the stock both as a vanilla container and, through a Forge item-handler capability, as
 * an inventory that accepts items but gives none back. A sale calls removeFromStock, which takes
 * the entry's count from the first matching stack and then merges partial stacks so the next
 * lookup finds a fuller one. Changes marked through the overridden change method also fire the
 * empty inventoryChanged hook. Owner, cash, stock and entries are written to NBT together, and the
 * same tag is sent to clients as the update tag. A creative variant, detected from the block
 * state, hands out items without stock, and dropAllItems spills no stock from it.
 */
package garvorix.core.blockentity;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.module.civilian.profession.ShopEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.LazyOptional;

public class CashRegisterBlockEntity extends BlockEntity implements Container
{
    /**
     * Number of stock slots; the list is created at this size and never resized, so container
     * indexes run from 0 to 24.
     */
    public static final int STOCK_SIZE = 25;
    /**
     * addShopEntry enforces the same limit with a literal 99.
     */
    public static final int SHOP_SIZE = 99;


    /**
     * Built lazily on the first capability request; reviveCaps replaces it because an invalidated
     * LazyOptional is not reused.
     */
    private LazyOptional<net.minecraftforge.items.IItemHandler> itemHandler = LazyOptional.of(() -> createItemHandler());
    /**
     * Fixed-length list pre-filled with the empty stack; slots are emptied in place, never
     * removed, so slot indexes stay stable.
     */
    private final NonNullList<ItemStack> stock = NonNullList.m_122780_(STOCK_SIZE, ItemStack.f_41583_);
    private final List<ShopEntry> shopEntries = new ArrayList<>();
    @Nullable
    private UUID owner;
    /**
     * Balance held by the register; dropAllItems turns it into item stacks and resets it to zero.
     */
    private double storedCash;

    private static final String KEY_OWNER = "Owner";
    private static final String KEY_STOCK = "Stock";
    private static final String KEY_SHOP = "Shop";
    private static final String KEY_CASH = "Cash";

    // Creative? --------------------------------------------------------------------------------------------

    /**
     * Returns true when this register is the creative cash register, which hands out items without requiring stock.
     */
    public boolean isCreative()
    {
        return this.m_58900_().m_60713_(DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get());
    }

    public CashRegisterBlockEntity(BlockEntityType<?> type, BlockPos patPos, BlockState blockState)
    {
        super(type, patPos, blockState);
    }

    // Stock manipulation -----------------------------------------------------------------------------------

    /**
     * Attempts to remove items from the stock to fulfill the specified count.
     * <br>
     * If not enough items can be found, these will remain in the inventory.
     *
     * @param shopEntry The shop entry to remove from stock.
     * @return An empty optional if not enough items were found, and the result stack otherwise.
     */
    public Optional<ItemStack> removeFromStock(ShopEntry shopEntry)
    {
        // Creative registers hand out the requested item directly without touching the stock.
        if (isCreative())
        {
            return Optional.of(shopEntry.getItem());
        }
        // Only the first slot holding this item is considered, so a shortage there returns empty
        // even if later slots hold more.
        Optional<ItemStack> oStock = findFirst(shopEntry.getItem().m_41720_());

        if (oStock.isEmpty() || oStock.get().m_41613_() < shopEntry.getCount())
        {
            return Optional.empty();
        }

        // Splits the requested count off the live stack in the slot, shrinking it; a stack that
        // reaches zero leaves the slot empty.
        var result = oStock.get().m_41620_(shopEntry.getCount());
        // Merging afterwards refills the front stack that was just shrunk, so the next findFirst
        // sees as many items as possible in one slot.
        consolidateStock(stock);

        m_6596_();
        return Optional.of(result);
    }

    /**
     * Merges stacks in place: within each item group, each non-full stack pulls items from later
     * stacks with the same item and tags until it reaches its max size. Stacks are mutated, not
     * moved, so list order is kept and drained stacks stay as empty slots. Example: slot 0 holds
     * 10 apples and slot 3 holds 60 (max 64); 54 move into slot 0, leaving 64 and 6.
     */
    public static void consolidateStock(List<ItemStack> items)
    {
        // Group identical item types upfront
        Map<Item, List<ItemStack>> matchingItems = new HashMap<>();
        for (ItemStack itemStack : items)
        {
            // Each group keeps list order, so earlier slots are the ones filled first.
            matchingItems.computeIfAbsent(itemStack.m_41720_(), item -> new ArrayList<>()).add(itemStack);
        }

        // Consolidate stacks within each group
        for (List<ItemStack> list : matchingItems.values())
        {
            for (int i = 0, listSize = list.size(); i < listSize; i++)
            {
                ItemStack original = list.get(i);
                if (original.m_41619_() || original.m_41613_() >= original.m_41741_()) continue;

                for (int j = i + 1; j < listSize; j++)
                {
                    ItemStack second = list.get(j);
                    // Grouping is by item only, so stacks of the same item with different tags
                    // share a group and are skipped here.
                    if (second.m_41619_() || !ItemStack.m_150942_(original, second)) continue;

                    int amountToRemove = Math.min(second.m_41613_(),
                            original.m_41741_() - original.m_41613_());
                    if (amountToRemove > 0)
                    {
                        second.m_41774_(amountToRemove);
                        original.m_41769_(amountToRemove);
                    }
                    // Once the receiving stack is full, the remaining stacks are left for the next
                    // outer pass to merge among themselves.
                    if (original.m_41613_() >= original.m_41741_()) break;
                }
            }
        }
    }

    /**
     * Returns the live stack in the first matching slot, so a caller that splits it changes the
     * stock directly.
     */
    protected Optional<ItemStack> findFirst(Item item)
    {
        for (int i = 0, usedInvSize = stock.size(); i < usedInvSize; i++)
        {
            var slot = stock.get(i);
            if (slot.m_150930_(item))
            {
                return Optional.of(slot);
            }
        }

        return Optional.empty();
    }

    // Shop-entry manipulation ------------------------------------------------------------------------------

    public List<ShopEntry> getShopEntryList()
    {
        return shopEntries;
    }

    /**
     * Rejects the entry once 99 are stored; duplicate entries are accepted.
     */
    public boolean addShopEntry(ShopEntry entry)
    {
        if (shopEntries.size() >= 99)
            return false;

        shopEntries.add(entry);
        m_6596_();
        return true;
    }

    /**
     * Returns false for an out-of-range index instead of throwing; later entries shift down by
     * one.
     */
    public boolean removeShopEntry(int index)
    {
        if (index < 0 || index >= shopEntries.size())
            return false;

        shopEntries.remove(index);
        m_6596_();
        return true;
    }

    // Stored cash ------------------------------------------------------------------------------------------

    public double getStoredCash()
    {
        return storedCash;
    }

    public void setStoredCash(double storedCash)
    {
        // The value is stored as given and the change is marked for saving.
        this.storedCash = storedCash;
        m_6596_();
    }

    public void addStoredCash(double amount)
    {
        setStoredCash(this.storedCash + amount);
    }

    // Ownership concerns ---------------------------------------------------------------------------------------

    public boolean isOwner(UUID player)
    {
        // Creative cash register allows any member of the configured admin group to manage it.
        if (this.m_58900_().m_60713_(DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get()) && LuckPermsHandler.hasAnyGroup(player, GarvoRix.CONFIG.ADMIN_GROUP.get()))
        {
            return true;
        }
        // A normal register matches only the stored UUID, so while the owner is null no player
        // counts as owner.
        return owner != null && owner.equals(player);
    }

    @Nullable
    public UUID getOwner()
    {
        return owner;
    }

    public void setOwner(@Nullable UUID owner)
    {
        this.owner = owner;
        m_6596_();
    }

    // Item sync ----------------------------------------------------------------------------------------------

    protected net.minecraftforge.items.IItemHandler createItemHandler()
    {
        // Wraps this container so insertions land in the stock slots; extraction always yields
        // nothing, so stock leaves only through sales or the container methods.
        return new net.minecraftforge.items.wrapper.InvWrapper((Container)this)
        {
            // The stock cannot be extracted through the item handler.
            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate)
            {
                return ItemStack.f_41583_;
            }
        };
    }

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable net.minecraft.core.Direction side)
    {
        // Once the block entity is flagged as removed, the handler is no longer offered and the
        // request falls back to super.
        if (!this.f_58859_ && cap == net.minecraftforge.items.CapabilityItemHandler.ITEM_HANDLER_CAPABILITY)
            return itemHandler.cast();
        return super.getCapability(cap, side);
    }

    /**
     * Invalidates the item handler capability.
     */
    public void invalidateCaps()
    {
        super.invalidateCaps();
        itemHandler.invalidate();
    }

    @Override
    public void reviveCaps()
    {
        super.reviveCaps();
        // A fresh LazyOptional is needed because the previous one was invalidated.
        itemHandler = LazyOptional.of(() -> createItemHandler());
    }

    // Override this and return the NonNullList for your inventory
    public NonNullList<ItemStack> getInventory()
    {
        return stock;
    }

    public void dropAllItems()
    {
        // Runs only on the server. A creative register drops no stock, but its stock is cleared
        // either way; cash becomes item stacks spawned at the block position, and the balance is
        // zeroed so a second call drops nothing more.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_())
        {
            BlockPos pos = this.m_58899_();
            if(!this.m_58900_().m_60713_(DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get()))
            {
                Containers.m_19010_(this.f_58857_, this.m_58899_(), getInventory());
            }

            getInventory().clear();

            List<ItemStack> cash = EconomyHandler.convertToItems(storedCash);
            cash.forEach(i -> Containers.m_18992_(this.f_58857_, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), i));
            this.storedCash = 0;
        }
        // Runs on both sides, even when nothing was dropped.
        inventoryChanged();
    }

    // Override this instead of setChanged
    public void inventoryChanged()
    {
    }

    @Override
    public void m_6596_()
    {
        super.m_6596_();
        inventoryChanged();
    }

    @Override
    public void m_6211_()
    {
        this.stock.clear();
        m_6596_();
    }

    @Override
    public int m_6643_()
    {
        return this.stock.size();
    }

    @Override
    public boolean m_7983_()
    {
        return this.stock.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int index)
    {
        // Out-of-range indexes return the empty stack instead of throwing.
        return index >= 0 && index < this.stock.size() ? this.stock.get(index) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int index, int count)
    {
        // Splits up to count items off the slot; the helper returns the empty stack for a bad
        // index or a non-positive count.
        ItemStack itemstack = ContainerHelper.m_18969_(this.stock, index, count);
        return itemstack;
    }

    @Override
    public ItemStack m_8016_(int index)
    {
        // Takes the whole stack out and leaves the slot empty.
        ItemStack itemstack = ContainerHelper.m_18966_(this.stock, index);
        return itemstack;
    }

    @Override
    public void m_6836_(int index, ItemStack stack)
    {
        // Writes outside the 25 slots are ignored.
        if (index >= 0 && index < this.stock.size())
        {
            this.stock.set(index, stack);
            inventoryChanged();
        }
    }

    @Override
    public boolean m_6542_(Player player)
    {
        // Usable only while this instance is still the block entity at its position and the player
        // is within 8 blocks (64 is the squared distance).
        if (this.f_58857_.m_7702_(this.f_58858_) != this) return false;
        return !(player.m_20275_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D, this.f_58858_.m_123343_() + 0.5D)
                > 64.0D);
    }

    // Data save -----------------------------------------------------------------------------------------

    @Override
    public void m_142466_(CompoundTag compound)
    {
        super.m_142466_(compound);
        // The owner is replaced only when the tag has one; a missing key leaves the current owner
        // in place.
        if (compound.m_128441_(KEY_OWNER))
        {
            this.owner = compound.m_128342_(KEY_OWNER);
        }

        // A missing cash key reads as zero.
        this.storedCash = compound.m_128459_(KEY_CASH);

        // Slots are cleared first because the loader fills only slots listed in the tag, and the
        // rest would otherwise keep old items.
        stock.clear();
        ContainerHelper.m_18980_(compound.m_128469_(KEY_STOCK), stock);

        inventoryChanged();

        shopEntries.clear();
        // 9 is the list tag type, 10 the compound tag type
        if (compound.m_128425_(KEY_SHOP, 9))
        {
            // A partly bad list keeps the entries that decoded and logs the error; a complete
            // failure yields no entries.
            List<ShopEntry> list = ShopEntry.CODEC.listOf()
                    .parse(NbtOps.f_128958_, compound.m_128437_(KEY_SHOP, 10))
                    .resultOrPartial(s -> GarvoRix.LOGGER.error("Failed to load shop entries from cash register: " + s))
                    .orElse(List.of());
            shopEntries.addAll(list);
        }
    }

    @Override
    public void m_183515_(CompoundTag compound)
    {
        super.m_183515_(compound);

        if (this.owner != null)
        {
            compound.m_128362_(KEY_OWNER, this.owner);
        }

        compound.m_128347_(KEY_CASH, storedCash);
        // The flag writes the item list even when every slot is empty.
        compound.m_128365_(KEY_STOCK, ContainerHelper.m_18976_(new CompoundTag(), stock, true));
        // An encoding failure logs an error and stores an empty list, so a later load finds no
        // entries rather than failing.
        Tag shopTag = ShopEntry.CODEC.listOf()
                .encodeStart(NbtOps.f_128958_, shopEntries)
                .resultOrPartial(s -> GarvoRix.LOGGER.error("Failed to save shop entries for cash register: " + s))
                .orElse(new ListTag());
        compound.m_128365_(KEY_SHOP, shopTag);
    }

    /**
     * Creates the packet that sends this block entity's update tag to clients.
     */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_183216_()
    {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_()
    {
        // The update tag is the full save data, so clients receive owner, cash, stock and shop
        // entries together.
        CompoundTag nbtTagCompound = new CompoundTag();
        m_183515_(nbtTagCompound);
        return nbtTagCompound;
    }
}
