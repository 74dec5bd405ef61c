package garvorix.core.integration;

import com.google.common.collect.ImmutableMap;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.item.CashItem;
import garvorix.module.economy.saveddata.DBEconomyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Economy methods for items
 */
@SuppressWarnings("unused")
public final class EconomyHandler
{
    /**
     * A mapping of the items to their value, below is an example of the format
     * 'ITEM': [VALUE],
     */
    @Nullable
    private static Map<Item, Double> ITEM_MONEY_MAP = null;
    /**
     * Built lazily through getItemMoneyMap, so the registry entries are only read on first use and
     * not when this class loads. Each value is the item's own value field. ImmutableMap rejects
     * duplicate keys, so two entries resolving to the same item throw on the first build.
     */
    private static final Supplier<Map<Item, Double>> ITEM_MONEY_MAP_SUPPLIER = () -> ImmutableMap.<Item, Double>builder()
            .put(DBRegistry.ItemReg.ONE_DOLLAR_BILL.get(),             DBRegistry.ItemReg.ONE_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.FIVE_DOLLAR_BILL.get(),            DBRegistry.ItemReg.FIVE_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.TEN_DOLLAR_BILL.get(),             DBRegistry.ItemReg.TEN_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.TWENTY_DOLLAR_BILL.get(),          DBRegistry.ItemReg.TWENTY_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.FIFTY_DOLLAR_BILL.get(),           DBRegistry.ItemReg.FIFTY_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.ONE_HUNDRED_DOLLAR_BILL.get(),     DBRegistry.ItemReg.ONE_HUNDRED_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.FIVE_HUNDRED_DOLLAR_BILL.get(),    DBRegistry.ItemReg.FIVE_HUNDRED_DOLLAR_BILL.get().value)
            .put(DBRegistry.ItemReg.ONE_THOUSAND_DOLLAR_BILL.get(),    DBRegistry.ItemReg.ONE_THOUSAND_DOLLAR_BILL.get().value)
            .build();

    private static final String KEY_CARD_OWNER = "OwnerUUID";

    /**
     * @return The item money map
     */
    public static Map<Item, Double> getItemMoneyMap()
    {
        // Cached after the first call, so every later caller shares the same immutable map.
        if (null == ITEM_MONEY_MAP) ITEM_MONEY_MAP = ITEM_MONEY_MAP_SUPPLIER.get();
        return ITEM_MONEY_MAP;
    }

    /**
     * @param stack The item to check
     * @return True if the item is a form of money
     */
    public static boolean isMonetaryItem(final ItemStack stack)
    {
        return getItemMoneyMap().containsKey(stack.m_41720_());
    }

    /**
     * @param nullablePlayer Used if 'simulate' is false and excess items could not be inserted into the container. Items that do not fit into the players inventory are dropped at the players feet; if null the excess items are only logged
     * @param output         The container to attempt placing items into
     * @param amount         The amount to process, if negative then this will try to remove the given amount
     * @param simulate       When true, no change to the state of the container will occur
     * @return True if successful
     */
    public static boolean addAmount(@Nullable final Player nullablePlayer, Container output, double amount, boolean simulate)
    {
        // addAmount and removeAmount each flip a negative amount and hand it to the other, so the
        // recursion stops after one hop. An amount of zero takes the normal path and adds nothing.
        if (amount < 0) return removeAmount(nullablePlayer, output, -amount, simulate);

        // Create a dummy list of items to 'simulate' the insertion
        final List<ItemStack> outputList = new ArrayList<>();
        // The list holds one entry per slot in slot order. The real run writes every slot back
        // below, so each slot read here must be rewritten later.
        for (int i = 0, n = output.m_6643_(); i < n; i++) {
            final var itemStack = simulate ? output.m_8020_(i).m_41777_() : output.m_8016_(i);
            outputList.add(itemStack);
        }
        // Creates a holder for the list of items
        final MoneyHandler holder = new MoneyHandler(outputList);
        // Attempt to add the given amount to the holder
        final var remainder = holder.add(amount);
        // Simulation only reports whether everything fit; the container's slots are never written.
        if (simulate) return remainder.isEmpty();
        // Attempt to 'merge' the remaining items of same-type with one-another so they take up less space

        MoneyHandler.attemptMergeCash(remainder, holder.getItems());

        // Recomputed after the merge, because merging changes the counts of the held stacks.
        holder.onChanged();
        // Re-apply the modified list back to the output
        for (int i = 0, n = output.m_6643_(); i < n; i++)
        {
            // Each slot takes the next held stack. If that stack is empty, or the held list is
            // used up, the next leftover stack fills the slot instead, so leftovers only go into
            // free slots.
            var itemStack = ItemStack.f_41583_;
            if (!holder.getItems().isEmpty()) itemStack = holder.getItems().remove(0);
            if (itemStack.m_41619_() && !remainder.isEmpty()) itemStack = remainder.remove(0);
            output.m_6836_(i, itemStack);
        }
        // If anything remains, attempt give the player the items or drop
        if (!remainder.isEmpty())
        {
            if (nullablePlayer != null)
            {
                // n is fixed before the loop and each step takes from the end, so the loop runs
                // exactly once per leftover stack.
                for (int i = 0, n = remainder.size(); i < n; i++)
                {
                    final var itemStack = remainder.remove(remainder.size() - 1);
                    if (!nullablePlayer.m_150109_().m_36054_(itemStack))
                    {
                        nullablePlayer.m_36176_(itemStack, false);
                    }
                }
            }
            else GarvoRix.LOGGER.warn("No player available and no empty space for remainder items: " + remainder.toString());
        }
        output.m_6596_();
        // True only when everything fit in the container; stacks handed to the player, dropped or
        // logged still give false.
        return remainder.isEmpty();
    }

