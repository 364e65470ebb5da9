package com.syrobex.core.scheduling.lib;

import com.google.inject.throwingproviders.CheckedProvider;

import java.util.concurrent.TimeUnit;

/**
 *
 * A JobResultProvider is an interface that exposes 3 methods to offer results/events to callers
 *
 *      - T get() throws X: provides the next result or throws the next event; remove it from the queue.
 *          - throws X if the event is not a success.
 *          - blocking call
 *          - if the queue is empty, block until a new result is available or until the job's last result has been read.
 *          - if the job's last result has been read, return null
 *          - once all results have been read (the queue is empty and the last result has been read), this operation
 *            should always return null.
 *
 *      - T poll(long timeout, TimeUnit unit) throws JobTimeoutException, X: poll the queue and get the next result.
 *          - throws X if the event is not a success
 *          - throws JobTimeoutException if the timeout is elapsed.
 *          - remove the next result from the queue if a result is available
 *          - return null when the last result has been read
 *          - once all results have been read (the queue is empty and the last result has been read), this operation
 *            should always return null.
 *
 *      - T drain() throws X: wait until the job's last result is available; throws it if it wasn't a success.
 *          - throws X if the event is not a success
 *          - do not remove the next result from the queue
 *
 */
public interface JobResultProvider <T, X extends Exception> extends CheckedProvider<T> {

    /**
     *
     * @return the next result/event from the job
     * @throws X if the event is not a success
     */
    @Override
    T get() throws X;

    /**
     * Returns the next result from the job, or throws a JobTimeoutException. If this method is invoked
     * and no result is available, block for timeout and until a result becomes available, or until
     * the last result from the job has been read.
     *
     * @param timeout
     * @param unit
     * @return the next job result if available or null
     * @throws X if the result was an exception
     * @throws JobTimeoutException if the job does not have a result before timeout.
     *
     */
    T poll(long timeout, TimeUnit unit) throws X, JobTimeoutException;

    /**
     * Wait until the job's last result is available and return it.
     *
     * @return the job's result, if the last result is available.
     * @throws X if no result is available; throw the last result.
     */
    T drain() throws X;

    /**
     * Tests whether the underlying Job's task has run to completion.
     *
     * @return true if the job's task successfully completed or was cancelled.
     */
    boolean isDone();

    /**
     *
     * Tests whether the last result from the underlying Job's task was offered to this provider (and potentially read).
     *
     * @return true if the last result was offered to this provider.
     */
    boolean isDrained();
}
