/*
 * Hands out, under a single WorklistDataService, the services injected at construction. The
 * workflow and worklist wrappers are shared and are exposed once per protocol version, with each
 * getter deciding by the version sets fixed in those wrappers. A missing version 1 throws, and a
 * missing later version yields null. The constructor also registers the new object with the
 * worklist and signing wrappers, so those wrappers are tied to this instance from then on.
 */
package com.syrobex.rwl.dataservice.live;

import Notification.Notifier;

import com.syrobex.dictionaryservice.lib.RadiologistDictionaryService1;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.mpiservice.lib.MpiServices1;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.dataservice.OrderLinkingService;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.integration.multimethodreporting.MmrServiceFactory;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider3;
import com.syrobex.rwl.util.DefaultSiteConfiguration;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.upgrader.lib.ComponentUpgraderService1;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.SigningServices1;
import com.syrobex.worklistservice.lib.SigningServices2;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices2;
import com.syrobex.worklistservice.lib.WorkflowServices3;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices2;
import com.syrobex.worklistservice.lib.WorklistServices3;
import com.syrobex.worklistservice.lib.WorklistServices4;

/**
 * WorklistDataService implementation that delegates to the actual worklist service in a
 * live environment.
 */
public class LiveWorklistDataService implements WorklistDataService {
	/**
	 * Thrown only by the two version 1 getters, because version 1 is the baseline every caller may
	 * assume without a null check.
	 */
	private static final String PROTOCOL_SUPPORT_ERROR_MESSAGE = "Error, we should support at least version 1 of the "
			+ "protocol.";

	/**
	 * Built once from the control file in the constructor; the control file itself is not kept.
	 */
	private final SiteConfiguration mSiteConfiguration;
	private final LiveWorkflowServices mWorkflowServices;
	private final LiveWorklistServices mWorklistServices;
	private final LiveSigningServices mSigningServices;
	private final MpiServices1 mMpiServices;
	private final String mPacsIdentifier;
	private final WorklistDataServiceUser mWorklistDataServiceUser;
	private final Notifier mNotifier;
	private final ComponentUpgraderService1 mComponentUpgraderService;
	/**
	 * Two separate factories are held, one per template provider type, and each getter casts what
	 * its own factory returns.
	 */
	private final MmrServiceFactory mReportTemplateProviderFactory;
	private final MmrServiceFactory mReportTemplateProvider3Factory;
	private final ReportConversionService1 mReportConversionService;
	private final OrderLinkingService mOrderLinkingService;
	private final ScannedDocumentService mScannedDocumentService;
	private final NoteService mNoteService;
	private final RadiologistReportTemplateService1 mRadiologistReportTemplateService1;
	private final RadiologistDictionaryService1 mRadiologistDictionaryService1;

