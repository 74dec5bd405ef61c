/*
 * Sends the full set of warrants to the client, which rebuilds its local copy from them. The wire
 * format is an int count followed by one tag per warrant from serializeNBT, read back through the
 * Warrant tag constructor. handlePacket then replaces ReportLocalData.WARRANTS on the client main
 * thread and calls onChanged.
 */
package garvorix.core.network;

import garvorix.client.ReportLocalData;
import garvorix.module.police.warrant.Warrant;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync warrant report data to client.
 */
public class ClientBoundSyncWarrantsPacket {

    private final List<Warrant> warrants;

    public ClientBoundSyncWarrantsPacket(List<Warrant> warrants) {
        this.warrants = warrants;
    }

    public static ClientBoundSyncWarrantsPacket fromBytes(final FriendlyByteBuf buf) {
        // The count that toBytes writes first tells this loop how many tags to read, so both
        // methods must keep the same order.
        final int size = buf.readInt();
        final List<Warrant> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Warrant(buf.m_130260_()));
        }
        return new ClientBoundSyncWarrantsPacket(list);
    }

    public static void toBytes(final ClientBoundSyncWarrantsPacket msg, final FriendlyByteBuf buf) {
        buf.writeInt(msg.warrants.size());
        for (Warrant warrant : msg.warrants) {
            buf.m_130079_(warrant.serializeNBT());
        }
    }

    public static void handlePacket(final ClientBoundSyncWarrantsPacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            context.enqueueWork(() -> {
                // Clearing first makes each packet a full replacement: a warrant absent from the
                // list disappears locally, and an empty list empties the map.
                ReportLocalData.WARRANTS.clear();
                for (Warrant warrant : message.warrants) {
                    // Keyed by getPlayer, so when two warrants in the list share a player only the
                    // later one is kept.
                    ReportLocalData.WARRANTS.put(warrant.getPlayer(), warrant);
                }
                // Called once after the whole map is rebuilt, even when it ends up empty.
                ReportLocalData.onChanged();
            });
        }
        context.setPacketHandled(true);
    }
}
