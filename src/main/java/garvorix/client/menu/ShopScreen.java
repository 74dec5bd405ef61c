/*
 * Runs a container screen over a ShopMenu in one of two modes, chosen each time by
 * menu.hasProfession(): a list of shop entries with purchase buttons, or a list of professions
 * with select buttons. The constructor sets the size and caches the text components. m_7856_
 * builds a ScrollButton and a fixed window of five rows, each row button paired with a small
 * ImageButton, and updateButtons fills those rows from the menu's list starting at scrollOffset.
 * Dragging the scroll button reaches onScroll, which recomputes scrollOffset and refills the rows;
 * a purchase also refills them so the affordability flags follow the balance.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.button.ProfessionButton;
import garvorix.client.menu.button.ScrollButton;
import garvorix.client.menu.button.ShopEntryButton;
import garvorix.core.menu.ShopMenu;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.civilian.profession.ShopEntry;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * The screen passes itself as the listener when it creates its ScrollButton, so scroll changes
 * come back through onScroll.
 */
public class ShopScreen extends AbstractContainerScreen<ShopMenu> implements ScrollButton.IScrollListener
{
    public static final ResourceLocation TEXTURE_PROFESSION = new ResourceLocation("garvorix", "textures/gui/profession.png");
    public static final ResourceLocation TEXTURE_SHOP = new ResourceLocation("garvorix", "textures/gui/shop.png");
    public static final ResourceLocation TEXTURE_SHOP_WIDGETS = new ResourceLocation("garvorix", "textures/gui/shop_widgets.png");

    /**
     * X/Y values are pixel offsets added to f_97735_ and f_97736_; each COUNT_Y is the number of
     * visible rows and also the list size above which scrolling is enabled.
     */
    protected static final int PROFESSION_X = 11;
    protected static final int PROFESSION_Y = 37;
    protected static final int PROFESSION_SCROLL_X = 159;
    protected static final int PROFESSION_SCROLL_Y = 37;
    protected static final int PROFESSION_COUNT_Y = 5;
    protected static final int SHOP_X = 8;
    protected static final int SHOP_Y = 39;
    protected static final int SHOP_SCROLL_X = 98;
    protected static final int SHOP_SCROLL_Y = 39;
    protected static final int SHOP_COUNT_Y = 5;

    /**
     * Rebuilt in each m_7856_ call and read lazily by the row buttons through a supplier, so they
     * always see the current instance.
     */
    protected ScrollButton scrollButton;
    /**
     * Only one of these two lists is filled for a given screen, depending on the mode at m_7856_
     * time.
     */
    protected List<ShopEntryButton> shopButtons;
    protected List<ProfessionButton> professionButtons;
    protected Component shopComponent;
    protected Component shopWarningComponent;
    protected Component deliveryComponent;
    protected Component professionsComponent;
    protected Component professionWarningComponent;
    /**
     * Index of the list entry shown in row 0; it is set only by onScroll and is not reset when
     * m_7856_ runs again.
     */
    protected int scrollOffset;

    public ShopScreen(ShopMenu menu, Inventory playerInventory, Component title)
    {
        // The title argument is ignored; the menu's plot name is passed to the superclass instead.
        super(menu, playerInventory, menu.getPlotName());

        this.f_97726_ = 182;
        // The shop layout is taller (247) than the profession chooser (157), so f_97731_ below
        // comes out as 153 or 63.
        this.f_97727_ = menu.hasProfession() ? 247 : 157;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
        this.shopButtons = new ArrayList<>();
        this.professionButtons = new ArrayList<>();
        this.shopComponent = MessageUtils.component("gui.shop_menu.shop");
        this.shopWarningComponent = MessageUtils.component("gui.shop_menu.shop.warning").m_130940_(ChatFormatting.ITALIC);
        this.deliveryComponent = MessageUtils.component("gui.shop_menu.deliveries");
        this.professionsComponent = MessageUtils.component("gui.profession");
        this.professionWarningComponent = MessageUtils.component("gui.profession.warning").m_130940_(ChatFormatting.RED);
    }

