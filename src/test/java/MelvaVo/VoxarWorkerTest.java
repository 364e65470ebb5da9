/*
 * Checks that stopWorker returns within a five-second join whatever state the worker thread is in:
 * never started, already stopped, idle in its queue wait, or holding a task. Each worker is built
 * with two nulls and a fresh WorkQueue. The running cases first wait until the thread reaches
 * WAITING, so the stop meets a worker parked on its empty queue. One case also routes
 * DebugManager's global output to a temporary file, to check that stopping an idle worker logs no
 * proxy creation.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;

import DataStructures.WorkQueue;

import com.syrobex.integration.voxar.VoxarProxy;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Stopping the Voxar worker, as its shutdown hook does when the JVM exits.
 */
class VoxarWorkerTest {

    @Test
    void stoppingAWorkerThatWasNeverStartedReturns() throws Exception {
        assertStopReturns(new VoxarWorker(null, null, new WorkQueue()));
    }

    @Test
    void stoppingAWorkerThatWasStoppedAlreadyReturns() throws Exception {
        final VoxarWorker worker = new VoxarWorker(null, null, new WorkQueue());
        // The worker is stopped, joined and checked dead before the second stop, so that stop
        // meets a thread that can no longer take anything from its queue.
        worker.start();
        // waiting for work in its loop
        StandInSession.waitFor(() -> worker.getState() == Thread.State.WAITING);
        VoxarWorker.stopWorker(worker);
        worker.join(5000);
        assertFalse(worker.isAlive());
        // A second stop on a thread that has ended must still return; the helper fails if it is
        // blocked after five seconds.
        assertStopReturns(worker);
    }

    @Test
    void stoppingAWorkerThatNeverConnectedStartsNoVoxar() throws Exception {
        final File log = File.createTempFile("voxar", ".log");
        log.deleteOnExit();
        // The sink is enabled before the worker starts, so everything it logs from start to stop
        // reaches the file; the finally disables it before the file is read.
        DebugManager.enableGlobalSink(log.getPath());
        try {
            final VoxarWorker worker = new VoxarWorker(null, null, new WorkQueue());
            worker.start();
            StandInSession.waitFor(() -> worker.getState() == Thread.State.WAITING);
            VoxarWorker.stopWorker(worker);
            worker.join(5000);
            assertFalse(worker.isAlive());
        } finally {
            DebugManager.disableGlobalSink();
        }
        // no task ever ran, so there is no proxy to stop: none is made (nor Voxar started) to stop it
        assertFalse(Files.readString(log.toPath()).contains("Creating VoxarProxy"));
    }

    @Test
    void stoppingAWorkerBusyWithATaskReturns() throws Exception {
        final WorkQueue queue = new WorkQueue();
        final VoxarWorker worker = new VoxarWorker(null, null, queue);
        worker.start();
        StandInSession.waitFor(() -> worker.getState() == Thread.State.WAITING);
        // The stop runs on a daemon thread, so that if it never returns it cannot keep the JVM
        // from exiting; the join and assertion below report the hang instead.
        final Thread stopping = new Thread(() -> VoxarWorker.stopWorker(worker));
        stopping.setDaemon(true);
        // the stop comes while the worker has a task in hand: it is queued once the worker holds the task
        synchronized (queue) {
            // The task is added and the stopper started while this thread holds the queue's
            // monitor, and the wait below lasts until the stopper is BLOCKED on a monitor; only on
            // leaving this block can the worker take the task, with the stop still behind it.
            queue.addWork(new BlockingProxyTask() {
                @Override
                public void run(VoxarProxy voxarProxy) {
                }
            });
            stopping.start();
            StandInSession.waitFor(() -> stopping.getState() == Thread.State.BLOCKED);
        }
        // Both joins are bounded to five seconds, so a stop that never returns fails the assertion
        // instead of hanging the run.
        stopping.join(5000);
        assertFalse(stopping.isAlive(), "stopWorker still waits for a stop task that the worker left in its queue");
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    /**
     * Starts stopWorker on a daemon thread and fails if that thread is still alive after five
     * seconds, so a stop that blocks shows as a failed assertion rather than a stuck test.
     */
    private static void assertStopReturns(final VoxarWorker worker) throws Exception {
        final Thread stopping = new Thread(() -> VoxarWorker.stopWorker(worker));
        stopping.setDaemon(true);
        stopping.start();
        stopping.join(5000);
        assertFalse(stopping.isAlive(), "stopWorker still waits for a task that no thread takes");
    }
}
