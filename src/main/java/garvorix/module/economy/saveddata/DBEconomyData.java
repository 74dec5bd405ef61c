/*
 * Keeps every player's VirtualBalance, plus any list of item stacks held for a player, in one
 * SavedData object stored under SAVED_DATA_ID. get reaches that object through the server. read
 * and load rebuild both maps from a tag, and m_7176_ writes them back as two lists of compound
 * tags. Mutating methods call m_77762_ only when something actually changed. Any balance access
 * through add, remove or check first creates a zero balance for an unknown player.
 */
package garvorix.module.economy.saveddata;

import garvorix.module.economy.VirtualBalance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class DBEconomyData extends SavedData
{

    public static final String SAVED_DATA_ID = "garvorix_economy_data";

    /**
     * Both maps are keyed by player UUID. getBalanceMap returns this map itself, not a copy.
     */
    private final Map<UUID, VirtualBalance> virtualBalanceMap;
    private final Map<UUID, List<ItemStack>> soulboundItems;

    private static final String KEY_BALANCE_MAP = "BalanceMap";
    private static final String KEY_SOULBOUND_MAP = "SoulboundMap";
    private static final String KEY_PLAYER = "Player";
    private static final String KEY_ITEMS = "Items";

    public DBEconomyData()
    {
        this.virtualBalanceMap = new HashMap<>();
        this.soulboundItems = new HashMap<>();
    }

    public static DBEconomyData get(MinecraftServer server)
    {
        // Passes read, which builds an instance from a saved tag, and the no-argument constructor,
        // which builds an empty one, to m_164861_ under SAVED_DATA_ID.
        return server.m_129783_().m_8895_().m_164861_(DBEconomyData::read, DBEconomyData::new, SAVED_DATA_ID);
    }

    private static DBEconomyData read(CompoundTag tag)
    {
        DBEconomyData instance = new DBEconomyData();
        instance.load(tag);
        return instance;
    }

    private void loadBalance(VirtualBalance balance)
    {
        this.virtualBalanceMap.put(balance.getPlayer(), balance);
    }

    private void loadSoulboundItems(UUID player, List<ItemStack> itemStacks)
    {
        this.soulboundItems.put(player, itemStacks);
    }

    public void addSoulboundItems(UUID player, List<ItemStack> itemStacks)
    {
        // Appends to any list the player already has instead of replacing it; for example, two
        // calls with 2 and 3 stacks leave 5 stored.
        this.soulboundItems.computeIfAbsent(player, __ -> new ArrayList<>()).addAll(itemStacks);
        this.m_77762_();
    }

    public Map<UUID, VirtualBalance> getBalanceMap()
    {
        return virtualBalanceMap;
    }

    public Optional<VirtualBalance> getBalance(UUID player)
    {
        // Unlike getOrCreateBalance, this never inserts an entry, so it can tell a player with no
        // balance apart from one at zero.
        return Optional.ofNullable(this.virtualBalanceMap.get(player));
    }

    public VirtualBalance getOrCreateBalance(UUID player)
    {
        // m_77762_ runs inside the factory, so it is called only when a new zero balance is
        // inserted. Looking up an existing player changes nothing.
        return this.virtualBalanceMap.computeIfAbsent(player, __ -> {
            this.m_77762_();
            return new VirtualBalance(player);
        });
    }

    public boolean hasSoulboundItems(UUID player)
    {
        return this.soulboundItems.containsKey(player);
    }

    public List<ItemStack> removeSoulboundItems(UUID player)
    {
        List<ItemStack> items = this.soulboundItems.remove(player);
        // Passes m_77760_ the current m_77764_ result OR'd with whether a list was removed. It
        // returns an empty list rather than null when nothing was stored.
        this.m_77760_(this.m_77764_() || items != null);
        return Optional.ofNullable(items).orElse(new ArrayList<>());
    }

    public boolean add(UUID player, double amount, boolean simulate)
    {
        // The balance entry is created even for a simulated call, which inserts it and calls
        // m_77762_ for a new player. After that, m_77762_ runs again only for an applied non-zero
        // change.
        boolean result = this.getOrCreateBalance(player).add(amount, simulate);
        if (result && !simulate)
            this.m_77762_();
        return result;
    }

    public boolean remove(UUID player, double amount, boolean simulate)
    {
        boolean result = this.getOrCreateBalance(player).remove(amount, simulate);
        if (result && !simulate)
            this.m_77762_();
        return result;
    }

    /**
     * Checking an unknown player creates and stores a zero entry, so the result is 0.0 for that
     * player.
     */
    public double check(UUID player)
    {
        return this.getOrCreateBalance(player).getBalance();
    }

    private void load(CompoundTag tag)
    {
        // Each map is cleared before it is refilled, so nothing from an earlier state survives a
        // load.
        this.virtualBalanceMap.clear();
        // 10 is the compound tag type id
        ListTag balanceList = tag.m_128437_(KEY_BALANCE_MAP, 10);
        int balanceCount = balanceList.size();
        for (int i = 0; i < balanceCount; ++i)
            this.loadBalance(new VirtualBalance(balanceList.m_128728_(i)));
        this.soulboundItems.clear();
        ListTag soulboundList = tag.m_128437_(KEY_SOULBOUND_MAP, 10);
        int soulboundCount = soulboundList.size();
        for (int i = 0; i < soulboundCount; ++i)
        {
            CompoundTag entryTag = soulboundList.m_128728_(i);
            UUID player = entryTag.m_128342_(KEY_PLAYER);
            List<ItemStack> list = new ArrayList<>();
            ListTag listTag = entryTag.m_128437_(KEY_ITEMS, 10);
            int itemCount = listTag.size();
            for (int j = 0; j < itemCount; ++j)
                list.add(ItemStack.m_41712_(listTag.m_128728_(j)));
            this.loadSoulboundItems(player, list);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag balanceList = new ListTag();
        for (VirtualBalance balance : this.virtualBalanceMap.values())
            balanceList.add(balance.serializeNBT());
        // The list follows HashMap iteration order, so the saved order is not fixed. load relies
        // only on the UUID inside each entry.
        tag.m_128365_(KEY_BALANCE_MAP, balanceList);
        ListTag soulboundList = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : this.soulboundItems.entrySet())
        {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_PLAYER, entry.getKey());
            ListTag listTag = new ListTag();
            for (ItemStack itemStack : entry.getValue())
                listTag.add(itemStack.m_41739_(new CompoundTag()));
            entryTag.m_128365_(KEY_ITEMS, listTag);
            soulboundList.add(entryTag);
        }
        tag.m_128365_(KEY_SOULBOUND_MAP, soulboundList);
        return tag;
    }
}
