/*
 * Creates remote proxies for the workflow service API. One static Service, built at class load,
 * pairs the WorklistService/WorklistService path with Hessian and Burlap serialization and with
 * the WorkflowProtocol singletons 5 down to 1. createWorkflowClient passes the URL and credentials
 * to it and returns the proxy typed as WorkflowServices1.
 */
package com.syrobex.worklistservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;
import java.util.List;

public class WorkflowClient
{
    /**
     * Only protocols in this list reach the Service; they are ordered from WorkflowProtocol5 down
     * to WorkflowProtocol1, and the list is final so it cannot change after class load.
     */
    private static final List SUPPORTED_PROTOCOLS = CollectionUtilities.finalList(new AbstractApplicationProtocol[] {
                                                                                  WorkflowProtocol5.getInstance(),
                                                                                  WorkflowProtocol4.getInstance(),
                                                                                  WorkflowProtocol3.getInstance(),
                                                                                  WorkflowProtocol2.getInstance(),
                                                                                  WorkflowProtocol1.getInstance() });

    private static final Service mService = new Service("WorklistService/WorklistService",
                                                        HessianSerializationProtocol1.getInstance(),
                                                        CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                                                                                      HessianSerializationProtocol1
                                                                                              .getInstance(),
                                                                                      BurlapSerializationProtocol1
                                                                                              .getInstance() }),
                                                        SUPPORTED_PROTOCOLS);

    public static WorkflowServices1 createWorkflowClient(URL pacsUrl, String userName, String password)
            throws ServiceException
    {
        // The result is typed as WorkflowServices1, the API that WorkflowProtocol1 names; a proxy
        // that does not implement it makes the cast throw ClassCastException.
        return (WorkflowServices1) mService.createProxy(pacsUrl, userName, password);
    }
}
