/*
 * Sets the client player's plot and zone visualizer flags from two booleans sent by the server.
 * toBytes and fromBytes move the flags in a fixed order. handlePacket applies them on the client's
 * main thread to the player's RegionModule.VISUALIZER_CAP capability.
 */
package garvorix.core.network;

import garvorix.module.region.RegionModule;
import garvorix.module.region.capability.VisualizerCapability;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundShowVisualizerPacket
{
	private final boolean showPlots;
	private final boolean showZones;

	public ClientBoundShowVisualizerPacket(boolean showPlots, boolean showZones)
	{
		this.showPlots = showPlots;
		this.showZones = showZones;
	}

	public static ClientBoundShowVisualizerPacket fromBytes(final FriendlyByteBuf buf)
	{
		// The read order, plots then zones, must match toBytes, or the two flags would swap.
		final boolean showPlots = buf.readBoolean();
		final boolean showZones = buf.readBoolean();
		return new ClientBoundShowVisualizerPacket(showPlots, showZones);
	}

	public static void toBytes(final ClientBoundShowVisualizerPacket msg, final FriendlyByteBuf buf)
	{
		buf.writeBoolean(msg.showPlots);
		buf.writeBoolean(msg.showZones);
	}

	public static void handlePacket(final ClientBoundShowVisualizerPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() ->
			{
				Optional<Player> player = ClientNetworkUtils.getClientPlayer(context);
				// Without a client player the packet is dropped, and without the capability
				// ifPresent skips it. Both flags are written together, so each applied packet sets
				// the whole visualizer state.
				if (player.isEmpty()) return;

				//noinspection ConstantConditions
				player.get().getCapability(RegionModule.VISUALIZER_CAP).ifPresent(cap ->
				{
					// The cast means whatever is attached under VISUALIZER_CAP has to be a
					// VisualizerCapability.
					VisualizerCapability visualizer = (VisualizerCapability) cap;
					visualizer.setShowPlots(message.showPlots);
					visualizer.setShowZones(message.showZones);
				});
			});
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}
}
