/*
 * Shows the buying view of a cash register: four scrollable shop rows, each with a purchase
 * button, plus a steal button and purchases and payment labels. m_7856_ builds the widgets and
 * fills the rows through updateButtons. updateButtons runs again after scrolling, after each
 * purchase click and whenever menu.payment changes. Each row is set from whether the menu balance
 * covers the entry price and, on non-creative registers, from the stock held by the block entity.
 * Purchases and robbery are handed to the menu's packet methods rather than applied here.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.button.DBImageButton;
import garvorix.client.menu.button.ScrollButton;
import garvorix.client.menu.button.ShopEntryButton;
import garvorix.core.menu.CashRegisterMenu;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class CashRegisterScreen extends AbstractContainerScreen<CashRegisterMenu> implements ScrollButton.IScrollListener
{

    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/cash_register.png");
    public static final ResourceLocation TEXTURE_WIDGETS = new ResourceLocation("garvorix", "textures/gui/cash_register_widgets.png");

    protected static final int SHOP_X = 8;
    protected static final int SHOP_Y = 35;
    protected static final int SHOP_SCROLL_X = SHOP_X + 90;
    protected static final int SHOP_SCROLL_Y = SHOP_Y;
    /**
     * Four visible rows; the scroll bar height is built from this as 22 * 4 = 88.
     */
    protected static final int SHOP_COUNT_Y = 4;

    protected ScrollButton scrollButton;
    protected DBImageButton stealButton;

    protected List<ShopEntryButton> shopButtons = new ArrayList<>();

    protected Component purchasesComponent;
    protected Component paymentComponent;

    /**
     * Only onScroll changes it; unlike on the edit screen, m_7856_ does not reset it.
     */
    protected int scrollOffset;

    public CashRegisterScreen(CashRegisterMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);

        this.f_97726_ = 220;
        this.f_97727_ = 231;
        this.f_97728_ = 8;
        this.f_97729_ = 24;
        this.f_97730_ = 30;
        // 231 - 94 = 137.
        this.f_97731_ = this.f_97727_ - 94;

        this.purchasesComponent = MessageUtils.component("gui.cash_register.purchases");
        this.paymentComponent = MessageUtils.component("gui.cash_register.payment");

        // Registered in the constructor, before m_7856_ fills shopButtons, which is why
        // paymentContainerChanged first checks that the list is not empty.
        menu.payment.m_19164_(this::paymentContainerChanged);
    }

    @Override
    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.m_157456_(0, getTexture());
        this.m_93228_(poseStack, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY)
    {
        super.m_7027_(poseStack, mouseX, mouseY);

        // Both labels sit at x 138 (12 + 126); the payment label is 52 lower, at y 76.
        this.f_96547_.m_92889_(poseStack, this.purchasesComponent, 12 + 126, 24, 0x404040);
        this.f_96547_.m_92889_(poseStack, this.paymentComponent, 12 + 126, 52 + 24, 0x404040);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        // The step is one over the shop size, with a divisor of at least 1; 8 entries give 0.125.
        this.scrollButton = m_142416_(new ScrollButton(this.f_97735_ + SHOP_SCROLL_X, this.f_97736_ + SHOP_SCROLL_Y, 12, 22 * SHOP_COUNT_Y, TEXTURE_WIDGETS, 0, 44, 12, 15, 15, true, 1.0f / Math.max(1, this.m_6262_().getShop().size()), this));
        // Scrolling is enabled only when there are more than 4 entries.
        this.scrollButton.f_93623_ = this.m_6262_().getShop().size() > SHOP_COUNT_Y;

        // Cleared so that a repeated m_7856_ call builds four fresh rows instead of adding to the
        // old list.
        this.shopButtons.clear();
        for(int i = 0; i < SHOP_COUNT_Y; i++)
        {
            int bx = this.f_97735_ + SHOP_X;
            int by = this.f_97736_ + SHOP_Y + (22 * i);
            int index = i;

            final TextComponent NULL_TEXT = new TextComponent("");
            // Built before its ShopEntryButton joins shopButtons, so the click first checks the
            // list size. It then ignores a row whose isUnlocked is false, and otherwise sends a
            // purchase for the shop index from getIndex and refreshes the rows.
            Button actionButton = m_7787_(new ImageButton(bx + 84 - 18, by + 4, 14, 14, 84, 0, 14, TEXTURE_WIDGETS, 256, 256,
                    b -> {
                        if(index >= this.shopButtons.size()) return;
                        ShopEntryButton parentButton = this.shopButtons.get(index);

                        if(!parentButton.isUnlocked()) return;

                        this.m_6262_().sendShopEntryPurchasePacket(parentButton.getIndex());
                        this.updateButtons();
                    },
                    (b, p, mx, my) -> {
                        // The tooltip is shown only while this button's f_93623_ flag is set.
                        if(b.f_93623_) this.m_96602_(p, b.m_6035_(), mx, my);
                    },
                    NULL_TEXT)
            );
            this.shopButtons.add(m_142416_(new ShopEntryButton(this, bx, by,
                    (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my),
                    new TextComponent(""),
                    () -> actionButton,
                    () -> this.scrollButton
            )));
        }

        // The texture column moves 13 per steal type ordinal, the button's width: ordinal 0 starts
        // at u 112 and ordinal 2 at u 138.
        int stealButtonU = 112 + (((CashRegisterMenu) this.f_97732_).getStealType().ordinal() * 13);
        this.stealButton = (DBImageButton) m_142416_(new DBImageButton(this.f_97735_ + 202, this.f_97736_ + 1, 13, 15, stealButtonU, 0, 15, TEXTURE_WIDGETS, 256, 256,
                b -> {
                    this.m_6262_().sendRobberyPacket();
                },
                (b, p, mx, my) -> {
                    this.m_96602_(p, b.m_6035_(), mx, my);
                },
                MessageUtils.component(((CashRegisterMenu) this.f_97732_).getStealType().getTranslationKey())
        ));
        // Both flags are cleared on a creative register, so the steal button is offered only on
        // non-creative ones.
        this.stealButton.f_93624_ = this.stealButton.f_93623_ = !this.m_6262_().isCreativeRegister();

        this.m_94718_(this.scrollButton);

        this.updateButtons();
    }

    @Override
    public void m_7379_()
    {
        super.m_7379_();
    }

    public ResourceLocation getTexture()
    {
        return TEXTURE;
    }

    public void updateButtons()
    {
        int n = this.shopButtons.size();
        for(int i = 0; i < n; i++)
        {
            // Row i shows shop index i + scrollOffset; rows whose index fails isValidShopIndex are
            // cleared and hidden.
            int index = i + this.scrollOffset;
            if(this.m_6262_().isValidShopIndex(index))
            {
                ShopEntry entry = this.m_6262_().getShop().get(index);
                // The third argument is true only when the balance covers the price: a balance of
                // 10 against a price of 12 gives false.
                this.shopButtons.get(i).setShopEntry(index, entry, this.m_6262_().getBalance() >= entry.getPrice());

                if(!this.m_6262_().isCreativeRegister() && this.m_6262_().getBlockEntity().m_18947_(entry.getItem().m_41720_()) < entry.getCount())
                    this.shopButtons.get(i).setOutOfStock();

                this.shopButtons.get(i).setVisible(true);
            }
            else
            {
                this.shopButtons.get(i).clearShopEntry();
                this.shopButtons.get(i).setVisible(false);
            }
        }
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        // A left-button drag on the scroll thumb goes straight to scrollButton and stops there,
        // without reaching super.
        if(button == 0 && this.scrollButton != null && this.scrollButton.isDragging())
        {
            this.scrollButton.m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        else
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void onScroll(ScrollButton button, float percent)
    {
        // Floors the fraction times the hidden count: 10 entries at fraction 0.3 give floor(0.3 *
        // 6) = 1.
        this.scrollOffset = Mth.m_14143_(percent * (this.m_6262_().getShop().size() - SHOP_COUNT_Y));
        this.updateButtons();
    }

    public void paymentContainerChanged(Container container)
    {
        if(!this.shopButtons.isEmpty()) this.updateButtons();
    }

}
