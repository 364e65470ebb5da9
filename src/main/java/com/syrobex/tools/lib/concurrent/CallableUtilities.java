package com.syrobex.tools.lib.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs callables on a thread cache and reports their outcome to a CallListener through an Invoker.
 */
public class CallableUtilities {

    /**
     * An unbounded cache of threads, shared by the whole program. They are no daemons: the start
     * hands the login to one of them (LoginFlow) and the program lives on with it.
     */
    private static final ExecutorService UNDERLYING_THREAD_CACHE = Executors.newCachedThreadPool(new ThreadFactory() {
        // Threads are named ThreadCache-1, ThreadCache-2 and so on, in creation order.
        private final AtomicInteger mCount = new AtomicInteger();

        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThreadCache-" + mCount.incrementAndGet());
            thread.setDaemon(false);
            return thread;
        }
    });

    /**
     * Exposes only execute. The pool itself is reached through getUnderlyingThreadCache.
     */
    private static final Executor DEFAULT_THREAD_CACHE = new Executor() {
        public void execute(Runnable command) {
            UNDERLYING_THREAD_CACHE.execute(command);
        }
    };

    public static Executor getDefaultThreadCache() {
        return DEFAULT_THREAD_CACHE;
    }

    /**
     * Shutting this pool down stops the default thread cache for every user.
     */
    public static ExecutorService getUnderlyingThreadCache() {
        return UNDERLYING_THREAD_CACHE;
    }

    public static TaskController execute(Callable callable, CallListener listener, Invoker invoker) {
        return execute(callable, listener, invoker, DEFAULT_THREAD_CACHE);
    }

    /**
     * Runs the callable on the executor. Its result or exception reaches the listener through the
     * invoker, followed by handleFinally. Cancelling the returned controller cancels a Cancellable
     * callable, reports handleCancel at once and drops the callable's later outcome.
     */
    public static TaskController execute(final Callable callable, CallListener listener, Invoker invoker,
            java.util.concurrent.Executor executor) {
        // A plain Callable cannot be stopped; a cancel only drops its outcome.
        Cancellable cancellable = callable instanceof Cancellable ? (Cancellable) callable : Cancellable.NULL_INSTANCE;
        final BasicTaskController controller = new BasicTaskController(cancellable, listener, invoker);
        executor.execute(new Runnable() {
            public void run() {
                // Cancelled while waiting to run: the callable never starts.
                if (controller.isDone()) {
                    return;
                }
                try {
                    // The controller ignores setResult after a cancel, so a late result does not
                    // reach the listener.
                    controller.setResult(callable.call());
                } catch (Exception e) {
                    controller.setException(e);
                }
            }
        });
        return controller;
    }

    public static TaskController executeAsync(Callable callable, CallListener listener, Invoker invoker,
            java.util.concurrent.Executor executor) {
        return execute(callable, listener, invoker, executor);
    }

    /**
     * There is no listener here; the outcome is read from the returned future.
     */
    public static Future execute(Callable callable, java.util.concurrent.Executor executor) {
        FutureTask future = new FutureTask(callable);
        executor.execute(future);
        return future;
    }

    /**
     * Waits for the future; gives null when it failed or the wait was interrupted.
     */
    public static Object getNoThrows(Future future) {
        // Failure, cancel and interrupt all give null, so null does not tell them apart from a
        // null result.
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up still see it.
            Thread.currentThread().interrupt();
            return null;
        } catch (java.util.concurrent.ExecutionException e) {
            return null;
        } catch (java.util.concurrent.CancellationException e) {
            return null;
        }
    }

    public static AsynchronousCallable buildAsynchronousCallable(final Callable callable, final Invoker invoker) {
        return new AsynchronousCallable() {
            public TaskController call(CallListener callListener) {
                // Each call runs the callable again on the default thread cache.
                return execute(callable, callListener, invoker);
            }
        };
    }
}
