// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97726_ = 176, f_97727_ = 166;
    protected int f_97728_ = 8, f_97729_ = 6, f_97730_ = 8, f_97731_ = f_97727_ - 94;
    protected int f_97735_, f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = new TranslatableComponent("container.inventory");
    }

    public T m_6262_() { return f_97732_; }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Draws no slots, items or carried stack between these steps, unlike Minecraft.
        m_7286_(poseStack, partialTick, mouseX, mouseY);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        m_7027_(poseStack, mouseX, mouseY);
    }

    protected void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY) {}

    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY) {
        f_96547_.m_92889_(poseStack, f_96539_, f_97728_, f_97729_, 0x404040);
        f_96547_.m_92889_(poseStack, f_169604_, f_97730_, f_97731_, 0x404040);
    }

    /**
     * Draws no hovered-item tooltip here; Minecraft's class does.
     */
    protected void m_7025_(PoseStack poseStack, int mouseX, int mouseY) {}

    protected void m_6597_(Slot slot, int slotId, int button, ClickType clickType) {
        minecraft.f_91074_.handleInventoryMouseClick(slotId, button, clickType);
    }

    public void clickSlot(int slotId, int button, ClickType clickType) {
        m_6597_(slotId >= 0 ? f_97732_.m_38853_(slotId) : null, slotId, button, clickType);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        // Only the fixed key 69 closes; Minecraft matches the inventory key binding and also
        // handles hotbar number keys.
        if (keyCode != 69) return false;
        m_7379_();
        return true;
    }

    @Override
    public void m_7379_() {
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_6915_();
        if (minecraft.screen == this) super.m_7379_();
    }
}
