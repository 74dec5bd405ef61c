// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.client.gui;

import java.util.ArrayList;
import java.util.List;

/** The HUD overlays in drawing order. */
public class OverlayRegistry {
    static final List<IIngameOverlay> OVERLAYS = new ArrayList<>();

    public static IIngameOverlay registerOverlayTop(String displayName, IIngameOverlay overlay) {
        OVERLAYS.add(overlay);
        return overlay;
    }
}
