package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.ReportLocalData;
import garvorix.client.menu.button.DBImageButton;
import garvorix.client.menu.button.RadioInfoButton;
import garvorix.client.menu.button.RadioTabButton;
import garvorix.client.menu.button.ReportEntryButton;
import garvorix.client.menu.button.ScrollButton;
import garvorix.client.menu.button.WarrantEntryButton;
import garvorix.core.menu.RadioMenu;
import garvorix.module.police.warrant.Warrant;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Container screen with two list pages, reports and warrants. Each list shows at most
 * INTERFACE_COUNT rows and pages through longer lists by scrolling, and side tabs switch between
 * the two pages.
 */
public class RadioScreen extends AbstractContainerScreen<RadioMenu> implements ScrollButton.IScrollListener {

    /** The resource location of this GUI's background texture. */
    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/radio.png");
    /** The resource location of this GUI's widget texture. */
    public static final ResourceLocation TEXTURE_WIDGETS = new ResourceLocation("garvorix", "textures/gui/radio_widgets.png");

    /** Texture constants. */
    private static final int IMAGE_WIDTH = 166;
    private static final int IMAGE_HEIGHT = 256;
    private static final int INTERFACE_X = 12;
    private static final int INTERFACE_Y = 48;
    /**
     * Number of visible list rows. Rows are 32 pixels apart, so 5 rows fill 160 pixels starting at
     * INTERFACE_Y.
     */
    private static final int INTERFACE_COUNT = 5;

    /** The scroll button for navigating interface lists. */
    protected ScrollButton scrollButton;
    /** The list of report entry buttons. */
    protected List<ReportEntryButton> reportButtons;
    /** The list of warrant entry buttons. */
    protected List<WarrantEntryButton> warrantButtons;
    /** The list of page tab buttons. */
    protected List<RadioTabButton> tabButtons;
    /** The current scroll offset. */
    protected int scrollOffset;
    /** The current page of the radio interface. */
    protected RadioPage page;

    /**
     * Default constructor.
     * Forwards client creation to the base container screen.
     */
    public RadioScreen(RadioMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The drawn background is only IMAGE_WIDTH (166) wide. The extra 80 pixels of declared
        // width hold the tabs placed at x + 166.
        f_97726_ = 246; // Leave room to the right for radio tabs.
        f_97727_ = 256;

        // Choose the default page based on the local report data.
        page = ReportLocalData.SORTED_REPORTS.isEmpty() ? RadioPage.WARRANTS : RadioPage.REPORTS;

        // Initialize interface button lists.
        reportButtons = new ArrayList<>(INTERFACE_COUNT);
        warrantButtons = new ArrayList<>(INTERFACE_COUNT);
        tabButtons = new ArrayList<>(RadioPage.values().length);
    }

    @Override
    protected void m_7286_(PoseStack pMatrixStack, float pPartialTicks, int pMouseX, int pMouseY) {
        RenderSystem.m_157456_(0, TEXTURE);
        // Draws IMAGE_WIDTH, not the declared width, so the tab area to the right stays
        // transparent.
        m_93228_(pMatrixStack, f_97735_, f_97736_, 0, 0, IMAGE_WIDTH, f_97727_);
    }

    @Override
    public void m_6305_(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick) {
        m_7333_(pPoseStack);
        super.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        m_7025_(pPoseStack, pMouseX, pMouseY);
    }