	/**
	 * Creates a new client from the given services.
	 * @param inUser User to log in to the worklist service as.
	 * @param inPacsIdentifier the PACS identifier
	 * @param inControlFile control file manager access
	 * @param inWorkflowServices existing workflow services instance to be shared with application.
	 * @param inWorklistServices existing worklist services instance to be shared with application.
	 * @param inNotifier the notifier to which notices should be sent
	 * @throws ControlFileException if the site configuration cannot be read from the control file
	 */
	public LiveWorklistDataService(final WorklistDataServiceUser inUser, final String inPacsIdentifier,
			final ControlFile inControlFile, final LiveWorkflowServices inWorkflowServices,
			final LiveWorklistServices inWorklistServices, final MpiServices1 inMpiServices,
			final LiveSigningServices inSigningService, final ComponentUpgraderService1 inComponentUpgraderService,
			final MmrServiceFactory inReportTemplateProviderFactory,
			final MmrServiceFactory inReportTemplateProvider3Factory,
			final ReportConversionService1 inConversionService,
			final Notifier inNotifier,
			final OrderLinkingService inOrderLinkingService,
			final ScannedDocumentService inScannedDocumentService,
			final NoteService inNoteService,
			final RadiologistReportTemplateService1 inRadiologistReportTemplateService1,
			final RadiologistDictionaryService1 inRadiologistDictionaryService1)
	throws ControlFileException
	{
		// Only the control file and the two shared wrappers are checked here; every other argument
		// is stored exactly as given, null included.
		if (inControlFile == null)
		{
			throw new IllegalArgumentException("inteleWorklistControlFile is null.");
		}

		if (inWorkflowServices == null)
		{
			throw new IllegalArgumentException("ivWorkflowServices is null.");
		}

		if (inWorklistServices == null)
		{
			throw new IllegalArgumentException("ivWorklistServices is null.");
		}

		mNotifier = inNotifier;
		// The control file is used only at this point, to build the site configuration.
		mSiteConfiguration = new DefaultSiteConfiguration(inControlFile);
		mPacsIdentifier = inPacsIdentifier;
		mWorklistDataServiceUser = inUser;
		mWorkflowServices = inWorkflowServices;
		mWorklistServices = inWorklistServices;
		mMpiServices = inMpiServices;
		mSigningServices = inSigningService;
		mComponentUpgraderService = inComponentUpgraderService;
		mReportTemplateProviderFactory = inReportTemplateProviderFactory;
		mReportTemplateProvider3Factory = inReportTemplateProvider3Factory;
		mReportConversionService = inConversionService;
		mScannedDocumentService = inScannedDocumentService;
		mNoteService = inNoteService;
		mOrderLinkingService = inOrderLinkingService;
		mRadiologistReportTemplateService1 = inRadiologistReportTemplateService1;
		mRadiologistDictionaryService1 = inRadiologistDictionaryService1;

		// Registration comes after every field is assigned, so any call these wrappers make back
		// into this object finds its fields already set. The signing service has no null check
		// above, but it must not be null because it is dereferenced here.
		mWorklistServices.setWorklistDataService(this);
		mSigningServices.setWorklistDataService(this);
	}

	/**
	 * Creates and returns a live implementation of the worklist data service.
	 * @param inWorklistDataServiceUser - User of the worklist data service
	 * @param inPacsIdentifier - An identifier for the PACS
	 * @param inSessionInfoProvider - Session information for the server to connect to
	 * @param inUseTls - Whether to use TLS when connecting
 	 * @param inNotifier - Where to log notifications
	 * @param inAllowUI - Whether a UI can be displayed
	 * @return the worklist data service
	 * @throws FatalInitializationException if the service cannot be created
	 */
	public static WorklistDataService createLiveWorklistDataService(final WorklistDataServiceUser inWorklistDataServiceUser, final String inPacsIdentifier,
			final SessionInfoProvider inSessionInfoProvider, final boolean inUseTls, final Notifier inNotifier, boolean inAllowUI) throws FatalInitializationException
	{
		// Builds nothing itself; it forwards every argument unchanged to the utilities class,
		// which creates the service.
		return LiveWorklistDataServiceUtils.createLiveWorklistDataService(inWorklistDataServiceUser, inPacsIdentifier,
			inSessionInfoProvider, inUseTls, inNotifier, inAllowUI);
	}

	/** {@inheritDoc} */
	public WorklistDataServiceUser getUser()
	{
		return mWorklistDataServiceUser;
	}

	/** {@inheritDoc} */
	public String getPacsIdentifier()
	{
		return mPacsIdentifier;
	}

	/** {@inheritDoc} */
	public WorkflowServices1 getWorkflowServices()
	{
		// The check reads the version set fixed when the wrapper was built, so no server call
		// happens here. For example, with supported versions {1, 2} this returns the wrapper,
		// while getWorkflowServices3 returns null.
		if (!mWorkflowServices.supportsMajorVersion(1))
		{
			throw new IllegalStateException(PROTOCOL_SUPPORT_ERROR_MESSAGE);
		}

		return mWorkflowServices;
	}

	/** {@inheritDoc} */
	public WorkflowServices2 getWorkflowServices2()
	{
		// From version 2 upward, an unsupported version returns null instead of throwing, so
		// callers must test the result before use.
		if (!mWorkflowServices.supportsMajorVersion(2))
		{
			return null;
		}

		// Every version getter returns the same wrapper object, because it implements
		// WorkflowServices5 and so is assignable to each earlier interface. The version check only
		// decides whether the caller may see it.
		return mWorkflowServices;
	}

