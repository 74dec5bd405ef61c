/*
 * String names of report types; FALLBACK_TYPES is an immutable list of all five in this order.
 */
package garvorix.module.police.report;

import java.util.List;

public final class ReportType
{
    public static final String MURDER = "murder";
    public static final String ASSAULT = "assault";
    public static final String DRUGS = "drugs";
    public static final String ROBBERY = "robbery";
    public static final String OTHER = "other";

    public static final List<String> FALLBACK_TYPES = List.of(MURDER, ASSAULT, DRUGS, ROBBERY, OTHER);
}
