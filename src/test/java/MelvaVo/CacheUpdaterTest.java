/*
 * Submits a task to the shared CacheUpdater after suspending and resuming it, and waits for that
 * task to signal.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The cache updater's writer thread across a suspend and a resume.
 */
class CacheUpdaterTest {

    @Test
    void writesSubmittedAfterResumeRun() throws Exception {
        final CacheUpdater updater = CacheUpdater.getInstance();
        updater.suspend();
        updater.resume();
        final CountDownLatch written = new CountDownLatch(1);
        updater.submit(new Runnable() {
            public void run() {
                written.countDown();
            }
        }, new Runnable() {
            public void run() {
            }
        }, null);

        // Ten seconds allows time for the task to be run; false means the writing task never ran.
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }
}
