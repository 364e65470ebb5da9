/*
 * Coordinates the dictations of workflow items for a reporting client. Dictations are kept in a
 * map keyed by UniversalWorkflowItemId, a second map from external id strings to those ids, and a
 * single current dictation, all read and written under this object's monitor. Order switches,
 * discards, finalization and repository updates are queued on a WorkflowCallableSerializer, and
 * the DictationManager views handed to those callables assert they run on the event dispatch
 * thread. Callbacks keyed by external id (drafts, failures) look up their dictation through
 * register, while signing, drafts and transcription go out through the IvCommunicator. init,
 * setGuiController, setMmrWindowModel and setExitListener must all be called before orders are
 * opened, and session lock listeners suspend and resume the current dictation.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import GuiUtilities.Event.EventQueueUtilities;

import Notification.NotificationSeverity;
import Notification.UniqueKeys;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformer;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformerException;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProvider;
import com.syrobex.rwl.integration.multimethodreporting.addword.gui.VoiceRecognitionDictionaryDialog;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodReportingException;
import com.syrobex.rwl.integration.multimethodreporting.exception.SigningException;
import com.syrobex.rwl.integration.multimethodreporting.external.DictationProvider;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalApplicationController;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiModalQuickTextFetcher;
import com.syrobex.rwl.integration.multimethodreporting.external.SessionLockListener;
import com.syrobex.rwl.integration.multimethodreporting.external.StatusBar.StatusBarMessageType;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.CommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.DictationEditor;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.LiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiModalInteractiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiModalLiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.NoVoiceRecognitionInteractiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.model.NoVoiceRecognitionLiveDictationFactory;
import com.syrobex.rwl.integration.multimethodreporting.template.CdaFillerUtilities;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplateRepository;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.RuntimeUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.mmodal.cds.ObjectId;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Serves both the external reporting interface and dictation completion; most public methods
 * either queue a WorkflowCallable or must run on the event dispatch thread, and the ones that wait
 * on the serializer must not.
 */
public class MmrWorkflowManager implements MultiMethodReportingInterface, CompleteDictationInterface {

	/**
	 * Callables that have anything to do with creating, deleting, keeping
	 * track, updating, etc, the dictations are passed through this serializer
	 * mechanism, which makes sure that the callables are done one
	 * at a time in the correct order. See the invokeOnTheDictationSerializer
	 * method.
	 */
	private final WorkflowCallableSerializer mDictationManagementSerializer;
	/**
	 * Holds one dictation per UniversalWorkflowItemId, filled by DictationManager.createDictation
	 * and emptied by discardDication; accessed only through the synchronized helpers below.
	 */
	private Map mDictations;
	/**
	 * Maps external id strings to UniversalWorkflowItemId; register replaces any earlier entry for
	 * the same external id, and lookups that miss make the callbacks ignore the event.
	 */
	private Map mDictationsByExternalId;
	/**
	 * Null when no order is open; written by setCurrentDictation, including the null written after
	 * a suspend, and read through the synchronized getter.
	 */
	private MultiMethodReportingDictation mCurrentDictation;
	private ExternalApplicationController mExternalApplicationController;
	private LiveDictationFactory mLiveDictationFactory;
	private InteractiveDictationFactory mInteractiveDictationFactory;
	private MModalComponentManager mComponentManager;
	private IvCommunicator mIvCommunicator;
	/**
	 * A plain ArrayList, so listeners must not add or remove listeners from inside reportSigned or
	 * sentToTranscriptionist; setGuiController adds the controller here.
	 */
	private List mDictationCompletedListeners = new ArrayList();
	/**
	 * A single thread, so learning tasks from learnFromReport run one at a time in the order they
	 * were queued.
	 */
	private final Executor mSigningExecutor;
	private MmrExitListener mExitListener;
	private MmrWindowModel mMmrWindowModel;
	/**
	 * Flips once from false to true so the window is shown only for the first setCurrent ever
	 * received.
	 */
	private final AtomicBoolean mFirstSetCurrentTracker = new AtomicBoolean();
	/**
	 * Copy-on-write so fireSessionLockEvent can iterate while
	 * createVoiceRecognitionDictionaryDialog adds a listener later.
	 */
	private List mSessionLockListeners = new CopyOnWriteArrayList();
	/**
	 * Volatile because the lock listener writes it from whatever thread calls setSessionLocked
	 * while setCurrent reads it from the caller's thread; false between a lock and the matching
	 * unlock.
	 */
	private volatile boolean mCanSwitchDictation;
	private MultiModalTemplateRepository mMultiModalTemplateRepository;
	/**
	 * Orders that setCurrent has seen and discard has not yet removed; decides whether a switch is
	 * queued with add or addCoalescable.
	 */
	private final Set mOpenedOrders = Sets.newHashSet();
	private MultiModalQuickTextFetcher mQuickTextFetcher;
	private VoiceRecognitionDictionaryDialog mVoiceRecognitionDictionaryDialog;

	public MmrWorkflowManager() {
		this.mDictations = Maps.newHashMap();
		this.mDictationsByExternalId = Maps.newHashMap();
		this.mDictationManagementSerializer = new WorkflowCallableSerializer();
		this.mSigningExecutor = Executors.newSingleThreadExecutor();
		this.mCanSwitchDictation = true;
	}

