/*
 * Saves multi-method quick texts through the report template service on behalf of the signed-in
 * user. The service and user name are captured once at construction, so later changes in the data
 * service are not seen. Each untyped Persister method casts its argument and forwards to a typed
 * overload. Each ServiceException is logged and rewrapped as a PersistenceException whose type
 * separates revision conflicts from other service errors.
 */
package com.syrobex.twl.quickText;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickTextBuilder;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException.ExceptionType;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistRevisionMismatchException;
import com.syrobex.twl.dataservice.TranscriptionistDataService;

public class MultiMethodQuickTextPersister implements Persister {
    private final TranscriptionistReportTemplateService1 mQuickTextService;
    private final String mUserName;

    public MultiMethodQuickTextPersister(TranscriptionistDataService transcriptionistDataService) {
        mQuickTextService = transcriptionistDataService.getTemplateService();
        mUserName = transcriptionistDataService.getUser().getUsername();
    }

    /**
     * Whatever the input carried, a new item gets a null id, the current user as owner, private
     * sharing scope and revision "0". The copy returned by the service is the result.
     */
    public MultiMethodQuickText addItem(MultiMethodQuickText item) throws PersistenceException {
        try {
            MultiMethodQuickText newItem = MultiMethodQuickTextBuilder.from(item).setId(null)
                .setOwner(mUserName).setSharingScope(SharingScope.PRIVATE).setRevisionId("0").build();
            return mQuickTextService.createQuickText(newItem);
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to create private quick text " + item.getName(), e);
            throw convertException(e);
        }
    }

    @Override
    public Object addItem(Object item) throws PersistenceException {
        return this.addItem((MultiMethodQuickText) item);
    }

    @Override
    public boolean canPersist() {
        // Always true; the service is not checked.
        return true;
    }

    @Override
    public boolean deleteItem(Object item) throws PersistenceException {
        return this.deleteItem((MultiMethodQuickText) item);
    }

    @Override
    public Object updateItem(Object item) throws PersistenceException {
        return this.updateItem((MultiMethodQuickText) item);
    }
    
    public boolean deleteItem(MultiMethodQuickText item) throws PersistenceException {
        try {
            // The result is the service's own success flag for deleting that id.
            return mQuickTextService.deleteQuickText(item.getId());
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to delete quick text " + item.getName() + ", Id: " + item.getId(), e);
            throw convertException(e);
        }
    }

    public MultiMethodQuickText updateItem(MultiMethodQuickText item) throws PersistenceException {
        try {
            // The item is sent unchanged, including its owner, scope and revision. A revision
            // conflict comes back as RevisionMismatchError through convertException.
            return mQuickTextService.updateQuickText(item);
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to update quick text " + item.getName() + ", Id: " + item.getId(), e);
            throw convertException(e);
        }
    }


    /**
     * Callers pass only ServiceExceptions, so a TranscriptionistRevisionMismatchException is
     * tested first to keep it from falling into the general case. The UnknownError branch is
     * reached only by other exception types.
     */
    private static PersistenceException convertException(Exception e) {
        ExceptionType persistenceExceptionType;
        if (e instanceof TranscriptionistRevisionMismatchException) {
            persistenceExceptionType = ExceptionType.RevisionMismatchError;
        } else if (e instanceof ServiceException) {
            persistenceExceptionType = ExceptionType.GeneralServiceError;
        } else {
            persistenceExceptionType = ExceptionType.UnknownError;
        }

        return new PersistenceException(e, persistenceExceptionType);
    }

}
