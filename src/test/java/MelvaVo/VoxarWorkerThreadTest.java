package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import DataStructures.WorkQueue;

import com.syrobex.integration.voxar.VoxarProxy;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class VoxarWorkerThreadTest {

    @Test
    void everyTaskCompletesWithItsFailureWhenVoxarCannotStart() throws Exception {
        WorkQueue queue = new WorkQueue();
        VoxarWorkerThread worker = new VoxarWorkerThread(null, null, queue);
        worker.start();
        // Without the Voxar library each task fails; the worker must still complete it and go on.
        final BlockingProxyTask first = newTask();
        final BlockingProxyTask second = newTask();
        queue.addWork(first);
        queue.addWork(second);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            first.awaitCompletion();
            second.awaitCompletion();
        });
        assertNotNull(first.getFailure());
        assertNotNull(second.getFailure());

        queue.close();
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    private static BlockingProxyTask newTask() {
        return new BlockingProxyTask() {
            @Override
            public void run(VoxarProxy proxy) {
            }
        };
    }
}
