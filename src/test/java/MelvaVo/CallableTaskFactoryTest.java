/*
 * Checks the order of calls from CallableTaskFactory.executeCombinedTask. When the operation
 * succeeds, it runs first, then the listing task. The listing's result goes to process, the
 * operation's result to handleSuccess, and handleFinally ends the run. When the operation fails,
 * the listing never runs, handleException gets the error, and handleFinally still runs.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CallableTaskFactoryTest {

    /**
     * The tasks run off the test thread, so the list must take additions from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Released by handleFinally, which every run calls last, so the test waits for it before
     * checking events.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * The task logs its run, then either returns result or throws with result as the message.
     */
    private BackgroundTask task(final String result, final boolean fail) {
        return new BackgroundTask() {
            public Object call() throws Exception {
                events.add("run " + result);
                if (fail) {
                    throw new IllegalStateException(result);
                }
                return result;
            }
        };
    }

    private TaskCallback callback() {
        return new TaskCallback() {
            public void process(Object value) {
                events.add("process " + value);
            }

            public void handleSuccess(Object result) {
                events.add("success " + result);
            }

            public void handleException(Exception e) {
                events.add("failed " + e.getMessage());
            }

            public void handleFinally() {
                events.add("finally");
                done.countDown();
            }
        };
    }

    @Test
    void combinedTaskGivesTheListingToProcessBeforeTheOperationsResult() throws Exception {
        // The first task is the operation and the second is the listing.
        new CallableTaskFactory(TemplateManager.NO_OP).executeCombinedTask("profiles", task("saved", false),
                task("list", false), callback());

        // Waits up to 10 s; a false result means handleFinally was never reached.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("run saved", "run list", "process list", "success saved", "finally"), events);
    }

    @Test
    void aFailedOperationSkipsTheListingAndReportsTheError() throws Exception {
        new CallableTaskFactory(TemplateManager.NO_OP).executeCombinedTask("profiles", task("refused", true),
                task("list", false), callback());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // There is no "run list" or "process" entry: the failure stops the listing from running.
        assertEquals(Arrays.asList("run refused", "failed refused", "finally"), events);
    }
}
