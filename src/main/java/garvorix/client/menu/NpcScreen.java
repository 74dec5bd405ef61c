/*
 * Shows a conversation with an NPC, driven by an NpcMenu that supplies the player, the NPC, the
 * trade item and a config of random lines. The constructor picks an opening line, either a
 * greeting or a trade request. When the menu is a trade, a button calls onPlayerTrade, swaps the
 * line for an accept response and checks canPlayerTrade again to enable or disable itself. No
 * background texture is drawn, only the name, the wrapped speech and the trade text, and closing
 * the screen posts a farewell to the player's chat.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.button.TextButton;
import garvorix.core.menu.NpcMenu;
import garvorix.util.MessageUtils;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What the NPC says: its greeting, or its trade request with the offer and a trade button. Each
 * trade is answered with an accept line; closing the screen says farewell.
 */
public class NpcScreen extends AbstractContainerScreen<NpcMenu>
{
    private static final int TEXT_WIDTH = 160;

    /**
     * The display names are read once here and reused in every line the config builds.
     */
    private final String playerName;
    private final String npcName;
    private final String itemName;
    private Component speech;
    private TextButton tradeButton;

    public NpcScreen(NpcMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
        Player player = menu.getPlayer();
        this.playerName = player.m_5446_().getString();
        this.npcName = menu.getNpc().m_7755_().getString();
        Map.Entry<Item, Integer> tradeItem = menu.getTradeItem();
        // With no trade entry the item name stays empty; only the trade lines use it.
        this.itemName = tradeItem == null ? "" : new ItemStack(tradeItem.getKey()).m_41786_().getString();
        this.speech = menu.isTrade()
                ? menu.getConfig().getRandomTradeRequest(playerName, npcName, itemName, player.m_21187_())
                : menu.getConfig().getRandomGreeting(playerName, npcName, player.m_21187_());
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        // tradeButton is only created for trades, and updateTradeButton dereferences it, so both
        // calls stay inside this branch.
        if (this.f_97732_.isTrade())
        {
            this.tradeButton = this.m_142416_(new TextButton(this.f_96547_, this.f_97735_ + 8, this.f_97736_ + 120, TEXT_WIDTH, 12,
                    MessageUtils.component("gui.npc.trade", this.itemName, this.f_97732_.getTradeItem().getValue()), b -> {
                        this.f_97732_.onPlayerTrade();
                        this.speech = this.f_97732_.getConfig().getRandomResponseAccept(playerName, npcName, itemName, this.f_97732_.getPlayer().m_21187_());
                        // Runs after onPlayerTrade, so the button shows whether another trade is
                        // still possible.
                        this.updateTradeButton();
                    }));
            this.tradeButton.setHasClickAction(true);
            this.updateTradeButton();
        }
    }

    private void updateTradeButton()
    {
        this.tradeButton.f_93623_ = this.f_97732_.canPlayerTrade();
    }

    /**
     * Left empty so that no background image is drawn behind the text.
     */
    @Override
    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
    }

    @Override
    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY)
    {
        this.f_96547_.m_92889_(poseStack, new TextComponent(this.npcName), 8, 6, 0xFFFFFF);
        // The speech wraps at TEXT_WIDTH, the same width as the trade button.
        this.f_96547_.m_92857_(this.speech, 8, 20, TEXT_WIDTH, 0xFFFFFF);
        if (this.f_97732_.isTrade())
        {
            this.f_96547_.m_92889_(poseStack, this.f_97732_.getTradeComponent(), 8, 106, 0xFFFFFF);
        }
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
    }

    /**
     * The NPC says farewell in the player's chat.
     */
    @Override
    public void m_7379_()
    {
        // Only the bracketed name prefix is grey; the farewell line is appended as a sibling and
        // keeps its own style.
        Component farewell = new TextComponent("[" + this.npcName + "] ").m_130940_(ChatFormatting.GRAY);
        farewell.m_7360_().add(this.f_97732_.getConfig().getRandomFarewell(playerName, npcName, this.f_97732_.getPlayer().m_21187_()));
        this.f_97732_.getPlayer().m_5661_(farewell, false);
        super.m_7379_();
    }
}
