package com.syrobex.lib.desktoputilities.util;

import com.syrobex.lib.logging.DebugManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;

/**
 * Runs work on the JavaFX application thread, as EventQueueUtilities does on the Swing one.
 */
public class JavaFxUtils {

    private JavaFxUtils() {
    }

    /**
     * @throws IllegalStateException if the caller is not on the JavaFX application thread
     */
    public static void ensureFxApplicationThread() {
        // Failing fast names the wrong thread at once.
        if (!Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Must be called on the JavaFX application thread, not on "
                + Thread.currentThread().getName());
        }
    }

    /**
     * Runs at once on the JavaFX application thread, else queues it there.
     */
    public static void invokeNowOrLater(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * Runs on the JavaFX application thread and waits at most the timeout for it to end.
     */
    public static void invokeAndWait(Runnable runnable, long timeout, TimeUnit unit) throws ExecutionException,
        InterruptedException, TimeoutException {
        FutureTask task = new FutureTask(runnable, null);
        // On the FX thread the task runs inline before get, so waiting cannot block the thread it
        // waits for.
        invokeNowOrLater(task);
        // On timeout the task stays queued and may still run later. A failure in the task comes
        // back as ExecutionException.
        task.get(timeout, unit);
    }

    /**
     * Runs on the JavaFX application thread and waits at most the timeout for its result.
     *
     * @return the result, or null when it failed or did not come in time
     */
    public static <T> T invokeAndWaitNoThrow(Callable<T> callable, long timeout, TimeUnit unit) {
        FutureTask<T> task = new FutureTask<T>(callable);
        invokeNowOrLater(task);
        try {
            return task.get(timeout, unit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, who gets null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Logs the task's own exception rather than the wrapper.
            DebugManager.getDefault().printException("Error on the JavaFX application thread", e.getCause());
        } catch (TimeoutException e) {
            DebugManager.getDefault().printException("The JavaFX application thread did not answer in time", e);
        }
        // Also null when the callable itself returned null.
        return null;
    }
}
