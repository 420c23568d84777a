/*
 * Sleeps, and an interrupt ends the sleep early without being rethrown or restored.
 */
package jo.mrd.util;

public final class Utilities
{
    private Utilities()
    {
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }
}
