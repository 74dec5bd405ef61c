/*
 * Outcome of a plot check: an allow flag, a deny flag and a message key.
 */
package garvorix.region;

public interface IPlotResult
{
    boolean allow();

    boolean deny();

    String getMessageKey();
}
