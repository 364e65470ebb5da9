package MelvaVo;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An instance of this class is responsible for periodically extending an open server
 * session.
 */
public class SessionExtender {

    /**
     * Used by all instances of SessionExtender.
     */
    private static final Timer EXTENDER_TIMER = new Timer("PeriodicServerSessionExtender", true);

    /**
     * The currently open session instance.
     */
    private final Serializer session;
    private final ItemAccessor sessionConfig;

    /**
     * The active instance of the timer task running for this session instance.
     */
    private TimerTask extenderTask;

    public SessionExtender(final Serializer session, final ItemAccessor serverConfig) {
        this.session = session;
        this.sessionConfig = serverConfig;
    }

    /**
     * Start running the periodic session extension.
     *
     * @param rate the rate at which to send extension message to the server.
     */
    public void start(final int rate) {
        // Cancels the previous task first so one instance never runs two extenders.
        stop();
        // A TimerTask cannot be scheduled twice, so every start needs a fresh one.
        extenderTask = createTask();
        // rate is in milliseconds and is also the initial delay, so the first extension is sent
        // one period after start.
        EXTENDER_TIMER.schedule(extenderTask, rate, rate);
    }

    /**
     * Creates the extender TimerTask that is scheduled to send periodic extension messages to the
     * server for a specific session instance.
     */
    private TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught. Anything else thrown here ends the shared timer
                    // thread for every instance.
                    session.writeTo(DisplayModelFactory.createDisplayModel(sessionConfig));
                } catch (final IOException e) {
                    Log.exception("Error while trying to extend server session: " + sessionConfig, e);
                }
            }
        };
    }

    /**
     * Stops any currently active extender task.
     */
    public void stop() {
        if (extenderTask == null) {
            return;
        }
        extenderTask.cancel();
        extenderTask = null;
        // Removes the cancelled task from the shared timer's queue.
        EXTENDER_TIMER.purge();
    }
}