	/** {@inheritDoc} */
	public WorkflowServices3 getWorkflowServices3()
	{
		if (!mWorkflowServices.supportsMajorVersion(3))
		{
			return null;
		}

		return mWorkflowServices;
	}

	/** {@inheritDoc} */
	public WorkflowServices4 getWorkflowServices4()
	{
		if (!mWorkflowServices.supportsMajorVersion(4))
		{
			return null;
		}

		return mWorkflowServices;
	}

	/** {@inheritDoc} */
	@Override
	public WorkflowServices5 getWorkflowServices5()
	{
		if (!mWorkflowServices.supportsMajorVersion(5))
		{
			return null;
		}

		return mWorkflowServices;
	}

	/** {@inheritDoc} */
	@Override
	public WorklistServices1 getWorklistServices()
	{
		// Works the same way as the workflow getters, but asks the worklist wrapper for its own
		// version set, which can differ from the workflow set.
		if (!mWorklistServices.supportsMajorVersion(1))
		{
			throw new IllegalStateException(PROTOCOL_SUPPORT_ERROR_MESSAGE);
		}

		return mWorklistServices;
	}

	/** {@inheritDoc} */
	@Override
	public WorklistServices2 getWorklistServices2()
	{
		if (!mWorklistServices.supportsMajorVersion(2))
		{
			return null;
		}

		return mWorklistServices;
	}

	/** {@inheritDoc} */
	@Override
	public WorklistServices3 getWorklistServices3()
	{
		if (!mWorklistServices.supportsMajorVersion(3))
		{
			return null;
		}

		return mWorklistServices;
	}

	/** {@inheritDoc} */
	public WorklistServices4 getWorklistServices4()
	{
		if (!mWorklistServices.supportsMajorVersion(4))
		{
			return null;
		}

		return mWorklistServices;
	}
	
	/** {@inheritDoc} */
	public SigningServices1 getSigningServices()
	{
		// Passes through whatever the signing wrapper returns for version 1, with no version check
		// at this level.
		return mSigningServices.getSigningServices1();
	}
	
	public SigningServices2 getSigningServices2() {
		// Handled the same way as version 1, with the decision left entirely to the signing
		// wrapper.
		return mSigningServices.getSigningServices2();
	}

	@Override
	public ComponentUpgraderService1 getComponentUpgraderService()
	{
		return mComponentUpgraderService;
	}

	/** {@inheritDoc} */
	public SiteConfiguration getSiteConfiguration()
	{
		return mSiteConfiguration;
	}

	/** {@inheritDoc} */
	public Notifier getNotifier()
	{
		return mNotifier;
	}

	/** {@inheritDoc} */
	public MpiServices1 getMpiServices()
	{
		return mMpiServices;
	}

	/** {@inheritDoc} */
	@Override
	public ReportTemplateProvider getReportTemplateProvider()
	{
		// The factory is asked again on each call rather than cached here, and a result of another
		// type fails the cast with ClassCastException.
		return (ReportTemplateProvider) mReportTemplateProviderFactory.getService();
	}

	/** {@inheritDoc} */
	@Override
	public ReportTemplateProvider3 getReportTemplateProvider3()
	{
		// Uses the separate version 3 factory, so this provider and the one above can come from
		// different sources.
		return (ReportTemplateProvider3) mReportTemplateProvider3Factory.getService();
	}

	/** {@inheritDoc} */
	@Override
	public ReportConversionService1 getReportConversionService()
	{
		return mReportConversionService;
	}

	/** {@inheritDoc} */
	@Override
	public ScannedDocumentService getScannedDocumentService()
	{
		return mScannedDocumentService;
	}

	/** {@inheritDoc} */
	@Override
	public NoteService getNoteService()
	{
		return mNoteService;
	}

	@Override
	public RadiologistReportTemplateService1 getRadiologistReportTemplateService1()
	{
		return mRadiologistReportTemplateService1;
	}

	@Override
	public RadiologistDictionaryService1 getRadiologistDictionaryService1()
	{
		return mRadiologistDictionaryService1;
	}

	/** {@inheritDoc} */
	@Override
	public OrderLinkingService getOrderLinkingService()
	{
		// Returned exactly as injected, which can be null, since the constructor does not check
		// it.
		return mOrderLinkingService;
	}
}
