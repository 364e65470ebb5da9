/*
 * Runs CallableUtilities.execute with a Recorder listener and checks the order of callbacks. It
 * also checks what the returned TaskController's get throws on success, failure and cancellation
 * before start. Callbacks go through Invoker.SYNCHRONOUS_INVOKER. The Recorder's latch opens in
 * handleFinally, so each test waits on it before reading the recorded calls.
 */
package com.syrobex.tools.lib.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class CallableUtilitiesTest {

    /** Records the callbacks in the order they come. */
    private static class Recorder implements CallListener<Object> {
        /**
         * Synchronized because callbacks may arrive on a thread other than the test's.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counted down in handleFinally, the last callback expected in each case.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        public void handleSuccess(Object result) {
            calls.add("success:" + result);
        }

        public void handleException(Exception e) {
            calls.add("exception:" + e.getMessage());
        }

        public void handleCancel() {
            calls.add("cancel");
        }

        public void handleFinally() {
            calls.add("finally");
            finished.countDown();
        }
    }

    @Test
    void deliversTheResultThenFinally() throws Exception {
        Recorder recorder = new Recorder();
        TaskController task = CallableUtilities.execute(() -> "done", recorder, Invoker.SYNCHRONOUS_INVOKER);

        // get returns the callable's value. The latch wait then makes sure finally has been
        // recorded before the list is compared.
        assertEquals("done", task.get());
        assertTrue(recorder.finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("success:done", "finally"), recorder.calls);
        assertTrue(task.isDone());
    }

    @Test
    void deliversTheExceptionAndGetThrowsIt() throws Exception {
        Recorder recorder = new Recorder();
        IllegalStateException failure = new IllegalStateException("no server");
        TaskController task = CallableUtilities.execute(() -> {
            throw failure;
        }, recorder, Invoker.SYNCHRONOUS_INVOKER);

        // get throws ExecutionException with the callable's exception as its cause, the same
        // instance.
        ExecutionException thrown = assertThrows(ExecutionException.class, task::get);
        assertSame(failure, thrown.getCause());
        assertTrue(recorder.finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("exception:no server", "finally"), recorder.calls);
    }

    @Test
    void aTaskCancelledBeforeItStartsNeverRuns() throws Exception {
        // The first job holds the one-thread executor by waiting on release for up to 5 seconds,
        // so the task cannot start before cancel is called.
        BoundedExecutor single = new BoundedExecutor(1);
        CountDownLatch release = new CountDownLatch(1);
        single.execute(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        AtomicBoolean ran = new AtomicBoolean();
        Recorder recorder = new Recorder();
        TaskController task = CallableUtilities.execute(() -> {
            ran.set(true);
            return "late";
        }, recorder, Invoker.SYNCHRONOUS_INVOKER, single);

        // Cancel comes before release, so the task is cancelled while still waiting for its turn.
        task.cancel();
        release.countDown();
        assertThrows(CancellationException.class, task::get);
        // This job is queued after the task. Once it has run, the task's turn has passed, so a
        // false ran shows the callable was skipped, not just late.
        CountDownLatch drained = new CountDownLatch(1);
        single.execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
        assertTrue(task.isCancelled());
        // A task cancelled before it starts reports cancel then finally, with neither success nor
        // exception.
        assertEquals(List.of("cancel", "finally"), recorder.calls);
    }
}
