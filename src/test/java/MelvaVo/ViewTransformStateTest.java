/*
 * Checks that two ViewTransformState objects can copy from each other at the same time without
 * deadlocking. Two threads run copyFrom in opposite directions 200000 times each, and both must
 * finish within 20 seconds.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ViewTransformStateTest {

    @Test
    void twoViewsCopyingEachOtherAtOnceBothFinish() {
        final ViewTransformState first = new ViewTransformState();
        final ViewTransformState second = new ViewTransformState();
        // The body runs on another thread and is abandoned at the timeout, so a deadlock fails the
        // test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            final Thread toSecond = copier(second, first);
            final Thread toFirst = copier(first, second);
            toSecond.start();
            toFirst.start();
            toSecond.join();
            toFirst.join();
        });
    }

    private static Thread copier(final ViewTransformState target, final ViewTransformState source) {
        final Thread thread = new Thread(() -> {
            // The high count makes it likely that the two copies overlap at least once.
            for (int i = 0; i < 200000; i++) {
                target.copyFrom(source);
            }
        });
        // A deadlocked copier must not keep the test run alive
        thread.setDaemon(true);
        return thread;
    }
}
