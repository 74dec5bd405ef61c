/*
 * Carries a visualizer capability snapshot from server to client as a single CompoundTag.
 * fromBytes and toBytes move only that tag. handlePacket, on the client main thread, loads it into
 * the local player's VisualizerCapability through deserializeNBT.
 */
package garvorix.core.network;

import garvorix.module.region.RegionModule;
import garvorix.module.region.capability.VisualizerCapability;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundSyncVisualizerPacket {

    /**
     * The whole serialized capability state; encoder and decoder carry nothing else, so this tag
     * must hold everything the client needs.
     */
    private final CompoundTag tag;

    public ClientBoundSyncVisualizerPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientBoundSyncVisualizerPacket fromBytes(final FriendlyByteBuf buf) {
        final CompoundTag tag = buf.m_130260_();
        return new ClientBoundSyncVisualizerPacket(tag);
    }

    public static void toBytes(final ClientBoundSyncVisualizerPacket msg, final FriendlyByteBuf buf) {
        buf.m_130079_(msg.tag);
    }

    public static void handlePacket(final ClientBoundSyncVisualizerPacket message, final Supplier<NetworkEvent.Context> contextSupplier) {
        final NetworkEvent.Context context = contextSupplier.get();
        // A packet arriving on the server side skips the work but is still marked handled below.
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            context.enqueueWork(() -> {
                final Optional<Player> player = ClientNetworkUtils.getClientPlayer(context);
                // With no client player the snapshot is dropped and not retried.
                if (player.isEmpty()) {
                    return;
                }
                // ifPresent turns a player without the capability into a no-op; the cast assumes
                // whatever sits under VISUALIZER_CAP is a VisualizerCapability.
                player.get().getCapability(RegionModule.VISUALIZER_CAP).ifPresent(cap -> {
                    final VisualizerCapability visualizerCap = (VisualizerCapability) cap;
                    visualizerCap.deserializeNBT(message.tag);
                });
            });
        }
        context.setPacketHandled(true);
    }
}
