/*
 * Adds a shop entry to a cash register on the server. The price comes from the packet and the item
 * from slot 0 of the open CashRegisterEditMenu's copy container. The entry is added only when the
 * price is finite and not negative, the block entity at the sent position is a
 * CashRegisterBlockEntity owned by the sender, the open menu is a CashRegisterEditMenu, and that
 * slot holds an item.
 */
package garvorix.core.network;

import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.menu.CashRegisterEditMenu;
import garvorix.module.civilian.profession.ShopEntry;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Add a trade to a cash register shop.
 */
public class ServerBoundCashRegisterAddTradePacket {

    private BlockPos pos;
    private double price;

    public ServerBoundCashRegisterAddTradePacket(BlockPos pos, double price) {
        this.pos = pos;
        this.price = price;
    }

    public static ServerBoundCashRegisterAddTradePacket fromBytes(final FriendlyByteBuf buf) {
        final BlockPos pos = buf.m_130135_();
        final double price = buf.readDouble();
        return new ServerBoundCashRegisterAddTradePacket(pos, price);
    }

    public static void toBytes(final ServerBoundCashRegisterAddTradePacket msg, final FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeDouble(msg.price);
    }

    public static void handlePacket(final ServerBoundCashRegisterAddTradePacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                // Zero passes this check, so a trade may be free; NaN and infinities are refused.
                if (!Double.isFinite(message.price) || message.price < 0) {
                    return;
                }
                final BlockEntity entity = context.getSender().f_19853_.m_7702_(message.pos);
                if (entity instanceof final CashRegisterBlockEntity blockEntity) {
                    // Ownership is checked against the sender's UUID before the open menu is
                    // looked at.
                    if (!blockEntity.isOwner(context.getSender().m_142081_())) {
                        return;
                    }

                    final AbstractContainerMenu containerMenu = context.getSender().f_36096_;
                    if (containerMenu instanceof final CashRegisterEditMenu menu) {
                        // The item comes from the server's own menu state, not from the packet,
                        // which carries only the price.
                        final ItemStack itemStack = menu.copy.m_8020_(0);
                        if (itemStack.m_41619_()) {
                            return;
                        }

                        // The entry is built from m_41777_ of the slot stack and the price as
                        // sent.
                        blockEntity.addShopEntry(new ShopEntry(itemStack.m_41777_(), message.price));
                    }
                }
            });
        }
        context.setPacketHandled(true);
    }
}