    /**
     * Draws the mode's texture, then the title centred on f_96543_ / 2, then the mode-specific
     * labels at fixed offsets from f_97735_ and f_97736_.
     */
    protected void m_7286_(PoseStack poseStack, float partialTicks, int mouseX, int mouseY)
    {
        RenderSystem.m_157456_(0, getTexture());
        m_93228_(poseStack, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_97736_ + 6, 0xFFFFFF);

        if (this.f_97732_.hasProfession())
        {
            this.f_96547_.m_92857_(this.f_97732_.getBalanceComponent(), this.f_97735_ + 115, this.f_97736_ + 110, 54, 0x404040);
            this.f_96547_.m_92889_(poseStack, shopWarningComponent, this.f_97735_ + 8.0F, this.f_97736_ + 18.0F, 0xD00000);
            this.f_96547_.m_92889_(poseStack, shopComponent, this.f_97735_ + 8, this.f_97736_ + 27, 0x404040);
            this.f_96547_.m_92889_(poseStack, deliveryComponent, this.f_97735_ + 115, this.f_97736_ + 41, 0x404040);
        }
        else
        {
            this.f_96547_.m_92889_(poseStack, professionsComponent, this.f_97735_ + 8, this.f_97736_ + 18, 0x404040);
            // The warning sits one font line (f_92710_) below the profession header.
            this.f_96547_.m_92889_(poseStack, professionWarningComponent, this.f_97735_ + 8, this.f_97736_ + 18 + this.f_96547_.f_92710_, 0);
        }
    }
    /**
     * The f_169604_ label is drawn only in shop mode, because the shorter profession layout has no
     * area for it.
     */
    @Override
    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY)
    {
        if (this.f_97732_.hasProfession())
        {
            this.f_96547_.m_92889_(poseStack, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040);
        }
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks)
    {
        // m_7333_ runs before the superclass draws and m_7025_ after it, so what they draw ends up
        // below and above the screen contents respectively.
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        this.m_7025_(poseStack, mouseX, mouseY);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        if (this.f_97732_.hasProfession())
        {
            // Add shop scroll button
            this.scrollButton = this.m_142416_(new ScrollButton(this.f_97735_ + SHOP_SCROLL_X, this.f_97736_ + SHOP_SCROLL_Y, 12, 110,
                    TEXTURE_PROFESSION, 0, 212, 12, 15, 15, true,
                    1.0f / Math.max(1, this.f_97732_.getShop().size()), this));
            // With five or fewer entries everything fits in the rows, so the scroll button stays
            // inactive.
            this.scrollButton.f_93623_ = this.f_97732_.getShop().size() > SHOP_COUNT_Y;

            // Add shop buttons
            this.shopButtons.clear();
            int bx = this.f_97735_ + SHOP_X;
            int by = this.f_97736_ + SHOP_Y;
            for (int i = 0; i < SHOP_COUNT_Y; i++)
            {
                // A per-iteration copy of i is needed because the lambda can only capture an
                // effectively final value; it is the row slot, not the list index.
                int index = i;
                // The small button sits at the right of row i: rows are 22 pixels apart, and this
                // button is offset 66 pixels across and 4 down.
                final Button actionButton = this.m_7787_(new ImageButton(bx + 84 - 18, by + 22 * i + 4, 14, 14, 84, 0, 14, TEXTURE_SHOP_WIDGETS, 256, 256,
                        (button) ->
                        {
                            // The list is filled only as the rows are created, so the row is
                            // checked to exist before it is read.
                            if (index < this.shopButtons.size())
                            {
                                ShopEntryButton parentButton = this.shopButtons.get(index);
                                if (parentButton.isUnlocked())
                                {
                                    // The packet carries the row's list index (row plus
                                    // scrollOffset as set in updateButtons), and the rows are then
                                    // refilled so affordability is rechecked.
                                    this.f_97732_.sendShopEntryPurchasePacket(parentButton.getIndex());
                                    updateButtons();
                                }
                            }
                        },
                        ((button, poseStack, mouseX, mouseY) ->
                        {
                            // The tooltip is only shown while the button is active.
                            if (button.f_93623_)
                            {
                                this.m_96602_(poseStack, button.m_6035_(), mouseX, mouseY);
                            }
                        }), new TextComponent("")));
                // Each row gets suppliers rather than the buttons themselves, so it reads the
                // paired action button and the current scrollButton field when it needs them.
                this.shopButtons.add(this.m_142416_(new ShopEntryButton(this, bx, by + 22 * i,
                        (button, poseStack, mouseX, mouseY) -> ShopScreen.this.m_96602_(poseStack, button.m_6035_(), mouseX, mouseY), new TextComponent(""),
                        () -> actionButton, () -> this.scrollButton)));
            }
        }
        else
        {
            // Add profession scroll button
            this.scrollButton = this.m_142416_(new ScrollButton(this.f_97735_ + PROFESSION_SCROLL_X, this.f_97736_ + PROFESSION_SCROLL_Y, 12, 110,
                    TEXTURE_PROFESSION, 0, 212, 12, 15, 15, true,
                    1.0f / Math.max(1, this.f_97732_.getProfessionList().size()), this));
            this.scrollButton.f_93623_ = this.f_97732_.getProfessionList().size() > PROFESSION_COUNT_Y;

            // Add profession buttons
            this.professionButtons.clear();
            int bx = 0;
            int by = 0;
            for (int i = 0; i < PROFESSION_COUNT_Y; i++)
            {
                bx = this.f_97735_ + PROFESSION_X;
                by = this.f_97736_ + PROFESSION_Y + 22 * i;
                int index = i;
                // In profession mode the select button is offset 124 pixels across and 4 down
                // within each 22-pixel row.
                final Button actionButton = this.m_7787_(new ImageButton(bx + 142 - 18, by + 4, 14, 14, 154, 212, 14, TEXTURE_PROFESSION, 256, 256,
                        (button) ->
                        {
                            if (index < this.professionButtons.size())
                            {
                                ProfessionButton parentButton = this.professionButtons.get(index);
                                // Selection uses the row's list index, not its slot, so a scrolled
                                // list selects the right profession.
                                this.f_97732_.selectProfession(parentButton.getIndex());
                            }
                        },
                        ((button, poseStack, mouseX, mouseY) ->
                                this.m_96602_(poseStack, button.m_6035_(), mouseX, mouseY)), new TextComponent("")));
                this.professionButtons.add(this.m_142416_(new ProfessionButton(this, bx, by,
                        (button, poseStack, mouseX, mouseY) -> ShopScreen.this.m_96602_(poseStack, button.m_6035_(), mouseX, mouseY), new TextComponent(""),
                        () -> actionButton, () -> this.scrollButton)));
            }
        }

        this.m_94718_(this.scrollButton);

        // Fills the rows once using the current scrollOffset, which survives a repeated m_7856_
        // call.
        updateButtons();
    }

    @Override
    public void m_7379_()
    {
        super.m_7379_();
    }

    public ResourceLocation getTexture()
    {
        // Shop mode uses the shop texture; the profession chooser uses the profession texture,
        // which also supplies the scroll button and select button images.
        return this.f_97732_.hasProfession() ? TEXTURE_SHOP : TEXTURE_PROFESSION;
    }
    /**
     * Row i shows list entry i + scrollOffset; for example with offset 3 and 12 entries, rows 0 to
     * 4 show entries 3 to 7, and rows past the end of the list are cleared and hidden.
     */
    public void updateButtons()
    {
        if (this.f_97732_.hasProfession())
        {
            int n = this.shopButtons.size();
            for (int i = 0; i < n; i++)
            {
                int index = i + this.scrollOffset;
                if (this.f_97732_.isValidShopIndex(index))
                {
                    ShopEntry entry = this.f_97732_.getShop().get(index);
                    // The unlocked flag is balance >= price, so a balance of 50 can buy an entry
                    // priced exactly 50.
                    this.shopButtons.get(i).setShopEntry(index, entry, this.f_97732_.getBalance() >= entry.getPrice());
                    this.shopButtons.get(i).setVisible(true);
                }
                else
                {
                    this.shopButtons.get(i).clearShopEntry();
                    this.shopButtons.get(i).setVisible(false);
                }
            }
        }
        else
        {
            int n = this.professionButtons.size();
            for (int i = 0; i < n; i++)
            {
                int index = i + this.scrollOffset;
                if (this.f_97732_.isValidProfessionIndex(index))
                {
                    Map.Entry<ResourceLocation, Profession> profession = this.f_97732_.getProfessionList().get(index);
                    this.professionButtons.get(i).setProfession(index, profession.getKey(), profession.getValue());
                    this.professionButtons.get(i).setVisible(true);
                }
                else
                {
                    this.professionButtons.get(i).clearProfession();
                    this.professionButtons.get(i).setVisible(false);
                }
            }
        }
    }
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        // While the left button (0) drags the scroll button, the drag goes to it and is consumed
        // so the container does not also handle it.
        if (button == 0 && this.scrollButton != null && this.scrollButton.isDragging())
        {
            this.scrollButton.m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    @Override
    public void onScroll(ScrollButton button, float percent)
    {
        if (this.f_97732_.hasProfession())
        {
            // The fraction is scaled by the entries that do not fit; with 12 entries, 0.5 gives
            // 0.5 × 7 = 3.5, which Mth.m_14143_ turns into the int offset, and 1.0 gives 7 so the
            // last row shows entry 11.
            this.scrollOffset = Mth.m_14143_(percent * (this.f_97732_.getShop().size() - SHOP_COUNT_Y));
        }
        else
        {
            this.scrollOffset = Mth.m_14143_(percent * (this.f_97732_.getProfessionList().size() - PROFESSION_COUNT_Y));
        }
        updateButtons();
    }
}
