/*
 * Removes a shop entry by index from a cash register on the server. The handler looks up the block
 * entity at the sent position. When it is a CashRegisterBlockEntity owned by the sender, the index
 * is passed to removeShopEntry; any other case is ignored.
 */
package garvorix.core.network;

import garvorix.core.blockentity.CashRegisterBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Remove a trade from a cash register shop.
 */
public class ServerBoundCashRegisterRemoveTradePacket {

    private BlockPos pos;
    /**
     * Position in the register's list of shop entries, as chosen on the client.
     */
    private int index;

    public ServerBoundCashRegisterRemoveTradePacket(BlockPos pos, int index) {
        this.pos = pos;
        this.index = index;
    }

    public static ServerBoundCashRegisterRemoveTradePacket fromBytes(final FriendlyByteBuf buf) {
        final BlockPos pos = buf.m_130135_();
        // Read as a plain int after the position, in the same order toBytes writes them.
        final int index = buf.readInt();
        return new ServerBoundCashRegisterRemoveTradePacket(pos, index);
    }

    public static void toBytes(final ServerBoundCashRegisterRemoveTradePacket msg, final FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.index);
    }

    public static void handlePacket(final ServerBoundCashRegisterRemoveTradePacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                final BlockEntity entity = context.getSender().f_19853_.m_7702_(message.pos);
                if (entity instanceof final CashRegisterBlockEntity blockEntity) {
                    // Unlike the add handler, no open menu is required; ownership of the register
                    // alone allows the removal.
                    if (!blockEntity.isOwner(context.getSender().m_142081_())) {
                        return;
                    }

                    // The index arrives as the client sent it, and no range check is made in this
                    // handler.
                    blockEntity.removeShopEntry(message.index);
                }
            });
        }
        context.setPacketHandled(true);
    }
}
