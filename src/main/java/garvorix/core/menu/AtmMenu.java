/*
 * Extends the PIN menu with six output slots that items can only be taken from, and with a cached
 * balance for the ATM screen. The balance and its display text are always set together through
 * setBalance. sendWithdrawPacket lowers the cached value before asking the server for the
 * withdrawal, so the screen shows the new value at once. The player's slots come first from the
 * superclass and the outputs follow them. When the menu closes, any output items go back to the
 * player.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundAtmWithdrawPacket;
import garvorix.module.economy.VirtualBalance;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AtmMenu extends AtmPinMenu
{
    /**
     * Output slots form one column at x 152; with OUTPUT_Y 17 and an 18-pixel step, the six rows
     * sit at y 17, 35, 53, 71, 89 and 107.
     */
    private static final int OUTPUT_X = 152;
    private static final int OUTPUT_Y = 17;

    public final SimpleContainer output;
    protected double balance;
    protected Component balanceComponent;

    public AtmMenu(int id, Inventory playerInv, BlockPos blockPos, ItemStack card, double balance)
    {
        super(DBRegistry.MenuReg.ATM.get(), id, playerInv, blockPos, card);
        this.setBalance(balance);

        this.output = new SimpleContainer(6);

        // These six slots are created after the 36 player slots built in the superclass
        // constructor, so in creation order they take indices 36 to 41, which is the boundary
        // m_7648_ tests against.
        for (var out = 0; out < 6; out++)
        {
            this.m_38897_(new OutputSlot(this.output, out, OUTPUT_X, OUTPUT_Y + (out * 18)));
        }
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // The == comparison keeps the menu valid only while the player still holds this very card
        // stack, not merely an equal one.
        return playerInv.m_36056_() == card && m_38889_(access, player, DBRegistry.BlockReg.ATM.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        var result = ItemStack.f_41583_;
        var slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_())
        {
            var stack = slot.m_7993_();
            result = stack.m_41777_();

            // From the output slots to the player inventory
            if (index >= 36)
            {
                // When nothing could be moved, returning the empty stack ends the transfer;
                // otherwise a drained slot is cleared and a partly moved one is marked changed.
                if (!this.m_38903_(stack, 0, 36, false))
                {
                    return ItemStack.f_41583_;
                }

                if (stack.m_41619_())
                {
                    slot.m_5852_(ItemStack.f_41583_);
                }
                else
                {
                    slot.m_6654_();
                }
            }
            else if (!this.m_38903_(stack, 36, this.f_38839_.size(), false))
            {
                return ItemStack.f_41583_;
            }
        }

        // The copy taken before the move is returned when anything was moved.
        return result;
    }

    @Override
    public void m_6877_(Player player)
    {
        // Each non-empty output stack is offered to the player inventory, and only when m_36054_
        // returns false is it passed to player.m_36176_, so withdrawn items stay with the player
        // when the screen closes.
        var count = this.output.m_6643_();

        for (var out = 0; out < count; out++)
        {
            var itemStack = this.output.m_8020_(out);

            if (!itemStack.m_41619_() && !this.playerInv.m_36054_(itemStack))
            {
                player.m_36176_(itemStack, false);
            }
        }

        super.m_6877_(player);
    }

    public void sendWithdrawPacket(double amount)
    {
        // A withdrawal larger than the cached balance is dropped silently and sends no packet,
        // while an amount equal to the balance is allowed and leaves zero. For example, a balance
        // of 50 and an amount of 20 leaves 30 locally and sends 20 to the server.
        if (amount > this.balance)
        {
            return;
        }

        this.setBalance(this.balance - amount);
        DBNetwork.CHANNEL.sendToServer(new ServerBoundAtmWithdrawPacket(this.blockPos, amount));
        // The sound plays on the player held by the inventory, once per accepted withdrawal.
        this.playerInv.f_35978_.m_5496_(SoundEvents.f_11871_, 1.0F, 1.0F);
    }

    @Override
    public ItemStack getCard()
    {
        return this.card;
    }

    public double getBalance()
    {
        return this.balance;
    }

    /**
     * The display component is rebuilt on every change, so getBalanceComponent never shows a stale
     * value.
     */
    public void setBalance(double balance)
    {
        this.balance = balance;
        this.balanceComponent = new TextComponent(VirtualBalance.getString(balance));
    }

    public Component getBalanceComponent()
    {
        return this.balanceComponent;
    }

    /**
     * Slot that refuses any item placed into it, so output slots can only be emptied.
     */
    private static class OutputSlot extends Slot
    {
        public OutputSlot(Container container, int id, int x, int y)
        {
            super(container, id, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack itemStack)
        {
            return false;
        }
    }
}
