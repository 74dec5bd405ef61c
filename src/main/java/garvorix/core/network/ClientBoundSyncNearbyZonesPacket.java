/*
 * Replaces the client player's nearby-zone capability state with a tag sent from the server and
 * shows the zone names in NearbyZoneOverlay. The tag passes unchanged through toBytes and
 * fromBytes. On the client main thread, handlePacket deserializes it into NEARBY_ZONE_CAPABILITY
 * and then builds the overlay text from that capability.
 */
package garvorix.core.network;

import garvorix.client.menu.NearbyZoneOverlay;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.capability.NearbyZoneCapability;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundSyncNearbyZonesPacket
{
	private final CompoundTag tag;

	public ClientBoundSyncNearbyZonesPacket(CompoundTag tag)
	{
		this.tag = tag;
	}

	public static ClientBoundSyncNearbyZonesPacket fromBytes(final FriendlyByteBuf buf)
	{
		final CompoundTag tag = buf.m_130260_();
		return new ClientBoundSyncNearbyZonesPacket(tag);
	}

	public static void toBytes(final ClientBoundSyncNearbyZonesPacket msg, final FriendlyByteBuf buf)
	{
		buf.m_130079_(msg.tag);
	}

	public static void handlePacket(final ClientBoundSyncNearbyZonesPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() ->
			{
				Optional<Player> player = ClientNetworkUtils.getClientPlayer(context);
				if (player.isEmpty()) return;

				player.get().getCapability(CivilianModule.NEARBY_ZONE_CAPABILITY).ifPresent(cap ->
				{
					NearbyZoneCapability zoneCapability = (NearbyZoneCapability) cap;
					// The text is built after deserializeNBT, so it reflects the newly received
					// state rather than the previous one.
					zoneCapability.deserializeNBT(message.tag);
					StringBuilder builder = new StringBuilder();
					// Names are joined with no separator: zones A and B give the text AB, and no
					// zones give an empty text, which setText still receives.
					zoneCapability.getZoneNames().forEach(s ->
					{
						builder.append(s);
					});
					Component text = new TextComponent(builder.toString());
					NearbyZoneOverlay.setText(text);
				});
			});
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}
}