	/**
	 * Both factories are chosen from isMultiModalAvailable: when it is true the editor must be a
	 * DictationEditor, otherwise an IllegalStateException is thrown after the component manager,
	 * repository, quick text fetcher and live factory are already assigned. The interrupt-on-lock
	 * listener is registered here, so it is always the first one notified.
	 */
	public synchronized void init(MModalComponentManager componentManager, Editor editor, IvCommunicator communicator,
			RecognizerCommandHandler recognizerCommandHandler, boolean feedback, float feedbackGainDb,
			MultiModalTemplateRepository multiModalTemplateRepository,
			Repository repo, MultiModalQuickTextFetcher quickTextFetcher) {
		this.mComponentManager = componentManager;
		this.mMultiModalTemplateRepository = multiModalTemplateRepository;
		this.mQuickTextFetcher = quickTextFetcher;

		if (componentManager.isMultiModalAvailable()) {
			mLiveDictationFactory = new MultiModalLiveDictationFactory(componentManager, this,
					feedback, feedbackGainDb);
		} else {
			mLiveDictationFactory = new NoVoiceRecognitionLiveDictationFactory(this);
		}

		if (componentManager.isMultiModalAvailable()) {

			MultiModalGrammarConfigurator grammarConfigurator = new MultiModalGrammarConfigurator(mMultiModalTemplateRepository, repo);
			if (!(editor instanceof DictationEditor)) {
				throw new IllegalStateException("For now MMR only supports the DictationEditor");
			}

			mInteractiveDictationFactory = new MultiModalInteractiveDictationFactory(componentManager, recognizerCommandHandler, grammarConfigurator, feedback, (DictationEditor) editor);
		} else {
			mInteractiveDictationFactory = new NoVoiceRecognitionInteractiveDictationFactory();
		}

		setIvCommunicator(communicator);
		addSessionLockListener(createInteruptDictationOnSessionLockedListener());
	}

	/**
	 * Each call on the returned provider asserts the event dispatch thread before reading the
	 * current dictation.
	 */
	public DictationProvider createCurrentDictationProvider() {
		return new DictationProvider() {
			public MultiMethodReportingDictation getCurrentDictation() {
				EventQueueUtilities.ensureEventDispatcherThread();
				return MmrWorkflowManager.this.getCurrentDictation();
			}
		};
	}

	/**
	 * While the session is locked the request is dropped rather than queued, so an order sent
	 * during the lock is not opened by the unlock. Otherwise the switch is queued after earlier
	 * callables: e.g. the first setCurrent for order A goes through add, a second one for A (with
	 * no discard in between) goes through addCoalescable.
	 */
	public void setCurrent(final UniversalWorkflowItemId universalItemId) throws CommunicationException {
		if (!mCanSwitchDictation) {
			DebugUtilities.printTrace("Received a set current order when told not to. This is probably because the "
					+ " session is locked.");
			return;
		}
		MmrWorkflowManagerUtils.waitForInitialization(this);
		RuntimeUtilities.printMemoryUse();
		boolean openedBefore = mOpenedOrders.contains(universalItemId);
		mOpenedOrders.add(universalItemId);
		if (openedBefore) {
			mDictationManagementSerializer.addCoalescable(new SwitchDictationCallable(createDictationManager(),
					universalItemId));
		} else {
			mDictationManagementSerializer.add(new SwitchDictationCallable(createDictationManager(), universalItemId));
		}
		// Runs after the switch is queued so the one-time show request lands behind it on the
		// serializer.
		showApplicationOnFirstSetCurrent();
	}

	/**
	 * Removing the id first means a later setCurrent for the same order counts as a first opening
	 * again; the discard itself is only queued, so this returns before it runs.
	 */
	public void discard(UniversalWorkflowItemId universalItemId) {
		DebugUtilities.printTrace("MMR Workflow Manager Discarding: " + universalItemId);
		mOpenedOrders.remove(universalItemId);
		DictationManager manager = createDictationManager();
		WorkflowCallable discardCallable = MmrWorkflowManagerUtils.createDiscardCallable(manager, universalItemId);
		invokeOnTheDictationSerializerAsynchronously(discardCallable);
	}

	/**
	 * Waits for the result on the serializer. When the id is the current order, the editor text is
	 * copied into the dictation and reportSigned listeners fire before the text is read; for any
	 * other order the stored text is returned as is. An id with no dictation makes getDictation
	 * return null, and the NullPointerException reaches the caller through the runtime rethrow in
	 * invokeOnTheDictationSerializer.
	 */
	public String finalizeReportText(final UniversalWorkflowItemId universalItemId) throws MultiMethodDictationException {
		return (String) invokeOnTheDictationSerializer(new WorkflowCallable() {
			public String call() throws Exception {
				MultiMethodReportingDictation currentDictation = getCurrentDictation();
				if (currentDictation != null && universalItemId.equals(currentDictation.getUniversalItemId())) {
					mExternalApplicationController.updateCurrentDictationWithEditorText();
					fireReportSigned();
				}

				MultiMethodReportingDictation dictation = getDictation(universalItemId);
				return dictation.getReportText();
			}
		});
	}

	public void addSessionLockListener(SessionLockListener sessionLockListener) {
		mSessionLockListeners.add(sessionLockListener);
	}

	/**
	 * Same pattern as finalizeReportText but fires sentToTranscriptionist, and a live dictation
	 * that still holds audio is interrupted before its audio file is returned.
	 */
	public File finalizeDictation(final UniversalWorkflowItemId universalItemId)
			throws MultiMethodDictationException {

		return (File) invokeOnTheDictationSerializer(new WorkflowCallable() {
			public File call() throws Exception {
				MultiMethodReportingDictation currentDictation = getCurrentDictation();
				MultiMethodReportingDictation dictation = getDictation(universalItemId);
				if (currentDictation != null && universalItemId.equals(currentDictation.getUniversalItemId())) {
					mExternalApplicationController.updateCurrentDictationWithEditorText();
					fireSendToTranscriptionist();
				}
				ensureAudioFileAvailable(dictation);
				return dictation.getAudioFile();
			}
		});
		
	}

	/**
	 * Blocks the caller until the queued callable has asked the dictation for its closing
	 * confirmation.
	 */
	public MultiMethodConfirmation confirmClosing(final UniversalWorkflowItemId universalItemId) {
		
		return (MultiMethodConfirmation) invokeOnTheDictationSerializer(new WorkflowCallable() {
			public MultiMethodConfirmation call() throws Exception {
				MultiMethodReportingDictation dictation = getDictation(universalItemId);
				return dictation.confirmClosing();
			}
		});
	}

