/*
 * Sends the index of a chosen trade to the server, where the player gives up one of the traded
 * item in exchange for cash items. The handler works only on the player's open NpcMenu and looks
 * up the trade in the menu's config. It then takes one matching item, counts the trade on the menu
 * and hands out the trade's value as item stacks.
 */
package garvorix.core.network;

import garvorix.core.entity.NpcEntity;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.menu.NpcMenu;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundNpcTradePacket {

    private int selected;

    public ServerBoundNpcTradePacket(int selected) {
        this.selected = selected;
    }

    public static ServerBoundNpcTradePacket fromBytes(FriendlyByteBuf buf) {
        int selected = buf.readInt();
        return new ServerBoundNpcTradePacket(selected);
    }

    public static void toBytes(ServerBoundNpcTradePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.selected);
    }

    public static void handlePacket(ServerBoundNpcTradePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                AbstractContainerMenu container = context.getSender().f_36096_;
                if(!(container instanceof NpcMenu menu) || menu.getNpc() == null) {
                    return;
                }
                // The index comes straight from the client; if NpcEntity.getTradeItem cannot
                // resolve it, the Optional is empty and the handler returns.
                int tradeId = message.selected;
                Optional<Map.Entry<Item, Integer>> oTradeItem = NpcEntity.getTradeItem(menu.getConfig(), tradeId);
                if(oTradeItem.isEmpty()) {
                    return;
                }
                // Finds an inventory slot holding the trade item's m_7968_ stack; a negative
                // result means there is none, so nothing is traded.
                int slot = context.getSender().m_150109_().m_36030_(oTradeItem.get().getKey().m_7968_());
                if(slot < 0) {
                    return;
                }
                ItemStack tradeItem = context.getSender().m_150109_().m_8020_(slot);
                if(tradeItem.m_41619_()) {
                    return;
                }
                // The integer value of the trade is converted to cash stacks before the traded
                // item is shrunk by one.
                int value = oTradeItem.get().getValue();
                List<ItemStack> cash = EconomyHandler.convertToItems(value);

                tradeItem.m_41774_(1);
                // The trade count is raised by one and updateCanTrade is rerun after every trade,
                // so the menu's state follows the new total.
                menu.setTradeCount(menu.getTradeCount() + 1);
                menu.updateCanTrade();
                for(ItemStack itemStack : cash) {
                    if(!context.getSender().m_150109_().m_36054_(itemStack)) {
                        context.getSender().m_36176_(itemStack, false);
                    }
                }
            });
        }
        context.setPacketHandled(true);
    }
}
