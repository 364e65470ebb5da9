package com.syrobex.criticalresultservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

/**
 * Factory class for creating WorklistService clients.
 */
public class CriticalResultClient {
    /**
     * The lists are given newest first, Hessian before Burlap and protocol 2 before protocol 1.
     * They are built once and shared by every proxy this class creates.
     */
    private static final Service mService = new Service( "WorklistService/WorklistService",
        HessianSerializationProtocol1.getInstance(),
        CollectionUtilities.finalList( new AbstractSerializationProtocol[] {
            HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance()
        } ), CollectionUtilities.finalList( new AbstractApplicationProtocol[] {
            CriticalResultProtocol2.getInstance(), CriticalResultProtocol1.getInstance()
        } ) );

    /**
     * Creates a WorklistService client for the specified user.
     *
     * @param serviceLocation The location of service to connect to.
     * @param username The username the service is being accessed as.
     * @param password The password the service is being accessed with.
     *
     * @return A worklist service client.
     *
     * @throws ServiceException If creating a worklist client fails.
     */
    public static CriticalResultServices1 createCriticalResultClient( URL serviceLocation,
                                                                 String username, String password )
            throws ServiceException {
        // The cast to the version 1 interface always succeeds for either protocol, because
        // CriticalResultServices2 extends CriticalResultServices1. Callers who need the newer
        // methods must cast again.
        return (CriticalResultServices1) mService.createProxy( serviceLocation, username, password );
    }
}
