/*
 * Serves report templates, quick texts and document models by creating a new web service client
 * from the session info on every call, so no client is kept between calls. Quick text methods,
 * template listing and template creation use the version 1 client; document models, template
 * update and template delete need the version 2 client and fail with UnsupportedProtocolException
 * when the server's client lacks it. supportsMajorVersion answers from the version set fixed at
 * construction, which PacsTranscriptionistDataService checks before exposing this object as
 * version 2.
 */
package com.syrobex.twl.dataservice.live;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateClient;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A TranscriptionistReportTemplateService that delegates to the
 * web services.
 */
public final class PacsTranscriptionistReportTemplateService implements TranscriptionistReportTemplateService2 {

	private final SessionInfoProvider mSessionInfoProvider;
	/**
	 * Holds Integer major versions; supportsMajorVersion boxes its int argument, so a set of Long
	 * values would never match. The set passed in is kept as is, not copied.
	 */
	private final HashSet mSupportedVersions;

	public PacsTranscriptionistReportTemplateService(final SessionInfoProvider sessionInfoProvider, final HashSet supportedVersions) {
		mSessionInfoProvider = sessionInfoProvider;
		mSupportedVersions = supportedVersions;
	}

	@Override
	public MultiMethodQuickText updateQuickText(final MultiMethodQuickText quickText) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).updateQuickText(quickText);
	}

	@Override
	public List getReportTemplates(final String siteAbbrev) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).getReportTemplates(siteAbbrev);
	}

	@Override
	public List getQuickTexts(final String siteAbbrev) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).getQuickTexts(siteAbbrev);
	}

	@Override
	public boolean deleteQuickText(final String quickTextId) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).deleteQuickText(quickTextId);
	}

	@Override
	public MultiMethodQuickText createQuickText(final MultiMethodQuickText quickText) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).createQuickText(quickText);
	}

	@Override
	public MultiMethodReportTemplate createReportTemplate(final MultiMethodReportTemplate reportTemplate) throws ServiceException {
		return createTemplateClient1(mSessionInfoProvider).createReportTemplate(reportTemplate);
	}

	/**
	 * Needs version 2; the client type is checked on this call, apart from the version set.
	 */
	@Override
	public Collection getDocumentModels() throws ServiceException {
		return createTemplateClient2(mSessionInfoProvider).getDocumentModels();
	}

	@Override
	public MultiMethodReportTemplate updateReportTemplate(final MultiMethodReportTemplate reportTemplate) throws ServiceException {
		return createTemplateClient2(mSessionInfoProvider).updateReportTemplate(reportTemplate);
	}

	@Override
	public boolean deleteReportTemplate(final MultiMethodReportTemplate reportTemplate) throws ServiceException {
		return createTemplateClient2(mSessionInfoProvider).deleteReportTemplate(reportTemplate);
	}

	/**
	 * Example: with a set holding 1 and 2, passing 2 gives true and passing 3 gives false.
	 */
	public boolean supportsMajorVersion(final int majorVersion) {
		return mSupportedVersions.contains(majorVersion);
	}

	private static TranscriptionistReportTemplateService1 createTemplateClient1(final SessionInfoProvider sessionInfoProvider) throws ServiceException {
		return TranscriptionistReportTemplateClient.createTranscriptionistReportTemplateClient(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(),
				sessionInfoProvider.getSessionId());
	}

	/**
	 * Builds a version 1 client and narrows it; this check runs on every call, separately from
	 * mSupportedVersions, so a client lacking version 2 makes the call fail here.
	 */
	private static TranscriptionistReportTemplateService2 createTemplateClient2(final SessionInfoProvider sessionInfoProvider) throws ServiceException {
		final TranscriptionistReportTemplateService1 templateClient1 = createTemplateClient1(sessionInfoProvider);
		if (templateClient1 instanceof TranscriptionistReportTemplateService2) {
			return (TranscriptionistReportTemplateService2) templateClient1;
		} else {
			throw new UnsupportedProtocolException("Protocol TranscriptionistReportTemplateService2 is not supported.");
		}
	}
}
