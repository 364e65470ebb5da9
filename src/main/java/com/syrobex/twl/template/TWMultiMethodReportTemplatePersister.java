/*
 * Adapts the report template service to the Persister interface for one fixed user, so templates
 * can be created, updated and deleted. Each operation forwards to the service and returns its
 * result. A ServiceException is logged with the template name and rethrown as a
 * PersistenceException. Its type marks a revision mismatch apart from other service errors, so
 * callers can react to a stale revision.
 */
package com.syrobex.twl.template;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateBuilder;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException.ExceptionType;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistRevisionMismatchException;

public class TWMultiMethodReportTemplatePersister implements Persister<MultiMethodReportTemplate> {

    private TranscriptionistReportTemplateService2 mTemplateService;
    /**
     * The owner stamped on every template created through addItem.
     */
    private final String mUserName;

    public TWMultiMethodReportTemplatePersister(TranscriptionistReportTemplateService2 templateService, String userName) {
        mTemplateService = templateService;
        mUserName = userName;
    }

    @Override
    public MultiMethodReportTemplate addItem(MultiMethodReportTemplate template) throws PersistenceException {
        try {
            // A copy of the template is built with the id cleared, the owner set to this user and
            // the revision set to "0" before creation. The caller should use the returned
            // template, not its argument, to get the new id.
            return mTemplateService.createReportTemplate(MultiMethodReportTemplateBuilder.from(template).setTemplateId(null).setOwner(mUserName)
                    .setRevisionId("0").build());
        } catch (ServiceException error) {
            DebugUtilities.printException("Error while trying to create template" + template.getName(), error);
            throw convertException(error);
        }
    }

    @Override
    public MultiMethodReportTemplate updateItem(MultiMethodReportTemplate item) throws PersistenceException {
        try {
            // The item is sent unchanged, including its revision id. A stale revision surfaces as
            // a PersistenceException of type RevisionMismatchError.
            return mTemplateService.updateReportTemplate(item);
        } catch (ServiceException error) {
            DebugUtilities.printException("Error while trying to update template" + item.getName(), error);
            throw convertException(error);
        }
    }

    @Override
    public boolean deleteItem(MultiMethodReportTemplate item) throws PersistenceException {
        try {
            // The service's boolean result is returned as is.
            return mTemplateService.deleteReportTemplate(item);
        } catch (ServiceException error) {
            DebugUtilities.printException("Error while trying to delete template" + item.getName(), error);
            throw convertException(error);
        }
    }

    @Override
    public boolean canPersist() {
        // Always reports that persisting is possible, whatever the service's state.
        return true;
    }

    /**
     * The revision-mismatch type is tested before the general ServiceException, so the more
     * specific type wins. The original exception is kept as the cause.
     */
    private static PersistenceException convertException(Exception error) {
        ExceptionType type;
        if (error instanceof TranscriptionistRevisionMismatchException) {
            type = ExceptionType.RevisionMismatchError;
        } else if (error instanceof ServiceException) {
            type = ExceptionType.GeneralServiceError;
        } else {
            type = ExceptionType.UnknownError;
        }
        return new PersistenceException(error, type);
    }

}
