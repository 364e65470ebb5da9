package com.syrobex.tools.lib.concurrent.easyasync;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.Callable;

/** Helper class for asynchronous execution with the result delivered through an AsyncReturn. */
public class EasyAsync {

    /** Interface for an asynchronous operation that can be cancelled. */
    public interface AsyncFunction {
        /** Applies the operation to the input and delivers its result through the given return. */
        Cancellable apply(Object input, final AsyncReturn asyncReturn);
    }

    /**
     * Execute a callable asynchronously and get notified through an Asynchronous return.
     * The result, error or cancellation is delivered through the event thread invoker.
     * @param callable the operation to execute
     * @param asyncReturn the destination of the result
     * @return a Cancellable to cancel the operation
     */
    public static Cancellable execute(Callable callable, final AsyncReturn asyncReturn) {
        return execute(callable, asyncReturn, Invoker.EVENT_THREAD_INVOKER, CallableUtilities.getDefaultThreadCache());
    }

    public static Cancellable execute(
        Callable callable,
        final AsyncReturn asyncReturn,
        final Executor executor)
    {
        return execute(callable, asyncReturn, Invoker.EVENT_THREAD_INVOKER, executor);
    }

    private static Cancellable execute(
        Callable callable,
        final AsyncReturn asyncReturn,
        final Invoker invoker,
        final Executor executor)
    {
        return EasyExecutor.execute(callable, asyncReturn, invoker, executor);
    }

    public static class EasyExecutor implements CallListener, Cancellable {

        public static Cancellable execute(
            Callable callable,
            final AsyncReturn asyncReturn,
            final Invoker invoker,
            final Executor executor)
        {
            return new EasyExecutor(callable, asyncReturn, invoker, executor).privateExecute();
        }

        private final Callable mCallable;
        private final AsyncReturn mAsyncReturn;
        private final Invoker mInvoker;
        private final Executor mExecutor;

        private TaskController mTaskController = null;

        private CancellationException mCancellationException = null;

        private EasyExecutor(
            Callable callable,
            final AsyncReturn asyncReturn,
            final Invoker invoker,
            final Executor executor)
        {
            mCallable = callable;
            mAsyncReturn = asyncReturn;
            mInvoker = invoker;
            mExecutor = executor;
        }

        private Cancellable privateExecute() {
            mTaskController = CallableUtilities.execute(mCallable, this, mInvoker, mExecutor);
            return this;
        }

        @Override
        public void cancel() {
            // Locks the controller so a cancel cannot pass the done check while another cancel is
            // running. Needs privateExecute() to have set mTaskController first.
            synchronized (mTaskController) {
                if (mTaskController.isCancelled() || mTaskController.isDone()) {
                    return;
                }
                // Set before cancelling, so handleCancel() reports this exception rather than
                // making a new one.
                mCancellationException = new CancellationException();
                mTaskController.cancel();
            }
        }

        @Override
        public void handleCancel() {
            // Cancelled by the task controller rather than by cancel(), so no exception was stored
            // yet.
            if (mCancellationException == null) {
                mCancellationException = new CancellationException();
            }
            mAsyncReturn.set(AsyncResult.cancel(mCancellationException));
        }

        @Override
        public void handleException(Exception ex) {
            // The exception is delivered as an error result; get() on it throws an
            // ExecutionException with this exception as cause.
            mAsyncReturn.set(AsyncResult.error(ex));
        }

        @Override
        public void handleFinally() {
        }

        @Override
        public void handleSuccess(Object result) {
            mAsyncReturn.set(AsyncResult.result(result));
        }
    }
}
