/*
 * Builds and wires the transcriptionist worklist feature inside a Swing tabbed pane. A data
 * service container comes from createTranscriptionistWorklistDataService and is passed to
 * createTranscriptionistWorklist. That method builds the worklist, audio and foot pedal support, a
 * dictionary loaded in the background, and quick text and template caches. It then connects them
 * through one TranscriptionWorkflowMediator, which receives a locker backed by the workflow
 * service and two transcription modules. The returned feature adapter is how callers later close
 * the session, collect closing confirmations and open the template manager.
 */
package com.syrobex.twl.workflow.factories;

import GuiUtilities.Event.EventQueueUtilities;

import TimeUtilities.TimeProvider;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateUtils;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.audio.AudioCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.StreamerStateProvider;
import com.syrobex.lib.desktoputilities.editor.dictionaries.CachedDictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.PersistenceUtils;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.RepositoryException;
import com.syrobex.lib.desktoputilities.persistence.cache.SynchronizedCache;
import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextPersisterUtils;
import com.syrobex.lib.desktoputilities.reservation.DefaultReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationService;
import com.syrobex.lib.desktoputilities.reservation.ReservationServiceException;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.template.gui.manager.DefaultTemplateCategoryStrategy;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateManagerBuilder;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.TemplateCategoryStrategy;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationReasonProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationSaveLabelProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationUtilities;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices1;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServices1;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowLockingException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.twl.core.TranscriptionistWorklist;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.TranscriptionistDataServiceRegistry;
import com.syrobex.twl.dataservice.TranscriptionistReservationUser;
import com.syrobex.twl.dataservice.live.PacsTranscriptionistDataService;
import com.syrobex.twl.integration.TranscriptionistDataServiceContainer;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.integration.TranscriptionistWorklistFeatureAdapter;
import com.syrobex.twl.integration.TranscriptionistWorklistPrivilegeUtils;
import com.syrobex.twl.localstate.DefaultLocalTranscriptionStateTracker;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.preferences.TranscriptionistWorklistPreferenceUtils;
import com.syrobex.twl.quickText.MultiMethodQuickTextFetcher;
import com.syrobex.twl.quickText.MultiMethodQuickTextPersister;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducerImpl;
import com.syrobex.twl.template.TWMultiMethodReportTemplateFetcher;
import com.syrobex.twl.template.TWMultiMethodReportTemplatePersister;
import com.syrobex.twl.workflow.mediator.Locker;
import com.syrobex.twl.workflow.mediator.TranscriptionModule;
import com.syrobex.twl.workflow.mediator.TranscriptionWorkflowListener;
import com.syrobex.twl.workflow.mediator.TranscriptionWorkflowMediator;
import com.syrobex.twl.workflow.mediator.TranscriptionWorkflowMediatorConfirmationDialog;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;
import com.syrobex.twl.workflow.transcription.DefaultTranscriptionistAudioPanelProducer;
import com.syrobex.twl.workflow.transcription.FootPedalManager;
import com.syrobex.twl.workflow.transcription.TabbedTranscriptionContainer;
import com.syrobex.twl.workflow.transcription.TranscriptionTabManager;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Every member is static, and the anonymous implementations capture the objects built during one
 * setup call.
 */
@SuppressWarnings("PMD.GodClass")
public class TranscriptionistWorklistFactory {
	/**
	 * Passed to StreamerStateManager.makeActive so that an item made current through the streamer
	 * module is never flagged as recordable.
	 */
	private static final boolean NOT_RECORDABLE = false;
	/**
	 * Label for the save button in the closing confirmation dialog, whatever items are being
	 * closed.
	 */
	private static final String SEND_REPORT = "Send Report";
	/**
	 * Reason text shown in the closing confirmation dialog, whatever the number or kind of items.
	 */
	private static final String UNSENT_REPORT_MESSAGE = "There is an unsent report";

