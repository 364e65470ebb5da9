package com.syrobex.core.ipc.lib;

/**
 * Mechanism for generating a reply when the application throws a runtime exception.
 * 
 */
public interface RpcRuntimeExceptionHandler
{
    /**
     * Returns the bundle with a failure reply attached, built from the exception.
     */
    ServiceInvocationContext.ServiceInvocationResponseBundle newFailureReply(ServiceInvocationContext.ServiceInvocationResponseBundle bundle, Throwable e);
}
