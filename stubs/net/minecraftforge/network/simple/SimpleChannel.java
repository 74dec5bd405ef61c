// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel inside one process: every message is encoded and decoded again, then handed to its
 * handler on the receiving side. Client-bound messages reach the client only in client dist and
 * only when they are meant for the client's player; the others are counted.
 */
public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private int unreceived;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        if (messages.values().stream().anyMatch(m -> m.index() == index)) throw new IllegalArgumentException("Message index " + index + " is used twice on " + name);
        messages.put(messageType, new Message<>(index, encoder, decoder, messageConsumer, networkDirection));
    }

    /**
     * Delivery is synchronous here: the message is encoded, decoded and handled before this
     * returns, unlike Forge, where it travels over the connection and is handled later on the
     * other side.
     */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientSender());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.distributor() == PacketDistributor.SERVER) {
            sendToServer(message);
            return;
        }
        if (reachesClient(target)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        else {
            encode(message);
            unreceived++;
        }
    }

    /** Client-bound messages that no client received. */
    public int getUnreceivedCount() {
        return unreceived;
    }

    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = message(message);
        FriendlyByteBuf buf = encode(message);
        if (m.direction().isPresent() && m.direction().get() != direction) return;
        M received = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // What the server sent the client before this message arrives first.
        if (direction == NetworkDirection.PLAY_TO_CLIENT) Minecraft.m_91087_().syncFromServer();
        m.handler().accept(received, () -> context);
    }

    private <M> FriendlyByteBuf encode(M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        message(message).encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> message(M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        return m;
    }

    private static boolean reachesClient(PacketDistributor.PacketTarget target) {
        if (!FMLEnvironment.dist.isClient()) return false;
        Player client = Minecraft.m_91087_().f_91074_;
        if (client == null) return false;
        if (target.distributor() == PacketDistributor.PLAYER) return ((Entity) target.target()).m_142081_().equals(client.m_142081_());
        return true;
    }

    /**
     * The sender is null when there is no integrated server or no client player, so a server-side
     * handler can get null here even though a client sent the message.
     */
    private static ServerPlayer clientSender() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (!FMLEnvironment.dist.isClient() || server == null || Minecraft.m_91087_().f_91074_ == null) return null;
        return server.m_6846_().m_11259_(Minecraft.m_91087_().f_91074_.m_142081_());
    }
}
