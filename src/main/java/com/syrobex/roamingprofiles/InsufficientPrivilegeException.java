/*
 * A ServiceException subtype carrying only a message; RoamingProfileProtocol2 registers it with
 * addException.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

public class InsufficientPrivilegeException extends ServiceException {
    public InsufficientPrivilegeException(String msg) {
        super(msg);
    }
}
