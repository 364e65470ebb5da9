/*
 * A remote API for creating, reading, updating and deleting quick texts and report templates, with
 * a read-only call for document models. Every method declares ServiceException, whose Radiologist
 * subtypes the protocol registers. Lists and collections are raw, so their element types are not
 * checked at compile time.
 */
package com.syrobex.reporttemplateservice.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;
import java.util.List;

public interface RadiologistReportTemplateService1 {
    public List getQuickTexts(String sharedOwnerId) throws ServiceException;

    public MultiMethodQuickText createQuickText(MultiMethodQuickText quickText) throws ServiceException;

    public MultiMethodQuickText updateQuickText(MultiMethodQuickText quickText) throws ServiceException;

    /**
     * Quick texts are deleted by oid, while report templates are deleted by passing the whole
     * object; both calls return a boolean.
     */
    public boolean deleteQuickText(String oid) throws ServiceException;

    public List getReportTemplates(String sharedOwnerId) throws ServiceException;

    public MultiMethodReportTemplate createReportTemplate(MultiMethodReportTemplate document)
        throws ServiceException;

    public Collection getDocumentModels() throws ServiceException;

    public MultiMethodReportTemplate updateReportTemplate(MultiMethodReportTemplate document) throws ServiceException;

    public boolean deleteReportTemplate(MultiMethodReportTemplate document) throws ServiceException;
}