	/**
	 * Must run on the Swing event dispatch thread, and the container must have come from
	 * createTranscriptionistWorklistDataService, because it is cast to the private implementation
	 * class. Steps run in dependency order: the worklist is built first because its tab feeds the
	 * tab selector, and the mediator gets its locker, modules and listeners only after every
	 * collaborator exists. Inserting the worklist tab at index 0 comes last.
	 */
	public static TranscriptionistWorklistFeatureAdapter createTranscriptionistWorklist(
		JTabbedPane tabbedPane, TranscriptionistDataServiceContainer transcriptionistDataServiceContainer,
		PreferenceNodeInterface rootTranscriptionPreferences, SessionInfoProvider sessionInfoProvider,
		List transcriptionPrivileges) {
		// Fails fast if called from another thread, since the method creates and inserts Swing
		// components.
		EventQueueUtilities.ensureEventDispatcherThread();

		// Throws ClassCastException for any container not built by this class.
		TranscriptionistDataService transcriptionistDataService = ((TranscriptionistDataServiceContainerImpl) transcriptionistDataServiceContainer)
				.getTranscriptionistDataService();

		// One tracker instance is shared by the worklist, its state icon producer and the
		// mediator, so all three see the same local transcription state.
		LocalTranscriptionStateTracker localTranscriptionStateTracker = new DefaultLocalTranscriptionStateTracker(
				60000, TimeProvider.DEFAULT, ImmutableList.of());

		TranscriptionistWorklist worklist = createTranscriptionistWorklist(rootTranscriptionPreferences,
				localTranscriptionStateTracker, sessionInfoProvider, transcriptionPrivileges, transcriptionistDataService,
				new WorkflowTranscriptionStateProducerImpl(localTranscriptionStateTracker));

		// The shared default streamer manager is used by the audio panels, the foot pedal provider
		// and the streamer module, so they all act on the same streams.
		StreamerStateManager streamerStateManager = StreamerStateManager.getDefaultStreamerStateManager();
		StreamerStateProvider streamerStateProvider = AudioCommandConverterUtilities
				.createStreamerStateProvider(streamerStateManager);
		FootPedalManager footPedalManager = new FootPedalManager(streamerStateProvider);

		DefaultTranscriptionistAudioPanelProducer transcriptionistAudioPanelProducer = new DefaultTranscriptionistAudioPanelProducer(
				transcriptionistDataService, streamerStateManager);

		// The dictionary download runs on a pooled thread while setup continues, and the provider
		// is handed the pending Future rather than a finished word list.
		Future asyncDictionary = fetchDictionaryAsync(transcriptionistDataService);
		CachedDictionaryProvider dictionaryProvider = new CachedDictionaryProvider(asyncDictionary);
		// Unlike the dictionary, both persisters refresh synchronously here, so a slow service
		// delays worklist creation.
		CachingPersister quickTextPersister = createQuickTextPersister(transcriptionistDataService);
		CachingPersister templatePersister = createTemplatePersister(transcriptionistDataService);

		TabbedTranscriptionContainer tabbedTranscriptionContainer = new TabbedTranscriptionContainer(tabbedPane);
		// The tab selector lets the transcription tabs switch back to the worklist tab.
		TranscriptionTabManager transcriptionTabManager = new TranscriptionTabManager(transcriptionistDataService,
				quickTextPersister, TranscriptionistWorklistPreferenceUtils
						.getRoamingTranscriptionSystemPreferences(rootTranscriptionPreferences),
				tabbedTranscriptionContainer, transcriptionistAudioPanelProducer, dictionaryProvider, templatePersister,
				createTabSelector(worklist.getWorklistTab()));

		TranscriptionWorkflowMediatorConfirmationDialog confirmationDialog = createConfirmationDialogForMediator(
				tabbedPane);
		TranscriptionWorkflowMediator mediator = new TranscriptionWorkflowMediator(localTranscriptionStateTracker,
				confirmationDialog);

		// The adapter shares the same mediator, template cache and dictionary provider as the
		// tabs, so the template manager it opens sees the same cached templates.
		TranscriptionistWorklistFeatureAdapter transcriptionistWorklistFeatureAdapter = createFeatureAdapter(worklist,
				footPedalManager, mediator, transcriptionistDataService, rootTranscriptionPreferences, templatePersister,
				sessionInfoProvider.getSessionIdTracker(), dictionaryProvider);

		// Initialize the remaining parts of the mediator.
		initLocker(mediator, transcriptionistDataService);
		// The tab manager module and the streamer module both take part in the mediator's open,
		// current, background and close notifications for each item.
		mediator.addTranscriptionModule(
				transcriptionTabManager.getTranscriptionModuleSubSystem());
		mediator.addTranscriptionModule(createStreamerTranscriptionModule(streamerStateManager));

		// Listen to interesting events in order to coordinate
		worklist.setTranscriptionControl(mediator);
		transcriptionTabManager.setTranscriptionControl(mediator);

		// Insert the one and only transcriptionist worklist tab one time only
		addWorklistTab(worklist, tabbedPane);

		return transcriptionistWorklistFeatureAdapter;
	}

