package com.syrobex.core.ipc.lib;

import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

/**
 * A factory to create service API instances for a given invocation response bundle.
 *
 * @param <T> the type of service to create
 */
public interface ServiceApiFactory<T extends ServiceApi> {
    /**
     * Creates an API instance bound to the response bundle of one invocation.
     */
    T newServiceApi(ServiceInvocationResponseBundle context);
}
