/*
 * Outcomes of plot checks and lease renewal. Only NONE allows the action, and each value carries a
 * translation key prefixed with "plotresult.".
 */
package garvorix.module.region.plot;

public enum PlotResult {
    NONE("none"),
    END_OF_LEASE("end_of_lease"),
    INSUFFICIENT_FUNDS("insufficient_funds"),
    OCCUPIED("occupied"),
    SEIZED("seized");

    private final String key;

    PlotResult(String key) {
        this.key = "plotresult." + key;
    }

    public boolean allow() {
        return this == NONE;
    }

    public boolean deny() {
        return this != NONE;
    }

    public String getMessageKey() {
        return key;
    }
}
