package com.syrobex.twl.dataservice;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices1;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices2;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistServices1;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServices1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.util.TranscriptionistWorklistSiteConfiguration;

/**
 * Access point to the services of one PACS; the versioned and dictionary getters may return null
 * when the server lacks them.
 */
public interface TranscriptionistDataService {

	/**
	 * Return the {@link TranscriptionistWorkflowServices1} instance
	 * associated with this PACS.
	 */
	TranscriptionistWorkflowServices1 getTranscriptionistWorkflowService();

	/**
	 * Get the {@link TranscriptionistWorkflowServices2} instance associated with
	 * this PACS, if it is supported, or null if it is not.
	 */
	TranscriptionistWorkflowServices2 getTranscriptionistWorkflowService2();

	/**
	 * Return the {@link TranscriptionistWorklistServices1} instance
	 * associated with this PACS.
	 *
	 * @throws ServiceException if it cannot be initialized.
	 */
	TranscriptionistWorklistServices1 getTranscriptionistWorklistService() throws ServiceException;

	/**
	 * Return the {@link DictionaryServices1} instance associated with
	 * this PACS, if it is supported, or null if it is not.
	 */
	DictionaryServices1 getDictionaryService();

	/**
	 * Site settings read from the control file of this PACS.
	 */
	TranscriptionistWorklistSiteConfiguration getSiteConfiguration();

	/**
	 * The user on behalf of which requests to the PACS will be made.
	 */
	TranscriptionistDataServiceUser getUser();

	/**
	 * Return the {@link TranscriptionistReportTemplateService1} instance associated
	 * with this PACS.
	 */
	TranscriptionistReportTemplateService1 getTemplateService();

	/**
	 * Return the {@link TranscriptionistReportTemplateService2}
	 * instance associated with this PACS, if it is supported, or
	 * null if it is not.
	 */
	TranscriptionistReportTemplateService2 getTemplateService2();

	/**
	 * Returns the unique identifier for Pacs instance.
	 *
	 * @return Pacs identifier.
	 */
	String getPacsIdentifier();
}
