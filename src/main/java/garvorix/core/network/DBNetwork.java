/*
 * Owns the mod's single SimpleChannel and registers every packet type on it. register gives each
 * class an id from a counter in call order, along with its encoder, decoder, handler and allowed
 * direction, so the order of the calls is part of the protocol. Client and server must both run
 * register in the same order before packets flow; otherwise an id maps to different classes on
 * each side.
 */
package garvorix.core.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DBNetwork {

    /**
     * Both acceptance checks compare the peer's version string with this one using equals, so a
     * peer announcing any other value is refused; raise it whenever the id order or a wire format
     * changes.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Channel id is garvorix:channel. The version supplier comes first, then the client and
     * server acceptance checks.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("garvorix", "channel"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * Must run before the channel sends or receives any of these messages.
     */
    public static void register() {
        // Ids start at 0 and rise by one per call: ClientBoundMobEffectPacket gets 0,
        // ServerBoundOpenPocketPacket 1, and the last one, ClientBoundShowVisualizerPacket, 20,
        // for 21 messages in all. Inserting a registration anywhere but the end shifts every id
        // after it.
        int messageId = 0;

        // Each registration passes toBytes as encoder, fromBytes as decoder and handlePacket as
        // handler; the Optional direction makes the channel refuse the message when it travels the
        // other way.
        CHANNEL.registerMessage(messageId++, ClientBoundMobEffectPacket.class,
                ClientBoundMobEffectPacket::toBytes,
                ClientBoundMobEffectPacket::fromBytes,
                ClientBoundMobEffectPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Server-bound messages are sent by the client; the server-bound handlers here check
        // getSender for null before doing any work.
        CHANNEL.registerMessage(messageId++, ServerBoundOpenPocketPacket.class,
                ServerBoundOpenPocketPacket::toBytes,
                ServerBoundOpenPocketPacket::fromBytes,
                ServerBoundOpenPocketPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ClientBoundSyncPoliceCapabilityPacket.class,
                ClientBoundSyncPoliceCapabilityPacket::toBytes,
                ClientBoundSyncPoliceCapabilityPacket::fromBytes,
                ClientBoundSyncPoliceCapabilityPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ServerBoundOpenEvidencePouchPacket.class,
                ServerBoundOpenEvidencePouchPacket::toBytes,
                ServerBoundOpenEvidencePouchPacket::fromBytes,
                ServerBoundOpenEvidencePouchPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ClientBoundProfessionsPacket.class,
                ClientBoundProfessionsPacket::toBytes,
                ClientBoundProfessionsPacket::fromBytes,
                ClientBoundProfessionsPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ServerBoundSelectProfessionPacket.class,
                ServerBoundSelectProfessionPacket::toBytes,
                ServerBoundSelectProfessionPacket::fromBytes,
                ServerBoundSelectProfessionPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ServerBoundShopPurchasePacket.class,
                ServerBoundShopPurchasePacket::toBytes,
                ServerBoundShopPurchasePacket::fromBytes,
                ServerBoundShopPurchasePacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ClientBoundNpcConfigPacket.class,
                ClientBoundNpcConfigPacket::toBytes,
                ClientBoundNpcConfigPacket::fromBytes,
                ClientBoundNpcConfigPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ServerBoundNpcTradePacket.class,
                ServerBoundNpcTradePacket::toBytes,
                ServerBoundNpcTradePacket::fromBytes,
                ServerBoundNpcTradePacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // The two cash register messages take ids 9 and 10; both look up a CashRegisterBlockEntity
        // at the sent position and check ownership before changing its shop entries.
        CHANNEL.registerMessage(messageId++, ServerBoundCashRegisterAddTradePacket.class,
                ServerBoundCashRegisterAddTradePacket::toBytes,
                ServerBoundCashRegisterAddTradePacket::fromBytes,
                ServerBoundCashRegisterAddTradePacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ServerBoundCashRegisterRemoveTradePacket.class,
                ServerBoundCashRegisterRemoveTradePacket::toBytes,
                ServerBoundCashRegisterRemoveTradePacket::fromBytes,
                ServerBoundCashRegisterRemoveTradePacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ServerBoundCashRegisterRobberyPacket.class,
                ServerBoundCashRegisterRobberyPacket::toBytes,
                ServerBoundCashRegisterRobberyPacket::fromBytes,
                ServerBoundCashRegisterRobberyPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // ServerBoundAtmWithdrawPacket gets id 12 and ServerBoundAtmPinPacket id 13; the PIN
        // handler opens the ATM menu that the withdraw handler then requires.
        CHANNEL.registerMessage(messageId++, ServerBoundAtmWithdrawPacket.class,
                ServerBoundAtmWithdrawPacket::toBytes,
                ServerBoundAtmWithdrawPacket::fromBytes,
                ServerBoundAtmWithdrawPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ServerBoundAtmPinPacket.class,
                ServerBoundAtmPinPacket::toBytes,
                ServerBoundAtmPinPacket::fromBytes,
                ServerBoundAtmPinPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(messageId++, ClientBoundReportPacket.class,
                ClientBoundReportPacket::toBytes,
                ClientBoundReportPacket::fromBytes,
                ClientBoundReportPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ServerBoundReportPacket.class,
                ServerBoundReportPacket::toBytes,
                ServerBoundReportPacket::fromBytes,
                ServerBoundReportPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // ClientBoundSyncWarrantsPacket takes id 16 and ServerBoundRemoveWarrantPacket id 18, with
        // ClientBoundSyncNearbyZonesPacket between them at 17.
        CHANNEL.registerMessage(messageId++, ClientBoundSyncWarrantsPacket.class,
                ClientBoundSyncWarrantsPacket::toBytes,
                ClientBoundSyncWarrantsPacket::fromBytes,
                ClientBoundSyncWarrantsPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        
        CHANNEL.registerMessage(messageId++, ClientBoundSyncNearbyZonesPacket.class,
                ClientBoundSyncNearbyZonesPacket::toBytes,
                ClientBoundSyncNearbyZonesPacket::fromBytes,
                ClientBoundSyncNearbyZonesPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ServerBoundRemoveWarrantPacket.class,
                ServerBoundRemoveWarrantPacket::toBytes,
                ServerBoundRemoveWarrantPacket::fromBytes,
                ServerBoundRemoveWarrantPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // The visualizer sync message, id 19, carries a whole capability tag. The show message
        // after it, id 20, is the last registration, so appending new messages after it keeps
        // every earlier id fixed.
        CHANNEL.registerMessage(messageId++, ClientBoundSyncVisualizerPacket.class,
                ClientBoundSyncVisualizerPacket::toBytes,
                ClientBoundSyncVisualizerPacket::fromBytes,
                ClientBoundSyncVisualizerPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(messageId++, ClientBoundShowVisualizerPacket.class,
                ClientBoundShowVisualizerPacket::toBytes,
                ClientBoundShowVisualizerPacket::fromBytes,
                ClientBoundShowVisualizerPacket::handlePacket,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
