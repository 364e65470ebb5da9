package com.syrobex.twl.dataservice.live;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices1;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices2;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistServices1;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServices1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.util.TranscriptionistWorklistSiteConfiguration;

/**
 * Holds the services of one PACS; only the site configuration is checked for null, the other parts
 * are taken as given.
 */
public class PacsTranscriptionistDataService implements TranscriptionistDataService {

	private final TranscriptionistWorklistSiteConfiguration mSiteConfiguration;
	private final TranscriptionistDataServiceUser mTranscriptionistDataServiceUser;
	private final DictionaryServices1 mDictionaryService;
	private final PacsTranscriptionistWorkflowService mWorkflowServices;
	private final PacsTranscriptionistWorklistService mWorklistService;
	private final PacsTranscriptionistReportTemplateService mTemplateService;
	private final String mPacsIdentifier;

	public PacsTranscriptionistDataService(final TranscriptionistDataServiceUser transcriptionistDataServiceUser,
			final String pacsIdentifier, final TranscriptionistWorklistSiteConfiguration siteConfiguration,
			final DictionaryServices1 dictionaryService, final PacsTranscriptionistWorkflowService workflowService,
			final PacsTranscriptionistWorklistService worklistService, final PacsTranscriptionistReportTemplateService templateService) {
		mTranscriptionistDataServiceUser = transcriptionistDataServiceUser;
		mPacsIdentifier = pacsIdentifier;
		mWorklistService = worklistService;
		mTemplateService = templateService;
		// Fails fast here so getSiteConfiguration never returns null.
		mSiteConfiguration = Preconditions.checkNotNull(siteConfiguration, "site configuration is null!");
		mDictionaryService = dictionaryService;
		mWorkflowServices = workflowService;
	}

	/**
	 * Builds a fully initialised service; see PacsTranscriptionistDataServiceUtils for the failure
	 * rules.
	 */
	public static TranscriptionistDataService createPacsTranscriptionistWorklistDataService (final TranscriptionistDataServiceUser user,
			final String pacsIdentifier, final SessionInfoProvider sessionInfoProvider, final boolean userIsCourtesyUser) throws FatalInitializationException {
		return PacsTranscriptionistDataServiceUtils.createPacsTranscriptionistDataService(user, pacsIdentifier, sessionInfoProvider, userIsCourtesyUser);
	}

	/**
	 * Returns the site configuration containing control file properties associated with this data service.
	 *
	 * @return {@link TranscriptionistWorklistSiteConfiguration}.
	 */
	@Override
	public TranscriptionistWorklistSiteConfiguration getSiteConfiguration() {
		return mSiteConfiguration;
	}

	/**
	 * Returns information about a logged in user.
	 *
	 * @return {@link TranscriptionistDataServiceUser}.
	 */
	@Override
	public TranscriptionistDataServiceUser getUser() {
		return mTranscriptionistDataServiceUser;
	}

	/**
	 * Returns the {@link TranscriptionistWorklistServices1} instance associated with this PACS.
	 *
	 * @return {@link TranscriptionistWorklistServices1}.
	 */
	@Override
	public TranscriptionistWorklistServices1 getTranscriptionistWorklistService() {
		return mWorklistService;
	}

	/**
	 * Returns the {@link PacsTranscriptionistWorkflowService} instance associated with this PACS.
	 *
	 * @return {@link PacsTranscriptionistWorkflowService}.
	 */
	@Override
	public TranscriptionistWorkflowServices1 getTranscriptionistWorkflowService() {
		return mWorkflowServices;
	}

	/**
	 * Returns the {@link TranscriptionistWorkflowServices2} instance iff it is supported by this PACS; otherwise returns null.
	 *
	 * @return {@link TranscriptionistWorkflowServices2}.
	 */
	@Override
	public TranscriptionistWorkflowServices2 getTranscriptionistWorkflowService2() {
		// The same object serves both versions; the version 2 view is exposed only when version 2
		// is reported supported.
		return mWorkflowServices.supportsMajorVersion(2) ? mWorkflowServices : null;
	}

	/**
	 * Returns the {@link DictionaryServices1} instance iff it is supported by this PACS; otherwise returns null.
	 *
	 * @return {@link DictionaryServices1}.
	 */
	@Override
	public DictionaryServices1 getDictionaryService() {
		return mDictionaryService;
	}

	/**
	 * Returns the {@link TranscriptionistReportTemplateService1} instance associated with this PACS.
	 *
	 * @return {@link TranscriptionistReportTemplateService1}.
	 */
	@Override
	public TranscriptionistReportTemplateService1 getTemplateService() {
		return mTemplateService;
	}

	/**
	 * Returns the {@link TranscriptionistReportTemplateService2} instance iff it is supported by this PACS; otherwise returns null.
	 *
	 * @return {@link TranscriptionistReportTemplateService2}.
	 */
	@Override
	public TranscriptionistReportTemplateService2 getTemplateService2() {
		// The template service is null when the server lacks it, so this guards before asking for
		// the version.
		return mTemplateService != null && mTemplateService.supportsMajorVersion(2) ? mTemplateService : null;
	}

	@Override
	public String getPacsIdentifier() {
		return mPacsIdentifier;
	}
}
