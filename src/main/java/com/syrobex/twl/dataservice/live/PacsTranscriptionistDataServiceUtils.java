/*
 * Builds a live PacsTranscriptionistDataService for one PACS session. The control file is fetched
 * on a pooled thread while the dictionary, report template, workflow and worklist services are
 * created on the calling thread; the future is then awaited, required pieces are checked, the site
 * configuration is built and the worklist service is handed the finished data service. Dictionary
 * and template services are optional and come back null when the server rejects them, while a
 * missing control file, workflow service or worklist service ends in FatalInitializationException.
 * Service errors other than an unsupported protocol are logged through
 * checkAndWarnIfServiceIsRunning.
 */
package com.syrobex.twl.dataservice.live;

import TimeUtilities.StopWatch;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.util.ControlFileUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServiceClient;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServices1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateClient;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.util.DefaultTranscriptionistWorklistSiteConfiguration;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PacsTranscriptionistDataServiceUtils {

	/**
	 * Name of the control file looked up under the session's base URL.
	 */
	private static final String NEW_CONFIG_CONTROL_FILE = "TranscriptionistWorklist.cfg";

	/**
	 * Creates the services of the PACS, loads its control file and builds a
	 * {@link PacsTranscriptionistDataService} from them.
	 */
	public static TranscriptionistDataService createPacsTranscriptionistDataService(final TranscriptionistDataServiceUser user,
			final String pacsIdentifier, final SessionInfoProvider sessionInfoProvider, final boolean userIsCourtesyUser) throws FatalInitializationException {
		final StopWatch stopwatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();

		stopwatch.start();

		// Started first so the control file download overlaps the service creation below; it is
		// only awaited inside the private create method.
		final Future controlFile = fetchControlFileAsync(sessionInfoProvider);
		final DictionaryServices1 dictionaryService1 = createDictionaryService(sessionInfoProvider);
		final PacsTranscriptionistReportTemplateService templateService = createPacsTemplateService(sessionInfoProvider);
		// Workflow and worklist creation may yield null; that is checked later, after the control
		// file has been loaded.
		final PacsTranscriptionistWorkflowService workflowService = PacsTranscriptionistWorkflowService.createPacsTranscriptionistWorkflowService(sessionInfoProvider, userIsCourtesyUser);
		final PacsTranscriptionistWorklistService worklistService = PacsTranscriptionistWorklistService.createTranscriptionistWorklistService(sessionInfoProvider);

		try {

			final TranscriptionistDataService dataService = createPacsTranscriptionistDataService(user, pacsIdentifier, controlFile, dictionaryService1, workflowService, worklistService,
					templateService);
			final String liveWorklistDataServiceInitTimeMessage = "LiveWorklistDataService took " + stopwatch.getElapsedTimeUiString();
			DebugUtilities.printTrace("Initializing " + liveWorklistDataServiceInitTimeMessage + ".");
			// Gives the worklist service a reference to the data service that contains it, which
			// can only happen once the data service exists.
			worklistService.setDataService(dataService);
			return dataService;
		} catch (final InterruptedException e) {
			// Interruption while waiting for the control file is rethrown unchecked, since this
			// method declares only FatalInitializationException.
			throw new RuntimeException(e) {
				private static final long serialVersionUID = 1L;
			};
		} catch (final ExecutionException e) {
			// Unwraps the background task's failure: a FatalInitializationException keeps its
			// type, a ServiceException is treated as a programming error because the async tasks
			// are expected to handle those themselves, and anything else is wrapped unchecked.
			if (e.getCause() instanceof FatalInitializationException) {
				throw (FatalInitializationException) e.getCause();
			} else if (e.getCause() instanceof ServiceException) {
				throw new IllegalStateException("Uncaught ServiceException. The *Async* methods should be catching their ServiceExceptions and "
						+ " returning null or throw a FatalInitializationException.", e);
			} else {
				throw new RuntimeException(e) {
					private static final long serialVersionUID = 1L;
				};
			}
		} catch (final ControlFileException e) {
			// A ControlFileException from the private create method becomes a
			// FatalInitializationException, the only checked exception callers handle.
			throw new FatalInitializationException("Error in the control file.", e);
		}
	}

	private static Future fetchControlFileAsync(final SessionInfoProvider sessionInfoProvider) {
		return doCallable(new Callable<ControlFile>() {
			@Override
			public ControlFile call() {
				return fetchControlFile(sessionInfoProvider);
			}
		});
	}
	/**
	 * Submits to the shared thread cache from CallableUtilities, so the task runs on a pooled
	 * thread, not the caller's.
	 */
	private static Future doCallable(final Callable callable) {
		return CallableUtilities.getUnderlyingThreadCache().submit(callable);
	}

	private static ControlFile fetchControlFile(final SessionInfoProvider sessionInfoProvider) {
		return ControlFileUtils.getWorklistControlFile(sessionInfoProvider.getBaseUrl(), NEW_CONFIG_CONTROL_FILE);
	}

	private static TranscriptionistDataService createPacsTranscriptionistDataService(final TranscriptionistDataServiceUser user, final String pacsIdentifier, final Future controlFile,
			final DictionaryServices1 dictionaryService1, final PacsTranscriptionistWorkflowService workflowService,
			final PacsTranscriptionistWorklistService worklistService, final PacsTranscriptionistReportTemplateService templateService) throws InterruptedException, ExecutionException,
			ControlFileException, FatalInitializationException {
		ControlFile loadedControlFile;

		// Blocks until the background fetch finishes; a failure in it arrives wrapped in
		// ExecutionException, which the public caller unwraps.
		loadedControlFile = (ControlFile) controlFile.get();

		if (loadedControlFile == null) {
			throw new FatalInitializationException("Could not get the control file.");
		}

		// Workflow and worklist services are required, unlike the dictionary and template
		// services, which may be null here.
		if (workflowService == null) {
			throw new FatalInitializationException("Could not get TranscriptionistWorkflowService1");
		}

		if (worklistService == null) {
			throw new FatalInitializationException("Could not get TranscriptionistWorklistService1");
		}

		DebugUtilities.printTrace("InteleWorklist control file, see: " + loadedControlFile.getFilename() + " for more info.");
		// The second argument is whether the default DebugManager accepts the DEBUG key.
		final String loadedConfigMsg = loadedControlFile.logString("TRANSCRIPTIONISTWORKLIST", DebugManager.getDefault().isKeyAccepted("DEBUG"));
		DebugUtilities.printTrace("Printing out the content of the TranscriptionistWorklist control file:" + loadedConfigMsg);

		// Calling get again on the completed future returns the same control file without waiting.
		final DefaultTranscriptionistWorklistSiteConfiguration config = DefaultTranscriptionistWorklistSiteConfiguration.create((ControlFile) controlFile.get());
		return new PacsTranscriptionistDataService(user, pacsIdentifier, config, dictionaryService1, workflowService, worklistService, templateService);
	}

	private static DictionaryServices1 createDictionaryService(final SessionInfoProvider sessionInfoProvider) {
		try {
			// This client is created only to probe whether the server offers the service; if that
			// throws, null is returned and the service is treated as absent.
			DictionaryServiceClient.createDictionaryClient(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId());
		} catch (final ServiceException e) {
			DebugUtilities.printTrace("DictionaryServices1 is not supported on this server.");
			checkAndWarnIfServiceIsRunning(e);
			return null;
		}

		// The probe client is discarded; each getDictionaryData call creates a fresh client from
		// the provider's base URL, username and session id, so later failures reach the caller as
		// ServiceException.
		return new DictionaryServices1() {

			@Override
			public DictionaryData getDictionaryData() throws ServiceException {
				return DictionaryServiceClient.createDictionaryClient(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId())
						.getDictionaryData();
			}
		};
	}

	private static PacsTranscriptionistReportTemplateService createPacsTemplateService(final SessionInfoProvider sessionInfoProvider) {
		TranscriptionistReportTemplateService1 reportTemplateService1 = null;

		try {
			reportTemplateService1 = createTemplateClient1(sessionInfoProvider);
		} catch (final ServiceException ex) {
			DebugUtilities.printTrace("TranscriptionistReportTemplateService1 is not supported on this server.");
			checkAndWarnIfServiceIsRunning(ex);
			return null;
		}

		// Version 1 is present whenever the probe succeeded; version 2 is added only when the
		// probed client also implements TranscriptionistReportTemplateService2, which is what
		// supportsMajorVersion(2) later reports.
		final HashSet<Integer> supportedVersions = new HashSet<>();

		supportedVersions.add(1);

		if (reportTemplateService1 instanceof TranscriptionistReportTemplateService2) {
			supportedVersions.add(2);
		} else {
			DebugUtilities
			.printTrace("TranscriptionistReportTemplateService2 version 2 is not available on this server." + " Doc models won't be available.");
		}

		return new PacsTranscriptionistReportTemplateService(sessionInfoProvider, supportedVersions);
	}

	private static TranscriptionistReportTemplateService1 createTemplateClient1(final SessionInfoProvider sessionInfoProvider) throws ServiceException {
		return TranscriptionistReportTemplateClient.createTranscriptionistReportTemplateClient(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(),
				sessionInfoProvider.getSessionId());
	}

	public static void checkAndWarnIfServiceIsRunning(final ServiceException ex) {
		// An UnsupportedProtocolException only means the service isn't supported;
		// anything else is unexpected and is reported.
		if (!(ex instanceof UnsupportedProtocolException)) {
			DebugUtilities.printException("Unexpected exception. Is the transcription worklist service web app running?", ex);
		}
	}

}
