package GuiUtilities.Worker;

import java.util.concurrent.Callable;

/**
 * Work done off the event dispatch thread by a {@link WorkerController}. call() runs on a
 * background thread; exactly one of the handlers then runs on the event dispatch thread.
 */
public interface Worker extends Callable
{
    /**
     * Runs on a background thread, so it must not touch Swing components.
     */
    Object call() throws Exception;

    /** The work finished with the result. */
    void handleSuccess(Object result);

    /** The work failed. */
    void handleException(Exception exception);

    /** The work was cancelled; its result, if any comes, is dropped. */
    void handleCancel();
}
