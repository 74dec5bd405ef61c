/*
 * A button drawn only as text through the font, with f_93618_ passed as the width, and no texture
 * background. It is gray 0x999999 when m_142518_ is false, yellow 0xFFFF00 when hasClickAction is
 * set and m_198029_ is true, and white otherwise. The shorter constructor supplies Button.f_93716_
 * as the tooltip handler.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TextButton extends Button
{

    protected final Font font;
    /**
     * Starts false, so hovering never turns the text yellow until setHasClickAction(true) is
     * called.
     */
    protected boolean hasClickAction;

    public TextButton(Font font, int pX, int pY, int pWidth, int pHeight, Component pMessage, Button.OnPress pOnPress)
    {
        this(font, pX, pY, pWidth, pHeight, pMessage, pOnPress, Button.f_93716_);
    }

    public TextButton(Font font, int pX, int pY, int pWidth, int pHeight, Component pMessage, Button.OnPress pOnPress, Button.OnTooltip pOnTooltip)
    {
        super(pX, pY, pWidth, pHeight, pMessage, pOnPress, pOnTooltip);
        this.font = font;
    }

    public void m_6303_(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        int color = 0xFFFFFF;
        if (!this.m_142518_())
        {
            color = 0x999999;
        }
        else if (this.hasClickAction && this.m_198029_())
        {
            color = 0xFFFF00;
        }
        font.m_92857_(m_6035_(), f_93620_, f_93621_, f_93618_, color);
        // Unlike DBImageButton, this tests m_198029_ rather than f_93622_ before calling m_7428_.
        if (this.m_198029_())
        {
            this.m_7428_(pPoseStack, pMouseX, pMouseY);
        }
    }

    @Override
    public void m_93666_(Component message)
    {
        super.m_93666_(message);
    }

    public void setHasClickAction(boolean hasClickAction)
    {
        this.hasClickAction = hasClickAction;
    }

}