	/**
	 * Each call to displayClosingDialog builds new reason and label providers. Both return
	 * constant text, so only the metadata items vary the dialog. The tabbed pane is passed to the
	 * dialog as its parent component.
	 */
	public static TranscriptionWorkflowMediatorConfirmationDialog createConfirmationDialogForMediator(
		final JTabbedPane tabbedPane) {
		return new TranscriptionWorkflowMediatorConfirmationDialog() {
			@Override
			public boolean displayClosingDialog(List closingMetadataItems) {
				final boolean askForComment = true;
				return ClosingConfirmationUtilities.displayClosingDialog(closingMetadataItems,
						createClosingConfirmationReasonProvider(), createClosingConfirmationSaveLabelProvider(),
						"Closing", tabbedPane, askForComment);
			}
		};
	}

	/**
	 * Refresh failures are only logged, so the caller always gets a persister, possibly with an
	 * empty cache that can be refreshed later.
	 */
	private static CachingPersister createQuickTextPersister(final TranscriptionistDataService service) {
		CachingPersister cachingPersister = QuickTextPersisterUtils
				.createCachingQuickTextPersister(new MultiMethodQuickTextFetcher(service),
						new MultiMethodQuickTextPersister(service));
		try {
			cachingPersister.refresh();
		} catch (RepositoryException exception) {
			DebugUtilities.printException("There was a problem refreshing the Quick Text repository", exception);
		}
		return cachingPersister;
	}

	/**
	 * Templates are always read through the fetcher, but writing needs template service version 2.
	 * Without it the null persister is used. The cache keys templates with the shared template id
	 * extraction function.
	 */
	private static CachingPersister createTemplatePersister(final TranscriptionistDataService service) {
		TWMultiMethodReportTemplateFetcher reportFetcher = new TWMultiMethodReportTemplateFetcher(service);
		Persister reportPersister = Persister.NULL_PERSISTER;
		TranscriptionistReportTemplateService2 templateServiceV2 = service.getTemplateService2();
		// A null version 2 service means the connected PACS lacks that service, so saving is
		// disabled rather than failing setup.
		if (templateServiceV2 != null) {
			reportPersister = new TWMultiMethodReportTemplatePersister(templateServiceV2, service.getUser()
					.getUsername());
		} else {
			DebugUtilities.printWarning("Template Service version 2 not supported, IMS templates will not be available");
		}
		CachingPersister cachingPersister = PersistenceUtils
				.createCachingPersister(reportFetcher, reportPersister,
						SynchronizedCache.createCache(
								MultiMethodReportTemplateUtils.EXTRACT_TEMPLATE_ID_FUNCTION));
		// As with quick text, a failed refresh is logged and the persister is still returned.
		try {
			DebugUtilities.printDebug("Running refresh() on template CachingPersister");
			cachingPersister.refresh();
		} catch (RepositoryException exception) {
			DebugUtilities.printException("There was a problem refreshing the templates repository", exception);
		}
		return cachingPersister;
	}

