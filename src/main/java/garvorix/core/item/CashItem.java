/*
 * Item type that only carries a fixed numeric value, set once when the item is constructed.
 */
package garvorix.core.item;

import net.minecraft.world.item.Item;

public class CashItem extends Item {
    public final double value;

    public CashItem(double value, Item.Properties properties) {
        super(properties);
        this.value = value;
    }
}
