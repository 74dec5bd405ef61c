/*
 * Holds the card being used at an ATM and lets the screen submit a four-digit PIN for the block
 * position. At construction it records whether the card has no owner or is owned by this player.
 * It also lays out the 36 player inventory slots that subclasses build on. Shift-clicking moves
 * nothing here, and the menu stays valid only while the same card stack is held and the m_38889_
 * check against the ATM block passes.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.core.item.CreditCardItem;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundAtmPinPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AtmPinMenu extends AbstractContainerMenu
{
    protected static final int INVENTORY_X = 8;
    protected static final int INVENTORY_Y = 149;

    public final Inventory playerInv;
    protected final ContainerLevelAccess access;
    protected final BlockPos blockPos;
    protected final ItemStack card;

    protected boolean isCardUnclaimed;
    protected boolean isCardClaimed;

    public AtmPinMenu(int id, Inventory playerInv, BlockPos blockPos, ItemStack card)
    {
        this(DBRegistry.MenuReg.ATM_PIN.get(), id, playerInv, blockPos, card);
    }

    public AtmPinMenu(MenuType<?> type, int id, Inventory playerInv, BlockPos blockPos, ItemStack card)
    {
        super(type, id);
        this.playerInv = playerInv;
        // access pairs the player's level with the ATM position, and m_6875_ passes it to
        // m_38889_.
        this.access = ContainerLevelAccess.m_39289_(playerInv.f_35978_.f_19853_, blockPos);
        this.blockPos = blockPos;
        this.card = card;

        var cardOwner = CreditCardItem.getCardOwner(card);
        // Ownership is read once from the card. It counts as unclaimed when there is no owner and
        // as claimed when the owner equals this player's m_142081_ value; a card owned by someone
        // else leaves both flags false.
        this.isCardUnclaimed = cardOwner.isEmpty();
        this.isCardClaimed = cardOwner.isPresent() && cardOwner.get().equals(playerInv.f_35978_.m_142081_());

        // Player Inventory
        for (var k = 0; k < 3; ++k)
        {
            for (var j = 0; j < 9; ++j)
            {
                // Inventory slots 9 to 35 fill three rows of nine. For example, k 1 and j 2 gives
                // inventory slot 20 at x 44, y 167. These 27 slots take menu indices 0 to 26, and
                // the hotbar follows at 27 to 35.
                this.m_38897_(new Slot(playerInv, j + (k * 9) + 9, INVENTORY_X + (j * 18), INVENTORY_Y + (k * 18)));
            }
        }

        // Player Hotbar
        for (var l = 0; l < 9; ++l)
        {
            // Hotbar slots 0 to 8 share one row at y 207, below the three main rows.
            this.m_38897_(new Slot(playerInv, l, INVENTORY_X + (l * 18), 207));
        }
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return playerInv.m_36056_() == card && m_38889_(access, player, DBRegistry.BlockReg.ATM.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        // Shift-clicking moves nothing on the PIN screen, and the empty stack ends the transfer.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);
    }

    public void sendPinPacket(String pin)
    {
        // Only exactly four digits pass; "123", "12345" or "12a4" return without sending anything.
        if (!pin.matches("[0-9]{4}"))
        {
            return;
        }

        DBNetwork.CHANNEL.sendToServer(new ServerBoundAtmPinPacket(this.blockPos, pin));
    }

    public ItemStack getCard()
    {
        return this.card;
    }

    public boolean isCardUnclaimed()
    {
        return this.isCardUnclaimed;
    }

    public boolean isCardClaimed()
    {
        return this.isCardClaimed;
    }
}
