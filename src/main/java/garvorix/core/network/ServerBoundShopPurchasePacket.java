/*
 * Sends the index of the shop entry the player wants to buy. If the open menu is a ShopMenu, the
 * server first checks that the plot at the player's position has a profession that resolves in
 * CivilianModule.PROFESSION_MAP. It also checks that the sender has rights to that plot. Any menu
 * that implements IShopMenu then goes through index and affordability checks before
 * buyShopEntryServerSide carries out the purchase.
 */
package garvorix.core.network;

import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.menu.IShopMenu;
import garvorix.core.menu.ShopMenu;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.saveddata.DBRegionData;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundShopPurchasePacket {

    /**
     * Position of the chosen entry in the menu's shop list; nothing else in the packet identifies
     * the entry.
     */
    private int selected;

    public ServerBoundShopPurchasePacket(int selected) {
        this.selected = selected;
    }

    public static ServerBoundShopPurchasePacket fromBytes(FriendlyByteBuf buf) {
        int selected = buf.readInt();
        return new ServerBoundShopPurchasePacket(selected);
    }

    public static void toBytes(ServerBoundShopPurchasePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.selected);
    }

    public static void handlePacket(ServerBoundShopPurchasePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                AbstractContainerMenu container = context.getSender().f_36096_;
                // The plot and rights checks apply only to a ShopMenu; any other IShopMenu goes
                // straight to the purchase block below, and a failed check here returns from the
                // whole task.
                if(container instanceof ShopMenu) {
                    DBRegionData data = DBRegionData.get(context.getSender().m_183503_());
                    Optional<DBPlot> oPlot = data.getPlotAt(context.getSender().m_142538_());
                    if(oPlot.isEmpty() || !oPlot.get().hasProfession()) {
                        GarvoRix.LOGGER.error("[ServerBoundShopPurchasePacket] Plot at this location does not exist or does not have a profession");
                        return; //either no plot, or no profession set
                    }
                    DBPlot plot = oPlot.get();
                    // The rights rule matches profession selection: m_7500_ true, a tenant, the
                    // realtor, the owner of the plot's region, or the admin group; a missing
                    // region removes only the owner route.
                    Optional<DBRegion> oRegion = data.getRegion(plot.getRegion());

                    // Verify Permissions
                    if(!context.getSender().m_7500_() && !plot.isTenant(context.getSender().m_142081_()) && !context.getSender().m_142081_().equals(plot.getRealtor()) && (!oRegion.isPresent() || !context.getSender().m_142081_().equals(oRegion.get().getOwner())) && !LuckPermsHandler.hasAnyGroup(context.getSender().m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get())) {
                        GarvoRix.LOGGER.warn("[ServerBoundShopPurchasePacket] Player " + context.getSender() + " does not have permission to use shop in plot " + plot.getName());
                        return;
                    }
                    // The profession is looked up only to confirm that the plot's id still
                    // resolves; its value is not used after this.
                    Profession profession = CivilianModule.PROFESSION_MAP.get(plot.getProfession());
                    if(null == profession) {
                        GarvoRix.LOGGER.error("[ServerBoundShopPurchasePacket] Failed to load profession with ID " + oPlot.get().getProfession());
                        return;
                    }
                }
                AbstractContainerMenu currentContainer = context.getSender().f_36096_;
                if(currentContainer instanceof IShopMenu) {
                    IShopMenu shopMenu = (IShopMenu) currentContainer;
                    // The index is checked before getShop().get, so a value the menu rejects is
                    // logged and never reaches the list lookup.
                    if(!shopMenu.isValidShopIndex(message.selected)) {
                        GarvoRix.LOGGER.error("[ServerBoundShopPurchasePacket] Selected index " + message.selected + " out of bounds for shop with size " + shopMenu.getShop().size());
                        return;
                    }
                    ShopEntry entry = shopMenu.getShop().get(message.selected);
                    // canBuyShopEntry is asked about the entry itself; a refusal logs the entry's
                    // price and nothing is bought.
                    if(!shopMenu.canBuyShopEntry(entry)) {
                        GarvoRix.LOGGER.error("[ServerBoundShopPurchasePacket] Player cannot buy shop entry with price " + entry.getPrice());
                        return;
                    }
                    shopMenu.buyShopEntryServerSide(entry);
                }
            });
        }
        context.setPacketHandled(true);
    }
}
