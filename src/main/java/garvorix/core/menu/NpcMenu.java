/*
 * Menu for talking to and trading with an NPC. The constructor resolves the NPC's config and the
 * trade item for tradeId. On the client, each call to onPlayerTrade sends a trade packet, bumps
 * the local count and takes one matching item from the inventory. On close, the NPC's interacting
 * player is cleared. If trades were counted, the server then sends a receipt and may file a random
 * drug-sting report. canTrade is a cached flag, refreshed by updateCanTrade.
 */
package garvorix.core.menu;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.entity.NpcEntity;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundNpcTradePacket;
import garvorix.module.npc.NpcConfig;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.util.MessageUtils;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The NPC Interaction Menu.
 * @see NpcEntity
 * @see NpcConfig
 */
public class NpcMenu extends AbstractContainerMenu
{
    protected final Player player;
    protected final NpcEntity npc;
    protected final NpcConfig config;

    /**
     * A tradeId below zero or a null tradeItem means this interaction is not a trade, as isTrade
     * checks. The entry pairs the traded item with an integer value used in the receipt.
     */
    protected final int tradeId;
    protected final int tradeMax;
    @Nullable
    protected final Map.Entry<Item, Integer> tradeItem;

    protected boolean canTrade;
    protected int tradeCount;
    protected Component tradeComponent;

    public NpcMenu(int id, Player player, NpcEntity npc, int tradeId, int tradeMax)
    {
        super(DBRegistry.MenuReg.NPC.get(), id);
        this.player = player;
        this.npc = npc;
        this.config = npc.getConfig().orElse(NpcConfig.EMPTY);
        this.tradeId = tradeId;
        this.tradeMax = tradeMax;
        this.tradeItem = NpcEntity.getTradeItem(this.config, this.tradeId).orElse(null);
        // setTradeCount also builds tradeComponent, so calling it here makes the label exist from
        // the start instead of being null.
        this.setTradeCount(0);
        this.updateCanTrade();
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // Valid while the NPC is alive and its position is within 8 blocks of the player's by
        // m_82509_.
        return this.npc.m_6084_() && player.m_20182_().m_82509_(this.npc.m_20182_(), 8D);
    }

    @Override
    public void m_6877_(Player player)
    {
        super.m_6877_(player);
        // The interacting player is cleared before the trade checks, so it happens even when no
        // receipt follows. The receipt amount is value × tradeCount: value 20 and 3 trades give
        // 60.
        this.npc.setInteractingPlayer(null);

        // Handle Responses
        if (!player.f_19853_.m_5776_() && this.isTrade() && this.tradeCount > 0)
        {
            // Receipt
            player.m_5661_(MessageUtils.component(
                    "gui.npc.response.price.success",
                    this.tradeItem.getValue() * this.tradeCount)
                    .m_130940_(ChatFormatting.GREEN), false);
            // After a completed sale the NPC picks a new trade id.
            this.npc.randomizeTradeId();

            // Call the Cops
            if (player.m_21187_().nextDouble() * 100.0d < GarvoRix.CONFIG.NPC_DRUG_STING_CHANCE.get())
            {
                // NPC announces the 911 call to the player
                player.m_6352_(this.config.getRandomAnnounce911(
                        player.m_5446_().getString(),
                        this.npc.m_7755_().getString(),
                        player.m_21187_()),
                        this.npc.m_142081_());

                // Create Drug Sting Operation Report
                DBReportData reportData = DBReportData.get(player.m_20194_());
                // The sting fires when nextDouble()*100 falls below the configured chance, so the
                // setting acts as a percentage. With 5, rolls from 0 up to 5 out of 100 trigger
                // it; with 0 it never fires. The report is of type drugs and is tied to this NPC
                // and the trading player's m_142081_.
                reportData.addAndBroadcastReport(player.m_20194_(), Report.createNpcReport(
                        "drugs", this.npc, player.m_142081_(), "Drug Sting Operation"));
            }
        }
    }

    /**
     * Performs one trade on the client and notifies the server.
     */
    public void onPlayerTrade()
    {
        // Update trade
        if (this.player.f_19853_.m_5776_() && this.isTrade() && this.canPlayerTrade())
        {
            // Remote Procedure Call
            DBNetwork.CHANNEL.sendToServer(new ServerBoundNpcTradePacket(this.tradeId));
            // Counted locally right after sending, so the label and the tradeMax cap update
            // without a server reply.
            this.setTradeCount(this.tradeCount + 1);

            // Remove the item locally
            int slot = this.player.m_150109_().m_36030_(this.tradeItem.getKey().m_7968_());
            // m_36030_ gives a negative slot when nothing matches, in which case the local removal
            // is skipped although the packet was already sent.
            if (slot >= 0)
            {
                ItemStack tradeItem = this.player.m_150109_().m_8020_(slot);
                tradeItem.m_41774_(1);
            }

            // Rechecked because the last matching item may just have been used up, which turns
            // canPlayerTrade off.
            this.updateCanTrade();
            this.player.m_5496_(SoundEvents.f_11871_, 0.5f, 1.0f);
        }
    }

    public void updateCanTrade()
    {
        // True only when a trade item exists and the inventory has a slot matching that item's
        // m_7968_ stack.
        this.canTrade = (this.tradeItem != null && this.player.m_150109_().m_36030_(this.tradeItem.getKey().m_7968_()) >= 0);
    }

    // Accessors

    public Player getPlayer()
    {
        return player;
    }

    public NpcEntity getNpc()
    {
        return npc;
    }

    public NpcConfig getConfig()
    {
        return config;
    }

    public boolean isTrade()
    {
        return this.tradeId >= 0 && this.tradeItem != null;
    }

    public boolean canPlayerTrade()
    {
        // Both conditions must hold. With tradeMax 3, a fourth trade is refused even when items
        // remain.
        return this.canTrade && this.tradeCount < this.tradeMax;
    }

    public int getTradeCount()
    {
        return tradeCount;
    }

    public void setTradeCount(int tradeCount)
    {
        this.tradeCount = tradeCount;
        this.tradeComponent = MessageUtils.component("gui.npc.trade_count", tradeCount, this.tradeMax).m_130940_(ChatFormatting.GRAY);
    }

    public Component getTradeComponent()
    {
        return tradeComponent;
    }

    @Nullable
    public Map.Entry<Item, Integer> getTradeItem()
    {
        return tradeItem;
    }
}
