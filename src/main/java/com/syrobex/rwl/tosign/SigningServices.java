package com.syrobex.rwl.tosign;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Minimal signing capability check, used to decide whether signing is offered.
 */
public interface SigningServices {
    /**
     * Tells whether signing is available.
     *
     * @return <code>true</code> if signing is available.
     * @throws ServiceException if the availability could not be determined.
     */
    boolean isSigningAvailable() throws ServiceException;
}
