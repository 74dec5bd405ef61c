/*
 * Sends a player's duty and radio flags from the server to that client and applies them to
 * PoliceModule.POLICE_CAPABILITY, also switching the report HUD in ReportLocalData. The two
 * booleans go through toBytes and fromBytes in a fixed order. handlePacket runs the update on the
 * client's main thread.
 */
package garvorix.core.network;

import garvorix.client.ReportLocalData;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.PoliceCapability;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Mirrors the duty and radio flags onto the client player's police capability and its report HUD.
 */
public class ClientBoundSyncPoliceCapabilityPacket
{
	/**
	 * Passed to the capability through setActive.
	 */
	private final boolean onDuty;
	private final boolean hasRadio;

	public ClientBoundSyncPoliceCapabilityPacket(boolean onDuty, boolean hasRadio)
	{
		this.onDuty = onDuty;
		this.hasRadio = hasRadio;
	}

	public static ClientBoundSyncPoliceCapabilityPacket fromBytes(final FriendlyByteBuf buf)
	{
		// onDuty is read first, matching toBytes. Swapping them would leave the HUD result
		// unchanged, since it needs both flags, but a packet with true,false would then set active
		// to false and the radio to true.
		final boolean onDuty = buf.readBoolean();
		final boolean hasRadio = buf.readBoolean();
		return new ClientBoundSyncPoliceCapabilityPacket(onDuty, hasRadio);
	}

	public static void toBytes(final ClientBoundSyncPoliceCapabilityPacket msg, final FriendlyByteBuf buf)
	{
		buf.writeBoolean(msg.onDuty);
		buf.writeBoolean(msg.hasRadio);
	}

	public static void handlePacket(final ClientBoundSyncPoliceCapabilityPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() ->
			{
				Optional<Player> player = ClientNetworkUtils.getClientPlayer(context);
				// With no client player, nothing is applied, but the packet is still marked
				// handled below.
				if (player.isEmpty()) return;

				//noinspection ConstantConditions
				player.get().getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent(cap ->
				{
					// The HUD is switched only when the capability is present. For example, onDuty
					// true with hasRadio false sets the capability active and calls
					// setHudEnabled(false).
					PoliceCapability policeCapability = (PoliceCapability) cap;
					policeCapability.setActive(message.onDuty);
					policeCapability.setHasRadio(message.hasRadio);
					// The report HUD shows for the client's own player on duty with a radio.
					ReportLocalData.setHudEnabled(message.onDuty && message.hasRadio);
				});
			});
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}
}
