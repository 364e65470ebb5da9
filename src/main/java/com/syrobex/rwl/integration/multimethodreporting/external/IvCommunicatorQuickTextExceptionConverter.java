/*
 * Maps exceptions from the quick-text service and the communicator to a PersistenceException type,
 * keeping the original exception alongside the chosen type. The instance method lets the class
 * serve as a PersistenceExceptionConverter, while the static method is called directly by the
 * persister.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException.ExceptionType;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceExceptionConverter;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;

public class IvCommunicatorQuickTextExceptionConverter implements PersistenceExceptionConverter
{
    @Override
    public PersistenceException convertToPersistenceException(final Exception e)
    {
        return convertException(e);
    }

    public static PersistenceException convertException(final Exception exception)
    {
        ExceptionType exceptionType;

        // The specific service exceptions are tested before the ServiceException branch; if they
        // extend ServiceException, moving that branch up would turn them all into
        // GeneralServiceError.
        if (exception instanceof UnknownAuthorServiceException)
        {
            exceptionType = ExceptionType.UnknownAuthor;
        }
        else if (exception instanceof TemporarilyUnavailableServiceException)
        {
            exceptionType = ExceptionType.ServiceUnavaible;
        }
        else if (exception instanceof UnknownOwnerServiceException)
        {
            exceptionType = ExceptionType.UnknownOwner;
        }
        else if (exception instanceof DuplicateQuickTextNameServiceException)
        {
            exceptionType = ExceptionType.DuplicateItem;
        }
        else if (exception instanceof ServiceException)
        {
            exceptionType = ExceptionType.GeneralServiceError;
        }
        else if (exception instanceof IvCommunicatorException)
        {
            // Communicator-level failures share the general service error type with other
            // ServiceExceptions.
            exceptionType = ExceptionType.GeneralServiceError;
        }
        else
        {
            // Anything else, including runtime exceptions, becomes UnknownError; a null argument
            // also ends up here, because instanceof is false for null.
            exceptionType = ExceptionType.UnknownError;
        }

        return new PersistenceException(exception, exceptionType);
    }

}
