/*
 * A shop list cell showing an item and its price, with a separately supplied buy button drawn over
 * it. setShopEntry fills the cell and colours the price by whether it is unlocked. clearShopEntry
 * resets index to -1, which hasItem treats as empty. setOutOfStock locks a filled cell and puts an
 * out-of-stock message on it and on the buy button. A locked cell uses the alternate texture row.
 * The buy button's visibility is computed only in setVisible, so a change of unlocked reaches it
 * on the next setVisible call.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.ShopScreen;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.util.MessageUtils;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class ShopEntryButton extends DBImageButton
{
    public static final int WIDTH = 84;
    public static final int HEIGHT = 22;

    protected final Screen parent;
    protected final Supplier<Button> actionButton;
    protected final Supplier<ScrollButton> scrollButton;

    protected int index;
    protected ItemStack item;
    protected double price;
    protected Component priceComponent;
    protected boolean unlocked;

    public ShopEntryButton(Screen parent, int x, int y, Button.OnTooltip onTooltip, Component message, Supplier<Button> actionButton, Supplier<ScrollButton> scrollButton)
    {
        // The texture starts at (0, 0) in TEXTURE_SHOP_WIDGETS, and the locked row is HEIGHT = 22
        // pixels lower.
        super(x, y, WIDTH, HEIGHT, 0, 0, HEIGHT, ShopScreen.TEXTURE_SHOP_WIDGETS, 256, 256, button -> { }, onTooltip, message);
        this.parent = parent;
        this.actionButton = actionButton;
        this.scrollButton = scrollButton;
        clearShopEntry();
    }

    @Override
    protected boolean useOffsetV()
    {
        return !this.unlocked;
    }

    @Override
    protected void preRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        // The hover box is only the 16x16 square from (x+4, y+4) to (x+19, y+19), where the item
        // is drawn, so m_7428_ runs only over the item.
        f_93622_ = pMouseX >= f_93620_ + 4 && pMouseY >= f_93621_ + 4 && pMouseX < f_93620_ + 20 && pMouseY < f_93621_ + 20;
    }

    @Override
    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        Button button = actionButton.get();
        button.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        parent.getMinecraft().m_91291_().m_115203_(getItem(), f_93620_ + 4, f_93621_ + 4);
        parent.getMinecraft().m_91291_().m_115169_(parent.getMinecraft().f_91062_, getItem(), f_93620_ + 4, f_93621_ + 4);

        float priceX = f_93620_ + 24;
        // Centres the price text vertically, in the same way as the profession row.
        float priceY = f_93621_ + (f_93619_ - parent.getMinecraft().f_91062_.f_92710_) / 2.f;
        parent.getMinecraft().f_91062_.m_92889_(pPoseStack, priceComponent, priceX, priceY, 0);

    }

    public boolean m_6050_(double mouseX, double mouseY, double amount)
    {
        return scrollButton.get().m_6050_(mouseX, mouseY, amount);
    }

    public boolean hasItem()
    {
        // Any non-negative index counts as filled; clearShopEntry's -1 marks empty.
        return index >= 0;
    }

    public int getIndex()
    {
        return this.index;
    }

    public double getPrice()
    {
        return this.price;
    }

    public boolean isUnlocked()
    {
        return this.unlocked;
    }

    public ItemStack getItem()
    {
        return this.item;
    }

    public void setVisible(boolean visible)
    {
        this.f_93624_ = visible;
        // The buy button is shown only if the cell is visible and unlocked at the moment of this
        // call.
        actionButton.get().f_93624_ = visible && isUnlocked();
    }

    public void clearShopEntry()
    {
        this.index = -1;
        this.item = ItemStack.f_41583_;
        this.price = 0;
        this.priceComponent = new TextComponent("");
        this.unlocked = false;
        this.m_93666_(new TextComponent(""));
    }

    public void setShopEntry(int index, ShopEntry entry, boolean unlocked)
    {
        this.index = index;
        this.item = entry.getItem();
        this.price = entry.getPrice();
        // The colour is chosen from the unlocked parameter, so assigning the field afterwards does
        // not change it.
        this.priceComponent = MessageUtils.component("gui.shop_menu.entry.price", Mth.m_14107_(this.price))
                .m_130940_(unlocked ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED);
        this.unlocked = unlocked;
        // The price is embedded through getString, so the cell message carries the price text
        // without its colour.
        this.m_93666_(MessageUtils.component("gui.shop_menu.entry.description", item.m_41786_(), this.priceComponent.getString()));
        Button actionButton = this.actionButton.get();
        actionButton.m_93666_(MessageUtils.component("gui.shop_menu.entry.buy_x", item.m_41613_(), item.m_41786_()));
    }

    public void setOutOfStock()
    {
        // Locking switches the cell to the locked texture row. Item, price and index stay, so
        // hasItem is still true.
        this.unlocked = false;
        this.m_93666_(MessageUtils.component("gui.shop_menu.entry.out_of_stock").m_130940_(ChatFormatting.RED));
        Button actionButton = this.actionButton.get();
        // The buy button shows the same red out-of-stock message the cell now carries.
        actionButton.m_93666_(m_6035_());
    }

}
