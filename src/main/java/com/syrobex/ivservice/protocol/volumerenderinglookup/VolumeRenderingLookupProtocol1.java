/*
 * Describes version 1 of the volume-rendering lookup application protocol as a single shared
 * instance. Its constructor pairs each lookup model class (service location, response and
 * parameters) with its version 1 transfer object and registers VolumeRenderingLookupException.
 * getServiceApi names VolumeRenderingLookupService1, and getMinorVersion returns "0".
 * VolumeRenderingLookupClient passes getInstance() as its only application protocol.
 */
package com.syrobex.ivservice.protocol.volumerenderinglookup;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupException;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupParameters;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupResponse;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingServiceLocation;
import com.syrobex.volumerendering.lib.lookup.transferobject.VolumeRenderingLookupParametersTransferObject1;
import com.syrobex.volumerendering.lib.lookup.transferobject.VolumeRenderingLookupResponseTransferObject1;
import com.syrobex.volumerendering.lib.lookup.transferobject.VolumeRenderingServiceLocationTransferObject1;

public class VolumeRenderingLookupProtocol1
    extends AbstractApplicationProtocol
{
    private static final VolumeRenderingLookupProtocol1 INSTANCE = new VolumeRenderingLookupProtocol1();
    private static final String MINOR_VERSION = "0";

    /**
     * The constructor is private, so getInstance always returns the INSTANCE built at class
     * initialisation, and these registrations run once.
     */
    private VolumeRenderingLookupProtocol1()
    {
        addTransferClass(VolumeRenderingServiceLocation.class, VolumeRenderingServiceLocationTransferObject1.class);
        addTransferClass(VolumeRenderingLookupResponse.class, VolumeRenderingLookupResponseTransferObject1.class);
        addTransferClass(VolumeRenderingLookupParameters.class, VolumeRenderingLookupParametersTransferObject1.class);

        addException(VolumeRenderingLookupException.class);
    }

    @Override
    public Class getServiceApi()
    {
        return VolumeRenderingLookupService1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static VolumeRenderingLookupProtocol1 getInstance()
    {
        return INSTANCE;
    }
}
