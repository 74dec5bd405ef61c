package garvorix.client;

import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundReportPacket;
import garvorix.module.police.report.Report;
import garvorix.module.police.warrant.Warrant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;

/**
 * The client's copy of the 911 reports and the warrants it knows. It holds no client-only types,
 * since the menus and packets of common code reach it.
 */
public final class ReportLocalData
{
    /** Reports by id, as the server sent them. */
    public static final Map<Integer, Report> REPORTS = new HashMap<>();
    /** The reports newest first; rebuilt by onChanged. */
    public static final List<Map.Entry<Integer, Report>> SORTED_REPORTS = new ArrayList<>();
    /** Known warrants by the player they are for. */
    public static final Map<UUID, Warrant> WARRANTS = new HashMap<>();

    private static boolean hudEnabled;

    private ReportLocalData()
    {
    }

    /**
     * Call after REPORTS changed.
     */
    public static void onChanged()
    {
        SORTED_REPORTS.clear();
        SORTED_REPORTS.addAll(REPORTS.entrySet());
        SORTED_REPORTS.sort(Map.Entry.<Integer, Report>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey(Comparator.reverseOrder())));
    }

    /**
     * Removes the report locally. True when it was known.
     */
    public static boolean dismiss(int id, @Nullable UUID removedBy)
    {
        Report report = REPORTS.remove(id);
        if (report == null)
            return false;
        report.setRemovedBy(removedBy);
        return true;
    }

    /**
     * Asks the server to dismiss the report for everyone; the server's answer removes it here.
     * False for an unknown report.
     */
    public static boolean dismissAndBroadcast(int id, UUID player)
    {
        if (!REPORTS.containsKey(id))
            return false;
        DBNetwork.CHANNEL.sendToServer(new ServerBoundReportPacket((byte) 4, id));
        return true;
    }

    public static void setHudEnabled(boolean enabled)
    {
        hudEnabled = enabled;
    }

    public static boolean isHudEnabled()
    {
        return hudEnabled;
    }

    /**
     * Type and id on the first line, the location below.
     */
    public static Component getReportHudComponent(int id, Report report)
    {
        Component text = report.createShortDescription(id, ChatFormatting.GOLD, ChatFormatting.WHITE);
        text.m_7360_().add(new TextComponent("\n" + report.getLocationDisplayName()).m_130940_(ChatFormatting.GRAY));
        return text;
    }
}
