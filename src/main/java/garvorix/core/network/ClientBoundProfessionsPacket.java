/*
 * Sends the server's full profession map to clients and installs it into
 * CivilianModule.PROFESSION_MAP. The map travels through a Codec from ResourceLocation keys to
 * Profession.CODEC values. The constructor replaces the map at once outside the client
 * distribution, and on a client handlePacket queues the same replacement on the main thread.
 */
package garvorix.core.network;

import com.mojang.serialization.Codec;

import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.profession.Profession;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundProfessionsPacket
{
	protected static final Codec<Map<ResourceLocation, Profession>> CODEC = Codec.unboundedMap(ResourceLocation.f_135803_, Profession.CODEC);

	protected Map<ResourceLocation, Profession> data;

	public ClientBoundProfessionsPacket(Map<ResourceLocation, Profession> data)
	{
		this.data = data;
		// Outside the client distribution, the map is replaced as soon as the packet is built, so
		// the server's copy matches what it sends; a client dist waits for handlePacket.
		if (FMLEnvironment.dist != Dist.CLIENT)
		{
			ClientBoundProfessionsPacket.updateProfessions(data);
		}
	}

	public static ClientBoundProfessionsPacket fromBytes(final FriendlyByteBuf buf)
	{
		// Decodes with the same CODEC that toBytes uses with m_130059_, so both ends must agree on
		// Profession.CODEC.
		final Map<ResourceLocation, Profession> data = buf.m_130057_(CODEC);
		return new ClientBoundProfessionsPacket(data);
	}

	public static void toBytes(final ClientBoundProfessionsPacket msg, final FriendlyByteBuf buf)
	{
		buf.m_130059_(CODEC, msg.data);
	}

	public static void handlePacket(final ClientBoundProfessionsPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() -> ClientBoundProfessionsPacket.updateProfessions(message.data));
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}

	private static void updateProfessions(final Map<ResourceLocation, Profession> data)
	{
		// Clearing first makes this a full replace: a profession absent from data is gone
		// afterwards, and an empty map leaves PROFESSION_MAP empty.
		CivilianModule.PROFESSION_MAP.clear();
		CivilianModule.PROFESSION_MAP.putAll(data);
	}
}
