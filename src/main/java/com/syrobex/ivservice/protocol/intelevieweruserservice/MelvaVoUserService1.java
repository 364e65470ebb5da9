package com.syrobex.ivservice.protocol.intelevieweruserservice;

import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;
import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Service for recording where a user is working.
 */
public interface MelvaVoUserService1
{
    /**
     * Sets the current location of a user.
     *
     * @param userName The user's name.
     * @param userLocation The location to set for the user
     * @throws ServiceException If an error occurs
     */
    void setUserLocation(String userName, UserLocation userLocation)
            throws ServiceException;
}
