/*
 * Creates the mod's single network channel and gives each message a numeric ID and an allowed
 * direction.
 */
package garvorix.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DBNetwork {

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both sides must report the same version string, or the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("garvorix", "channel"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // IDs follow registration order, so both sides must register the same messages in the same
        // order.
        int id = 0;

        CHANNEL.registerMessage(id++, SMobEffectPacket.class, SMobEffectPacket::toBytes, SMobEffectPacket::fromBytes, SMobEffectPacket::handlePacket, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, COpenPocketPacket.class, COpenPocketPacket::toBytes, COpenPocketPacket::fromBytes, COpenPocketPacket::handlePacket, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

}
