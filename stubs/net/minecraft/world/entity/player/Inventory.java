// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Slots 0-8 are the hotbar, 9-35 the rest of the main inventory, 36-39 armour (feet to head) and 40 the off hand.
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) { this.f_35978_ = player; }

    /**
     * A selected index past 8 still reads a main slot here; Minecraft returns the empty stack
     * outside the hotbar.
     */
    public ItemStack m_36056_() { return items.get(f_35977_); }

    @Override
    public int m_6643_() { return 41; }

    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6596_() {}

    @Override
    public boolean m_6542_(Player player) { return f_35978_.m_6084_() && player.m_20280_(f_35978_) <= 64; }

    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).m_41619_() && ItemStack.m_150942_(stack, items.get(i))) return i;
        return -1;
    }

    // Moves the stack into the main inventory, filling matching stacks (the selected one first) and then empty
    // slots; the stack keeps what did not fit. True when all of it went in.
    public boolean m_36054_(ItemStack stack) {
        // Minecraft returns true when any part went in, empties the stack outright for creative
        // players, and also tops up a matching off-hand stack.
        if (stack.m_41619_()) return false;
        mergeInto(f_35977_, stack);
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) mergeInto(i, stack);
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                items.set(i, put);
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack there = items.get(slot);
        if (there.m_41619_() || !ItemStack.m_150942_(there, stack)) return;
        int n = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
        if (n > 0) {
            there.m_41769_(n);
            stack.m_41774_(n);
        }
    }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) list.replaceAll(s -> ItemStack.f_41583_);
    }

    // Each stack's item gets its inventory tick.
    public void tick() {
        // Minecraft marks a stack as selected whenever its index equals the selected slot in any
        // compartment, armour and off hand included; here only the main list counts.
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, f_35978_.f_19853_, f_35978_, i, list == items && i == f_35977_);
            }
        }
    }
}
