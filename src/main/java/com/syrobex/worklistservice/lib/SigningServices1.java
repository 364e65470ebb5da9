package com.syrobex.worklistservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Version 1 signing API, reached through SigningStatusClient.createSigningClient1.
 */
public interface SigningServices1
{

    /**
     * Return if asynchronous signing is available
     * 
     * @return true if available, false if not available
     */
    boolean isSigningAvailable() throws ServiceException;

    /**
     * Return the number of reports that are currently being signed
     * 
     * @return number of reports being signed
     */
    int getSigningCount() throws ServiceException;

}
