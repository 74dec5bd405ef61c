/*
 * Shows the editing view of a cash register: a scrollable column of three shop rows, each with a
 * remove button, plus a digits-only price box and a confirm button for adding a trade. m_7856_
 * builds every widget, then calls updateButtons and copyContainerChanged to bring them in line
 * with the menu. Scrolling, slot clicks and changes to menu.copy run those same two methods again.
 * The rows show only a window of the shop list, starting at scrollOffset. Adding and removing go
 * through the menu, after which m_6575_ is called. The price widgets appear only while menu.copy
 * holds something, and the add text only while it is empty.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.button.DBImageButton;
import garvorix.client.menu.button.ScrollButton;
import garvorix.client.menu.button.ShopEntryButton;
import garvorix.client.menu.button.TextButton;
import garvorix.core.menu.CashRegisterEditMenu;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public class CashRegisterEditScreen extends AbstractContainerScreen<CashRegisterEditMenu> implements ScrollButton.IScrollListener
{

    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/cash_register_edit.png");
    public static final ResourceLocation TEXTURE_WIDGETS = new ResourceLocation("garvorix", "textures/gui/cash_register_widgets.png");

    protected static final int SHOP_X = 8;
    protected static final int SHOP_Y = 40;
    protected static final int SHOP_SCROLL_X = SHOP_X + 90;
    protected static final int SHOP_SCROLL_Y = SHOP_Y;
    /**
     * Number of shop rows visible at once; onScroll also subtracts it from the shop size when
     * turning a scroll fraction into scrollOffset.
     */
    protected static final int SHOP_COUNT_Y = 3;

    protected ScrollButton scrollButton;

    protected EditBox priceBox;
    protected Button confirmButton;
    protected Button insertTextButton;

    protected List<ShopEntryButton> shopButtons = new ArrayList<>();

    protected Component stockComponent;

    /**
     * Shop index shown in the top row; m_7856_ resets it to 0 on each call and onScroll recomputes
     * it.
     */
    protected int scrollOffset;

    public CashRegisterEditScreen(CashRegisterEditMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);

        this.f_97726_ = 220;
        this.f_97727_ = 236;
        this.f_97728_ = 8;
        this.f_97729_ = 28;
        this.f_97730_ = 30;
        // Follows from the height set just above: 236 - 94 = 142.
        this.f_97731_ = this.f_97727_ - 94;

        this.stockComponent = MessageUtils.component("gui.cash_register_edit.stock");

        // Registered before m_7856_ has built any widget, which is why copyContainerChanged
        // null-checks every widget it touches.
        menu.copy.m_19164_(this::copyContainerChanged);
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

        // The stock label is drawn at x 120 (12 + 108), at the y held in f_97729_, which is 28.
        this.f_96547_.m_92889_(poseStack, this.stockComponent, 12 + 108, this.f_97729_, 0x404040);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        // m_7333_ runs before super and m_7025_ after it, so each draws over what came before.
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        this.scrollOffset = 0;

        // The scroll step is one over the shop size, with the divisor clamped to at least 1 so an
        // empty shop gives 1 instead of dividing by zero; 6 entries give 1/6.
        this.scrollButton = m_142416_(new ScrollButton(this.f_97735_ + SHOP_SCROLL_X, this.f_97736_ + SHOP_SCROLL_Y, 12, 66, TEXTURE_WIDGETS, 0, 44, 12, 15, 15, true, 1.0f / Math.max(1, this.m_6262_().getShop().size()), this));
        // Scrolling is enabled only when the shop has more entries than the 3 visible rows.
        this.scrollButton.f_93623_ = this.m_6262_().getShop().size() > SHOP_COUNT_Y;

        Component addTooltip = MessageUtils.component("gui.cash_register_edit.add.tooltip");

        // Its click handler does nothing; it only carries the add text and a tooltip, and
        // copyContainerChanged shows it only while menu.copy is empty.
        this.insertTextButton = m_142416_(new TextButton(this.f_96547_, this.f_97735_ + (18 + 11), this.f_97736_ + 40 + (SHOP_COUNT_Y * 22) + 10, SHOP_COUNT_Y * 22, 18, MessageUtils.component("gui.cash_register_edit.add"), b -> {}, (b, p, mx, my) -> m_96602_(p, addTooltip, mx, my)));

        String priceBoxInitialValue = "0";
        // The widgets below the list share the base 40 + 3 * 22 = 106, the first y past the three
        // rows that start at SHOP_Y with 22 between them.
        this.priceBox = m_142416_(new EditBox(this.f_96547_, this.f_97735_ + (18 + 9), this.f_97736_ + 40 + (SHOP_COUNT_Y * 22) + 6, SHOP_COUNT_Y * 22, 18, new TextComponent(priceBoxInitialValue))
        {
            @Override
            public void m_94178_(boolean isFocused)
            {
                super.m_94178_(isFocused);
                // When this override is called with false and the text has been cleared, it puts
                // back "0", so the box is never left empty.
                if(!isFocused)
                {
                    String value = m_94155_();
                    if(value.isEmpty()) m_94144_("0");
                }
            }
        });
        // Set before the responder below is registered, so this value does not reach the
        // responder, which reads confirmButton while that is still null.
        this.priceBox.m_94144_("0");
        this.priceBox.m_94199_(15);
        // The filter allows only digits, and the empty string too, so the parsing below can still
        // fail on empty text or on a digit string past Integer.MAX_VALUE.
        this.priceBox.m_94153_(s -> s.matches("[0-9]*"));
        // Confirm is enabled only for a parsed value above zero: "25" enables it, while "0", ""
        // and "3000000000" (too large for int, so NumberFormatException) disable it.
        this.priceBox.m_94151_(s -> {
            try
            {
                int price = Integer.parseInt(this.priceBox.m_94155_());
                this.confirmButton.f_93623_ = price > 0;
            }
            catch(NumberFormatException exception)
            {
                this.confirmButton.f_93623_ = false;
            }
        });

        this.confirmButton = m_142416_(new DBImageButton(this.f_97735_ + SHOP_SCROLL_X, this.f_97736_ + 40 + (SHOP_COUNT_Y * 22) + 8, 14, 14, 98, 0, 14, TEXTURE_WIDGETS, 256, 256,
                b -> {
                    try
                    {
                        // The text is parsed again at click time instead of trusting the
                        // responder; a non-positive value does nothing, and unparsable text is
                        // reset to "0".
                        double price = Integer.parseInt(this.priceBox.m_94155_());
                        if(price <= 0) return;

                        // The int is widened to double for onAddTrade, then m_6575_ is called with
                        // the screen's current f_96543_ and f_96544_.
                        this.m_6262_().onAddTrade(price);
                        this.m_6575_(this.getMinecraft(), this.f_96543_, this.f_96544_);
                    }
                    catch(NumberFormatException exception)
                    {
                        this.priceBox.m_94144_("0");
                    }
                },
                (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my),
                MessageUtils.component("gui.cash_register_edit.add")
        ));
        // Starts disabled because the box holds "0", which the responder would also reject.
        this.confirmButton.f_93623_ = false;

        // Cleared first so that a repeated m_7856_ call rebuilds exactly three rows instead of
        // appending to the old ones.
        this.shopButtons.clear();
        for(int i = 0; i < 3; i++)
        {
            int bx = this.f_97735_ + SHOP_X;
            int by = this.f_97736_ + SHOP_Y + (22 * i);
            // index captures the row slot (0 to 2), not a shop index.
            int index = i;

            // The remove button is created before its ShopEntryButton is added to shopButtons, and
            // that row reaches it only through the supplier below.
            Button actionButton = m_7787_(new ImageButton(bx + 84 - 18, by + 4, 11, 11, 84, 28, 11, TEXTURE_WIDGETS, 256, 256,
                    b -> {
                        // Guards against a click before this row's ShopEntryButton is in the list;
                        // the trade removed is the one parent.getIndex() reports, not the row
                        // number.
                        if(index >= this.shopButtons.size()) return;
                        ShopEntryButton parent = this.shopButtons.get(index);

                        this.m_6262_().onRemoveTrade(parent.getIndex());
                        this.m_6575_(this.getMinecraft(), this.f_96543_, this.f_96544_);
                    },
                    (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my),
                    MessageUtils.component("gui.cash_register_edit.remove")
            )
            {
                // Calls to m_93666_ are ignored, so the message this button was built with is
                // kept.
                @Override
                public void m_93666_(Component message) {}
            });

            this.shopButtons.add(m_142416_(new ShopEntryButton(this, bx, by,
                    (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my),
                    new TextComponent(""),
                    () -> actionButton,
                    () -> this.scrollButton
            )));
        }

        this.m_94718_(this.scrollButton);

        // Fills the rows and sets visibility now that every widget exists.
        this.updateButtons();
        this.copyContainerChanged(this.m_6262_().copy);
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

    /**
     * Maps each row i to shop index i + scrollOffset: with scrollOffset 2, rows 0 to 2 show
     * entries 2, 3 and 4, and any row whose index isTradeIndex rejects is cleared and hidden.
     */
    public void updateButtons()
    {
        boolean notEmpty = !this.m_6262_().copy.m_7983_();
        // Null-checked because these two widgets only exist once m_7856_ has created them.
        if(this.priceBox != null && this.confirmButton != null)
        {
            this.priceBox.f_93624_ = notEmpty;
            this.confirmButton.f_93624_ = notEmpty;
        }

        int n = this.shopButtons.size();
        for(int i = 0; i < n; i++)
        {
            int index = i + this.scrollOffset;
            if(this.m_6262_().isTradeIndex(index))
            {
                ShopEntry entry = this.m_6262_().getShop().get(index);

                // The third argument is always true here, whereas the buying screen passes a
                // balance check.
                this.shopButtons.get(i).setShopEntry(index, entry, true);
                this.shopButtons.get(i).setVisible(true);

                // On a non-creative register, a row is marked out of stock when the block entity's
                // m_18947_ result for the entry's item is below the entry's count.
                if(!this.m_6262_().isCreativeRegister() && this.m_6262_().getBlockEntity().m_18947_(entry.getItem().m_41720_()) < entry.getCount())
                    this.shopButtons.get(i).setOutOfStock();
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
        // While mouse button 0 is dragging the scroll thumb, the drag goes straight to
        // scrollButton and is reported as handled, so super does not act on it as well.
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
        // Scales the fraction by the number of hidden entries and floors it: 7 entries at fraction
        // 0.5 give floor(0.5 * 4) = 2.
        this.scrollOffset = Mth.m_14143_(percent * (this.m_6262_().getShop().size() - SHOP_COUNT_Y));
        this.updateButtons();
    }

    @Override
    protected void m_6597_(Slot slot, int index, int button, ClickType clickType)
    {
        super.m_6597_(slot, index, button, clickType);

        // After the normal slot handling, the rows are refreshed only when the menu flags stock as
        // changed, and the flag is cleared so later clicks do not refresh again without a new
        // change.
        if(this.m_6262_().isStockDirty())
        {
            this.updateButtons();
            this.m_6262_().clearStockDirty();
        }
    }

    public void copyContainerChanged(Container container)
    {
        // The price box and confirm button follow a non-empty menu.copy and insertTextButton
        // follows the opposite, so only one of the two sides shows at a time.
        boolean notEmpty = !container.m_7983_();
        if(this.priceBox != null) this.priceBox.f_93624_ = notEmpty;
        if(this.confirmButton != null) this.confirmButton.f_93624_ = notEmpty;
        if(this.insertTextButton != null) this.insertTextButton.f_93624_ = !notEmpty;
    }

}
