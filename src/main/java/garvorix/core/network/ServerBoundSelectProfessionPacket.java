/*
 * Lets a player pick a profession for the commercial plot they stand on, by sending an index into
 * the open shop menu's profession list. The server requires a ShopMenu, a commercial plot at the
 * player's position with no profession yet, and a sender with rights to that plot. It resolves the
 * index through the menu's list and CivilianModule.PROFESSION_MAP, then stores the profession on
 * the plot. Finally it marks the region data changed and reopens the shop menu for that profession
 * with the player's current balance.
 */
package garvorix.core.network;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.EconomyHandler;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.menu.ShopMenu;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundSelectProfessionPacket {

    /**
     * Index into the menu's profession list, not a profession id; the server reads the id from
     * that list entry.
     */
    private int selected;

    public ServerBoundSelectProfessionPacket(int selected) {
        this.selected = selected;
    }

    public static ServerBoundSelectProfessionPacket fromBytes(FriendlyByteBuf buf) {
        int selected = buf.readInt();
        return new ServerBoundSelectProfessionPacket(selected);
    }

    public static void toBytes(ServerBoundSelectProfessionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.selected);
    }

    public static void handlePacket(ServerBoundSelectProfessionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                AbstractContainerMenu container = context.getSender().f_36096_;
                if(!(container instanceof ShopMenu menu)) {
                    return;
                }
                // The plot is found from the sender's current position, not from anything in the
                // packet.
                DBRegionData data = DBRegionData.get(context.getSender().m_183503_());
                Optional<DBPlot> oPlot = data.getPlotAt(context.getSender().m_142538_());
                if(oPlot.isEmpty() || !oPlot.get().isType(PlotType.COMMERCIAL) || oPlot.get().hasProfession()) {
                    GarvoRix.LOGGER.error("[ServerBoundSelectProfessionPacket] Plot at this location does not exist, is not commercial, or already has a profession");
                    return; //either no plot, or is not a commercial plot, or already has profession set!
                }
                DBPlot plot = oPlot.get();
                // The region is looked up for the rights check below. The sender passes if m_7500_
                // is true, or if they are a tenant, the plot's realtor, the owner of the plot's
                // region, or a member of the configured admin group; a missing region removes only
                // the owner route.
                Optional<DBRegion> oRegion = data.getRegion(plot.getRegion());

                // Verify Permissions
                if(!context.getSender().m_7500_() && !plot.isTenant(context.getSender().m_142081_()) && !context.getSender().m_142081_().equals(plot.getRealtor()) && (!oRegion.isPresent() || !context.getSender().m_142081_().equals(oRegion.get().getOwner())) && !LuckPermsHandler.hasAnyGroup(context.getSender().m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
                    GarvoRix.LOGGER.warn("[ServerBoundSelectProfessionPacket] Player " + context.getSender() + " does not have permission to select profession for plot " + plot.getName());
                    return;
                }
                List<Map.Entry<ResourceLocation, Profession>> menuList = menu.getProfessionList();
                // Validity is decided by menu.isValidProfessionIndex; the list size is read only
                // for the log message.
                if(!menu.isValidProfessionIndex(message.selected)) {
                    GarvoRix.LOGGER.error("[ServerBoundSelectProfessionPacket] Selected index " + message.selected + " out of bounds for profession list with size " + menuList.size());
                    return;
                }
                ResourceLocation professionId = menuList.get(message.selected).getKey();
                Profession profession = CivilianModule.PROFESSION_MAP.get(professionId);
                if(null == profession) {
                    GarvoRix.LOGGER.error("[ServerBoundSelectProfessionPacket] Failed to load profession with ID " + professionId);
                    return;
                }
                // Hidden professions are refused even when they appear in the menu's list.
                if(profession.isHidden()) {
                    GarvoRix.LOGGER.error("[ServerBoundSelectProfessionPacket] Cannot assign hidden profession with ID " + professionId);
                    return;
                }
                // The profession is stored and the data marked through m_77762_ before the current
                // menu is closed, so the shop menu opened below receives the newly set profession
                // id.
                plot.setProfession(professionId);
                data.m_77762_();
                context.getSender().m_6915_();
                context.getSender().m_5661_(MessageUtils.component("commands.dbs.profession.set.success", plot.getName(), profession.getName()), false);
                // The balance is read after the change and passed to the reopened menu.
                double balance = EconomyHandler.getBalance(context.getSender().m_20194_(), context.getSender().m_142081_());
                DBRegistry.MenuReg.openShopMenu(context.getSender(), plot.getName(), balance, professionId);
            });
        }
        context.setPacketHandled(true);
    }
}
