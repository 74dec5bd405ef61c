package garvorix.core.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for adding and removing simple data from a list of items, it will only handle merging items that have the same nbt
 */
public class MoneyHandler implements Comparable<MoneyHandler>
{
    protected List<ItemStack> items;
    protected double value;

    /**
     * Constructor used to obtain the a list of items from the given container
     * @param items The container to obtain the list from
     */
    public MoneyHandler(Container items)
    {
        this(MoneyHandler.fromContainer(items));
    }

    public MoneyHandler(List<ItemStack> items)
    {
        // The list is copied, but the stacks are shared, so count changes made here reach the
        // stacks the caller passed in.
        this.items = new ArrayList<>(items);
        this.value = calculateValue(this.items);
    }

    /**
     * @param container The container to obtain the list of items from
     * @return A list of items from the given container
     */
    protected static List<ItemStack> fromContainer(Container container)
    {
        // The list holds the container's own stacks, not copies.
        NonNullList<ItemStack> list = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0, n = container.m_6643_(); i < n; i++) list.set(i, container.m_8020_(i));
        return list;
    }

    public List<ItemStack> getItems()
    {
        return items;
    }

    public double getValue()
    {
        return value;
    }

    protected Map<Item, Double> getItemMoneyMap()
    {
        return EconomyHandler.getItemMoneyMap();
    }

    public void onChanged()
    {
        this.value = calculateValue(this.items);
    }

    public boolean canRemove(double amount)
    {
        // An empty holder can never remove anything, not even zero.
        return !this.items.isEmpty() && value >= amount;
    }

    /**
     * Remove the given amount from the holder
     * @return The amount of whole-number change value that can be returned to the player (Only used for holders with whole numbered currency), will return the held items if they can't remove
     */
    public List<ItemStack> remove(double amount)
    {
        // Returned change
        final var change = new ArrayList<ItemStack>();

        // Returns the held list itself, not a copy, when the value is too low.
        if (this.items.isEmpty() || this.value < amount) return items;

        var itemsCount = this.items.size();
        var amountToRemove = amount;
        // TODO Eventually redo this so we don't convert our value into items which would skip the need for 'removeCash()'

        // Creates a temporary list of the items from the item value map to match the whole-dollar value
        final var cashToRemove = EconomyHandler.convertToItems(amount);
        // Nothing to remove, return the held items
        if (cashToRemove.isEmpty()) return this.items;
        // Attempt to remove items from the list
        while (!cashToRemove.isEmpty() && amountToRemove > 0)
        {
            // Sort descending
            cashToRemove.sort((i1, i2) -> Double.compare(calculateValue(i2.m_41720_()), calculateValue(i1.m_41720_())));

            // Pick the largest currency type
            var largestBill = cashToRemove.remove(0);
            var largestBillValue = calculateValue(largestBill.m_41720_());
            var largestHeldItem = ItemStack.f_41583_;

            // Compare with the current items
            for (var itemStack : this.items)
            {
                // Held stacks worth exactly the bill's unit are used up first. A larger held stack
                // is only remembered, and only if the loop reaches it before the bill is covered.
                // Cheaper stacks are skipped.
                final double currentBillValue = calculateValue(itemStack.m_41720_());
                // Skip items worth less than the bill
                if (currentBillValue >= largestBillValue)
                {
                    if (currentBillValue > largestBillValue) largestHeldItem = itemStack;
                    else
                    {
                        // Attempt to match the count of the bill being removed
                        final var removeCount = Math.min(itemStack.m_41613_(), largestBill.m_41613_());
                        itemStack.m_41774_(removeCount);
                        largestBill.m_41774_(removeCount);

                        amountToRemove -= largestBillValue * removeCount;
                    }
                    if (largestBill.m_41619_()) break;
                }
            }
            // If the bill to remove was not emptied, take its value from a larger held item or split it into lower denominations
            if (!largestBill.m_41619_())
            {
                if (!largestHeldItem.m_41619_())
                {
                    // Take as much of the remaining value as the larger held item covers, put the change at the front of the held items and queue the rest again
                    var valueToRemove = Math.min(largestBillValue * largestBill.m_41613_(), calculateValue(largestHeldItem));
                    this.items.addAll(0, removeCash(largestHeldItem, valueToRemove));
                    amountToRemove -= valueToRemove;
                    cashToRemove.addAll(0, EconomyHandler.convertToItems(largestBillValue * largestBill.m_41613_() - valueToRemove));
                }
                else cashToRemove.addAll(0, EconomyHandler.convertToLowerDenomination(largestBill));
            }
        }
        // Remove the items at 'old' indexes
        var n = this.items.size() - itemsCount; for (var i = 0; i < n; i++) change.add(this.items.remove(0));

        onChanged();
        return change;
    }

    /**
     * Adds the given amount to this holder
     * @return The remaining items that could not merge into existing items in this holder
     */
    public List<ItemStack> add(double amount)
    {
        // TODO In the future, 'add' could be changed to immediately extract items as they are added rather than
        // TODO adding every value and items into a list and then extracted right after

        // Allocate new items equal to the given 'amount' value
        final List<ItemStack> money = EconomyHandler.convertToItems(amount);
        // Attempt to merge with the existing items in this holder
        attemptMergeCash(money, this.items);
        // Collect the items that could not be merged
        final var change = new ArrayList<ItemStack>();
        // Stacks that merged completely are now empty and are left out of the change.
        for (var item : money) { if (!item.m_41619_()) change.add(item); }

        onChanged();
        return change;
    }

    /**
     * Removes the given amount from the given item
     * @param item The item to compare
     * @param amount The amount to remove
     * @return The list of items representing the 'change' to return to the player
     */
    public List<ItemStack> removeCash(ItemStack item, double amount)
    {
        // Create the returned list of items
        final var change = new ArrayList<ItemStack>();

        var value = calculateValue(item);
        var amountToRemove = amount;
        // Currency conversion
        if (value >= amountToRemove)
        {
            // With a held stack of one unit worth 20 and an amount of 5, one unit is taken and 15
            // comes back as change.
            final var removeCount = Math.min(item.m_41613_(), (int)Math.ceil(amountToRemove / calculateValue(item.m_41720_())));
            final var removeValue = calculateValue(item.m_41720_()) * removeCount;
            item.m_41774_(removeCount);
            amountToRemove -= removeValue;
            change.addAll(EconomyHandler.convertToItems(-amountToRemove));
        }
        else change.add(item);
        return change;
    }

    /**
     * Returns the total value of the list of items
     */
    public double calculateValue(List<ItemStack> list)
    {
        double totalValue = 0;
        for (var item : list) totalValue += calculateValue(item);
        return totalValue;
    }

    /**
     * Gets the total value of the item stack
     */
    public double calculateValue(ItemStack item)
    {
        return calculateValue(item.m_41720_()) * item.m_41613_();
    }

    /**
     * Gets the value of a single item
     */
    public double calculateValue(Item item)
    {
        // Items not in the money map are worth 0 and add nothing to totals.
        return getItemMoneyMap().getOrDefault(item, 0D);
    }

    /**
     * Attempt to merge the given holder's list with the given container
     */
    public static void attemptMergeCash(List<ItemStack> items, List<ItemStack> container)
    {
        if (items.isEmpty()) return;
        for (var itemStack : container) attemptMergeCash(items, itemStack);
    }

    /**
     * Attempt to merge the given item stack with the given items from the holder
     */
    public static void attemptMergeCash(List<ItemStack> items, ItemStack target)
    {
        // At most one matching stack from items is moved into each target, limited by the target's
        // free room under m_41741_. Emptied stacks stay in the list.
        for (int j = 0, l = items.size(); j < l; j++)
        {
            final var stack = items.get(j);
            if (!ItemStack.m_150942_(target, stack)) continue;
            int amountToAdd = Math.min(target.m_41741_() - target.m_41613_(), stack.m_41613_());
            stack.m_41774_(amountToAdd); target.m_41769_(amountToAdd);
            break;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof MoneyHandler)) return false;
        MoneyHandler that = (MoneyHandler) o;
        // Equality uses both the cached value and the items, so a holder whose value was not
        // recomputed through onChanged after a change may not equal an otherwise identical one.
        return Double.compare(that.getValue(), getValue()) == 0 && items.equals(that.items);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(items, value);
    }

    @Override
    public int compareTo(@NotNull MoneyHandler o)
    {
        return Double.compare(this.getValue(), o.getValue());
    }
}
