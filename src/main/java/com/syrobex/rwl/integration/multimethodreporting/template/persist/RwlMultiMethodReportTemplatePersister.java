/*
 * Writes templates to the report template service on behalf of one user and reports that it can
 * always persist. Each ServiceException is logged and rethrown as a PersistenceException, whose
 * type tells a revision mismatch apart from a general service error. createTemplatePersister
 * creates this class only when writing is allowed and the service exists.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateBuilder;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.reporttemplateservice.lib.exception.RadiologistRevisionMismatchException;

public class RwlMultiMethodReportTemplatePersister implements Persister<MultiMethodReportTemplate> {

    private RadiologistReportTemplateService1 mTemplateService;
    private final String mUserName;

    public RwlMultiMethodReportTemplatePersister(RadiologistReportTemplateService1 templateService, String username) {
        mTemplateService = templateService;
        mUserName = username;
    }

    @Override
    public MultiMethodReportTemplate addItem(MultiMethodReportTemplate item) throws PersistenceException {
        try {
            // The new template is sent as a copy with its id cleared, the owner set to this user
            // and the revision set to "0". The service therefore assigns the id, and the template
            // it returns is passed back to the caller.
            return mTemplateService.createReportTemplate(MultiMethodReportTemplateBuilder.from(item)
                .setTemplateId(null).setOwner(mUserName).setRevisionId("0").build());
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to create template" + item.getName(), e);
            throw convertException(e);
        }
    }

    @Override
    public MultiMethodReportTemplate updateItem(MultiMethodReportTemplate item) throws PersistenceException {
        try {
            // The item is sent as it is, so revision checking is left to the service; the
            // service's mismatch error maps to RevisionMismatchError.
            return mTemplateService.updateReportTemplate(item);
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to update template" + item.getName(), e);
            throw convertException(e);
        }
    }

    @Override
    public boolean deleteItem(MultiMethodReportTemplate item) throws PersistenceException {
        try {
            return mTemplateService.deleteReportTemplate(item);
        } catch (ServiceException e) {
            DebugUtilities.printException("Error while trying to delete template" + item.getName(), e);
            throw convertException(e);
        }
    }

    @Override
    public boolean canPersist() {
        return true;
    }

    /**
     * The mismatch test comes before the general ServiceException test, so a mismatch is not
     * reported as a general service error.
     */
    private static PersistenceException convertException(Exception e) {
        final PersistenceException.ExceptionType exceptionType;
        if (e instanceof RadiologistRevisionMismatchException) {
            exceptionType = PersistenceException.ExceptionType.RevisionMismatchError;
        } else if (e instanceof ServiceException) {
            exceptionType = PersistenceException.ExceptionType.GeneralServiceError;
        } else {
            exceptionType = PersistenceException.ExceptionType.UnknownError;
        }
        return new PersistenceException(e, exceptionType);
    }

}
