/*
 * Withdrawal on the ATM keypad. The prompt shows the menu's balance. Digits append up to ten
 * characters, cancel deletes the last one, and OK parses the amount, sends a withdraw request
 * through the menu and reports failure or success in the prompt. It also draws an 18×108 strip
 * from the ATM texture beside the keypad.
 */
package garvorix.client.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.core.menu.AtmMenu;
import garvorix.module.economy.VirtualBalance;
import garvorix.util.MessageUtils;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Inventory;

public class AtmScreen extends AtmBaseScreen<AtmMenu> {

    /**
     * The last amount submitted; updatePrompt reads it for the success line.
     */
    protected double removedAmount;

    public AtmScreen(AtmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7286_(PoseStack matrixStack, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(matrixStack, partialTick, mouseX, mouseY);
        this.m_93228_(matrixStack, this.f_97735_ + 151, this.f_97736_ + 16, 238, 0, 18, 108);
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
            try {
                // An empty field or ten digits above 2147483647, such as 9999999999, throw
                // NumberFormatException, which shows the failure line and sends nothing.
                double amount = Integer.parseInt(this.inputRaw);
                // This compares against the client's balance at the moment of the press, and the
                // request below is sent even when the check fails.
                boolean hadEnoughMoney = !(amount > this.m_6262_().getBalance());
                removedAmount = amount;
                this.m_6262_().sendWithdrawPacket(amount);
                // The argument means failure: true shows the incorrect line and false shows the
                // success line with removedAmount.
                updatePrompt(!hadEnoughMoney);
            } catch (NumberFormatException e) {
                updatePrompt(true);
            }
            setInput("");
        } else {
            if (this.inputRaw.length() < 10) {
                setInput(this.inputRaw + option);
            }
        }
    }

    @Override
    protected void updatePrompt(@Nullable Boolean status) {
        // The balance line is rebuilt from the menu on every call, so it shows whatever balance
        // the client holds at that moment.
        this.prompt = MessageUtils.component("gui.atm.prompt.balance", VirtualBalance.getString(this.m_6262_().getBalance()));
        this.prompt.m_7360_().add(new TextComponent("\n\n"));
        if (status != null && status) {
            this.prompt.m_7360_().add(MessageUtils.component("gui.atm.prompt.enter_amount.incorrect"));
            this.prompt.m_7360_().add(new TextComponent("\n\n"));
        }
        if (status != null && !status) {
            this.prompt.m_7360_().add(MessageUtils.component("gui.atm.prompt.enter_amount.success", VirtualBalance.getString(removedAmount)));
            this.prompt.m_7360_().add(new TextComponent("\n\n"));
        }
        this.prompt.m_7360_().add(MessageUtils.component("gui.atm.prompt.enter_amount"));
    }
}
