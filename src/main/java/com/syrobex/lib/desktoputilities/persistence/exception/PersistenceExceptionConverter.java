package com.syrobex.lib.desktoputilities.persistence.exception;

/**
 * Implemented by users of the persistence package so an exception
 * can be converted into a typed exception.
 */
public interface PersistenceExceptionConverter {

    /**
     * Convert the exception to a typed exception.
     *
     * @param serviceException
     *            the exception from service call.
     * @return the persistence exception for this service host.
     */
    PersistenceException convertToPersistenceException(Exception serviceException);
}
