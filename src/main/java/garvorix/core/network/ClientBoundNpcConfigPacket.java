/*
 * Sends the server's whole map of NPC configs to clients and installs it into NpcModule's shared
 * NPC_CONFIG_MAP and NPC_CONFIG_LIST. The map goes over the wire with a Codec built from
 * ResourceLocation.f_135803_ keys and NpcConfig.CODEC values. Building the packet outside the
 * client distribution already updates the local tables, while a client gets them when handlePacket
 * queues updateNpcConfigs on its main thread.
 */
package garvorix.core.network;

import com.mojang.serialization.Codec;

import garvorix.module.npc.NpcConfig;
import garvorix.module.npc.NpcModule;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class ClientBoundNpcConfigPacket
{
	protected static final Codec<Map<ResourceLocation, NpcConfig>> CODEC = Codec.unboundedMap(ResourceLocation.f_135803_, NpcConfig.CODEC);

	protected Map<ResourceLocation, NpcConfig> data;

	public ClientBoundNpcConfigPacket(Map<ResourceLocation, NpcConfig> data)
	{
		this.data = data;
		// Where dist is not CLIENT, building the packet to send is what refreshes the server's own
		// tables. On a client dist, the tables change only when handlePacket runs, even for
		// packets built by fromBytes.
		if (FMLEnvironment.dist != Dist.CLIENT)
		{
			ClientBoundNpcConfigPacket.updateNpcConfigs(data);
		}
	}

	public static ClientBoundNpcConfigPacket fromBytes(final FriendlyByteBuf buf)
	{
		// m_130057_ decodes with the same CODEC that toBytes passes to m_130059_, so both sides
		// must share NpcConfig.CODEC.
		final Map<ResourceLocation, NpcConfig> data = buf.m_130057_(CODEC);
		return new ClientBoundNpcConfigPacket(data);
	}

	public static void toBytes(final ClientBoundNpcConfigPacket msg, final FriendlyByteBuf buf)
	{
		buf.m_130059_(CODEC, msg.data);
	}

	public static void handlePacket(final ClientBoundNpcConfigPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() -> ClientBoundNpcConfigPacket.updateNpcConfigs(message.data));
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}

	private static void updateNpcConfigs(final Map<ResourceLocation, NpcConfig> data)
	{
		// A full replace: clearing before putAll drops keys missing from the new data. The list is
		// rebuilt from the same key set and sorted with compareNamespaced, so it holds exactly the
		// map's keys, in sorted order and with no duplicates.
		NpcModule.NPC_CONFIG_MAP.clear();
		NpcModule.NPC_CONFIG_MAP.putAll(data);
		NpcModule.NPC_CONFIG_LIST.clear();
		NpcModule.NPC_CONFIG_LIST.addAll(data.keySet());
		NpcModule.NPC_CONFIG_LIST.sort(ResourceLocation::compareNamespaced);
	}
}
