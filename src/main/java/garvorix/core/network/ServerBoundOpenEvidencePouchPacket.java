/*
 * Opens the sender's evidence pouch menu in answer to an empty request. The packet has no fields,
 * so toBytes writes nothing and fromBytes builds a fresh instance. On the server, the menu opens
 * only while the sender's police capability reports active, and only if the pouch capability is
 * present.
 */
package garvorix.core.network;

import garvorix.DBRegistry;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.PoliceCapability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundOpenEvidencePouchPacket {

    public static ServerBoundOpenEvidencePouchPacket fromBytes(FriendlyByteBuf buf) {
        return new ServerBoundOpenEvidencePouchPacket();
    }

    public static void toBytes(ServerBoundOpenEvidencePouchPacket msg, FriendlyByteBuf buf) {

    }

    public static void handlePacket(ServerBoundOpenEvidencePouchPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                // A player without the police capability falls back to PoliceCapability.EMPTY
                // rather than null, so isActive can be called in either case.
                PoliceCapability iKit = context.getSender().getCapability(PoliceModule.POLICE_CAPABILITY).orElse(PoliceCapability.EMPTY);
                if(iKit.isActive()) {
                    context.getSender().getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).ifPresent(capability -> DBRegistry.MenuReg.openEvidencePouchMenu(context.getSender(), (EvidencePouchCapability) capability));
                }
            });
        }
        context.setPacketHandled(true);
    }
}
