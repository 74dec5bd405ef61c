/*
 * Sends translated chat messages to players and keeps four plain-text audit logs in a "logs"
 * folder under the server's directory: police searches, ATM activity, 911 reports and warrants.
 * Each public log method builds one line of text and passes it to appendLog. appendLog opens the
 * file for appending but does not create it, so createLogs must run first while a server is
 * present. appendLog stamps the line with the local time, writes it, and then calls
 * checkAndArchiveLog. That method copies any file over the size limit to a timestamped archive and
 * empties it.
 */
package garvorix.util;

import garvorix.GarvoRix;
import garvorix.module.police.report.Report;
import garvorix.module.police.warrant.WarrantStatus;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class MessageUtils {
    /**
     * Stamps each appended line; slashes and colons are harmless inside file contents.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /**
     * Used only in archive file names, so it avoids the slashes and colons that a file path could
     * not hold.
     */
    private static final DateTimeFormatter ARCHIVE_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private static final String LOGS = "logs";
    private static final String POLICE_SEARCH_LOG = "police_search.log";
    private static final String ATM_LOG = "atm.log";
    private static final String REPORT_LOG = "911_report.log";
    private static final String WARRANT_LOG = "warrant.log";
    /**
     * 200 * 1024 = 204,800 bytes; a log is archived only when its size is strictly greater than
     * this after an append.
     */
    private static final long ARCHIVE_THRESHHOLD = 200 * 1024;

    /**
     * Applies one ChatFormatting style to the whole translated message before sending; params fill
     * the translation's placeholders in order.
     */
    public static void sendMessage(Player player, String key, ChatFormatting format, Object... params) {
        player.m_5661_(component(key, params).m_130940_(format), false);
    }

    public static void sendMessage(Player player, String key, Object... params) {
        player.m_5661_(component(key, params), false);
    }

    /**
     * Returns a mutable component so callers can style it further, as the formatted sendMessage
     * overload does.
     */
    public static MutableComponent component(String key, Object... params) {
        return new TranslatableComponent(key, params);
    }

    /**
     * Must run while a server is current, because createLog reads the current server's directory;
     * appendLog relies on these four files already existing.
     */
    public static void createLogs() {
        createLog(POLICE_SEARCH_LOG);
        createLog(ATM_LOG);
        createLog(REPORT_LOG);
        createLog(WARRANT_LOG);
    }

    private static void createLog(String name) {
        Path log = Paths.get(
                ServerLifecycleHooks.getCurrentServer().m_6237_().getAbsolutePath(),
                LOGS,
                name);
        // Passing CREATE alone makes the file if absent and keeps an existing file's contents,
        // since TRUNCATE_EXISTING is not given; the writer closes at once. The "logs" directory
        // itself is not created here, so if it is absent the error branch runs.
        try (BufferedWriter writer = Files.newBufferedWriter(log, StandardCharsets.UTF_8, StandardOpenOption.CREATE)) {
            GarvoRix.LOGGER.info("Created " + name + " file at " + log.toString());
        } catch (IOException exception) {
            GarvoRix.LOGGER.error("Failed to create " + name + " file at " + log.toString() + "\n"
                    + exception.getMessage());
        }
    }

    /**
     * amount and balance are concatenated as doubles, so 5 prints as "5.0", e.g. "[Deposit] P
     * added 5.0 (balance: 12.5)".
     */
    public static void logAtmDeposit(String player, double amount, double balance) {
        String message = "[Deposit] " + player + " added " + amount + " (balance: " + balance + ")";
        appendLog(ATM_LOG, message);
    }

    public static void logAtmWithdrawal(String player, double amount, double balance) {
        String message = "[Withdraw] " + player + " removed " + amount + " (balance: " + balance + ")";
        appendLog(ATM_LOG, message);
    }

    public static void logPoliceStartSearch(String police, String target) {
        String message = police + " started searching " + target;
        appendLog(POLICE_SEARCH_LOG, message);
    }


    public static void logPoliceStopSearch(String police, String target) {
        String message = police + " stopped searching " + target;
        appendLog(POLICE_SEARCH_LOG, message);
    }

    /**
     * Turns one container click by police on target into a readable line; targetInv tells whether
     * the clicked slot is the target's, itemName comes from itemStack and carriedName from
     * carried, and clickAction is not read.
     */
    public static void logPoliceSearch(String police, String target, ItemStack itemStack, ItemStack carried,
            boolean targetInv, ClickType clickType, ClickAction clickAction) {
        String itemName = getItemNameForLog(itemStack);
        String carriedName = getItemNameForLog(carried);
        // Stays empty for click types the switch does not list and for branches whose conditions
        // fail, so those clicks leave no entry.
        String message = "";
        switch (clickType) {
            // Only the target's slots are logged here; the m_41619_ checks pick a removal named
            // after itemStack or an addition named after carried, and if neither matches nothing
            // is written.
            case PICKUP:
                if (targetInv) {
                    if (carried.m_41619_() && !itemStack.m_41619_()) {
                        message = police + " removed " + itemName + " from " + target;
                    } else if (!carried.m_41619_()) {
                        message = police + " added " + carriedName + " to " + target;
                    }
                }
                break;
            // Direction follows the slot's owner: moving out of the target's slots counts as a
            // removal, moving from the other side as an addition.
            case QUICK_MOVE:
                if (targetInv) {
                    message = police + " removed " + itemName + " from " + target;
                } else {
                    message = police + " added " + itemName + " to " + target;
                }
                break;
            case PICKUP_ALL:
                if (targetInv) {
                    message = police + " removed all " + itemName + " from " + target;
                } else {
                    message = police + " added all " + carriedName + " to " + target;
                }
                break;
            case SWAP:
                if (targetInv) {
                    message = police + " replaced " + itemName + " from " + target + " with " + carriedName;
                }
                break;
            case THROW:
                if (targetInv && !itemStack.m_41619_()) {
                    message = police + " threw out " + itemName + " from " + target;
                }
                break;
        }
        if (!message.isEmpty()) {
            appendLog(POLICE_SEARCH_LOG, message);
        }
    }

    /**
     * Lists every stack on one line after a header and a line break, e.g. three stacks give "A, B,
     * C"; an empty list still logs the header alone.
     */
    public static void logPoliceEvidencePouch(String police, List<ItemStack> contents) {
        StringBuilder builder = new StringBuilder(police + " ended their shift with the following items "
                + "in their Evidence Pouch:");
        builder.append("\n");
        // The first element is written without a separator so the loop from index 1 can prefix
        // each later one with ", ".
        if (!contents.isEmpty()) {
            ItemStack itemStack = contents.get(0);
            builder.append(getItemNameForLog(itemStack));
        }
        int n = contents.size();
        for (int i = 1; i < n; i++) {
            builder.append(", ");
            ItemStack itemStack = contents.get(i);
            builder.append(getItemNameForLog(itemStack));
        }
        appendLog(POLICE_SEARCH_LOG, builder.toString());
    }

    public static void log911Report(int reportId, Report report) {
        String level = report.getLevelKey().m_135782_().m_135815_();

        // An empty target name drops the "for" clause; otherwise it yields "Name for " so the line
        // reads "... reported Name for "Type" at ...".
        String target = report.getTargetDisplayName().isEmpty() ? "" : report.getTargetDisplayName() + " for ";

        // Layout: [id] source reported [target for] "type" at [level][position][place];
        // Description: "text", with the id text taken from Report.getStringId.
        String message = "[" + Report.getStringId(reportId) + "] "
                + report.getSourceDisplayName()
                + " reported "
                + target
                + "\"" + report.getType() + "\""
                + " at [" + level + "]"
                + "[" + report.getLocation().m_123344_() + "]"
                + "[" + report.getLocationDisplayName() + "];"
                + " Description: \"" + report.getDescription() + "\"";
        appendLog(REPORT_LOG, message);
    }

    public static void log911ReportDismissed(int reportId, Report report, String player) {
        log911ReportAction(reportId, report, player, "dismissed");
    }

    public static void log911ReportTeleported(int reportId, Report report, String player) {
        log911ReportAction(reportId, report, player, "teleported to");
    }

    /**
     * Shared by the dismiss and teleport entries so both use one form, e.g. "[id] P teleported to
     * "T" report".
     */
    private static void log911ReportAction(int reportId, Report report, String player, String action) {
        String message = "[" + Report.getStringId(reportId) + "] "
                + player + " " + action + " "
                + "\"" + report.getType() + "\" report";
        appendLog(REPORT_LOG, message);
    }

    public static void logWarrant(String player, String target, WarrantStatus status, String description) {
        String message;
        // CREATED and PENDING fall through to the same request line, the only one carrying the
        // description; any other status leaves message empty and nothing is logged.
        switch (status) {
            case CREATED:
            case PENDING:
                message = player + " requested a warrant for " + target + ": \"" + description + "\"";
                break;
            case APPROVED:
                message = player + " approved a warrant for " + target;
                break;
            case DENIED:
                message = player + " denied a warrant for " + target;
                break;
            case REMOVED:
                message = player + " removed a warrant for " + target;
                break;
            default:
                message = "";
                break;
        }
        if (!message.isEmpty()) {
            appendLog(WARRANT_LOG, message);
        }
    }

    /**
     * path is only a file name inside the logs folder. Logging is skipped when no server is
     * current, as on the client.
     */
    private static void appendLog(String path, String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (null == server) {
            GarvoRix.LOGGER.error("[MessageUtils#log] Attempted to log on the client, skipping");
            return;
        }
        Path log = Paths.get(
                server.m_6237_().getAbsolutePath(),
                LOGS,
                path);

        String timestamp = DATE_TIME_FORMATTER.format(LocalDateTime.now());
        String output = "[" + timestamp + "] " + message + "\n";
        // WRITE and APPEND without CREATE need the file to exist from createLogs; otherwise the
        // IOException is logged and this line is lost.
        try (BufferedWriter writer = Files.newBufferedWriter(
                log, StandardCharsets.UTF_8, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
            writer.append(output);
        } catch (IOException exception) {
            GarvoRix.LOGGER.error("Failed to append to log at " + path + "\n" + exception.getMessage());
        }
        // Runs after every append, even a failed one, so the size is checked each time a line is
        // added.
        checkAndArchiveLog(path);
    }

    private static void checkAndArchiveLog(String path) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (null == server) {
            GarvoRix.LOGGER.error("[MessageUtils#log] Attempted to log on the client, skipping");
            return;
        }
        Path log = Paths.get(
                server.m_6237_().getAbsolutePath(),
                LOGS,
                path);

        try {
            long size = Files.size(log);
            // With the 204,800-byte limit, a file of 204,801 bytes is archived, while one of
            // exactly 204,800 bytes is not.
            if (size > ARCHIVE_THRESHHOLD) {
                String timestamp = ARCHIVE_DATE_FORMATTER.format(LocalDateTime.now());
                // The archive sits beside the live log, named by timestamp, a hyphen and the log
                // name, e.g. "<timestamp>-atm.log"; two archives in the same second overwrite each
                // other through REPLACE_EXISTING.
                String archivePath = timestamp + "-" + path;
                Path archive = Paths.get(
                        server.m_6237_().getAbsolutePath(),
                        LOGS,
                        archivePath);
                // The writer with CREATE makes the archive file first, and Files.copy then
                // overwrites it with the log's contents.
                try (BufferedWriter writer = Files.newBufferedWriter(archive, StandardCharsets.UTF_8, StandardOpenOption.CREATE)) {
                    Files.copy(log, archive, StandardCopyOption.REPLACE_EXISTING);
                }
                // Opening with TRUNCATE_EXISTING and closing at once empties the live log, so
                // later appends start fresh under the same name.
                Files.newBufferedWriter(log, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING).close();
                GarvoRix.LOGGER.info("Archived log file at " + archive.toString());
            }
        } catch (IOException exception) {
            GarvoRix.LOGGER.error("Failed to read or archive file at "
                    + log.toString() + "\n" + exception.getMessage());
        }
    }

    /**
     * Builds "[<m_41613_ value> <m_41786_ text>] (<registry id>)", with the id from the Forge item
     * registry in namespace:path form.
     */
    private static String getItemNameForLog(ItemStack itemStack) {
        final ResourceLocation id = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        StringBuilder builder = new StringBuilder("[");
        builder.append(itemStack.m_41613_());
        builder.append(" ").append(itemStack.m_41786_().getString());
        builder.append("]");
        builder.append(" (").append(id.toString()).append(")");
        return builder.toString();
    }
}
