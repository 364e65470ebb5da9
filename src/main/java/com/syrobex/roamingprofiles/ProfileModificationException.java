/*
 * A ServiceException subtype with only a message; it is one of the six that
 * RoamingProfileProtocol2 registers.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ProfileModificationException extends ServiceException {
    public ProfileModificationException(String msg) {
        super(msg);
    }
}
