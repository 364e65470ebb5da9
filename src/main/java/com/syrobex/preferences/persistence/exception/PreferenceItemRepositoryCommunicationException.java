/*
 * A repository exception whose cause is the ServiceException given at construction;
 * getServiceException returns it by casting getCause.
 */
package com.syrobex.preferences.persistence.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class PreferenceItemRepositoryCommunicationException extends PreferenceItemRepositoryException {

    public PreferenceItemRepositoryCommunicationException(String msg, ServiceException e) {
        super(msg, e);
    }

    public ServiceException getServiceException() {
        return (ServiceException)getCause();
    }
}
