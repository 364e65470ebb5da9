package com.syrobex.tools.lib.concurrent.easyasync;

/**
 * Asynchronous return that allows use of such object to answer to an return. This allows for complex
 * chained use cases without resorting to nested callbacks. It also allows the caller to release
 * resources in finallyBlock(), once the operation has returned.
 */
public class ChainedAsyncReturn implements AsyncReturn {

    private final AsyncReturn mChainedReturn;

    public ChainedAsyncReturn(AsyncReturn asyncReturn) {
        mChainedReturn = asyncReturn;
    }

    /**
     * This method should be overridden to provide result of the chained operation.
     *
     * @param result the expected result from the chained operation.
     * @param chainedReturn the asynchronous return from the chained operation.
     */
    public void set(Object result, AsyncReturn chainedReturn) {
        chainedReturn.set(AsyncResult.result(result));
    }

    public void finallyBlock() {
        // No default implementation.
    }

    /**
     * This method must not be overridden, implement set(Object, AsyncReturn) instead.
     *
     * @see ChainedAsyncReturn#set(Object, AsyncReturn)
     * @param result the result from a chained operation.
     */
    @Override
    public final void set(AsyncResult result) {
        // A flag is used so that the chained call below runs outside this catch, and its own
        // exceptions are not mistaken for a failed result.
        boolean hasFailure = false;
        Object output = null;
        try {
            output = result.get();
        } catch (Exception e) {
            hasFailure = true;
        }
        try {
            if (hasFailure) {
                // The original result is passed on unchanged, so the chained return sees the same
                // cancellation or error.
                mChainedReturn.set(result);
            } else {
                set(output, mChainedReturn);
            }
        } finally {
            // Runs even if the chained set throws, so resources are released on success, failure
            // or cancellation.
            finallyBlock();
        }
    }
}
