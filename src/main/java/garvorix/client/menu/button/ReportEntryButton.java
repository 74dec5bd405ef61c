/*
 * A row in the radio screen's report list that shows a report's short description and location. It
 * hosts three child buttons: an info button that carries detail lines, a teleport button and a
 * remove button. setReport fills the row and makes it visible; clear empties and hides it.
 * canTeleport is true only when the report's level key equals the one read through
 * parent.getMinecraft().f_91074_, and it drives both the texture row and the teleport button's
 * f_93623_. The children are passed in directly and drawn by this row after its background.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.RadioScreen;
import garvorix.module.police.report.Report;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;

public class ReportEntryButton extends DBImageButton
{

    public static final int WIDTH = 132;
    public static final int HEIGHT = 30;

    protected final Screen parent;
    protected final RadioInfoButton infoButton;
    protected final Button tpButton;
    protected final Button removeButton;
    protected final ScrollButton scrollButton;

    protected int index;
    protected Component subtext;
    protected Component subtextTooltip;
    protected boolean canTeleport;

    public ReportEntryButton(Screen parent, int x, int y, Button.OnTooltip onTooltip, Component message, RadioInfoButton infoButton, Button tpButton, Button removeButton, ScrollButton scrollButton)
    {
        // The texture starts at (0, 0) in TEXTURE_WIDGETS, and the alternate row, used when
        // canTeleport is false, is HEIGHT = 30 pixels lower.
        super(x, y, WIDTH, HEIGHT, 0, 0, HEIGHT, RadioScreen.TEXTURE_WIDGETS, 256, 256, button -> { }, onTooltip, message);
        this.parent = parent;
        this.infoButton = infoButton;
        this.tpButton = tpButton;
        this.removeButton = removeButton;
        this.scrollButton = scrollButton;
        // Both subtext fields start non-null, so rendering and getTooltipText work before the
        // first setReport.
        this.subtext = TextComponent.f_131282_;
        this.subtextTooltip = TextComponent.f_131282_;
    }

    @Override
    protected void preRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        // Clears the row's own flag while any child's m_198029_ is true, so m_7428_ is not called
        // for the row when the pointer is over a child. The AND keeps the flag false if it was
        // already false.
        f_93622_ &= !infoButton.m_198029_() && !tpButton.m_198029_() && !removeButton.m_198029_();
    }

    @Override
    protected void postRenderButton(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick)
    {
        infoButton.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        tpButton.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        removeButton.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);

        int margin = 4;
        // The first line sits 4 pixels in. The subtext starts one f_92710_ plus 8 pixels below the
        // top, leaving 4 pixels between the two lines.
        parent.getMinecraft().f_91062_.m_92889_(pPoseStack, m_6035_(), this.f_93620_ + margin, this.f_93621_ + margin, 0xFFFFFF);
        parent.getMinecraft().f_91062_.m_92889_(pPoseStack, subtext, this.f_93620_ + margin, this.f_93621_ + parent.getMinecraft().f_91062_.f_92710_ + margin * 2, 0xFFFFFF);

    }

    public boolean m_6050_(double mouseX, double mouseY, double amount)
    {
        return scrollButton.m_6050_(mouseX, mouseY, amount);
    }

    @Override
    protected boolean useOffsetV()
    {
        return !this.canTeleport;
    }

    public Component getTooltipText(int mouseX, int mouseY)
    {
        // Uses the same boundary as the subtext's top. A pointer below y + f_92710_ + 8 gets the
        // full location name, and one above gets the message.
        if (mouseY > this.f_93621_ + parent.getMinecraft().f_91062_.f_92710_ + 8)
        {
            return subtextTooltip;
        }
        return this.m_6035_();
    }

    public int getIndex()
    {
        return this.index;
    }

    public void clear()
    {
        this.m_93666_(TextComponent.f_131282_);
        this.subtext = TextComponent.f_131282_;
        this.subtextTooltip = TextComponent.f_131282_;
        this.f_93624_ = false;
    }

    public void setReport(int index, int reportId, Report report)
    {
        f_93624_ = true;
        // getIndex therefore returns the report id given here, not the index argument.
        this.index = reportId;
        m_93666_(report.createShortDescription(reportId, ChatFormatting.GOLD, ChatFormatting.DARK_GRAY));

        String shortLocation;
        ChatFormatting color;
        // In the same level, the location name is shown in dark gray and teleporting is allowed.
        // Otherwise, the path of the report's level key is shown in red.
        if (report.getLevelKey().equals(parent.getMinecraft().f_91074_.f_19853_.m_46472_()))
        {
            shortLocation = report.getLocationDisplayName();
            color = ChatFormatting.DARK_GRAY;
            canTeleport = true;
        }
        else
        {
            shortLocation = report.getLevelKey().m_135782_().m_135815_();
            color = ChatFormatting.RED;
            canTeleport = false;
        }
        // Strings longer than 24 characters are cut to 24 and given "...", so a 30-character name
        // is shown as 27. subtextTooltip still holds the full name.
        if (shortLocation.length() > 24) shortLocation = shortLocation.substring(0, 24).concat("...");
        subtext = new TextComponent(shortLocation).m_130940_(color);
        subtextTooltip = new TextComponent(report.getLocationDisplayName());

        List<Component> info = new ArrayList<>();
        info.add(new TextComponent(report.getLocationDisplayName()));
        info.add(MessageUtils.component("report.description", report.getDescription()).m_130940_(ChatFormatting.AQUA));
        info.add(MessageUtils.component("report.source", report.getSourceDisplayName()).m_130940_(ChatFormatting.GRAY));
        // The info button receives three lines: location, description in aqua and source in gray.
        infoButton.setTooltip(info);

        // The same value selects the texture row through useOffsetV.
        tpButton.f_93623_ = canTeleport;
    }

}
