package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Draining the priority queue into a full main queue moves what fits and leaves the rest queued.
 */
class CacheWriteQueueTest {

    @Test
    void drainingIntoAFullMainQueueKeepsTheRequests() {
        final CacheWriteQueue queue = new CacheWriteQueue();
        // 1000 requests fill the main queue, so the next request has to wait.
        for (int i = 0; i < 1000; i++) {
            queue.enqueue(() -> { });
        }
        // the main queue is busy, so this one waits in the priority queue
        queue.enqueueWhenIdle(() -> { });
        queue.drainPriorityQueue();
        // The 1000 requests plus the one left waiting: nothing was dropped.
        assertEquals(1001, queue.pendingCount());
    }
}
