/*
 * Tells a client to add, update or dismiss one police report in ReportLocalData.REPORTS, keyed by
 * an int id. The action byte is a bit set, so one packet can carry several of the three steps. The
 * report travels as the tag from serializeNBT and is rebuilt with new Report on receipt, and
 * handlePacket applies the steps on the client's main thread.
 */
package garvorix.core.network;

import garvorix.client.ReportLocalData;
import garvorix.module.police.report.Report;
import garvorix.util.MessageUtils;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundReportPacket
{
	private final byte action;
	private final int id;
	private final Report report;

	public ClientBoundReportPacket(final byte action, final int id, final Report report)
	{
		this.action = action;
		this.id = id;
		this.report = report;
	}

	public static ClientBoundReportPacket fromBytes(final FriendlyByteBuf buf)
	{
		final byte action = buf.readByte();
		final int id = buf.readInt();
		// The report tag is read after the byte and the int, in the order toBytes writes them.
		final Report report = new Report(buf.m_130260_());
		return new ClientBoundReportPacket(action, id, report);
	}

	public static void toBytes(final ClientBoundReportPacket msg, final FriendlyByteBuf buf)
	{
		buf.writeByte(msg.action);
		buf.writeInt(msg.id);
		buf.m_130079_(msg.report.serializeNBT());
	}

	public static void handlePacket(final ClientBoundReportPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() ->
			{
				// Action bits: 1 = add, 2 = update existing, 4 = dismiss
				if ((message.action & 2) > 0 && ReportLocalData.REPORTS.containsKey(message.id))
				{
					ReportLocalData.REPORTS.put(message.id, message.report);
					ReportLocalData.onChanged();
				}
				if ((message.action & 1) > 0)
				{
					ReportLocalData.REPORTS.put(message.id, message.report);
					ReportLocalData.onChanged();
				}
				// The message from MessageUtils.component, italic and gray with the id from
				// Report.getStringId, goes to the client player's m_5661_ only when
				// ReportLocalData.dismiss returns true and a client player is present.
				if ((message.action & 4) > 0 && ReportLocalData.dismiss(message.id, message.report.getRemovedBy()))
				{
					ReportLocalData.onChanged();

					ClientNetworkUtils.getClientPlayer(context).ifPresent(p -> p.m_5661_(MessageUtils.component(
						"message.report.dismissed", Report.getStringId(message.id))
						.m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY), false));
				}
			});
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}
}
