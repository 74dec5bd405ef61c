/*
 * Client-to-server request with no payload that opens the sender's pocket menu. On the server it
 * reads the sender's pocket capability and opens a PocketMenu over its inventory. It also writes
 * the pocket's NBT into the open-menu buffer for the client.
 */
package garvorix.network;

import garvorix.menu.PocketMenu;
import garvorix.police.PoliceModule;
import garvorix.police.capability.IPocket;
import garvorix.police.capability.PocketCapability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class COpenPocketPacket {

    public static COpenPocketPacket fromBytes(FriendlyByteBuf buf) {
        return new COpenPocketPacket();
    }

    public static void toBytes(COpenPocketPacket msg, FriendlyByteBuf buf) {
    }

    @SuppressWarnings("deprecation")
    public static void handlePacket(COpenPocketPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Packets that arrive on the client or have no sender are ignored but still marked
        // handled.
        if (context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                // A player without the capability gets PocketCapability.EMPTY instead of an error.
                IPocket iPocket = context.getSender().getCapability(PoliceModule.POCKET_CAPABILITY).orElse(PocketCapability.EMPTY);
                NetworkHooks.openGui(context.getSender(), new SimpleMenuProvider(((i, p, pl) -> new PocketMenu(i, p, iPocket.getInventory())), TextComponent.f_131282_), buf -> {
                    buf.m_130079_(iPocket.serializeNBT());
                });
            });
        }
        context.setPacketHandled(true);
    }

}
