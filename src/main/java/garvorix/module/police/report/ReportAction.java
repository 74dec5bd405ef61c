/*
 * Byte codes for the action a report packet carries, each a distinct bit.
 */
package garvorix.module.police.report;

public final class ReportAction
{
    public static final byte ADD = 1;
    public static final byte REPLACE = 2;
    public static final byte DISMISS = 4;
    public static final byte TELEPORT = 8;
}
