/*
 * Starts an accession search on the event thread with a fetch that throws. It then waits up to ten
 * seconds for the callback's handleFinally and checks that the strategy's task controller map has
 * been emptied.
 */
package com.syrobex.rwl.todo.previewpanel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DeferredReportsSearchStrategyTest {

    @Test
    void aFetchThatThrowsCompletesItsWaitingRequests() throws Exception {
        final DeferredReportsSearchStrategy strategy = new DeferredReportsSearchStrategy(null);
        final CountDownLatch finished = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> strategy.searchForAccessionNumberInternal("A1001", new CallAdapter() {
            @Override
            public void handleFinally() {
                finished.countDown();
            }
        }, () -> {
            throw new IllegalStateException("the worklist service is down");
        }));
        // A timeout makes await return false, so a request left waiting fails the test instead of
        // hanging it.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The map is read on the event thread, where the search was started, and only after the
        // latch shows the request finished.
        SwingUtilities.invokeAndWait(() -> assertTrue(strategy.getTaskControllerMap().isEmpty()));
    }
}
