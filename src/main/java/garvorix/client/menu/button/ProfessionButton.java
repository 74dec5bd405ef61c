/*
 * A list row showing one profession's icon and name, with a separately supplied action button
 * drawn on top of it. The row is empty until setProfession fills it; clearProfession resets index
 * to -1, which hasItem reports as empty. The action and scroll buttons come through suppliers
 * fetched on every use, so visibility, messages and rendering act on whatever instance the
 * supplier returns at that moment. The row's own press action does nothing, and scroll input is
 * forwarded to the scroll button.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.ShopScreen;
import garvorix.module.civilian.profession.Profession;
import garvorix.util.MessageUtils;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ProfessionButton extends DBImageButton
{

    public static final int WIDTH = 142;
    public static final int HEIGHT = 22;

    protected final Screen parent;
    protected final Supplier<Button> actionButton;
    protected final Supplier<ScrollButton> scrollButton;

    protected int index;
    protected ItemStack icon;
    protected Component title;

    public ProfessionButton(Screen parent, int x, int y, Button.OnTooltip onTooltip, Component message, Supplier<Button> actionButton, Supplier<ScrollButton> scrollButton)
    {
        // The texture region starts at (12, 212), and the alternate row is HEIGHT = 22 pixels
        // lower, at 234.
        super(x, y, WIDTH, HEIGHT, 12, 212, HEIGHT, ShopScreen.TEXTURE_PROFESSION, 256, 256, button -> { }, onTooltip, message);
        this.parent = parent;
        this.actionButton = actionButton;
        this.scrollButton = scrollButton;
        // Starting cleared means icon, title and the message are set before the first render.
        clearProfession();
    }

    @Override
    protected void preRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        // Replaces the hover flag with a narrower box: 4 pixels in from the left and top, and
        // short of the rightmost 18 pixels. With WIDTH 142 at x = 0, the horizontal range is 4 to
        // 123.
        f_93622_ = pMouseX >= f_93620_ + 4 && pMouseY >= f_93621_ + 4 && pMouseX < f_93620_ + f_93618_ - 18 && pMouseY < f_93621_ + f_93619_;
    }

    @Override
    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        Button button = actionButton.get();
        button.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        // The icon goes at the same 4-pixel inset used by the hover box above.
        parent.getMinecraft().m_91291_().m_115203_(getIcon(), f_93620_ + 4, f_93621_ + 4);

        float titleX = f_93620_ + 24;
        // Centres the title vertically in float, so half-pixel offsets survive. For example, with
        // f_92710_ = 10 and HEIGHT 22, the text starts 6 pixels below the top.
        float titleY = f_93621_ + (f_93619_ - parent.getMinecraft().f_91062_.f_92710_) / 2.f;
        parent.getMinecraft().f_91062_.m_92889_(pPoseStack, title, titleX, titleY, 0);


    }

    public boolean m_6050_(double mouseX, double mouseY, double amount)
    {
        // Scrolling while the pointer is on a row moves the list through the shared scroll button.
        return scrollButton.get().m_6050_(mouseX, mouseY, amount);
    }

    public boolean hasItem()
    {
        // Any non-negative index counts as filled, including 0; only the -1 from clearProfession
        // marks an empty row.
        return index >= 0;
    }

    public int getIndex()
    {
        return this.index;
    }

    public ItemStack getIcon()
    {
        return this.icon;
    }

    public Component getTitle()
    {
        return title;
    }

    public void setVisible(boolean visible)
    {
        this.f_93624_ = visible;
        // The action button's f_93624_ always follows the row's own.
        actionButton.get().f_93624_ = visible;
    }

    public void clearProfession()
    {
        this.index = -1;
        this.icon = ItemStack.f_41583_;
        this.title = new TextComponent("");
        // The message is cleared along with title, so an empty row carries no leftover text.
        this.m_93666_(new TextComponent(""));
    }

    public void setProfession(int index, ResourceLocation professionId, Profession profession)
    {
        this.index = index;
        this.icon = profession.getIcon();
        this.title = new TextComponent(profession.getName());
        Component message = title.m_6881_();
        // When the f_92125_ option is true, a space and a gray gui.profession.entry.tooltip line
        // with the profession id are appended to the message.
        if (parent.getMinecraft().f_91066_.f_92125_)
        {
            message.m_7360_().add(new TextComponent(" "));
            message.m_7360_().add(MessageUtils.component("gui.profession.entry.tooltip", professionId.toString()).m_130940_(ChatFormatting.GRAY));
        }
        this.m_93666_(message);
        Button actionButton = this.actionButton.get();
        // The action button's message names the profession through the gui.profession.entry.select
        // key.
        actionButton.m_93666_(MessageUtils.component("gui.profession.entry.select", profession.getName()));

    }

}
