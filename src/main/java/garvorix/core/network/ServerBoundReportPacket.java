/*
 * Acts on one stored report, chosen by its integer id, with a byte of flag bits that says what to
 * do. Bit 0b100 dismisses the report and bit 0b1000 teleports the sender to it. Both bits may be
 * set, and then dismissal runs first. The handler looks the report up in DBReportData and does
 * nothing if the id is unknown.
 */
package garvorix.core.network;

import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.menu.RadioMenu;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.region.RegionCommands;
import garvorix.util.MessageUtils;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class ServerBoundReportPacket {

    /**
     * The flags are bits rather than a single value: an action of 0b1100 (12) asks for both
     * dismissal and teleport.
     */
    private final byte action;
    private final int id;

    public ServerBoundReportPacket(byte action, int id) {
        this.action = action;
        this.id = id;
    }

    public static ServerBoundReportPacket fromBytes(FriendlyByteBuf buf) {
        byte action = buf.readByte();
        int id = buf.readInt();
        return new ServerBoundReportPacket(action, id);
    }

    public static void toBytes(ServerBoundReportPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
        buf.writeInt(msg.id);
    }

    public static void handlePacket(ServerBoundReportPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                DBReportData data = DBReportData.get(player.m_20194_());
                Report report = data.getReports().get(message.id);
                if(null == report) {
                    return;
                }
                // Dismissal needs the sender to be in the configured admin or police group;
                // without it this flag is silently ignored and the teleport flag is still checked.
                if((message.action & 0b100) > 0 && LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get())) {
                    report.setRemovedBy(player.m_142081_());
                    // After setRemovedBy the saved data goes through m_77762_, and then every
                    // client is sent a ClientBoundReportPacket with the same 0b100 action.
                    data.m_77762_();
                    MessageUtils.log911ReportDismissed(message.id, report, player.m_5446_().getString());
                    DBNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new ClientBoundReportPacket((byte)0b100, message.id, report));
                }
                if((message.action & 0b1000) > 0) {
                    // teleport runs only when canTeleport passes, and the log, the menu close and
                    // the chat message follow only if teleport returns true.
                    if(report.canTeleport(player) && report.teleport(player)) {
                        MessageUtils.log911ReportTeleported(message.id, report, player.m_5446_().getString());
                        // An open RadioMenu is closed after the teleport; any other open menu is
                        // left as it is.
                        if(player.f_36096_ instanceof RadioMenu) {
                            player.m_6915_();
                        }
                        Component reportName = new TextComponent(Report.getStringId(message.id)).m_130940_(ChatFormatting.GOLD);
                        Component reportLocation = new TextComponent(report.getLocationDisplayName()).m_130940_(ChatFormatting.AQUA);
                        player.m_5661_(MessageUtils.component("message.report.teleport", RegionCommands.createPlayerComponent(player.m_20194_(), player.m_142081_()), reportName, reportLocation), false);
                    }
                }
            });
        }
        context.setPacketHandled(true);
    }
}
