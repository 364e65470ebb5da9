/*
 * Describes version 1 of the user-service application protocol. It reports MelvaVoUserService1 as
 * the service interface and minor version "0", and it pairs UserLocation with
 * UserLocationTransferObject1 so that locations are sent in transfer-object form.
 */
package com.syrobex.ivservice.protocol.intelevieweruserservice;

import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;
import com.syrobex.ivservice.protocol.intelevieweruserservice.transferobject.UserLocationTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class MelvaVoUserServiceProtocol1
    extends AbstractApplicationProtocol
{
    private static final MelvaVoUserServiceProtocol1 INSTANCE = new MelvaVoUserServiceProtocol1();
    private static final String MINOR_VERSION = "0";

    /**
     * Unlike the other protocols here, this constructor is public, so code may build instances
     * besides the shared INSTANCE that getInstance returns.
     */
    public MelvaVoUserServiceProtocol1()
    {
        addTransferClass(UserLocation.class, UserLocationTransferObject1.class);
    }

    @Override
    public Class getServiceApi()
    {
        return MelvaVoUserService1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static MelvaVoUserServiceProtocol1 getInstance()
    {
        return INSTANCE;
    }
}
