/*
 * Declares the single remote lookup call: given a report UID, an originator location UID and
 * lookup parameters, it returns a VolumeRenderingLookupResponse or throws ServiceException.
 */
package com.syrobex.ivservice.protocol.volumerenderinglookup;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupParameters;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupResponse;

public interface VolumeRenderingLookupService1
{
    VolumeRenderingLookupResponse lookupVolumeRenderingLocations(
            String reportUid, String originatorLocationUid, VolumeRenderingLookupParameters parameters)
            throws ServiceException;
}
