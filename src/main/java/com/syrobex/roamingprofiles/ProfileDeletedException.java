/*
 * A message-only ServiceException subtype, registered by RoamingProfileProtocol2's constructor.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ProfileDeletedException extends ServiceException {
    public ProfileDeletedException(String msg) {
        super(msg);
    }
}
