/*
 * Forwards each quick text, report template and document model operation to a report template
 * client built from the session provider's current base URL, username and session id. Nothing but
 * the provider is kept between calls, so a change of session or server is picked up on the very
 * next call.
 */
package com.syrobex.rwl.dataservice.live;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateClient;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;

import java.util.Collection;
import java.util.List;

/**
 * Delegates each call to a newly created report template client for the current session.
 */
public class RadiologistReportTemplateServiceClientDelegate implements RadiologistReportTemplateService1 {
	/**
	 * Read on every call rather than captured once, which is what lets the delegate follow session
	 * changes.
	 */
	private final SessionInfoProvider mSessionInfoProvider;

	public RadiologistReportTemplateServiceClientDelegate(final SessionInfoProvider sessionInfoProvider) {
		mSessionInfoProvider = sessionInfoProvider;
	}

	public List getQuickTexts(String userId) throws ServiceException {
		return getClient().getQuickTexts(userId);
	}

	public MultiMethodQuickText createQuickText(MultiMethodQuickText quickText)
					throws ServiceException {
		return getClient().createQuickText(quickText);
	}

	public MultiMethodQuickText updateQuickText(MultiMethodQuickText quickText)
					throws ServiceException {
		return getClient().updateQuickText(quickText);
	}

	public boolean deleteQuickText(String quickTextId)
					throws ServiceException {
		return getClient().deleteQuickText(quickTextId);
	}

	public List getReportTemplates(final String userId) throws ServiceException {
		return getClient().getReportTemplates(userId);
	}

	public MultiMethodReportTemplate createReportTemplate(MultiMethodReportTemplate reportTemplate)
					throws ServiceException {
		return getClient().createReportTemplate(reportTemplate);
	}

	public Collection getDocumentModels() throws ServiceException {
		return getClient().getDocumentModels();
	}

	public MultiMethodReportTemplate updateReportTemplate(MultiMethodReportTemplate reportTemplate)
					throws ServiceException {
		return getClient().updateReportTemplate(reportTemplate);
	}

	/**
	 * Unlike quick texts, which are deleted by id, templates are deleted by passing the whole
	 * template object.
	 */
	public boolean deleteReportTemplate(MultiMethodReportTemplate reportTemplate)
					throws ServiceException {
		return getClient().deleteReportTemplate(reportTemplate);
	}

	/**
	 * A new client is created for every operation and never reused, so each call pays the creation
	 * cost and any creation failure is thrown from the calling method.
	 */
	private RadiologistReportTemplateService1 getClient() throws ServiceException {
		return RadiologistReportTemplateClient.createRadiologistReportTemplateClient(
						mSessionInfoProvider.getBaseUrl(),
						mSessionInfoProvider.getUsername(),
						mSessionInfoProvider.getSessionId()
		);
	}
}
