/*
 * Asks the server to mark a warrant as removed, with the warrant's UUID as the only payload. The
 * handler goes on only when the sender's police capability lists that UUID among its known
 * warrants and the saved report data still holds a warrant under it. It then sets the status to
 * REMOVED and broadcasts the change under the sender's display name.
 */
package garvorix.core.network;

import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PoliceCapability;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundRemoveWarrantPacket {

    /**
     * Identifier of the warrant; it must be a key both in the player's known warrants and in the
     * saved warrant map before anything changes.
     */
    private final UUID id;

    public ServerBoundRemoveWarrantPacket(UUID id) {
        this.id = id;
    }

    public static ServerBoundRemoveWarrantPacket fromBytes(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        return new ServerBoundRemoveWarrantPacket(uuid);
    }

    public static void toBytes(ServerBoundRemoveWarrantPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.id);
    }

    public static void handlePacket(ServerBoundRemoveWarrantPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A player without the police capability is checked against the known warrants of
                // PoliceCapability.EMPTY instead.
                if(!player.getCapability(PoliceModule.POLICE_CAPABILITY).orElse(PoliceCapability.EMPTY).getKnownWarrants().containsKey(message.id)) {
                    return;
                }
                DBReportData data = DBReportData.get(player.m_20194_());
                Warrant warrant = data.getWarrants().get(message.id);
                if(null == warrant) {
                    return;
                }
                // The warrant fetched above only proves the id exists; the update itself is keyed
                // by message.id.
                data.updateAndBroadcastWarrant(player.m_20194_(), player.m_5446_().getString(), message.id, WarrantStatus.REMOVED);
            });
        }
        context.setPacketHandled(true);
    }
}
