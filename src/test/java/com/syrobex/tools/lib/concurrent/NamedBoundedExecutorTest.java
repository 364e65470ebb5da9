/*
 * Checks two rules of NamedBoundedExecutor. An id is refused while a command under it is still
 * held, and no more commands run at once than the bound given to the constructor. Latches keep
 * commands open so the test can watch the executor mid-run, and a polling helper waits for its
 * command map to empty. The helpers catch interruption and only set the interrupt flag again, so a
 * command body never throws.
 */
package com.syrobex.tools.lib.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class NamedBoundedExecutorTest {

    @Test
    void refusesAnIdWhileItRunsAndTakesItAgainAfterwards() throws Exception {
        NamedBoundedExecutor executor = new NamedBoundedExecutor(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);

        assertTrue(executor.execute("study-1", () -> {
            await(release);
            done.countDown();
        }));
        // The first command is still blocked on release, so a second submission under the same id
        // is expected to return false.
        assertFalse(executor.execute("study-1", () -> { }));

        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // done is counted down inside the command, possibly before the executor drops the id, so
        // the test polls getCommands until it is empty; resubmitting at once could race with that
        // removal.
        waitUntilEmpty(executor);
        assertTrue(executor.execute("study-1", () -> { }));
    }

    @Test
    void runsNoMoreCommandsAtOnceThanTheBound() throws Exception {
        NamedBoundedExecutor executor = new NamedBoundedExecutor(2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 6; i++) {
            executor.execute("id-" + i, () -> {
                // accumulateAndGet with Math::max keeps the highest running count seen, so with a
                // bound of 2 the peak may reach 2 but never 3.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                // The 30 ms pause keeps commands overlapping, so an executor that ran a third at
                // once would be caught.
                sleep(30);
                running.decrementAndGet();
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(most.get() <= 2, "at most two at once, saw " + most.get());
    }

    private static void waitUntilEmpty(NamedBoundedExecutor executor) throws InterruptedException {
        // Gives up after 100 tries of 10 ms, about one second, without failing, and leaves the
        // report to the caller's next assertion.
        for (int i = 0; i < 100 && !executor.getCommands().isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
