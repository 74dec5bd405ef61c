// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    /** Index in the menu, set when the menu adds the slot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.m_6596_(); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean m_8010_(Player player) { return true; }

    public int m_6641_() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    @Nullable
    public Pair<ResourceLocation, ResourceLocation> m_7543_() { return null; }

    public ItemStack remove(int amount) { return container.m_7407_(slot, amount); }

    public void onTake(Player player, ItemStack stack) { m_6654_(); }

    /** Takes up to amount from this slot when the player may pick it up; empty otherwise. */
    public ItemStack safeTake(int amount, Player player) {
        if (!m_8010_(player)) return ItemStack.f_41583_;
        ItemStack taken = remove(Math.min(amount, m_7993_().m_41613_()));
        if (!taken.m_41619_()) onTake(player, taken);
        return taken;
    }

    /** Puts up to amount of the stack into this slot when allowed; returns the stack with what stayed. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack here = m_7993_();
        int move = Math.min(Math.min(amount, stack.m_41613_()), getMaxStackSize(stack) - here.m_41613_());
        if (move <= 0) return stack;
        if (here.m_41619_()) {
            m_5852_(stack.m_41620_(move));
        } else if (ItemStack.m_150942_(here, stack)) {
            stack.m_41774_(move);
            here.m_41769_(move);
            m_5852_(here);
        }
        return stack;
    }
}
