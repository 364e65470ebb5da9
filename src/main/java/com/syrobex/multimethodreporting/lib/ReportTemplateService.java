package com.syrobex.multimethodreporting.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Base API for reading report templates and quick text.
 *
 * This should never be changed once it has been released. Instead versions of the interface should be
 * created that derives from the old ones to allow old clients to continue working.
 */
public interface ReportTemplateService
{
    /**
     * Gets templates for provided author
     *
     * @param  parms
     */
    public ReportTemplateQueryResult getReportTemplates(final ReportTemplateQueryParams parms) throws ServiceException;
    
    /**
     * Gets quick text for provided author
     *
     * @param authorId
     */
    public List getQuickTexts(final String authorId) throws ServiceException;

    /**
     * Check status of update with server
     *
     * @param authorId
     */
    public ReportTemplateServerStatus getServerStatus(final String authorId) throws ServiceException;
}
