/*
 * Runs a periodic session extender and, when lockOnIdle is set, an idle tracker for one session.
 * start schedules the extender at about 40% of the session timeout and registers a tracker whose
 * delay is the full timeout. stop cancels both. When the tracker reports inactivity, the session
 * manager is marked busy.
 */
package MelvaVo;

import GuiUtilities.IdleTracker.UserIdleListener;
import GuiUtilities.IdleTracker.UserIdleTracker;

public class SessionActivityMonitor implements LifecycleListener {

    private final ItemAccessor session;
    private final ViewerStateHandler sessionManager;
    private final Serializer activityTracker;
    private final boolean lockOnIdle;
    private final SessionExtender extensionTimer;
    private UserIdleTracker idleTracker;
    private UserIdleListener idleListener;

    public SessionActivityMonitor(
        ItemAccessor session, ViewerStateHandler sessionManager, Serializer activityTracker, boolean lockOnIdle) {

        this.session = session;
        this.sessionManager = sessionManager;
        this.activityTracker = activityTracker;
        this.lockOnIdle = lockOnIdle;
        this.extensionTimer = new SessionExtender(this.activityTracker, this.session);
    }

    @Override
    public void start() {
        Log.trace("Activity monitoring for session: (" + session + ")");
        Log.trace("    Starting activity monitoring  ");
        // The session timeout is taken as seconds and converted to milliseconds for both the
        // extender and the idle tracker.
        int timeoutMillis = session.getTimeout() * 1000;
        int timeUntilNextExtension = computeExtensionInterval(timeoutMillis);
        Log.trace("    Periodic session extension interval set to: " + timeUntilNextExtension + " ms.");
        extensionTimer.start(timeUntilNextExtension);
        startIdleTracking();
    }

    private void startIdleTracking() {
        if (!lockOnIdle) {
            Log.trace("    User activity tracking to lock session when idle: DISABLED");
            return;
        }

        Log.trace("    User activity tracking to lock session when idle: ENABLED");
        idleTracker = new UserIdleTracker();
        idleTracker.setInactivityDelay(session.getTimeout() * 1000);
        idleListener = createIdleListener();
        idleTracker.addUserIdleListener(idleListener);
    }

    /**
     * Session extension interval: half the timeout minus a tenth of it.
     */
    private static int computeExtensionInterval(int timeout) {
        // Integer arithmetic gives about 40% of the timeout: for example, 600000 ms gives 300000 -
        // 60000 = 240000 ms, well before expiry.
        return (timeout / 2) - (timeout / 10);
    }

    @Override
    public void stop() {
        Log.trace("Stopping activity monitoring for session: (" + session + ")");
        extensionTimer.stop();
        stopIdleTracking();
    }

    private void stopIdleTracking() {
        // When lockOnIdle is set, stop must follow start, because the tracker and listener are
        // only created in startIdleTracking.
        if (!lockOnIdle) {
            return;
        }

        idleTracker.removeUserIdleListener(idleListener);
        idleTracker.dispose();
    }

    private UserIdleListener createIdleListener() {
        return new UserIdleListener() {
            @Override
            public void userActive() {
            }

            @Override
            public void userIdle() {
                getSessionManager(SessionActivityMonitor.this).setBusy(true);
            }
        };
    }

    /**
     * Static accessor the anonymous listener uses to reach the outer instance's session manager.
     */
    public static ViewerStateHandler getSessionManager(SessionActivityMonitor monitor) {
        return monitor.sessionManager;
    }
}
