// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public boolean m_207775_(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < f_38839_.size(); }

    public ItemStack m_142621_() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract boolean m_6875_(Player player);

    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /** Closing: whatever the cursor holds goes back to the player's inventory, or is dropped. */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        ItemStack rest = carried;
        carried = ItemStack.f_41583_;
        if (!player.m_150109_().m_36054_(rest)) player.m_36176_(rest, false);
    }

    protected static void m_38869_(Container container, int minSize) {
        if (container.m_6643_() < minSize) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + minSize);
    }

    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    public static int m_38938_(@Nullable Container container) {
        if (container == null || container.m_6643_() == 0) return 0;
        float fill = 0.0F;
        boolean any = false;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            fill += (float) stack.m_41613_() / Math.min(container.getMaxStackSize(), stack.m_41741_());
            any = true;
        }
        return (int) Math.floor(fill / container.m_6643_() * 14.0F) + (any ? 1 : 0);
    }

    /** Moves the stack into the slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() || !ItemStack.m_150942_(here, stack)) continue;
                int move = Math.min(stack.m_41613_(), slot.getMaxStackSize(stack) - here.m_41613_());
                if (move <= 0) continue;
                here.m_41769_(move);
                stack.m_41774_(move);
                slot.m_6654_();
                moved = true;
            }
        }
        // Each empty slot in range may take part of the stack until it is used up. The game's menu
        // puts what is left into the first empty slot only and then stops.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
            moved = true;
        }
        return moved;
    }

    /** A click in the menu: slotId -999 is outside it, button is the mouse button (or hotbar key for SWAP). */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case THROW -> throwFromSlot(slotId, button, player);
            case PICKUP_ALL -> pickupAll(slotId, player);
            case CLONE -> cloneStack(slotId, player);
            // Drag clicks are ignored here. The game's menu spreads the carried stack over the
            // dragged slots.
            case QUICK_CRAFT -> {}
        }
    }

    private void pickup(int slotId, int button, Player player) {
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.m_41619_()) player.m_36176_(action == ClickAction.PRIMARY ? takeCarried() : carried.m_41620_(1), true);
            return;
        }
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack here = slot.m_7993_();
        if (here.m_41619_()) {
            if (!carried.m_41619_()) carried = slot.safeInsert(carried, action == ClickAction.PRIMARY ? carried.m_41613_() : 1);
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                carried = slot.safeTake(action == ClickAction.PRIMARY ? here.m_41613_() : (here.m_41613_() + 1) / 2, player);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(here, carried)) {
                    carried = slot.safeInsert(carried, action == ClickAction.PRIMARY ? carried.m_41613_() : 1);
                } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                    slot.m_5852_(carried);
                    carried = here;
                    slot.onTake(player, here);
                }
            } else if (ItemStack.m_150942_(here, carried)) {
                int move = Math.min(here.m_41613_(), carried.m_41741_() - carried.m_41613_());
                ItemStack taken = move > 0 ? slot.safeTake(move, player) : ItemStack.f_41583_;
                carried.m_41769_(taken.m_41613_());
            }
        }
        slot.m_6654_();
    }

    private ItemStack takeCarried() {
        ItemStack stack = carried;
        carried = ItemStack.f_41583_;
        return stack;
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_8010_(player)) return;
        ItemStack moved = m_7648_(player, slotId);
        while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) moved = m_7648_(player, slotId);
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size() || (button < 0 || button > 8) && button != 40) return;
        Slot slot = f_38839_.get(slotId);
        Inventory inventory = player.m_150109_();
        ItemStack other = inventory.m_8020_(button);
        ItemStack here = slot.m_7993_();
        if (other.m_41619_() && here.m_41619_()) return;
        if (other.m_41619_()) {
            if (!slot.m_8010_(player)) return;
            inventory.m_6836_(button, here);
            slot.m_5852_(ItemStack.f_41583_);
            slot.onTake(player, here);
        } else if (here.m_41619_()) {
            if (!slot.m_5857_(other)) return;
            int max = slot.getMaxStackSize(other);
            if (other.m_41613_() > max) {
                slot.m_5852_(other.m_41620_(max));
            } else {
                inventory.m_6836_(button, ItemStack.f_41583_);
                slot.m_5852_(other);
            }
        } else if (slot.m_8010_(player) && slot.m_5857_(other)) {
            int max = slot.getMaxStackSize(other);
            if (other.m_41613_() > max) {
                slot.m_5852_(other.m_41620_(max));
                slot.onTake(player, here);
                if (!inventory.m_36054_(here)) player.m_36176_(here, true);
            } else {
                inventory.m_6836_(button, here);
                slot.m_5852_(other);
                slot.onTake(player, here);
            }
        }
    }

    private void throwFromSlot(int slotId, int button, Player player) {
        if (!carried.m_41619_() || slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_6657_()) return;
        ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.m_7993_().m_41613_(), player);
        if (!thrown.m_41619_()) player.m_36176_(thrown, true);
    }

    private void pickupAll(int slotId, Player player) {
        if (carried.m_41619_() || slotId >= 0 && slotId < f_38839_.size() && f_38839_.get(slotId).m_6657_() && f_38839_.get(slotId).m_8010_(player)) return;
        // This makes one pass in slot order, whatever the button. The game makes two passes,
        // taking from stacks that are not full before full ones. It runs from the last slot when
        // the button is not 0. It also skips slots whose menu refuses pick-all, such as a crafting
        // result.
        for (Slot slot : f_38839_) {
            if (carried.m_41613_() >= carried.m_41741_()) break;
            ItemStack here = slot.m_7993_();
            if (here.m_41619_() || !ItemStack.m_150942_(here, carried) || !slot.m_8010_(player)) continue;
            ItemStack taken = slot.safeTake(Math.min(here.m_41613_(), carried.m_41741_() - carried.m_41613_()), player);
            carried.m_41769_(taken.m_41613_());
        }
    }

    private void cloneStack(int slotId, Player player) {
        if (!player.m_7500_() || !carried.m_41619_() || slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_6657_()) return;
        ItemStack copy = slot.m_7993_().m_41777_();
        copy.m_41764_(copy.m_41741_());
        carried = copy;
    }
}
