/*
 * Declares the client's report HUD settings on a Forge config builder: the constructor opens one
 * report_hud section, defines six bounded values in it, and closes it again. The handles are kept
 * as final fields, so the current values are read through them when needed.
 */
package garvorix.client;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds the client config values. Fields are read with get().
 */
public class DBClientConfig {
    // report hud
    public final ForgeConfigSpec.IntValue REPORT_MAX_COUNT;
    public final ForgeConfigSpec.EnumValue<HudAnchor> REPORT_HUD_ANCHOR;
    public final ForgeConfigSpec.IntValue REPORT_HUD_X_OFFSET;
    public final ForgeConfigSpec.IntValue REPORT_HUD_Y_OFFSET;
    public final ForgeConfigSpec.IntValue REPORT_BG_COLOR;
    public final ForgeConfigSpec.DoubleValue REPORT_BG_OPACITY;

    public DBClientConfig(ForgeConfigSpec.Builder builder) {
        // Every key below is stored under report_hud; the pop at the end must match this push, or
        // later definitions would nest inside this section.
        builder.push("report_hud");
        REPORT_MAX_COUNT = builder
            .comment("The maximum number of 911 reports shown on the HUD")
            .defineInRange("max_count", 3, 0, 20);
        REPORT_HUD_ANCHOR = builder
            .comment("The screen corner or edge the report HUD hangs from")
            .defineEnum("anchor", HudAnchor.TOP_LEFT);
        REPORT_HUD_X_OFFSET = builder
            .comment("The horizontal offset of the report HUD from its anchor, in pixels")
            .defineInRange("x_offset", 4, -4096, 4096);
        REPORT_HUD_Y_OFFSET = builder
            .comment("The vertical offset of the report HUD from its anchor, in pixels")
            .defineInRange("y_offset", 4, -4096, 4096);
        // The range stops at 0xFFFFFF, so this setting holds no alpha byte; opacity is kept as a
        // separate value.
        REPORT_BG_COLOR = builder
            .comment("The background color of the report HUD, as 0xRRGGBB")
            .defineInRange("background_color", 0x000000, 0, 0xFFFFFF);
        // Scaled by ReportOverlay into the alpha byte, so 0.5 means half transparent.
        REPORT_BG_OPACITY = builder
            .comment("The background opacity of the report HUD, from 0 to 1")
            .defineInRange("background_opacity", 0.5, 0.0, 1.0);
        builder.pop();
    }
}