	/**
	 * Queued, so onExit runs only after every callable submitted before it; the callable asserts
	 * the event dispatch thread, which requires the serializer to run it there.
	 */
	public void exit() {
		invokeOnTheDictationSerializerAsynchronously(new WorkflowCallable() {
			public Object call() throws Exception {
				EventQueueUtilities.ensureEventDispatcherThread();
				mExitListener.onExit();
				return null;
			}
		});
	}

	/**
	 * Stays false until both init and setGuiController have been called and the component manager
	 * itself reports it is initialized.
	 */
	public synchronized boolean isInitialized() {
		if (mComponentManager == null || mExternalApplicationController == null) {
			return false;
		} else {
			return mComponentManager.isInitialized();
		}
	}

	public void setOrderInformation(final UniversalWorkflowItemId universalItemId, final OrderInfo orderInfo,
			final MatchingTemplateInformation matchInfo) {
		// Work is skipped when MmrWorkflowManagerUtils.isOkToRefreshOrderInfo says no. The order
		// info is then loaded into the manager's current dictation, not looked up by id, so it
		// relies on the refresh having made that order current.
		invokeOnTheDictationSerializerAsynchronously(new WorkflowCallable() {
			public MultiMethodReportingDictation call() throws Exception {
				DictationManager manager = createDictationManager();
				if (!MmrWorkflowManagerUtils.isOkToRefreshOrderInfo(manager, universalItemId)) {
					return null;
				}
				
				MmrWorkflowManagerUtils.refreshSetOrderInfo(manager, universalItemId, orderInfo, matchInfo, mMultiModalTemplateRepository);
				manager.getCurrentDictation().loadOrderInfo(orderInfo);

				// The IvCommunicator is told the draft finished loading only when the order info
				// carried draft data.
				boolean loadedDraftFromWLM = orderInfo.hasDraftData();
				if (loadedDraftFromWLM) {
					mIvCommunicator.finishedLoadingDraft(universalItemId);
				}
				
				manager.updateGui(universalItemId);
				
				return null;
			}
		});
	}

