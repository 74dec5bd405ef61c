/*
 * Shared base for the ATM keypad screens. It draws the ATM background, a wrapped prompt with the
 * typed input under it, and a 3×4 grid of 16-pixel buttons for digits, cancel and OK. Subclasses
 * decide what each key does in processInput and build the prompt text in updatePrompt. The base
 * keeps the typed string in inputRaw and rebuilds the displayed component on each setInput.
 * updatePrompt is called from this constructor, so an override runs before the subclass
 * constructor body does.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.button.DBIconButton;
import garvorix.client.menu.button.DBImageButton;
import garvorix.core.menu.AtmPinMenu;
import garvorix.util.MessageUtils;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public abstract class AtmBaseScreen<T extends AtmPinMenu> extends AbstractContainerScreen<T> {

    public static final ResourceLocation TEXTURE = new ResourceLocation("garvorix", "textures/gui/atm.png");
    private static final int BUTTON_X = 98;
    private static final int BUTTON_Y = 34;
    private static final int BUTTON_COUNT_X = 3;
    private static final int BUTTON_COUNT_Y = 4;
    private static final int TEXT_X = 7;
    private static final int TEXT_Y = 16;
    private static final int TEXT_WIDTH = 86;
    private static final int TEXT_HEIGHT = 108;
    private static final int TEXT_MARGIN = 6;
    /**
     * Both options are negative, so they can't clash with digits 0 to 9. Cancel's value equals its
     * cell's layout index. The OK cell's index is 0, so it sends OPTION_OK instead.
     */
    protected static final int OPTION_CANCEL = -2;
    protected static final int OPTION_OK = -4;

    protected String inputRaw;
    protected Component prompt;
    protected Component input;
    protected Button[][] inputButtons;

    public AtmBaseScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is 176×231; the inventory label sits 94 pixels above the bottom, at 137.
        this.f_97726_ = 176;
        this.f_97727_ = 231;
        this.f_97731_ = this.f_97727_ - 94;
        // Both calls run here so prompt, input and inputRaw are non-null before init reads
        // inputRaw.
        updatePrompt(null);
        setInput("");
    }

    @Override
    protected void m_7286_(PoseStack matrixStack, float partialTick, int mouseX, int mouseY) {
        RenderSystem.m_157456_(0, TEXTURE);
        this.m_93228_(matrixStack, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_6305_(PoseStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.m_7333_(matrixStack);
        super.m_6305_(matrixStack, mouseX, mouseY, partialTicks);
        int textX = this.f_97735_ + TEXT_X + TEXT_MARGIN;
        int textY = this.f_97736_ + TEXT_Y + TEXT_MARGIN;
        // The wrap width is 86 minus two 6-pixel margins, 74 pixels.
        int promptWrapWidth = TEXT_WIDTH - TEXT_MARGIN * 2;
        this.f_96547_.m_92857_(prompt, textX, textY, promptWrapWidth, 1201664);
        // The input line is placed below however many lines the prompt wraps to, plus a 4-pixel
        // gap.
        textY += this.f_96547_.m_92920_(this.prompt.getString(), promptWrapWidth) + 4;
        this.f_96547_.m_92857_(this.input, textX, textY, promptWrapWidth, 0);
        this.m_7025_(matrixStack, mouseX, mouseY);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Re-init clears any success or failure message but reapplies inputRaw, so digits already
        // typed survive a resize.
        updatePrompt(null);
        setInput(inputRaw);
        // Despite the names, the loop variable y walks the 3 columns and x the 4 rows: the array
        // is [column][row], and screen x comes from y*16 and screen y from x*16.
        this.inputButtons = new Button[BUTTON_COUNT_X][BUTTON_COUNT_Y];
        for (int y = 0; y < BUTTON_COUNT_X; y++) {
            for (int x = 0; x < BUTTON_COUNT_Y; x++) {
                // Example: column 1, row 2 gives 7 + 1 - 6 = 2; the bottom row gives -2, -1 and 0.
                int i = 7 + y - 3 * x; // rows: 7 8 9, 4 5 6, 1 2 3, cancel 0 ok
                if (i == 0) {
                    // ok button
                    this.inputButtons[y][x] = this.m_142416_(new DBIconButton(this.f_97735_ + BUTTON_X + y * 16, this.f_97736_ + BUTTON_Y + x * 16, 16, 16, 222, 0, 16, TEXTURE, 222, 43, 11, 11, 256, 256, (b) -> {
                        processInput(OPTION_OK);
                    }, (b, poseStack, mouseX, mouseY) -> {
                        this.m_96602_(poseStack, b.m_6035_(), mouseX, mouseY);
                    }, MessageUtils.component("gui.atm.ok")));
                } else if (i == OPTION_CANCEL) {
                    // cancel button
                    this.inputButtons[y][x] = this.m_142416_(new DBIconButton(this.f_97735_ + BUTTON_X + y * 16, this.f_97736_ + BUTTON_Y + x * 16, 16, 16, 222, 0, 16, TEXTURE, 222, 32, 11, 11, 256, 256, (b) -> {
                        processInput(OPTION_CANCEL);
                    }, (b, poseStack, mouseX, mouseY) -> {
                        this.m_96602_(poseStack, b.m_6035_(), mouseX, mouseY);
                    }, MessageUtils.component("gui.atm.cancel")));
                } else {
                    // number button
                    if (i == -1) i = 0; // 0 already marks the ok button, so the digit 0 comes from -1
                    // i may have been reassigned above, and the click lambda can only capture an
                    // effectively final local.
                    int finalI = i;
                    this.inputButtons[y][x] = this.m_142416_(new DBImageButton(this.f_97735_ + BUTTON_X + y * 16, this.f_97736_ + BUTTON_Y + x * 16, 16, 16, 222, 0, 16, TEXTURE, 256, 256, (b) -> {
                        processInput(finalI);
                    }, (b, poseStack, mouseX, mouseY) -> {
                        this.m_96602_(poseStack, b.m_6035_(), mouseX, mouseY);
                    }, new TextComponent(String.valueOf(i))) {
                        @Override
                        protected void postRenderButton(PoseStack poseStack, int mouseX, int mouseY, float partial) {
                            // 9 is the font line height, used to center the digit
                            AtmBaseScreen.this.f_96547_.m_92889_(poseStack, this.m_6035_(), (float) (this.f_93620_ + 1) + (this.f_93618_ - 9) / 2f, (float) (this.f_93621_ + 1) + (this.f_93619_ - 9) / 2f, 0);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }

    protected abstract void processInput(int option);

    protected abstract void updatePrompt(@Nullable Boolean status);

    /**
     * Does nothing when the input is already empty.
     */
    protected void backspaceInput() {
        int length = this.inputRaw.length();
        if (length > 0) {
            setInput(this.inputRaw.substring(0, length - 1));
        }
    }

    public String getInput() {
        return this.inputRaw;
    }

    @SuppressWarnings("deprecation")
    protected void setInput(String input) {
        this.inputRaw = input;
        // The raw text is added as a sibling of the dark green "> ", so it takes the same colour.
        this.input = new TextComponent("> ").m_130940_(ChatFormatting.DARK_GREEN);
        this.input.m_7360_().add(new TextComponent(this.inputRaw));
    }
}