    @Override
    protected void m_7856_() {
        // Runs again on every page switch, removal or resize. Every button list is cleared first
        // so stale rows from the previous build never linger.
        super.m_7856_();

        // Reset the list of entry buttons.
        reportButtons.clear();
        warrantButtons.clear();

        // Reset the list of tab buttons.
        tabButtons.clear();

        // The new scroll button starts at the top, so the offset starts there too.
        scrollOffset = 0;

        // Add the scroll button and entries if on the reports page.
        if(page == RadioPage.REPORTS) {
            // The scroll step is one over the list size. Math.max keeps an empty list from
            // dividing by zero.
            scrollButton = m_142416_(new ScrollButton(f_97735_ + INTERFACE_X + 120 + 12, f_97736_ + INTERFACE_Y, 12, 150, TEXTURE_WIDGETS, 244, 0, 12, 15, 15, true, 1.0f / Math.max(1, ReportLocalData.SORTED_REPORTS.size()), this));
            // Scrolling is only active when there are more entries than visible rows.
            scrollButton.f_93623_ = ReportLocalData.SORTED_REPORTS.size() > INTERFACE_COUNT;

            // Add enough report buttons to fill the screen.
            int count = Math.min(INTERFACE_COUNT, ReportLocalData.SORTED_REPORTS.size());
            int rx = f_97735_ + INTERFACE_X;
            int ry = f_97736_ + INTERFACE_Y;
            for(int i = 0; i < count; i++) {

                // Create various buttons associated with this report entry.
                final int index = i;
                final RadioInfoButton infoButton = m_7787_(new RadioInfoButton(rx + 74 + 12, ry + 3, 12, 12, 232, 0, 0, TEXTURE_WIDGETS, 256, 256, b -> {}, (b, p, mx, my) -> m_169388_(p, ((RadioInfoButton) b).getTooltip(), Optional.empty(), mx, my), TextComponent.f_131282_));
                final Button tpButton = m_7787_(new DBImageButton(rx + 74 + 24, ry + 3, 12, 12, 220, 0, 12, TEXTURE_WIDGETS, 256, 256, b -> {
                    // The row may be gone after a rebuild, so the index is checked before use. The
                    // report's own list index is taken from the row because the row shifts with
                    // the scroll offset.
                    if(index < reportButtons.size()) {
                        ReportEntryButton parentButton = reportButtons.get(index);
                        m_6262_().requestTeleportReport(parentButton.getIndex());
                    }
                }, (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my), MessageUtils.component("gui.radio.teleport")));
                final Button removeButton = m_7787_(new DBImageButton(rx + 74 + 43, ry + 3, 12, 12, 208, 0, 12, TEXTURE_WIDGETS, 256, 256, b -> {
                    if(index < reportButtons.size()) {
                        ReportEntryButton parentButton = reportButtons.get(index);
                        m_6262_().requestRemoveReport(parentButton.getIndex());

                        // Reinitialize the screen to update the report list.
                        m_6575_(getMinecraft(), f_96543_, f_96544_);
                    }
                }, (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my), MessageUtils.component("gui.radio.dismiss")));

                // The scroll button is built before the rows so each row can hold a reference to
                // it.
                reportButtons.add(m_142416_(new ReportEntryButton(this, rx, ry, (b, p, mx, my) -> m_96602_(p, ((ReportEntryButton) b).getTooltipText(mx, my), mx, my), TextComponent.f_131282_, infoButton, tpButton, removeButton, scrollButton)));
                ry += 32;
            }
        }

        else if(page == RadioPage.WARRANTS) {
            scrollButton = m_142416_(new ScrollButton(f_97735_ + INTERFACE_X + 120 + 12, f_97736_ + INTERFACE_Y, 12, 150, TEXTURE_WIDGETS, 244, 0, 12, 15, 15, true, 1.0f / Math.max(1, ReportLocalData.WARRANTS.size()), this));
            scrollButton.f_93623_ = ReportLocalData.WARRANTS.size() > INTERFACE_COUNT;

            // Add enough warrant buttons to fill the screen.
            int count = Math.min(INTERFACE_COUNT, ReportLocalData.WARRANTS.size());
            int rx = f_97735_ + INTERFACE_X;
            int ry = f_97736_ + INTERFACE_Y;
            for(int i = 0; i < count; i++) {

                // Create various buttons associated with this warrant entry.
                final int index = i;
                // The info button sits 12 pixels below the remove button in the same column,
                // unlike the report layout.
                final RadioInfoButton infoButton = m_7787_(new RadioInfoButton(rx + 74 + 43, ry + 15, 12, 12, 232, 0, 0, TEXTURE_WIDGETS, 256, 256, b -> {}, (b, p, mx, my) -> m_169388_(p, ((RadioInfoButton) b).getTooltip(), Optional.empty(), mx, my), TextComponent.f_131282_));
                final Button removeButton = m_7787_(new DBImageButton(rx + 74 + 43, ry + 3, 12, 12, 208, 0, 12, TEXTURE_WIDGETS, 256, 256, b -> {
                    if(index < warrantButtons.size()) {
                        WarrantEntryButton parentButton = warrantButtons.get(index);
                        m_6262_().requestRemoveWarrant(parentButton.getIndex());

                        // Reinitialize the screen to update the warrant list.
                        m_6575_(getMinecraft(), f_96543_, f_96544_);
                    }
                }, (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my), MessageUtils.component("gui.radio.remove")));

                warrantButtons.add(m_142416_(new WarrantEntryButton(this, rx, ry, (b, p, mx, my) -> m_96602_(p, b.m_6035_().m_6881_().m_130940_(ChatFormatting.WHITE), mx, my), TextComponent.f_131282_, infoButton, removeButton, scrollButton)));
                ry += 32;
            }
        }

        // Add page tab buttons.
        {
            int count = RadioPage.values().length;
            int rx = f_97735_ + 126 + 40;
            int ry = f_97736_ + INTERFACE_Y - 8;
            for(int i = 0; i < count; i++) {
                // This local shadows the page field. Each lambda captures its own tab's page, not
                // the current one.
                final RadioPage page = RadioPage.values()[i];
                tabButtons.add(m_142416_(new RadioTabButton(this, rx, ry + i * 22, 80, 22, 0, 61, 22, TEXTURE_WIDGETS, 256, 256, b -> setPage(page), (b, p, mx, my) -> m_96602_(p, b.m_6035_(), mx, my), page)));
            }
        }

        // Add button that switches to the next page.
        {
            // Cycles through pages in enum order using RadioPage.next, wrapping from the last page
            // back to the first.
            m_142416_(new DBImageButton(f_97735_ + 98 + 24 + 2, f_97736_ + INTERFACE_Y + 160 + 10, 30, 30, 0, 105, 0, TEXTURE_WIDGETS, 256, 256, b -> setPage(page.next()), (b, p, mx, my) -> {}, TextComponent.f_131282_));
        }

        // Update button activity states based on selected page.
        updateButtons();
    }

