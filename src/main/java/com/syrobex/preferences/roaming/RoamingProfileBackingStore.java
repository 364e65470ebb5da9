package com.syrobex.preferences.roaming;

import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

/**
 * Allows a RoamingProfileSet to verify that the server to which it is connecting supports
 * roaming profiles and create a RoamingProfileService instance.
 */
public interface RoamingProfileBackingStore {
    /**
     * Tells whether the server offers roaming profiles; check it before creating a service.
     */
    public boolean isServiceEnabled();

    /**
     * Builds a client proxy for the roaming profile service; fails if the server cannot be reached
     * or offers no matching protocol.
     */
    public RoamingProfileServices2 createRoamingProfileService() throws CommunicationException,
        UnsupportedProtocolException, ServiceException;
}
