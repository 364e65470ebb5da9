/*
 * Version 2 API that extends version 1 with document model listing and report template update and
 * delete.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;

@SuppressWarnings({"unchecked"})
public interface TranscriptionistReportTemplateService2 extends TranscriptionistReportTemplateService1 {
    public Collection getDocumentModels() throws ServiceException;
    public MultiMethodReportTemplate updateReportTemplate(MultiMethodReportTemplate aReportTemplate) throws ServiceException;
    // Takes the whole template, unlike deleteQuickText, which takes only an id.
    public boolean deleteReportTemplate(MultiMethodReportTemplate aReportTemplate) throws ServiceException;
}
