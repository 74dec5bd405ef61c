/*
 * Enumerates plot check outcomes, and only NONE allows. Each key is the constant's text prefixed
 * with "plotresult.", so SEIZED gives "plotresult.seized".
 */
package garvorix.region;

public enum PlotResult implements IPlotResult
{
    NONE("none"),
    END_OF_LEASE("end_of_lease"),
    INSUFFICIENT_FUNDS("insufficient_funds"),
    OCCUPIED("occupied"),
    SEIZED("seized");

    private final String key;

    PlotResult(String key)
    {
        this.key = "plotresult." + key;
    }

    @Override
    public boolean allow()
    {
        return this == NONE;
    }

    @Override
    public boolean deny()
    {
        return this != NONE;
    }

    @Override
    public String getMessageKey()
    {
        return this.key;
    }
}
