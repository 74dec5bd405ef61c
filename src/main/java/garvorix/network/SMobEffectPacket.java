/*
 * Server-to-client message that adds or removes a mob effect on an entity in the client's level.
 * The factory methods build the two kinds. The codec writes the effect's registry name, then two
 * ints, and the handler applies the change on the client thread.
 */
package garvorix.network;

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

public class SMobEffectPacket {

    /**
     * Entity ID resolved against the client level.
     */
    protected int entity;
    protected ResourceLocation effect;
    protected int duration;

    public SMobEffectPacket() {
    }

    private SMobEffectPacket(ResourceLocation effect, int entity, int duration) {
        this.effect = effect;
        this.entity = entity;
        this.duration = duration;
    }

    public static SMobEffectPacket addEffect(ResourceLocation effect, int entity, int duration) {
        return new SMobEffectPacket(effect, entity, duration);
    }

    public static SMobEffectPacket removeEffect(ResourceLocation effect, int entity) {
        // A duration of -1 marks removal; the handler treats any duration of 0 or less the same
        // way.
        return new SMobEffectPacket(effect, entity, -1);
    }

    public static SMobEffectPacket fromBytes(FriendlyByteBuf buf) {
        // Fields are read in the order toBytes writes them: effect name, entity, duration.
        ResourceLocation effect = buf.m_130281_();
        int uuid = buf.readInt();
        int duration = buf.readInt();

        return new SMobEffectPacket(effect, uuid, duration);
    }

    public static void toBytes(SMobEffectPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.effect);
        buf.writeInt(msg.entity);
        buf.writeInt(msg.duration);
    }

    @SuppressWarnings("deprecation")
    public static void handlePacket(SMobEffectPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            context.enqueueWork(() -> {
                Optional<Level> clientLevel = ClientNetworkUtils.getClientWorld(context);
                // Without a client level the packet is dropped.
                if (clientLevel.isEmpty()) {
                    return;
                }

                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(message.effect);
                // A missing or non-living entity leaves the packet without effect.
                Entity entity = clientLevel.get().m_6815_(message.entity);
                if (entity instanceof LivingEntity livingEntity) {
                    if (message.duration > 0) {
                        // Added with amplifier 0 and the constructor's default flags.
                        livingEntity.m_7292_(new MobEffectInstance(effect, message.duration));
                    } else {
                        livingEntity.m_21195_(effect);
                    }
                }
            });
        }
        context.setPacketHandled(true);
    }

}
