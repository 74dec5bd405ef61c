package garvorix.client.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.GarvoRix;
import garvorix.client.HudAnchor;
import garvorix.client.ReportLocalData;
import garvorix.module.police.report.Report;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.client.gui.ForgeIngameGui;
import net.minecraftforge.client.gui.IIngameOverlay;

/**
 * Draws up to a configured number of reports from ReportLocalData.SORTED_REPORTS as a column of
 * text boxes placed from a configurable HUD anchor.
 */
public class ReportOverlay implements IIngameOverlay
{
    public boolean visible;

    public void render(ForgeIngameGui gui, PoseStack poseStack, float partialTick, int width, int height)
    {
        // Capped by both the configured maximum and the number of sorted reports, so the loop
        // below never indexes past the list.
        int count = Math.min(GarvoRix.CLIENT_CONFIG.REPORT_MAX_COUNT.get(), ReportLocalData.SORTED_REPORTS.size());
        // Nothing is drawn when the HUD is disabled or there are no reports.
        if (ReportLocalData.isHudEnabled() && count > 0)
        {
            // Determine the starting position of the HUD
            Vec2 position = GarvoRix.CLIENT_CONFIG.REPORT_HUD_ANCHOR.get().getWithOffset(width, height, GarvoRix.CLIENT_CONFIG.REPORT_HUD_X_OFFSET.get(),
                    GarvoRix.CLIENT_CONFIG.REPORT_HUD_Y_OFFSET.get());

            // Determine other variables used in rendering
            Font font = Minecraft.m_91087_().f_91062_;
            int bgMargin = 2;
            int bgWidth = 100;
            // Opacity is scaled into the alpha byte; clamped so a full opacity does not overflow to zero
            int bgColor = GarvoRix.CLIENT_CONFIG.REPORT_BG_COLOR.get() | (Math.min(255, Mth.m_14107_(GarvoRix.CLIENT_CONFIG.REPORT_BG_OPACITY.get() * 256.0)) << 24);
            int x = (int) position.f_82470_;
            int y = (int) position.f_82471_;
            // Text wraps inside the box less a margin on each side: 100 - 2 * 2 = 96 pixels.
            int textWidth = bgWidth - bgMargin * 2;
            int textHeight = 0;

            // Render the report HUD elements
            for (int i = 0; i < count; i++)
            {
                // Get the next report
                Map.Entry<Integer, Report> entry = ReportLocalData.SORTED_REPORTS.get(i);

                // Determine the text for this report and dimensions
                Component text = ReportLocalData.getReportHudComponent(entry.getKey(), entry.getValue());
                // Height of the text once wrapped to textWidth; each box grows with its own
                // report's text.
                textHeight = font.m_92920_(text.getString(), textWidth);

                // Draw the background
                GuiComponent.m_93172_(poseStack, x, y, x + bgWidth, y + textHeight + bgMargin, bgColor);

                // Draw text
                Minecraft.m_91087_().f_91062_.m_92857_(text, x + bgMargin, y + bgMargin, textWidth, 0xFFFFFF);

                // Increase the height
                y += textHeight + bgMargin;
            }
        }
    }
}
