/*
 * Version 1 remote API for quick texts and report templates. It lists quick texts by facility,
 * creates and updates them, and deletes one by id. It also lists and creates report templates.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface TranscriptionistReportTemplateService1 {
    /**
     * Returns a raw List, and no element type is declared here.
     */
    public List getQuickTexts(String aFacility) throws ServiceException;
    public MultiMethodQuickText createQuickText(MultiMethodQuickText aQuickText) throws ServiceException;
    public MultiMethodQuickText updateQuickText(MultiMethodQuickText aQuickText) throws ServiceException;
    public boolean deleteQuickText(String aId) throws ServiceException;
    public List getReportTemplates(String aFacility) throws ServiceException;
    public MultiMethodReportTemplate createReportTemplate(MultiMethodReportTemplate aReportTemplate) throws ServiceException;
}
