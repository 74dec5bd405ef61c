/*
 * Performs an ATM cash withdrawal on the server. A positive, finite amount is taken from the
 * player's economy balance, turned into cash item stacks and put into the open AtmMenu's output.
 * Any overflow goes to the player's inventory and, failing that, to m_36176_. The menu's shown
 * balance is refreshed and the withdrawal is logged through MessageUtils. Nothing happens unless
 * the block at the sent position is the ATM and the player's open menu is an AtmMenu.
 */
package garvorix.core.network;

import garvorix.DBRegistry;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.menu.AtmMenu;
import garvorix.module.economy.saveddata.DBEconomyData;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Withdraw money from ATM.
 */
public class ServerBoundAtmWithdrawPacket {

    private BlockPos pos;
    private double amount;

    public ServerBoundAtmWithdrawPacket(BlockPos pos, double amount) {
        this.pos = pos;
        this.amount = amount;
    }

    public static ServerBoundAtmWithdrawPacket fromBytes(final FriendlyByteBuf buf) {
        final BlockPos pos = buf.m_130135_();
        final double amount = buf.readDouble();
        return new ServerBoundAtmWithdrawPacket(pos, amount);
    }

    public static void toBytes(final ServerBoundAtmWithdrawPacket msg, final FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeDouble(msg.amount);
    }

    public static void handlePacket(final ServerBoundAtmWithdrawPacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                // NaN, infinities, zero and negative amounts are dropped first, so only amounts
                // above zero reach the economy data.
                if (!Double.isFinite(message.amount) || message.amount <= 0) {
                    return;
                }
                if (!context.getSender().f_19853_.m_8055_(message.pos).m_60713_(DBRegistry.BlockReg.ATM.get())) {
                    return;
                }
                final AbstractContainerMenu containerMenu = context.getSender().f_36096_;
                if (containerMenu instanceof final AtmMenu menu) {
                    final DBEconomyData data = DBEconomyData.get(context.getSender().m_20194_());
                    final UUID playerId = context.getSender().m_142081_();
                    // Simulate the removal first to check that it can go through.
                    if (data.remove(playerId, message.amount, true)) {
                        data.remove(playerId, message.amount, false);
                        // Read again after the real removal, so the menu and the log both show the
                        // value left in the account.
                        final double balance = data.check(playerId);

                        menu.setBalance(balance);
                        // The cash items are built from the requested amount, not from the change
                        // in balance.
                        final List<ItemStack> cashItems = EconomyHandler.convertToItems(message.amount);
                        for (final ItemStack cashItem : cashItems) {
                            final ItemStack remainder = menu.output.m_19173_(cashItem);
                            // A stack the output cannot fully take goes to the player's inventory;
                            // only if m_36054_ reports false is it passed to m_36176_.
                            if (!remainder.m_41619_() && !context.getSender().m_150109_().m_36054_(remainder)) {
                                context.getSender().m_36176_(remainder, false);
                            }
                        }

                        MessageUtils.logAtmWithdrawal(context.getSender().m_5446_().getString(), message.amount, balance);
                    }
                }
            });
        }
        context.setPacketHandled(true);
    }
}
