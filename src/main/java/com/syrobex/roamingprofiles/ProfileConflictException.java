/*
 * A ServiceException subtype holding only a message, registered by RoamingProfileProtocol2.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ProfileConflictException extends ServiceException {
    public ProfileConflictException(String msg) {
        super(msg);
    }
}
