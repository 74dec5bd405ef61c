/*
 * Carries one on-duty flag from the server to a client and applies it to the local player's police
 * kit capability. toBytes writes the single boolean and fromBytes reads it back, so the two must
 * stay in step if fields are added. The handler acts only when the receiving side is the client,
 * and it makes the change inside enqueued work.
 */
package garvorix.core.network;

import garvorix.module.police.PoliceModule;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundPoliceOnDutyPacket {

    private final boolean onDuty;

    public ClientBoundPoliceOnDutyPacket(boolean onDuty) {
        this.onDuty = onDuty;
    }

    public static ClientBoundPoliceOnDutyPacket fromBytes(FriendlyByteBuf buf) {
        boolean onDuty = buf.readBoolean();
        return new ClientBoundPoliceOnDutyPacket(onDuty);
    }

    public static void toBytes(ClientBoundPoliceOnDutyPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.onDuty);
    }

    public static void handlePacket(ClientBoundPoliceOnDutyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // On any other reception side nothing is queued, yet the packet is still marked handled
        // below.
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            context.enqueueWork(() -> {
                // Get player
                Optional<Player> player = ClientNetworkUtils.getClientPlayer(context);
                // With no client player available the flag is dropped.
                if (player.isEmpty()) return;

                // If the player lacks the capability, ifPresent does nothing and the flag is lost.
                player.get().getCapability(PoliceModule.POLICE_KIT_CAPABILITY).ifPresent(capability -> capability.setActive(message.onDuty));
            });
        }
        context.setPacketHandled(true);
    }
}
