// Stand-in for blaze3d, not the real class.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth, guiScaledHeight;

    /**
     * Sizes are set directly here, whereas blaze3d derives them from its GUI scale.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) { setGuiScaledSize(guiScaledWidth, guiScaledHeight); }

    public void setGuiScaledSize(int width, int height) { this.guiScaledWidth = width; this.guiScaledHeight = height; }

    public int m_85441_() { return guiScaledWidth; }

    public int m_85442_() { return guiScaledHeight; }
}
