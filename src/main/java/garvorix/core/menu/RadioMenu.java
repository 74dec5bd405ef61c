/*
 * Slotless menu behind the radio, valid only while the player's m_36056_ stack is the registered
 * radio item. Shift moves always return an empty stack. Its request methods act only when m_5776_
 * is true and check ids against the ReportLocalData caches. Two of them send server-bound packets,
 * and one delegates to ReportLocalData.dismissAndBroadcast.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.client.ReportLocalData;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundRemoveWarrantPacket;
import garvorix.core.network.ServerBoundReportPacket;

import java.util.UUID;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class RadioMenu extends AbstractContainerMenu
{
    public final Inventory playerInv;

    public RadioMenu(int id, Inventory playerInv)
    {
        super(DBRegistry.MenuReg.RADIO.get(), id);
        this.playerInv = playerInv;
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // If radio not in player's hand, reject the menu.
        return player.m_150109_().m_36056_().m_150930_(DBRegistry.ItemReg.RADIO.get());
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        return ItemStack.f_41583_;
    }

    // ==== Custom Methods ====

    public boolean requestTeleportReport(int reportId)
    {
        // Each request returns false when m_5776_ is false and does nothing. It also returns false
        // for an id missing from the local cache, so the caller can tell a request was not sent.
        if (!this.playerInv.f_35978_.f_19853_.m_5776_()) return false;
        if (!ReportLocalData.REPORTS.containsKey(reportId)) return false;
        DBNetwork.CHANNEL.sendToServer(new ServerBoundReportPacket((byte) 8, reportId));
        return true;
    }

    public boolean requestRemoveReport(int reportId)
    {
        if (!this.playerInv.f_35978_.f_19853_.m_5776_()) return false;
        // The result is whatever dismissAndBroadcast reports for this id and the player's
        // m_142081_.
        return ReportLocalData.dismissAndBroadcast(
                reportId,
                this.playerInv.f_35978_.m_142081_());
    }

    public boolean requestRemoveWarrant(UUID warrantId)
    {
        if (!this.playerInv.f_35978_.f_19853_.m_5776_()) return false;
        if (!ReportLocalData.WARRANTS.containsKey(warrantId)) return false;
        DBNetwork.CHANNEL.sendToServer(new ServerBoundRemoveWarrantPacket(warrantId));
        // The warrant is removed from the local cache right after sending, without waiting for a
        // server reply.
        ReportLocalData.WARRANTS.remove(warrantId);
        return true;
    }
}
