/*
 * Implements Invoker by handing every runnable to a single BoundedExecutor, created with a bound
 * of 1 and shared by all invoke calls on this instance.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.concurrent.Executor;

public class SerializingExecutorInvoker implements Invoker {
    private final Executor mExecutor;
    
    public SerializingExecutorInvoker() {
        mExecutor = new BoundedExecutor( 1 );
    }
    
    public void invoke( final Runnable runnable ) {
        mExecutor.execute( runnable );
    }
}