	/**
	 * The ancestor tabbed pane is looked up each time selectWorklistTab runs rather than captured
	 * once, so the selector works wherever the tab is placed at that moment.
	 */
	public static WorklistTabSelector createTabSelector(final Component transcriptionistWorklistTab) {
		return new WorklistTabSelector() {
			@Override
			public void selectWorklistTab() {
				// Get the tab pane that contains the report editor tabs
				JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class,
						transcriptionistWorklistTab);
				// Happens when the worklist tab has not been inserted yet or has been removed, in
				// which case selecting is skipped silently.
				if (tabbedPane == null) {
					return; // No tabbed pane available
				}

				// Select the worklist tab
				tabbedPane.setSelectedComponent(transcriptionistWorklistTab);
				DebugUtilities.printTrace("Selecting the Transcriptionist Worklist tab");
			}
		};
	}

	/**
	 * The callable is handed to the template manager, which decides when and on which thread the
	 * document models are loaded.
	 */
	private static Callable createDocumentModelRetrieverCallable(
		final TranscriptionistDataService transcriptionistDataService) {
		return new Callable() {
			@Override
			public Collection call() throws Exception {
				return fetchTemplateDocModelsAsync(transcriptionistDataService);
			}
		};
	}

	/**
	 * Runs in whatever thread calls it. Both the missing service and a ServiceException return a
	 * new empty list, so the template manager gets an empty collection instead of an exception
	 * from these paths.
	 */
	private static Collection fetchTemplateDocModelsAsync(final TranscriptionistDataService service) {
		Collection documentModels;
		try {
			String userId = service.getUser().getUsername();
			DebugUtilities.printTrace("Retrieving document models for user: " + userId);
			TranscriptionistReportTemplateService2 templateService = service.getTemplateService2();
			if (templateService == null) {
				DebugUtilities.printTrace("Report template service version 2 not available on current PACS, returning empty document model list");
				return Lists.newArrayList();
			}
			documentModels = templateService.getDocumentModels();
			DebugUtilities.printTrace("Retrieved " + documentModels.size() + " document models for user " + userId);
		} catch (ServiceException e) {
			DebugUtilities.printException("Failed to load report templates from service", e);
			documentModels = Lists.newArrayList();
		}
		return documentModels;
	}

	/**
	 * Submitted to the shared thread cache from CallableUtilities. The Future completes with the
	 * word list, or with an empty list when the service is missing or fails.
	 */
	private static Future fetchDictionaryAsync(final TranscriptionistDataService transcriptionistDataService) {
		return CallableUtilities.getUnderlyingThreadCache().submit(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				return fetchDictionary(transcriptionistDataService);
			}
		});
	}

	/**
	 * A missing dictionary service or a ServiceException both give an empty list, so spell
	 * checking has no words instead of setup failing.
	 */
	private static List<String> fetchDictionary(final TranscriptionistDataService service) {
		List<String> wordList;
		try {
			DebugUtilities.printTrace("Getting spell checking wordlist...");
			DictionaryServices1 dictionaryService = service.getDictionaryService();
			if (dictionaryService == null) {
				DebugUtilities.printTrace("Dictionary service not available on current PACS, returning empty word list");
				return Lists.newArrayList();
			}
			DictionaryData dictionaryData = dictionaryService.getDictionaryData();
			wordList = dictionaryData.getWordList();
			DebugUtilities.printTrace("Received: " + wordList.size() + " words from the service for language: "
					+ dictionaryData.getLanguage() + " and country: " + dictionaryData.getCountry());
		} catch (ServiceException e) {
			DebugUtilities.printException("Failed to load dictionary data from service", e);
			wordList = Lists.newArrayList();
		}
		return wordList;
	}

	/**
	 * The locker turns mediator lock requests into workflow service calls on the dictation or item
	 * id. Acquiring passes failures on to the mediator, while cancelling only logs them.
	 */
	private static void initLocker(TranscriptionWorkflowMediator mediator,
		final TranscriptionistDataService transcriptionistDataService) {
		mediator.setLocker(new Locker() {
			@Override
			public void acquireLock(TranscriptionistWorklistItem worklistItem) throws ServiceException {
				TranscriptionistWorkflowServices1 workflowService = transcriptionistDataService
						.getTranscriptionistWorkflowService();
				// A locking failure is logged as a warning with its message only, and any other
				// service failure with the full exception. Both are rethrown so the mediator can
				// refuse to open the item.
				try {
					workflowService.startTranscription(worklistItem.getDictationId());
				} catch (TranscriptionistWorkflowLockingException exception) {
					DebugUtilities.printWarning("Failed to get the lock for: " + worklistItem.getDictationId()
							+ ". Reason[" + exception.getMessage() + "]");
					throw exception;
				} catch (ServiceException exception) {
					DebugUtilities.printException("Failed to get the lock for: " + worklistItem.getDictationId(),
							exception);
					throw exception;
				}
			}

			@Override
			public void cancelLock(TranscriptionistItemId wordItemId) {
				TranscriptionistWorkflowServices1 workflowService = transcriptionistDataService
						.getTranscriptionistWorkflowService();
				// Errors are swallowed after a warning, so cancelling never stops the mediator
				// from finishing its close sequence.
				try {
					workflowService.cancelTranscription(wordItemId);
				} catch (ServiceException exception) {
					DebugUtilities.printWarning("Failed to cancel the lock for: " + wordItemId.toString()
							+ ". Reason[" + exception.getMessage() + "]");
				}
			}
		});
	}

	/**
	 * Each opened item gets its own listener bound to that item's id. Read-only state and the
	 * worklist item are ignored, so every opened item gets the same streamer handling.
	 */
	public static TranscriptionModule createStreamerTranscriptionModule(final StreamerStateManager streamerStateManager) {
		return new TranscriptionModule() {
			@Override
			public TranscriptionWorkflowListener flagAsOpened(final UniversalTranscriptionItemId itemId,
					TranscriptionistWorklistItem worklistItem, boolean isReadOnly) {
				return createStreamerWorkflowListener(itemId, streamerStateManager);
			}
		};
	}

	/**
	 * Ties the streamer to the item's lifecycle: becoming current activates its stream without
	 * recording, going to the background parks it, and closing removes and closes it. Focus and
	 * refresh events need no streamer action.
	 */
	private static TranscriptionWorkflowListener createStreamerWorkflowListener(
		final UniversalTranscriptionItemId itemId, final StreamerStateManager streamerStateManager) {
		return new TranscriptionWorkflowListener() {
			@Override
			public void markedAsCurrent() {
				streamerStateManager.makeActive(itemId, NOT_RECORDABLE);
			}

			@Override
			public void toFront() {
			}

			@Override
			public void itemRefreshed(TranscriptionistWorklistItem refreshedWorklistItem) {

			}

			@Override
			public void itemBackgrounded() {
				streamerStateManager.parkOrder(itemId);
			}

			@Override
			public List confirmItemClosing() {
				// An empty list means the streamer never adds reasons to hold up closing an item.
				return Lists.newArrayList();
			}

			@Override
			public void closed() {
				// The streamer state may be absent, for example if the item never became current,
				// hence the null check before closing.
				StreamerState streamerState = streamerStateManager.remove(itemId);
				if (streamerState != null) {
					streamerState.close();
				}
			}
		};
	}

	/**
	 * The result is the only container type that createTranscriptionistWorklist accepts.
	 * synchronousInit and the other arguments are passed unchanged to the PACS data service
	 * factory, which may throw FatalInitializationException.
	 */
	public static TranscriptionistDataServiceContainer createTranscriptionistWorklistDataService(
		TranscriptionistDataServiceUser transcriptionistDataServiceUser, String pacsIdentifier,
		SessionInfoProvider sessionInfoProvider, boolean synchronousInit) throws FatalInitializationException {
		final TranscriptionistDataService service = PacsTranscriptionistDataService
				.createPacsTranscriptionistWorklistDataService(transcriptionistDataServiceUser, pacsIdentifier,
						sessionInfoProvider, synchronousInit);
		return new TranscriptionistDataServiceContainerImpl(service);
	}

	/**
	 * Holds the data service for the worklist factory and reports template service support based
	 * on that service.
	 */
	private static class TranscriptionistDataServiceContainerImpl implements TranscriptionistDataServiceContainer {
		private final TranscriptionistDataService mTranscriptionistDataService;

		TranscriptionistDataServiceContainerImpl(TranscriptionistDataService service) {
			mTranscriptionistDataService = service;
		}

		public TranscriptionistDataService getTranscriptionistDataService() {
			return mTranscriptionistDataService;
		}

		@Override
		public boolean supportsTemplateServiceVersion(int templateServiceVersion) {
			switch (templateServiceVersion) {
				case 1:
					return true;
				case 2:
					return mTranscriptionistDataService.getTemplateService2() != null;
				default:
					return false;
			}
		}
	}

	/**
	 * Registers metadata under the root path. For example, a root of "/Twl" gives "/Twl/Gui.*" for
	 * general preferences and "/Twl/Local Gui.*" for local ones.
	 */
	public static void initializePreferencesMetadata(String rootPreferenceNodePath, PreferenceMetadataProvider provider) {
		provider.createGeneralPreferenceMetadata(rootPreferenceNodePath + "/" + "Gui.*");
		provider.createLocalPreferenceMetadata(rootPreferenceNodePath + "/" + "Local Gui.*");
	}

	/**
	 * The privileges decide whether the reservation manager may manage the worklist and reserve
	 * items. The manager is initialized synchronously before the worklist is built, and its
	 * duration is logged at trace level.
	 */
	private static TranscriptionistWorklist createTranscriptionistWorklist(PreferenceNodeInterface rootTranscriptionPreferences,
			LocalTranscriptionStateTracker stateTracker, SessionInfoProvider sessionInfoProvider,
			List transcriptionPrivileges,
			TranscriptionistDataService service,
			WorkflowTranscriptionStateProducer producer) {
		ReservationManager reservationManager = new DefaultReservationManager(
				createReservationService(service), rootTranscriptionPreferences,
				service.getPacsIdentifier(),
				TranscriptionistWorklistPrivilegeUtils.canManageTranscriptionistWorklist(transcriptionPrivileges),
				TranscriptionistWorklistPrivilegeUtils.canReserveTranscriptionistWorklistItems(transcriptionPrivileges),
				service.getUser().getUsername());

		final long startTime = System.currentTimeMillis();
		DebugUtilities.printDebug("Initializing the reservation manager.");
		reservationManager.init();
		DebugUtilities.printTrace(">> Initialization of the reservation manager completed. took: "
				+ (System.currentTimeMillis() - startTime) + " ms");
		return new TranscriptionistWorklist(service, reservationManager,
				stateTracker, rootTranscriptionPreferences, sessionInfoProvider.getSessionIdTracker(),
				producer);
	}

	private static TranscriptionistWorklistFeatureAdapter createFeatureAdapter(
		final TranscriptionistWorklist transcriptionistWorklist, final FootPedalManager footPedalManager,
		final TranscriptionWorkflowMediator mediator,
		final TranscriptionistDataService transcriptionistDataService,
		final PreferenceNodeInterface rootTranscriptionistPreferences,
		final CachingPersister templatePersister, final SessionIdTracker sessionIdTracker,
		final DictionaryProvider dictionaryProvider) {
		// The fields copy the captured parameters, so the adapter keeps the objects from its own
		// setup call.
		return new TranscriptionistWorklistFeatureAdapter() {

			private final TranscriptionistWorklist mTranscriptionistWorklist = transcriptionistWorklist;
			private final FootPedalManager mFootPedalManager = footPedalManager;
			private final TranscriptionWorkflowMediator mMediator = mediator;
			private final TranscriptionistDataService mTranscriptionistDataService = transcriptionistDataService;
			private final PreferenceNodeInterface mRootTranscriptionistPreferences = rootTranscriptionistPreferences;
			private final CachingPersister mTemplatePersister = templatePersister;
			private final SessionIdTracker mSessionIdTracker = sessionIdTracker;
			private final DictionaryProvider mDictionaryProvider = dictionaryProvider;

			@Override
			public void handleSessionClosed() {
				mTranscriptionistWorklist.handleSessionClosed();
				mFootPedalManager.handleSessionClosed();
				TranscriptionistDataServiceRegistry.clear(); // Cleanup the data services configured.
				mMediator.closeAll();
			}

			@Override
			public List confirmClosing() {
				// Gathers closing metadata from every module registered with the mediator, for the
				// caller to show or act on.
				return mMediator.collectAllClosingMetadata();
			}

			@Override
			public void showTemplateManager() {
				PreferenceNodeInterface templatePreferences = TranscriptionistWorklistPreferenceUtils
						.getLocalTranscriptionistWorklistGuiPreferences(mRootTranscriptionistPreferences);

				// A new retriever is built on every open, so each template manager session reloads
				// document models from the service.
				Callable documentModelRetriever = createDocumentModelRetrieverCallable(mTranscriptionistDataService);
				TemplateManagerBuilder.showTemplateManager(mTemplatePersister, templatePreferences,
						documentModelRetriever,
						createTemplateCategoryStrategy(),
						mSessionIdTracker, mDictionaryProvider);
			}

			// Categories are based on the current user's name, read from the data service at the
			// time the template manager opens.
			private TemplateCategoryStrategy createTemplateCategoryStrategy() {
				String userId = mTranscriptionistDataService.getUser().getUsername();
				return new DefaultTemplateCategoryStrategy(userId);
			}
		};
	}

	private static void addWorklistTab(TranscriptionistWorklist transcriptionistWorklist,
		final JTabbedPane tabbedPane) {
		Component transcriptionistWorklistTab = transcriptionistWorklist.getWorklistTab();
		prependTab(transcriptionistWorklistTab, tabbedPane);
		tabbedPane.setSelectedComponent(transcriptionistWorklistTab);
	}

	/**
	 * Index 0 puts the worklist tab ahead of any tabs already in the pane. Calling it twice would
	 * insert the same component again.
	 */
	private static void prependTab(final Component transcriptionistWorklistTab, final JTabbedPane tabbedPane) {
		tabbedPane.insertTab("Transcriptionist Worklist", null, transcriptionistWorklistTab, null, 0);
	}

	private static ClosingConfirmationReasonProvider createClosingConfirmationReasonProvider() {
		return new ClosingConfirmationReasonProvider() {
			@Override
			public String buildReasonMessageBlock(List closingMetadataItems) {
				return UNSENT_REPORT_MESSAGE;
			}
		};
	}

	private static ClosingConfirmationSaveLabelProvider createClosingConfirmationSaveLabelProvider() {
		return new ClosingConfirmationSaveLabelProvider() {
			@Override
			public String getSaveButtonLabel(List closingMetadataItems, boolean hasMultipleWorklistItems) {
				return SEND_REPORT;
			}
		};
	}

	/**
	 * Reserving for others depends on workflow service version 2. When it is absent,
	 * isReserveForOthersAvailable is false and retrieveReservationUsers throws with an explanatory
	 * message.
	 */
	public static ReservationService createReservationService(final TranscriptionistDataService transcriptionistDataService) {
		return new ReservationService() {
			@Override
			public List<ReservationUser> retrieveReservationUsers() throws ReservationServiceException {
				// Checked before the call so a PACS without version 2 gets a clear error instead
				// of a null dereference.
				if (transcriptionistDataService.getTranscriptionistWorkflowService2() == null) {
					String errorMessage = "Cannot retrieve transcribing users. The PACS does not support reservation for others.";
					throw new ReservationServiceException(errorMessage);
				}

				try {
					List<Transcriptionist> transcribingUsers = transcriptionistDataService
							.getTranscriptionistWorkflowService2().getTranscribingUsers();
					return createReservationUsers(transcribingUsers);
				} catch (ServiceException e) {
					String errorMessage = "Unable to retrieve transcribing users from the PACS.";
					throw new ReservationServiceException(errorMessage, e);
				}
			}

			@Override
			public boolean isReserveForOthersAvailable() {
				return transcriptionistDataService.getTranscriptionistWorkflowService2() != null;
			}
		};
	}

	/**
	 * Guava's transform returns a lazy view, so each element access creates a new reservation
	 * user, and changes to the source list show through.
	 */
	public static List<ReservationUser> createReservationUsers(List<Transcriptionist> transcriptionists) {
		return Lists.transform(transcriptionists, new Function<Transcriptionist, ReservationUser>() {
			@Override
			public ReservationUser apply(Transcriptionist transcriptionist) {
				return new TranscriptionistReservationUser(transcriptionist);
			}
		});
	}
}