    /**
     * @param nullablePlayer Used if 'simulate' is false and excess items could not be inserted into the container. Items that do not fit into the players inventory are dropped at the players feet; if null the excess items are only logged
     * @param input          The container to attempt taking items from
     * @param amount         The amount to process, if negative then this will try to add the given amount
     * @param simulate       When true, no change to the state of the container will occur
     * @return True if successful
     */
    public static boolean removeAmount(@Nullable final Player nullablePlayer, Container input, double amount, boolean simulate)
    {
        // Same sign handling as addAmount, in the other direction.
        if (amount < 0) return addAmount(nullablePlayer, input, -amount, simulate);

        // Create a dummy list of items to 'simulate' the removal
        final List<ItemStack> inputList = new ArrayList<>();
        for (int i = 0, n = input.m_6643_(); i < n; i++) {
            var itemStack = simulate ? input.m_8020_(i).m_41777_() : input.m_8016_(i);
            inputList.add(itemStack);
        }
        // Creates a holder for the list of items
        final MoneyHandler holder = new MoneyHandler(inputList);
        // Return the 'removed' items if the holder cannot remove
        if (!holder.canRemove(amount))
        {
            // Return the removed items to the input
            if (!simulate) for (int i = 0, n = input.m_6643_(); i < n; i++) input.m_6836_(i, holder.getItems().get(i));
            // In a real run the slots were emptied above, so they are refilled from the holder's
            // list, which still holds the same stacks in slot order.
            return false;
        }
        // Attempt to remove
        final var remainder = holder.remove(amount);
        // Simulation only checks the total value; the split into bills and change is never tried.
        if (simulate) return true;
        // Attempt to 'merge' the remaining items of same-type with one-another so they take up less space
        MoneyHandler.attemptMergeCash(remainder, holder.getItems());
        holder.onChanged();
        // Re-apply the modified list back to the input
        for (int i = 0, n = input.m_6643_(); i < n; i++) {
            var itemStack = ItemStack.f_41583_;
            if (!holder.getItems().isEmpty()) itemStack = holder.getItems().remove(0);
            if (itemStack.m_41619_() && !remainder.isEmpty()) itemStack = remainder.remove(0);
            input.m_6836_(i, itemStack);
        }

        // If anything remains, attempt give the player the items or drop
        if (!remainder.isEmpty())
        {
            if (nullablePlayer != null)
            {
                for (int i = 0, n = remainder.size(); i < n; i++)
                {
                    final var itemStack = remainder.remove(remainder.size() - 1);
                    if (!nullablePlayer.m_150109_().m_36054_(itemStack))
                    {
                        nullablePlayer.m_36176_(itemStack, false);
                    }
                }
            }
            else
                GarvoRix.LOGGER.warn("No player available and no empty space for remainder items: " + remainder.toString());
        }
        input.m_6596_();
        // Returns true even when change had to go to the player, be dropped or only be logged.
        return true;
    }

