/*
 * Supplies the ThreadLocal<ExecutionContext> binding. The first time a thread reads the returned
 * ThreadLocal, it gets a new ExecutionContext from the injected provider. That context is built on
 * the reading thread, so it captures that thread and its own UUID.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syrobex.common.eventrecording.lib.ExecutionContext;

public class ExecutionContextProvider implements Provider<ThreadLocal<ExecutionContext>> {

    private static final class ExecutionContextThreadLocal extends ThreadLocal<ExecutionContext> {

        private final Provider<ExecutionContext> mExecutionContextProvider;

        private ExecutionContextThreadLocal(final Provider<ExecutionContext> executionContextProvider) {
            mExecutionContextProvider = Preconditions.checkNotNull(executionContextProvider);
        }

        @Override
        protected ExecutionContext initialValue() {
            return mExecutionContextProvider.get();
        }
    }

    private final Provider<ExecutionContext> mExecutionContext;

    @Inject
    private ExecutionContextProvider(final Provider<ExecutionContext> executionContext) {
        mExecutionContext = Preconditions.checkNotNull(executionContext);
    }

    @Override
    public ThreadLocal<ExecutionContext> get() {
        // A new ThreadLocal is made on every call, so separate injection points get separate
        // holders, each with its own per-thread contexts.
        return new ExecutionContextThreadLocal(mExecutionContext);
    }
}
