/*
 * Runs chat connection work on one dedicated worker thread. Delayed work is scheduled on a daemon
 * Timer whose task hands the work to the worker and then blocks for up to 10 seconds, so delayed
 * tasks run one after another. stop shuts both down, and the cancelled Timer then rejects later
 * executeDelayed calls with IllegalStateException.
 */
package MelvaVo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Manages the state of connection to the Chat Server.
 */
public class ChatConnectionManager {

    private final WorkerThread connectionThread;
    private final Timer maintenanceTimer = new Timer("Chat Connection Maintenance Thread", true);

    public ChatConnectionManager() {
        connectionThread = new WorkerThread(getClass().getName() + " Connection Thread");
    }

    public void start() {
        connectionThread.start();
    }

    public void stop() {
        connectionThread.stop();
        maintenanceTimer.cancel();
    }

    /**
     * Runs the given work on the connection thread.
     * @param runnable a unit of work to execute on the chat connection thread
     */
    public void execute(final Runnable runnable) {
        connectionThread.execute(runnable);
    }

    public void executeDelayed(final Runnable runnable, final long delay) {
        maintenanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                final Runnable countingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        latch.countDown();
                    }
                };

                connectionThread.execute(countingRunnable);
                try {
                    // Returns when the work counts down or after 10 seconds, whichever comes
                    // first. If runnable throws, countDown is skipped and the wait lasts the full
                    // 10 seconds.
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Log.exception("Delayed Task failed to complete.", e);
                }
            }
        }, delay);
    }

    /**
     * True when called from the connection thread itself, as reported by the worker's
     * isCurrentThread.
     */
    public boolean isConnected() {
        return connectionThread.isCurrentThread();
    }

    public static WorkerThread getConnectionThread(final ChatConnectionManager manager) {
        return manager.connectionThread;
    }
}