    /**
     * @param value The value to convert into a list of items (Uses all available items to match value)
     * @return The list of items that equal the given value
     */
    public static List<ItemStack> convertToItems(double value)
    {
        return convertToItems(value, new ArrayList<>(getItemMoneyMap().entrySet()));
    }

    /**
     * @param value The value to convert into a list of items (Uses the given entries)
     * @return The list of items that equal the given value
     */
    public static List<ItemStack> convertToItems(double value, List<Map.Entry<Item, Double>> entryList)
    {
        final List<ItemStack> list = new ArrayList<>();

        // Sort the entry list once
        entryList.sort(Map.Entry.comparingByValue());

        // The value is rounded to a whole number by Mth.m_14165_ before the split.
        var updatedAmount = Mth.m_14165_(value);
        // Loop through the reversed list
        for (var i = entryList.size() - 1; i >= 0; i--)
        {
            // break in the case of minimal value
            if (updatedAmount <= 0) break;

            Map.Entry<Item, Double> entry = entryList.get(i);

            var unitPrice = entry.getValue();
            // how many times this bill can be used
            var stackSize = (int) (updatedAmount / unitPrice);
            while (stackSize > 0)
            {
                // Large counts are split into several stacks, each capped by the item's m_41459_.
                var newStack = new ItemStack(entry.getKey(), Math.min(entry.getKey().m_41459_(), stackSize));
                list.add(newStack);
                // Reduce amount by the size of the new stack
                updatedAmount -= unitPrice * newStack.m_41613_();
                stackSize -= newStack.m_41613_();
            }
        }
        return list;
    }

    /**
     * Converts the stack into its lower denomination equivalents
     * @param stack The stack to convert
     * @return The list of items that are considered 'change', if the stack's value is <= 1 or there is no lower
     * denomination available then this will return an empty list
     */
    public static List<ItemStack> convertToLowerDenomination(ItemStack stack)
    {
        // Unknown items count as 0, so they never produce change. The value covers the whole
        // stack, not one unit.
        double value = getItemMoneyMap().getOrDefault(stack.m_41720_(), 0D) * stack.m_41613_();

        if (value > 1)
        {
            // Only use values that are less than the current
            final var entryList = new ArrayList<>(getItemMoneyMap().entrySet());

            // Sort the entry list once
            entryList.sort(Map.Entry.comparingByValue());

            // Remove any entries if the value type is greater than or equal to the stack being converted
            var blacklist = false;
            // On the ascending list, the step that meets the stack's own item and every later step
            // drop one entry from the end. With 8 entries and the own item at index 3, five are
            // dropped and only indices 0 to 2, all cheaper, remain.
            for (int i = 0, n = entryList.size(); i < n; i++)
            {
                // The size check is needed because the list shrinks while the index keeps counting
                // to the original size.
                if (i < entryList.size() && stack.m_150930_(entryList.get(i).getKey()))
                {
                    blacklist = true;
                }

                if (blacklist) { entryList.remove(entryList.size() - 1); }
            }

            // If the low denominations doesn't contain anything (Disabled)
            if (entryList.isEmpty()) return new ArrayList<>();

            // For example, a stack of two units worth 5 each converts a total of 10 into the
            // remaining cheaper units.
            return convertToItems(value, entryList);
        }
        return new ArrayList<>();
    }

    /**
     * @param server The minecraft server
     * @param playerUUID The player uuid
     * @return The balance of the player
     */
    public static double getBalance(MinecraftServer server, UUID playerUUID)
    {
        // Balances are kept in server saved data, keyed by player UUID.
        final DBEconomyData data = DBEconomyData.get(server);
        return data.check(playerUUID);
    }

    /**
     * @param server The minecraft server
     * @param playerUUID The player uuid
     * @param amount The amount to remove
     * @param simulate whether to simulate the action
     * @return Whether removing the amount was successful
     */
    public static boolean removeBalance(MinecraftServer server, UUID playerUUID, double amount, boolean simulate)
    {
        final DBEconomyData data = DBEconomyData.get(server);
        return data.remove(playerUUID, amount, simulate);
    }
    /**
     * @param server The minecraft server
     * @param playerUUID The player uuid
     * @param amountToAdd The amount of money to add
     * @param simulate whether to simulate the action
     * @return Whether adding the amount was successful
     */
    public static boolean addBalance(MinecraftServer server, UUID playerUUID, double amountToAdd, boolean simulate)
    {
        final DBEconomyData data = DBEconomyData.get(server);
        return data.add(playerUUID, amountToAdd, simulate);
    }
}
