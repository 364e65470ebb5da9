package GuiUtilities.Util;

/**
 * Attracts the user's attention, for example when typed input is refused.
 */
public interface Alerter
{
    /**
     * Takes no argument; how the user is alerted is up to the implementation.
     */
    void alert();
}
