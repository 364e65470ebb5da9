package com.syrobex.tools.lib.concurrent.easyasync;

import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;

/**
 * Container class that represent the result of an asynchronous operation.
 * This class is immutable.
 */
public class AsyncResult<T> {

    private final T mResult;
    private final Throwable mException;

    private AsyncResult(T result, Throwable exception) {
        validate(result, exception);

        mResult = result;
        mException = exception;
    }

    /**
     * Utility method that unwraps the result if the operation concluded normally, or throws
     * the appropriate exception if it didn't.
     *
     * @return the result, if the operation concluded normally
     * @throws ExecutionException if the caller attempts to unwrap the result of a task that aborted by throwing an exception. This exception can be inspected using the getCause() method.
     * @throws CancellationException if the task was cancelled
     */
    public final T get() throws ExecutionException, CancellationException {
        // A cancellation is rethrown as a new CancellationException with the stored one as cause,
        // so the stack trace shows the caller of get().
        if (mException instanceof CancellationException) {
            CancellationException ce = new CancellationException();
            ce.initCause(mException);
            throw ce;
        } else
            if (mException != null) {
                throw new ExecutionException(mException);
            }
        // May be null for a normal result, since result(null) is allowed.
        return mResult;
    }

    /**
     * Creates a normal AsyncResult instance.
     *
     * @param result the result of an asynchronous operation.
     * @return an AsyncResult instance, never {@code null}.
     */
    public static <T> AsyncResult<T> result(T result) {
        return new AsyncResult<T>(result, null);
    }

    /**
     * This method is equivalent to calling {@code return cancel(new CancellationException())}.
     *
     * @return an AsyncResult instance, never {@code null}.
     */
    public static <T> AsyncResult<T> cancel() {
        return new AsyncResult<T>(null, new CancellationException());
    }

    /**
     * Creates a cancellation result.
     *
     * @param cancellationMsg a message describing the cancellation, may be {@code null}.
     * @return an AsyncResult instance, never {@code null}.
     */
    public static <T> AsyncResult<T> cancel(String cancellationMsg) {
        return new AsyncResult<T>(null, new CancellationException(cancellationMsg));
    }

    /**
     * Creates a cancellation result in cases when a CancellationException is available. In general this method
     * should not be called and the argumentless cancel() or cancel(String) methods should be preferred.
     *
     * @param cancellation the CancellationException.
     * @return an AsyncResult instance, never {@code null}.
     */
    public static <T> AsyncResult<T> cancel(CancellationException cancellation) {
        return new AsyncResult<T>(null, cancellation);
    }

    /**
     * Creates an error result.
     *
     * @param throwable the error of an asynchronous operation.
     * @return an AsyncResult instance, never {@code null}.
     * @see ExecutionException ExecutionException
     */
    public static <T> AsyncResult<T> error(Throwable throwable) {
        return new AsyncResult<T>(null, throwable);
    }

    /**
     * A null exception means success, and any result, null included, is accepted. A non-null
     * exception requires a null result, so get() never has to pick between the two.
     */
    private void validate(Object result, Throwable exception) {
        if (exception == null) {
            return;
        }

        if (result != null) {
            throw new java.lang.IllegalArgumentException(
                "Must either have a result or an exception, but not both");
        }
    }
}
