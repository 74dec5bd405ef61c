/*
 * PIN entry on the ATM keypad. Digits append up to four characters, cancel deletes the last one,
 * and OK sends the typed string through the menu and clears the field. The prompt always asks for
 * the PIN, and when updatePrompt gets true it shows an incorrect-PIN line above that request.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.AtmPinMenu;
import garvorix.util.MessageUtils;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Inventory;

public class AtmPinScreen extends AtmBaseScreen<AtmPinMenu> {

    public AtmPinScreen(AtmPinMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7286_(PoseStack matrixStack, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(matrixStack, partialTick, mouseX, mouseY);
    }

    @Override
    public void m_6305_(PoseStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        super.m_6305_(matrixStack, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    protected void processInput(int option) {
        if (option == OPTION_CANCEL) {
            backspaceInput();
        } else if (option == OPTION_OK) {
            // The string is sent whatever its length, even empty, and the incorrect-PIN line is
            // then shown after every submission; this screen gets no result back here.
            this.m_6262_().sendPinPacket(inputRaw);
            updatePrompt(true);
            setInput("");
        } else {
            // A fifth digit is ignored.
            if (this.inputRaw.length() < 4) {
                setInput(this.inputRaw + option);
            }
        }
    }

    @Override
    protected void updatePrompt(@Nullable Boolean failure) {
        this.prompt = new TextComponent("");
        // Both null and false give the plain request.
        if (failure != null && failure) {
            this.prompt.m_7360_().add(MessageUtils.component("gui.atm_pin.prompt.enter_pin.incorrect"));
            this.prompt.m_7360_().add(new TextComponent("\n\n"));
        }
        this.prompt.m_7360_().add(MessageUtils.component("gui.atm_pin.prompt.enter_pin"));
    }
}
