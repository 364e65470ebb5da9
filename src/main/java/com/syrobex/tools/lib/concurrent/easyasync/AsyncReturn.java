package com.syrobex.tools.lib.concurrent.easyasync;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;

/**
 * Class that represents the destination of an asynchronous operation.
 */
public interface AsyncReturn<T> {

    /**
     * Method called to set the result of an asynchronous operation.
     *
     * @param result the result of the asynchronous operation.
     */
    void set(AsyncResult<T> result);

    /**
     * Destination used when the result is not wanted: cancellations are dropped and errors are
     * only logged.
     */
    enum NullAsyncReturn implements AsyncReturn {
        NULL_INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        public void set(AsyncResult result) {
            try {
                // Called only to make get() throw, so cancellation and error can be told apart; a
                // normal result is discarded.
                result.get();
            } catch (CancellationException e) {
                // Do nothing on cancellation
            } catch (ExecutionException e) {
                DebugUtilities.printException(e.getMessage(), e);
            }
        }
    }
}