    @Override
    protected void m_7027_(PoseStack pMatrixStack, int pX, int pY) {
        // Do not render labels.
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }

    @Override
    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        // While the scroll thumb is being dragged, it receives the motion directly. This keeps the
        // scroll working even when the pointer leaves its bounds.
        if(pButton == 0 && scrollButton != null && scrollButton.isDragging()) {
            scrollButton.m_7212_(pMouseX, pMouseY, pDragX, pDragY);
            return true;
        }
        return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    /** Callback for when the scroll button is scrolled. */
    @Override
    public void onScroll(ScrollButton button, float percent) {
        if(page == RadioPage.REPORTS) {
            // Maps percent 0 to 1 onto offsets 0 through size minus count. For example, 12 reports
            // at 0.5 gives floor(0.5 * 7) = 3. With fewer entries than rows the result is
            // negative, but scrolling is disabled in that case.
            scrollOffset = Mth.m_14143_(percent * (ReportLocalData.SORTED_REPORTS.size() - INTERFACE_COUNT));
        }
        else if(page == RadioPage.WARRANTS) {
            scrollOffset = Mth.m_14143_(percent * (ReportLocalData.WARRANTS.size() - INTERFACE_COUNT));
        }
        updateButtons();
    }

    /** Sets the current page for the radio interface. */
    protected void setPage(RadioPage page) {
        // Reinitialize the screen to update the displayed page.
        this.page = page;
        // Rebuilding the screen recreates rows, scroll button and tabs for the new page.
        m_6575_(getMinecraft(), f_96543_, f_96544_);
    }

    /** Updates button data and scroll state. */
    protected void updateButtons() {

        // Show reports.
        if(page == RadioPage.REPORTS) {
            int n = reportButtons.size();
            int index = 0;
            for(int i = 0; i < n; i++) {
                // Rows beyond the end of the list are cleared rather than removed, so the row
                // count stays fixed between rebuilds.
                index = scrollOffset + i;
                if(index < ReportLocalData.SORTED_REPORTS.size()) {
                    var entry = ReportLocalData.SORTED_REPORTS.get(index);
                    // The absolute list index is stored so the teleport and remove actions address
                    // the right report after scrolling.
                    reportButtons.get(i).setReport(index, entry.getKey(), entry.getValue()); // index = report list index
                }
                else {
                    reportButtons.get(i).clear();
                }
            }
        }

        // Show warrants.
        else if(page == RadioPage.WARRANTS) {
            // Sort warrants by player name.
            List<Warrant> warrants = new ArrayList<>(ReportLocalData.WARRANTS.values());
            // The warrants map is copied and sorted on every update, so the order is stable by
            // player name regardless of map iteration order.
            warrants.sort(Comparator.comparing(Warrant::getPlayerName));

            int n = warrantButtons.size();
            int index = 0;
            for(int i = 0; i < n; i++) {
                index = scrollOffset + i;
                if(index < warrants.size()) {
                    warrantButtons.get(i).setWarrant(warrants.get(index));
                }
                else {
                    warrantButtons.get(i).clear();
                }
            }
        }

        // Update tab buttons.
        for(RadioTabButton tab : tabButtons) {
            // Exactly one tab is marked as selected, the one matching the current page.
            tab.setSelected(tab.getPage() == page);
        }
    }

    /** Represents a page in the virtual radio computer's interface. */
    public enum RadioPage {

        /**
         * Icons are suppliers so each call to getIcon returns a fresh ItemStack.
         */
        REPORTS(MessageUtils.component("gui.radio.reports"), () -> new ItemStack(Items.f_42516_)),
        WARRANTS(MessageUtils.component("gui.radio.warrants"), () -> new ItemStack(Items.f_42656_));

        /** The display title of this page. */
        private final Component title;
        /** The display icon of this page. */
        private final Supplier<ItemStack> icon;

        RadioPage(Component title, Supplier<ItemStack> icon) {
            this.title = title;
            this.icon = icon;
        }

        /** Returns the display title of this page. */
        public Component getTitle() {
            return title;
        }

        /** Returns the display icon of this page. */
        public ItemStack getIcon() {
            return icon.get();
        }

        /** Returns the next page in sequence. */
        public RadioPage next() {
            // Wraps to the first constant after the last one. With two pages this toggles between
            // them.
            return values()[(ordinal() + 1) % values().length];
        }
    }
}
