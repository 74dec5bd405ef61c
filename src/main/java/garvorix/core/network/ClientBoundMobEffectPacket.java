/*
 * Carries one mob effect change from server to client: the effect's registry key, a numeric entity
 * id and a duration. MobEffectEvents builds it with addEffect or removeEffect. toBytes and
 * fromBytes write and read the three fields in the same order. On the client's main thread,
 * handlePacket looks the entity up in the client level and either applies a new effect instance or
 * removes the effect.
 */
package garvorix.core.network;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientBoundMobEffectPacket
{
	/**
	 * Numeric id taken from m_142049_ on the server; fromBytes reads it into a local named uuid,
	 * but the value is this int.
	 */
	protected int entity;
	protected ResourceLocation effect;
	protected int duration;

	/**
	 * Leaves all fields unset; the factories and fromBytes go through the private constructor
	 * instead.
	 */
	public ClientBoundMobEffectPacket()
	{
	}

	private ClientBoundMobEffectPacket(final ResourceLocation effect, final int entity, final int duration)
	{
		this.effect = effect;
		this.entity = entity;
		this.duration = duration;
	}

	public static ClientBoundMobEffectPacket addEffect(final ResourceLocation effect, final int entity, final int duration)
	{
		return new ClientBoundMobEffectPacket(effect, entity, duration);
	}

	// A duration of -1 tells the client to remove the effect
	public static ClientBoundMobEffectPacket removeEffect(final ResourceLocation effect, final int entity)
	{
		return new ClientBoundMobEffectPacket(effect, entity, -1);
	}

	public static ClientBoundMobEffectPacket fromBytes(final FriendlyByteBuf buf)
	{
		final ResourceLocation effect = buf.m_130281_();
		// The read order must mirror toBytes: key, entity int, then duration int. Swapping the two
		// ints would look up the duration as an entity id.
		final int uuid = buf.readInt();
		final int duration = buf.readInt();

		return new ClientBoundMobEffectPacket(effect, uuid, duration);
	}

	public static void toBytes(final ClientBoundMobEffectPacket msg, final FriendlyByteBuf buf)
	{
		buf.m_130085_(msg.effect);
		buf.writeInt(msg.entity);
		buf.writeInt(msg.duration);
	}

	public static void handlePacket(final ClientBoundMobEffectPacket message, final Supplier<NetworkEvent.Context> contextSupplier)
	{
		final NetworkEvent.Context context = contextSupplier.get();
		// Work happens only on the client, queued with enqueueWork so it runs on the main thread;
		// the packet is marked handled on either side.
		if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT)
		{
			context.enqueueWork(() ->
			{
				final Optional<Level> clientLevel = ClientNetworkUtils.getClientWorld(context);
				if (clientLevel.isEmpty()) return;

				final MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(message.effect);
				// If no entity has that id, or it is not a LivingEntity, the packet does nothing.
				final Entity entity = clientLevel.get().m_6815_(message.entity);
				if (entity instanceof LivingEntity livingEntity)
				{
					// Any duration above zero adds and anything else removes. For example, 200
					// adds an instance lasting 200, while removeEffect's -1, or an addEffect with
					// 0, both end in m_21195_.
					if (message.duration > 0)
					{
						livingEntity.m_7292_(new MobEffectInstance(effect, message.duration));
					}
					else
					{
						livingEntity.m_21195_(effect);
					}
				}
			});
		}
		//noinspection ConstantConditions
		context.setPacketHandled(true);
	}
}
