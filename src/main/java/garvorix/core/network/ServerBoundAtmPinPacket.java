/*
 * Handles PIN entry at an ATM on the server. A PIN sent from an open AtmPinMenu at an ATM block is
 * compared with the PIN stored in the player's economy balance, and a match leads to openAtmMenu
 * with the current balance. When the menu holds an unclaimed card and the player has no PIN yet,
 * the sent PIN becomes the player's PIN and the card is claimed in the same packet.
 */
package garvorix.core.network;

import garvorix.DBRegistry;
import garvorix.core.item.CreditCardItem;
import garvorix.core.menu.AtmPinMenu;
import garvorix.module.economy.VirtualBalance;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.util.MessageUtils;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Confirms the PIN code for the ATM Pin menu.
 */
public class ServerBoundAtmPinPacket {

    private BlockPos pos;
    private String pin;

    public ServerBoundAtmPinPacket(BlockPos pos, String pin) {
        this.pos = pos;
        this.pin = pin;
    }

    public static ServerBoundAtmPinPacket fromBytes(final FriendlyByteBuf buf) {
        final BlockPos pos = buf.m_130135_();
        // The argument 4 is passed both here and in toBytes; the two must stay equal for the
        // string to decode.
        final String pin = buf.m_130136_(4);
        return new ServerBoundAtmPinPacket(pos, pin);
    }

    public static void toBytes(final ServerBoundAtmPinPacket msg, final FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130072_(msg.pin, 4);
    }

    public static void handlePacket(final ServerBoundAtmPinPacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                // Work stops unless the block at the sent position checks out against the
                // registered ATM, so a position that is not an ATM does nothing.
                if (!context.getSender().f_19853_.m_8055_(message.pos).m_60713_(DBRegistry.BlockReg.ATM.get())) {
                    return;
                }
                final AbstractContainerMenu containerMenu = context.getSender().f_36096_;
                if (containerMenu instanceof final AtmPinMenu menu) {
                    // A menu holding neither an unclaimed nor a claimed card ends the handling
                    // before the economy data is touched.
                    if (!menu.isCardUnclaimed() && !menu.isCardClaimed()) {
                        return;
                    }

                    final DBEconomyData data = DBEconomyData.get(context.getSender().m_20194_());
                    final UUID playerId = context.getSender().m_142081_();
                    // Because of getOrCreateBalance, the first PIN attempt already creates a
                    // balance entry for the player.
                    final VirtualBalance balance = data.getOrCreateBalance(playerId);

                    // Example: unclaimed card, no stored PIN, PIN p sent. setPin(p) stores it, the
                    // equality check below holds so claimCard runs, and the final check also
                    // holds, so one packet sets the PIN, claims the card and opens the ATM. With a
                    // claimed card only the final check applies, and a wrong PIN does nothing and
                    // sends no reply.
                    if (menu.isCardUnclaimed()) {
                        // If the credit card is unclaimed, set the PIN automatically without prompting.
                        if (!balance.hasPin()) {
                            // Only when setPin reports success is m_77762_ called on the data and
                            // the success message sent.
                            if (balance.setPin(message.pin)) {
                                data.m_77762_();
                                context.getSender().m_5661_(MessageUtils.component("commands.dbb.pin.set.success.single",
                                        context.getSender().m_5446_().getString(), message.pin), false);
                            }
                        }

                        // Check if the input matches the player's PIN.
                        if (message.pin.equals(balance.getPin())) {
                            // Claim the unclaimed card to the current player.
                            if (CreditCardItem.claimCard(context.getSender(), menu.getCard())) {
                                // Put the claimed card into the player's selected slot.
                                context.getSender().m_150109_().m_6836_(context.getSender().m_150109_().f_35977_, menu.getCard());
                            }
                        }
                    }

                    // The player has a PIN and has entered the correct PIN, proceed.
                    if (balance.hasPin() && balance.getPin().equals(message.pin)) {
                        // The ATM menu receives balance.getBalance() as read at this moment; the
                        // withdraw handler later updates it through setBalance.
                        context.getSender().m_6915_();
                        DBRegistry.MenuReg.openAtmMenu(context.getSender(), message.pos, balance.getBalance());
                    }
                }
            });
        }
        // Marked handled for every packet, including ones on the wrong side or with no sender.
        context.setPacketHandled(true);
    }
}
