/*
 * A DBImageButton that also holds a list of tooltip lines, which its OnTooltip callback can read
 * back through getTooltip.
 */
package garvorix.client.menu.button;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Image button that carries the lines of a tooltip, shown by its OnTooltip.
 */
public class RadioInfoButton extends DBImageButton
{
    /**
     * Starts empty and mutable, so lines can be added to it directly.
     */
    protected List<Component> tooltip = new ArrayList<>();

    public RadioInfoButton(int pX, int pY, int pWidth, int pHeight, int pXTexStart, int pYTexStart, int pYDiffTex, ResourceLocation pResourceLocation, int pTextureWidth, int pTextureHeight, Button.OnPress pOnPress, Button.OnTooltip pOnTooltip, Component pMessage)
    {
        super(pX, pY, pWidth, pHeight, pXTexStart, pYTexStart, pYDiffTex, pResourceLocation, pTextureWidth, pTextureHeight, pOnPress, pOnTooltip, pMessage);
    }

    public List<Component> getTooltip()
    {
        return this.tooltip;
    }

    public void setTooltip(List<Component> tooltip)
    {
        // Stores the given list itself, not a copy, so later changes to that list show in the
        // tooltip.
        this.tooltip = tooltip;
    }
}
