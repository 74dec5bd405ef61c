/*
 * Opens the sender's pocket menu on the server thread in answer to an empty request. No bytes are
 * written or read. The menu opens only when the sender has the pocket capability, which is cast to
 * PocketCapability and passed to DBRegistry.MenuReg.openPocketMenu.
 */
package garvorix.core.network;

import garvorix.DBRegistry;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PocketCapability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundOpenPocketPacket {

    public static ServerBoundOpenPocketPacket fromBytes(FriendlyByteBuf buf) {
        return new ServerBoundOpenPocketPacket();
    }

    public static void toBytes(ServerBoundOpenPocketPacket msg, FriendlyByteBuf buf) {

    }

    public static void handlePacket(ServerBoundOpenPocketPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                context.getSender().getCapability(PoliceModule.POCKET_CAPABILITY).ifPresent(capability -> DBRegistry.MenuReg.openPocketMenu(context.getSender(), (PocketCapability) capability));
            });
        }
        // The packet is marked handled whatever its direction or sender.
        context.setPacketHandled(true);
    }
}
