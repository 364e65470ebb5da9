package GuiUtilities.IdleTracker;

/**
 * Hears when the user stops using the program and when the user comes back.
 */
public interface UserIdleListener
{
    /**
     * The user has not touched the mouse or the keyboard for the inactivity delay.
     */
    void userIdle();

    /**
     * The user used the mouse or the keyboard again after being idle.
     */
    void userActive();
}
