/*
 * A message-only ServiceException subtype that RoamingProfileProtocol2 registers with
 * addException.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ProfileNotFoundException extends ServiceException {
    public ProfileNotFoundException(String msg) {
        super(msg);
    }
}
