package com.syrobex.rwl.integration.multimethodreporting;

/**
 * <p>Similar to {@link java.util.concurrent.Callable}; used for the callables run by
 * {@link WorkflowCallableSerializer}.</p>
 *
 */
public interface WorkflowCallable {
    /**
     * Unlike Callable, the return type is a raw Object.
     */
    Object call() throws Exception;
}