	/**
	 * A request arriving while the window is hidden and no dictation is current is dropped, e.g.
	 * setVisible(true) before any order opens does nothing; once the window is visible it can
	 * always be hidden or shown again.
	 */
	public void setVisible(final boolean show) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (!mMmrWindowModel.isVisible() && getCurrentDictation() == null) {
					DebugUtilities.printTrace("Ignoring set visible because there is no dictation opened");
					return;
				}
				mMmrWindowModel.setVisible(show);
			}

		});
	}

	public void setIvCommunicator(IvCommunicator ivCommunicator) {
		mIvCommunicator = ivCommunicator;
	}

	/**
	 * The controller is also registered as a completion listener, so it receives reportSigned and
	 * sentToTranscriptionist along with any other listeners.
	 */
	public void setGuiController(ExternalApplicationController guiController) {
		this.mExternalApplicationController = guiController;
		mDictationCompletedListeners.add(guiController);
	}

	/**
	 * Must run on the event dispatch thread. An unregistered external id, or one whose order has
	 * no dictation, is ignored after getAssociatedDictation logs a warning.
	 */
	public void draftAvailable(String externalId, String draftText) {
		EventQueueUtilities.ensureEventDispatcherThread();
		MultiMethodReportingDictation dictation = getAssociatedDictation(externalId);
		if (dictation == null) {
			return;
		}
		
		UniversalWorkflowItemId universalItemId = dictation.getUniversalItemId();
		
		DebugUtilities.printTrace("Draft received for external ID: %s", externalId);
		printMModalIdTrace(externalId);

		// The draft is stored and the failure flag cleared even for orders that are not current,
		// so a later switch finds the draft ready.
		dictation.setReportText(fillWithDictationInfo(draftText, dictation));
		dictation.setDraftRequestFailed(false);
		try {
			boolean ongoing = isCurrentDictation(universalItemId);
			// startInteractive is told whether the order is current; only the current order is
			// pushed to the controller with a status message, and a failure is logged instead of
			// reaching the caller.
			dictation.startInteractive(ongoing);
			if (ongoing) {
				setDictationInApplicationController(dictation, "M*Modal Draft received for "
						+ WorklistOrderUtils.formatAccessionNumberList(universalItemId),
						StatusBarMessageType.NORMAL, false);
			}
		} catch (MultiMethodDictationException e) {
			DebugUtilities.printException("Cannot start interactive.", e);
		}
	}

	/**
	 * A failure for an order that is not current is dropped without marking the dictation, so only
	 * the current order gets the failed flag and the controller's failure handling.
	 */
	public void draftRequestFailed(String reason, String externalId) {
		EventQueueUtilities.ensureEventDispatcherThread();
		MultiMethodReportingDictation dictation = getAssociatedDictation(externalId);
		if (dictation == null) {
			return;
		}
		UniversalWorkflowItemId universalItemId = dictation.getUniversalItemId();
		
		if (isCurrentDictation(universalItemId)) {
			DebugUtilities.printError("Unable to get the M*Modal draft for " + universalItemId + ": " + reason);
			dictation.setDraftRequestFailed(true);
			mExternalApplicationController.handleDraftRequestFailure(dictation);
		}
	}

	/**
	 * Same filtering as draftRequestFailed: only the current order is marked failed and handed to
	 * the controller.
	 */
	public void jobFailed(String reason, String externalId) {
		EventQueueUtilities.ensureEventDispatcherThread();
		MultiMethodReportingDictation dictation = getAssociatedDictation(externalId);
		if (dictation == null) {
			return;
		}
		UniversalWorkflowItemId universalItemId = dictation.getUniversalItemId();
		
		if (isCurrentDictation(universalItemId)) {
			DebugUtilities.printError(String.format("Unable to use job for %s: %s", universalItemId, reason));
			dictation.failed();
			mExternalApplicationController.handleJobFailure(dictation);
		}
	}

	private String fillWithDictationInfo(String content, MultiMethodReportingDictation dictation) {
		// The label passed to the filler is built from the order id, e.g. "draft for " followed by
		// its text form.
		return CdaFillerUtilities.fillCdsContent(content, "draft for " + dictation.getUniversalItemId(),
				dictation.getAttributeProvider());
	}

	/**
	 * The polling callable can take around ten seconds, so it is handed to CallableUtilities with
	 * the underlying thread cache instead of being called here.
	 */
	private void printMModalIdTrace(String externalId) {
		final Callable printJobCallable = createPrintJobIdCallable(externalId);
		CallableUtilities.execute(printJobCallable, CallableUtilities.getUnderlyingThreadCache());
	}
	
	/**
	 * Must run on the event dispatch thread with a current dictation. The editor text is copied
	 * into the dictation first so that both learning and signing use what is on screen.
	 */
	public void signCurrentReport() throws SigningException {
		EventQueueUtilities.ensureEventDispatcherThread();
		DebugUtilities.printDebug("Updating the current dictation with the editor text.");
		mExternalApplicationController.updateCurrentDictationWithEditorText();

		MultiMethodReportingDictation currentDictation = getCurrentDictation();
		// Learning is queued before signing and only for dictations working from a draft; it is
		// not withdrawn if signing then fails.
		if (currentDictation.isWorkingFromDraft()) {
			DebugUtilities.printTrace("Sending report text to M*Modal for learning for order: "
					+ currentDictation.getUniversalItemId());
			learnFromReport(currentDictation.getExternalId(),
					currentDictation.getUniversalItemId(),
					currentDictation.getReportText());
		} else {
			DebugUtilities.printTrace("NOT sending the report text to M*Modal for learning for order: "
					+ currentDictation.getUniversalItemId() + " since we are not working from M*Modal draft.");
		}

		// reportSigned listeners fire only after the IvCommunicator accepted the report; its
		// failure is rethrown as a SigningException.
		try {
			signReport(currentDictation.getUniversalItemId(), currentDictation.getReportText());
			fireReportSigned();
		} catch (IvCommunicatorException e) {
			throw new SigningException("Unable to sign report with IV.", e);
		}
	}

	/**
	 * Flushes the current dictation first, then builds draft data by mode: live keeps audio and
	 * template id, interactive from a draft adds the editor text to those, interactive without a
	 * draft keeps only text and template id.
	 */
	public void saveDraft() throws MultiMethodReportingException {
		DebugUtilities.printTrace("Saving draft...");

		MultiMethodReportingDictation currentDictation = getCurrentDictation();

		try {
			currentDictation.flushDataForDraft();
		} catch (MultiMethodDictationException e) {
			throw new MultiMethodReportingException("Failed to flush edit stream data to disk", e);
		}

		File editStreamAudioFile = currentDictation.getEditStreamAudioFile();
		MultiModalTemplatePreview selectedTemplate = currentDictation.getSelectedTemplate();
		// Stays null when no template is selected, and the draft data is built with that null id.
		String selectedTemplateId = null;
		if (selectedTemplate != null) {
			selectedTemplateId = selectedTemplate.getTemplateId();
		}

		// When the dictation is neither live nor interactive this stays null and null is what
		// saveDraft sends.
		MultiMethodDraftData draftData = null;
		if (currentDictation.isLive()) {
			draftData = MultiMethodDraftData.buildMMRLiveDraftData(editStreamAudioFile, selectedTemplateId);
		} else if (currentDictation.isInteractive()) {
			try {
				String reportText = mExternalApplicationController.getCurrentReportText(currentDictation.getUniversalItemId());
				if (currentDictation.isWorkingFromDraft()) {
					draftData = MultiMethodDraftData.buildMMRInteractiveDraftData(editStreamAudioFile, reportText,
							selectedTemplateId);
				} else {
					draftData = MultiMethodDraftData.buildMMRInteractiveLiveBypassDraftData(reportText,
							selectedTemplateId);
				}
			} catch (EditorException e) {
				throw new MultiMethodReportingException("Failed to get text from editor", e);
			}
		}

		mIvCommunicator.saveDraft(currentDictation.getUniversalItemId(), draftData);
	}

	/**
	 * Listeners are called in registration order on the caller's thread; the interrupt listener
	 * from init uses invokeAndWait when locking, so a lock must not be reported from the event
	 * dispatch thread.
	 */
	public void setSessionLocked(boolean locked) {
		fireSessionLockEvent(locked);
	}

	/**
	 * Waits for initialization because the component manager is only assigned and ready after
	 * init.
	 */
	public void setPassword(String password) throws CommunicationException {
		MmrWorkflowManagerUtils.waitForInitialization(this);
		mComponentManager.setPassword(password);
	}

	public void setExitListener(MmrExitListener exitListener) {
		mExitListener = exitListener;
	}

	public void setMmrWindowModel(MmrWindowModel mmrWindowModel) {
		mMmrWindowModel = mmrWindowModel;
	}

	private void fireSessionLockEvent(boolean locked) {
		// Each listener receives exactly one of the two calls depending on the flag.
		for (Iterator i = mSessionLockListeners.iterator(); i.hasNext();) {
			SessionLockListener listener = (SessionLockListener) i.next();
			if (locked) {
				listener.sessionLocked();
			} else {
				listener.sessionUnlocked();
			}
		}
	}

	/**
	 * Sends the report to M*Modal on the single signing thread so that the
	 * caller does not wait for it.
	 */
	private void learnFromReport(final String externalId, final UniversalWorkflowItemId universalItemId,
			final String cdsReport) {
		
		// On other platforms nothing is queued and the report is not sent for learning.
		if (!PlatformUtilities.isWindows()) {
			DebugUtilities.printTrace("We are not on Windows, no need to make M*Modal learn from a fake report.");
			return;
		}
		
		DebugUtilities.printTrace("Queuing a task to send report text to M*Modal for learning. External ID: "
				+ externalId + ". " +"Universal Item ID: " + universalItemId + ".");
		mSigningExecutor.execute(new Runnable() {
			public void run() {
				// A learning failure is reported as a major notification through notify and
				// logged; it never reaches the signing caller.
				try {
					mComponentManager.learnFromReport(externalId, cdsReport, universalItemId);
				} catch (MultiModalCommunicationException e) {
					ObjectId authorId = mComponentManager.getAuthorId();
					String user = mComponentManager.getUsername();
					String errorMessage = "Unable to finalize report for external ID " + externalId
							+ ". M*Modal will not learn from this report for user " + user + "(" + authorId + ").";
					// The notification key combines the type with the value from
					// UniqueKeys.getCurrentHour.
					String key = "MMR_" + 1 + "_" + UniqueKeys.getCurrentHour();
					MmrWorkflowManager.this.notify(errorMessage, "MMR_" + 1, key, NotificationSeverity.MAJOR.getName());
					DebugUtilities.printException(errorMessage, e);
				}
			}
		});
	}

	/**
	 * Must run on the event dispatch thread with a current dictation. With no audio content
	 * nothing changes, not even the editor text copy.
	 */
	public void sendCurrentToTranscriptionist(final Component parent) {
		EventQueueUtilities.ensureEventDispatcherThread();
		MultiMethodReportingDictation dictation = getCurrentDictation();

		if (!dictation.getStreamerState().hasAudioContent()) {
			DebugUtilities.printTrace("Empty audio content, send to transcriptionist skipped.");
			return;
		}

		mExternalApplicationController.updateCurrentDictationWithEditorText();

		try {
			ensureAudioFileAvailable(dictation);
			// Only when shouldSaveAudioAndWarn returns true is the audio sent and the listeners
			// fired; a false answer or any send failure falls through to resuming the dictation.
			if (DictationSystemUtilities.shouldSaveAudioAndWarn(dictation.isAudioSilent(), parent)) {
				sendToTranscriptionist(dictation.getUniversalItemId(), dictation.getAudioFile());
				fireSendToTranscriptionist();
				return;
			}
		} catch (IvCommunicatorException e) {
			DebugUtilities.printException("Could not Send To Transcriptionist", e);
		} catch (MultiMethodDictationException e) {
			DebugUtilities.printException("Could not Send To Transcriptionist", e);
		}
		try {
			dictation.resume();
		} catch (MultiMethodDictationException e) {
			DebugUtilities.printException("Could not resume", e);
		}
	}

	/**
	 * Only a live dictation that holds audio is interrupted; interactive or empty dictations are
	 * left running.
	 */
	private static void ensureAudioFileAvailable(MultiMethodReportingDictation dictation)
			throws MultiMethodDictationException {
		if (dictation.isLive() && dictation.getStreamerState().hasAudioContent()) {
			dictation.interrupt();
		}
	}

	private void signReport(final UniversalWorkflowItemId universalId, final String cdsReport) throws IvCommunicatorException {
		mIvCommunicator.signReport(universalId, cdsReport);
	}

	private void sendToTranscriptionist(final UniversalWorkflowItemId universalItemId, final File audioFile)
			throws IvCommunicatorException {
		mIvCommunicator.sendToTranscriptionist(universalItemId, audioFile);
	}

	public void openTemplateMatcher(List templates) throws IvCommunicatorException {
		mIvCommunicator.openTemplateMatcher(templates);
	}

	/**
	 * Failures are logged and swallowed, so callers such as the learning task never see an
	 * exception from here.
	 */
	public void notify(String body, String type, String key, String severity) {
		try {
			mIvCommunicator.notify(body, type, key, severity);
		} catch (IvCommunicatorException e) {
			DebugUtilities.printException("Unable to send notification " + body, e);
		}
	}

	/**
	 * Same monitor as the other map helpers, so lookups from the callbacks see a consistent map.
	 */
	public synchronized void register(UniversalWorkflowItemId universalId, String externalId) {
		mDictationsByExternalId.put(externalId, universalId);
	}

	public synchronized void unregister(String externalId) {
		mDictationsByExternalId.remove(externalId);
	}

	/**
	 * Synchronized so the value written by setCurrentDictation on one thread is seen by readers on
	 * another.
	 */
	private synchronized MultiMethodReportingDictation getCurrentDictation() {
		return mCurrentDictation;
	}

	public void addDictationCompletedListener(DictationCompletedListener listener) {
		mDictationCompletedListeners.add(listener);
	}

	public void removeDictationCompletedListener(DictationCompletedListener listener) {
		mDictationCompletedListeners.remove(listener);
	}

	/**
	 * The XSL is read from its standard file on every call; both the read failure and the
	 * transform failure come back as MultiMethodDictationException.
	 */
	public static String convertReportToStandardHtml(String cdaXml) throws MultiMethodDictationException {
		CdaToHtmlTransformer transformer = new CdaToHtmlTransformer(getStandardXslData());

		DebugUtilities.printTrace("Trying to convert CDA to standard IMS HTML...");
		try {
			return transformer.transform(cdaXml);
		} catch (CdaToHtmlTransformerException e) {
			throw new MultiMethodDictationException("Failed to convert CDA report to standard IMS HTML.", e);
		}
	}

	private static byte[] getStandardXslData() throws MultiMethodDictationException {
		try {
			return CdaToHtmlTransformer.readXslFromStandardFile();
		} catch (IOException e) {
			throw new MultiMethodDictationException("Failed to read standard XSL data", e);
		}
	}

	/**
	 * Iterates the plain listener list on the caller's thread, in the order listeners were added.
	 */
	private void fireSendToTranscriptionist() {
		for (Iterator iterator = mDictationCompletedListeners.iterator(); iterator.hasNext();) {
			DictationCompletedListener listener = (DictationCompletedListener) iterator.next();
			listener.sentToTranscriptionist();
		}
	}

	private void fireReportSigned() {
		for (Iterator iterator = mDictationCompletedListeners.iterator(); iterator.hasNext();) {
			DictationCompletedListener listener = (DictationCompletedListener) iterator.next();
			listener.reportSigned();
		}
	}

	/**
	 * The status is set only if setDictation succeeds, and the same message is passed as both
	 * status arguments.
	 */
	private void setDictationInApplicationController(final MultiMethodReportingDictation dictation, final String statusMessage,
			final StatusBarMessageType type, final boolean showSpinner) {
		try {
			mExternalApplicationController.setDictation(dictation);
			mExternalApplicationController.setStatus(statusMessage, statusMessage, type, showSpinner);
		} catch (MultiMethodDictationException e) {
			DebugUtilities.printException("Could not update the dictation.", e);
		}
	}

	private synchronized void setCurrentDictation(MultiMethodReportingDictation currentDictation) {
		DebugUtilities.printTrace("Setting current dictation in MmrWorkflowManager to order: "
				+ (currentDictation == null ?  "none" : currentDictation.getUniversalItemId()));
		this.mCurrentDictation = currentDictation;
	}

	private synchronized void addDictation(UniversalWorkflowItemId universalId,
			MultiMethodReportingDictation dictation) {
		mDictations.put(universalId, dictation);
	}

	/**
	 * Returns null for an id that was never created or has been discarded.
	 */
	private synchronized MultiMethodReportingDictation getDictation(UniversalWorkflowItemId universalId) {
		return (MultiMethodReportingDictation) mDictations.get(universalId);
	}

	private synchronized void removeDictation(UniversalWorkflowItemId universalId) {
		mDictations.remove(universalId);
	}

	private synchronized UniversalWorkflowItemId getDictationIdByExternalId(String externalId) {
		return (UniversalWorkflowItemId) mDictationsByExternalId.get(externalId);
	}

	/**
	 * Throws a NullPointerException when no dictation is current.
	 */
	public synchronized MultiModalTemplatePreview getSelectedTemplate() {
		return getCurrentDictation().getSelectedTemplate();
	}

	private void showApplicationOnFirstSetCurrent() {
		// compareAndSet guarantees the show request is queued once even if several threads call
		// setCurrent at the same time.
		if (mFirstSetCurrentTracker.compareAndSet(false, true)) {
			// Queued after the switch so the dictation exists when the window is shown.
			mDictationManagementSerializer.add(new WorkflowCallable() {
				public Object call() {
					MmrWorkflowManager.this.setVisible(true);
					return null;
				}
			});
		}
	}

	/**
	 * @see MultiMethodReportingInterface
	 */
	public void setReportTemplates(final List templates) throws CommunicationException {
		// Waits for initialization, then queues the store so it runs after any switches already
		// queued.
		MmrWorkflowManagerUtils.waitForInitialization(this);
		invokeOnTheDictationSerializerAsynchronously(new WorkflowCallable() {
			public Object call() {
				mMultiModalTemplateRepository.setTemplates(templates);
				DebugUtilities.printTrace("The report templates have been stored in the template repository.");
				return null;
			}
		});
	}

	/**
	 * @see MultiMethodReportingInterface
	 */
	public void setQuickTexts(final List quickTexts) throws CommunicationException {
		// Same ordering as setReportTemplates, storing into the quick text fetcher instead.
		MmrWorkflowManagerUtils.waitForInitialization(this);
		invokeOnTheDictationSerializerAsynchronously(new WorkflowCallable() {
			public Object call() {
				mQuickTextFetcher.setQuickTexts(quickTexts);
				DebugUtilities.printTrace("The quick texts have been stored in the external app quick text repository.");
				return null;
			}
		});
	}

	/**
	 * @see MultiMethodReportingInterface
	 */
	public void openAddWord() throws CommunicationException {
		// Throws when createVoiceRecognitionDictionaryDialog has not built the dialog. The show
		// itself is queued on the serializer and then moved to the event dispatch thread, where
		// the main window is made visible before the dialog.
		MmrWorkflowManagerUtils.waitForInitialization(this);
		if (mVoiceRecognitionDictionaryDialog == null) {
			throw new CommunicationException("The voice recognition dictionary dialog was not initialized properly.");
		}
		invokeOnTheDictationSerializerAsynchronously(new WorkflowCallable() {
			public Object call() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						mMmrWindowModel.setVisible(true);
						if (!mVoiceRecognitionDictionaryDialog.isVisible()) {
							mVoiceRecognitionDictionaryDialog.setVisible(true);
						}
					}
				});
				return null;
			}
		});
	}

	/**
	 * Without a word provider no dialog and no visibility listener are created, and later
	 * openAddWord calls fail with a CommunicationException.
	 */
	public void createVoiceRecognitionDictionaryDialog() {
		CustomWordProvider provider = mComponentManager.getCustomWordProvider();
		if (provider == null) {
			DebugUtilities.printError("The voice recognition dictionary dialog will not be initialized, the word provider failed to initialize");

		} else {
			mVoiceRecognitionDictionaryDialog = new VoiceRecognitionDictionaryDialog(provider);
			addSessionLockListener(createVisibilityLockListener());
		}
	}

	/**
	 * Must run on the event dispatch thread. Two misses are logged differently: an external id
	 * never registered, and a registered id whose order has no dictation; both return null.
	 */
	private MultiMethodReportingDictation getAssociatedDictation(String externalId) {
		EventQueueUtilities.ensureEventDispatcherThread();
		UniversalWorkflowItemId universalItemId = getDictationIdByExternalId(externalId);

		if (universalItemId == null) {
			DebugUtilities.printWarning("The following external ID is unknown to the manager. It has not been registered. "
					+ externalId);
			return null;
		}

		MultiMethodReportingDictation dictation = getDictation(universalItemId);
		if (dictation == null) {
			DebugUtilities.printWarning("The order is unknown to the manager. The order has not been made current: "
					+ universalItemId);
		}
		return dictation;
	}
	
	/**
	 * The DictationManager asserts the event dispatch thread, so this can only be called there.
	 */
	private boolean isCurrentDictation(UniversalWorkflowItemId universalItemId) {
		DictationManager manager = createDictationManager();
		return MmrWorkflowManagerUtils.isCurrentDictation(manager, universalItemId);
	}

	private void invokeOnTheDictationSerializerAsynchronously(WorkflowCallable callable) {
		invokeOnTheDictationSerializer(callable, false);
	}
	
	private Object invokeOnTheDictationSerializer(WorkflowCallable callable) {
		return invokeOnTheDictationSerializer(callable, true);
	}
	
	/**
	 * Callables here assert the event dispatch thread, so blocking that thread on one would keep
	 * it from ever running; submissions from it are rejected even when not waiting. A
	 * RuntimeException from the callable is rethrown as is, while a checked one becomes an
	 * IllegalStateException, so callables must handle their checked exceptions.
	 */
	private Object invokeOnTheDictationSerializer(WorkflowCallable callable, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("This should not be called on the EDT.");
		}
		TaskController controller;
		try {
			controller = this.mDictationManagementSerializer.add(callable);
			if (!wait) {
				return null;
			}
			return controller.get();
		} catch (CancellationException e) {
			throw new IllegalStateException("Unexpected cancellation exception.");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else {
				throw new IllegalStateException("Unhandled exception. You should catch checked exception in the WorkflowCallable!!", cause);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException("Unexpected InterruptedException.", e);
		}
	}

	/**
	 * A fresh stateless view over this manager for each caller; every method asserts the event
	 * dispatch thread and delegates to the synchronized helpers.
	 */
	private DictationManager createDictationManager() {
		return new DictationManager() {
			public boolean updateGui(UniversalWorkflowItemId universalItemId) {
				EventQueueUtilities.ensureEventDispatcherThread();
				return MmrWorkflowManager.this.updateGui(universalItemId);
			}

			public MultiMethodReportingDictation getDictation(UniversalWorkflowItemId universalItemId) {
				EventQueueUtilities.ensureEventDispatcherThread();
				return MmrWorkflowManager.this.getDictation(universalItemId);
			}

			public MultiMethodReportingDictation getCurrentDictation() {
				EventQueueUtilities.ensureEventDispatcherThread();
				return MmrWorkflowManager.this.getCurrentDictation();
			}
			
			public MultiMethodReportingDictation createDictation(UniversalWorkflowItemId universalItemId) {
				EventQueueUtilities.ensureEventDispatcherThread();
				// The new dictation replaces any earlier one stored under the same id.
				MultiMethodReportingDictation dictation = new MultiMethodReportingDictation(universalItemId,
						mLiveDictationFactory,
						mInteractiveDictationFactory,
						mComponentManager.getAuthorId());
				MmrWorkflowManager.this.addDictation(universalItemId, dictation);
				return dictation;
			}
			
			public void setCurrentDictation(MultiMethodReportingDictation dictation) {
				EventQueueUtilities.ensureEventDispatcherThread();
				MmrWorkflowManager.this.setCurrentDictation(dictation);
			}
			
			public void disableGui() {
				EventQueueUtilities.ensureEventDispatcherThread();
				mExternalApplicationController.disableGui();
			}
			
			// The dictation's text and audio position are saved before the current reference is
			// cleared, and nothing happens when no order is current.
			public void suspendCurrentDictation() {
				EventQueueUtilities.ensureEventDispatcherThread();
				MultiMethodReportingDictation currentDictation = MmrWorkflowManager.this.getCurrentDictation();
				if (currentDictation != null) {
					DebugUtilities.printTrace("Suspending dictation "
							+ currentDictation.getUniversalItemId());
					MmrWorkflowManager.this.suspendDictation(currentDictation);
					DebugUtilities.printTrace("Dictation " + currentDictation.getUniversalItemId() + " suspended.");
					MmrWorkflowManager.this.setCurrentDictation(null);
				}
			}
			
			// Removes the dictation from both maps, so later callbacks for its external id are
			// ignored.
			public void discardDication(MultiMethodReportingDictation dictation) {
				EventQueueUtilities.ensureEventDispatcherThread();
				MmrWorkflowManager.this.removeDictation(dictation.getUniversalItemId());
				MmrWorkflowManager.this.unregister(dictation.getExternalId());
			}
		};
	}

	private String getReportText(UniversalWorkflowItemId universalItemId) throws MultiMethodReportingException {
		try {
			return mExternalApplicationController.getCurrentReportText(universalItemId);
		} catch (EditorException e) {
			throw new MultiMethodReportingException(e);
		}
	}

	/**
	 * Pushes the current dictation to the controller only when there is none (the controller then
	 * receives null) or it matches the id. E.g. with order A current, updateGui(B) returns false
	 * without touching the controller; a missing controller or a failed update also returns false.
	 */
	private boolean updateGui(UniversalWorkflowItemId universalItemId) {
		EventQueueUtilities.ensureEventDispatcherThread();
		final MultiMethodReportingDictation currentDictation = getCurrentDictation();
		if (currentDictation == null || currentDictation.getUniversalItemId().equals(universalItemId)) {
			if (mExternalApplicationController != null) {
				try {
					mExternalApplicationController.setDictation(currentDictation);
					return true;
				} catch (MultiMethodDictationException e) {
					DebugUtilities.printException("Could not update the GUI.", e);
					return false;
				}
			} else {
				DebugUtilities.printError("Cannot update the GUI since the externalapplication is not yet fully initialized. "
								+ "External Application GUI might not contain the right information. "
								+ "This will happen in the rare case where a setCurrent is waiting for the external app to initialize.");
				return false;
			}
		}
		return false;
	}
	
	/**
	 * On lock, switching is blocked and the current dictation is remembered and suspended
	 * synchronously on the event dispatch thread. On unlock, switching is allowed again, and the
	 * dictation is resumed only if the same order is still current: locked while A is current and
	 * unlocked with B current, nothing resumes.
	 */
	private SessionLockListener createInteruptDictationOnSessionLockedListener() {
		return new SessionLockListener() {
			public MultiMethodReportingDictation mInterruptedDictation;
			
			public void sessionUnlocked() {
				mCanSwitchDictation = true;
				MultiMethodReportingDictation currentDictation = getCurrentDictation();
				if (currentDictation == null || mInterruptedDictation == null) {
					return;
				}
				UniversalWorkflowItemId universalItemId = mInterruptedDictation.getUniversalItemId();
				UniversalWorkflowItemId currentDictationItem = currentDictation.getUniversalItemId();
				if (!currentDictationItem.equals(universalItemId)) {
					DebugUtilities.printTrace("No need to resume the dictation after unlocking the session "
							+ "since the intterupted dictation [" + universalItemId  + "] has "
							+ " changed to [" + currentDictationItem + "] and is probably active by now.");
					return;
				}
				final MultiMethodReportingDictation dictation = currentDictation;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							dictation.resume();
						} catch (MultiMethodDictationException e) {
							DebugUtilities.printException("Could not resume dictation: " + dictation, e);
						}
					}
				});
			}

			public void sessionLocked() {
				mCanSwitchDictation = false;
				MultiMethodReportingDictation currentDictation = getCurrentDictation();
				mInterruptedDictation = currentDictation;
				if (currentDictation == null) {
					return;
				}
				final MultiMethodReportingDictation dictation = currentDictation;
				try {
					// invokeAndWait makes the lock call return only after the suspend finished; a
					// failure inside the suspend arrives as InvocationTargetException and is only
					// logged.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							suspendDictation(dictation);
						}
					});
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					DebugUtilities.printException("Error while suspending", e.getCause());
				}
			}
		};
	}
	
	/**
	 * Starts from the dictation's own text and audio position and replaces each with the GUI's
	 * text and the streamer position when those can be read, so one failed read still saves the
	 * other values.
	 */
	private void suspendDictation(final MultiMethodReportingDictation dictation) {
		String reportText = dictation.getReportText();
		try {
			reportText = getReportText(dictation.getUniversalItemId());
		} catch (MultiMethodReportingException e) {
			DebugUtilities.printException("Unexpected exception getting report text out of the GUI.", e);
		}

		long audioPosition = dictation.getAudioPosition();
		try {
			audioPosition = getAudioPosition(dictation);
		} catch (MultiMethodReportingException e) {
			DebugUtilities.printException("Unexpected exception getting audio position out of the GUI.", e);
		}

		try {
			dictation.suspend(reportText, audioPosition);
		} catch (MultiMethodDictationException e) {
			DebugUtilities.printException(
					"Unexpected exception saving report text and audio position in the dictation.", e);
		}
	}
	
	/**
	 * Any exception from the streamer state becomes a MultiMethodReportingException; the length is
	 * read only for the trace.
	 */
	private long getAudioPosition(MultiMethodReportingDictation dictation) throws MultiMethodReportingException {
		try {
			long position =  dictation.getStreamerState().getPosition();
			long length = dictation.getStreamerState().getLength();
			DebugUtilities.printTrace(" position is: " + position + "/" + length);
			return position;
		} catch (Exception e) {
			throw new MultiMethodReportingException("Unable to get the audio position", e);
		}
	}

	/**
	 * Remembers at lock time whether the dictionary dialog was open, hides it, and reopens it on
	 * unlock only if it had been open. Both steps run via invokeLater, so a lock followed by an
	 * unlock hides before it restores, and the flag is only touched on the event dispatch thread.
	 */
	private SessionLockListener createVisibilityLockListener() {
		return new SessionLockListener() {
			private boolean mWasVisible = false;

			public void sessionUnlocked() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (mWasVisible) {
							mVoiceRecognitionDictionaryDialog.setVisible(true);
						}
					}
				});
			}

			public void sessionLocked() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						mWasVisible = mVoiceRecognitionDictionaryDialog.isVisible();
						mVoiceRecognitionDictionaryDialog.setVisible(false);
					}
				});
			}
		};
	}
	
	private Callable createPrintJobIdCallable(final String externalId) {
		final Callable c = new Callable() {
			public Void call() throws Exception {
				try {
					ObjectId mModalJobId = null;
					final int maxAttempts = 10;
					final int delayTime = 1000;
					DebugUtilities.printTrace("Fetching Job ID for external ID: %s", externalId);

					// Polls at most ten times and sleeps one second after every lookup, including
					// a successful one. E.g. an id found on the third attempt costs three lookups
					// and three seconds, then the loop stops because the id is no longer null.
					for (int attempt = 0; attempt < maxAttempts && mModalJobId == null; attempt++) {
						mModalJobId = mComponentManager.getMModalServerJobId(externalId);
						Thread.sleep(delayTime);
					}

					if(mModalJobId != null) {
						DebugUtilities.printTrace("Job ID for external ID %s is: %s", externalId, mModalJobId);
					} else {
						DebugUtilities.printWarning("Job ID could not be found for external ID %s", externalId);
					}

				   } catch (MultiModalCommunicationException e) {
					   DebugUtilities.printException(e, "Unable to obtain a Job ID for external ID %s", externalId);
				   } catch (InterruptedException e) {
					   DebugUtilities.printException("Job ID retry process has been interrupted. Stopping", e);
				   }
				return null;
			}
		};
		return c;
	}
}
