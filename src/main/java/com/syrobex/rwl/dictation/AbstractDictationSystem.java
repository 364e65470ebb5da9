/*
 * Keeps one DictationState and one AudioPanel for each open worklist item, keyed by its item id,
 * and tracks which item is current. Workflow events drive the lifecycle: flagOrderAsCurrent
 * creates the state and, depending on the load type, starts a dictation or only prepares a lock
 * controller; flagOrderAsParked marks it parked; flagOrderAsClosed cancels and drops it. Saving,
 * signing and draft saving each build a SavingStrategy and run it through save(), which on success
 * hands the state to the transfer listener and forgets it locally. The lock manager and addendum
 * controller factories share one executor bounded at one task, and threadSafeCloseDictationSystem
 * waits on that executor. Subclasses supply the audio panel, the closing context and, where
 * needed, the closing confirmation.
 */
package com.syrobex.rwl.dictation;

import static com.syrobex.rwl.dictation.AudioPanelMode.EXTERNAL_AUDIO_PANEL;
import static com.syrobex.rwl.dictation.AudioPanelMode.WARNING_PANEL;
import static com.syrobex.rwl.dictation.SavingStrategyFactory.createDictationSaveStrategy;
import static com.syrobex.rwl.dictation.SavingStrategyFactory.createSaveDraftSaveStrategy;
import static com.syrobex.rwl.dictation.SavingStrategyFactory.createSignSaveStrategy;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Maps;
import com.syrobex.audio.ui.DictationAudioPanelListener;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.DefaultDictationState.AddendumControllerFactory;
import com.syrobex.rwl.dictation.DefaultDictationState.DictationLockManagerFactory;
import com.syrobex.rwl.dictation.transfermanager.FileAccessException;
import com.syrobex.rwl.dictation.transfermanager.OutOfSpaceException;
import com.syrobex.rwl.dictation.transfermanager.Supplier;
import com.syrobex.rwl.integration.multimethodreporting.ReportTextProvider;
import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.patientrecord.AudioPanelProducer;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.worklist.integration.OrderConfirmationUtilities;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowDictationControl;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.sound.sampled.AudioFormat;

/**
 * Both maps are plain HashMaps with no locking, so panel, save and close calls are expected on the
 * event dispatch thread, and several of them assert it.
 */
public abstract class AbstractDictationSystem implements DictationSystem {
    private final TransferManagerListener mTransferManagerListener;
    /**
     * Maps item id to DictationState. An entry is added by ensureDictationStateExists and removed
     * on close, on a failed blocking lock, or after a successful save, so its size is the count of
     * open dictations.
     */
    private final Map mDictationStates;

    private final NextOrderCommand mNextOrderCommand;
    
    private final WorklistDataService mWorklistDataService;
    /**
     * Created with a bound of 1 and shared with the lock manager and addendum controller factories
     * outside unit tests. threadSafeCloseDictationSystem also waits on it.
     */
    private final Executor mSerializingExecutor;
    /**
     * Maps item id to AudioPanel. It may briefly hold a loading panel while the real one is built,
     * and entries are dropped when the item closes.
     */
    private final Map mAudioPanels;
    
    private final DictationLockManagerFactory mLockManagerFactory;
    private final AddendumControllerFactory mAddendumControllerFactory;
    private final DictationFinalizer mDictationFinalizer;
    private final PreferenceNodeInterface mNodeInterface;
    private final WorklistErrorList mErrorList;
    private final LocalOrderStateTracker mLocalOrderStateTracker;
    private final SpeechmikeButtonRelayManager mSpeechmikeButtonRelayManager;
    /**
     * Fixed at construction: true only when linking was requested and both required services were
     * present at that time.
     */
    private final boolean mShouldStoreLinkingInformation;

    private final DictationSystemPreferences mDictationSystemPreferences;

    /**
     * May stay null. Each fire method and saveOrDiscardEverythingElse checks it before use.
     */
    private WorkflowDictationControl mDictationListener;
    /**
     * Set when an item becomes current. Cleared when any item is parked, or when the current item
     * closes.
     */
    private UniversalWorkflowItemId mCurrentUniversalItemId;

    public AbstractDictationSystem(WorklistDataService worklistDataService, WorklistErrorList errorList,
            LocalOrderStateTracker localOrderStateTracker,
            SpeechmikeButtonRelayManager speechmikeButtonRelayManager, NextOrderCommand nextOrderCommand,
            PreferenceNodeInterface dictationNode, DictationSystemPreferences dictationSystemPreferences,
            DictationFinalizer dictationFinalizer, SessionIdTracker sessionIdTracker, boolean unitTests,
            boolean shouldStoreLinkingInformation) {
        // Delegates with a null transfer listener, so the full constructor builds its own.
        this(worklistDataService, errorList, localOrderStateTracker, speechmikeButtonRelayManager, nextOrderCommand,
                dictationNode, dictationSystemPreferences, dictationFinalizer, null, sessionIdTracker,
                unitTests, shouldStoreLinkingInformation);
    }

    public AbstractDictationSystem(WorklistDataService worklistDataService, WorklistErrorList errorList,
            LocalOrderStateTracker localOrderStateTracker,
            SpeechmikeButtonRelayManager speechmikeButtonRelayManager, NextOrderCommand nextOrderCommand,
            PreferenceNodeInterface dictationNode, DictationSystemPreferences dictationSystemPreferences,
            DictationFinalizer dictationFinalizer, TransferManagerListener transferManagerListener,
            SessionIdTracker sessionIdTracker, boolean unitTests, boolean shouldStoreLinkingInformation) {
        mDictationSystemPreferences = dictationSystemPreferences;
        mErrorList = errorList;
        mNodeInterface = dictationNode;
        mLocalOrderStateTracker = localOrderStateTracker;
        mSpeechmikeButtonRelayManager = speechmikeButtonRelayManager;
        mNextOrderCommand = nextOrderCommand;
        mDictationFinalizer = dictationFinalizer;
        mDictationStates = Maps.newHashMap();
        mAudioPanels = Maps.newHashMap();
        mWorklistDataService = worklistDataService;
        // The same instance is handed to the factories below and later waited on at shutdown.
        mSerializingExecutor = new BoundedExecutor(1);

        // Discards every task it is given, so in unit tests nothing queued by the lock manager or
        // addendum controller ever runs.
        Executor noOpExecutor = new Executor() {
            @Override
            public void execute(Runnable unused) {
            }
        };

        Executor nextExecutor = (unitTests) ? noOpExecutor : mSerializingExecutor;
        mLockManagerFactory = new DefaultDictationLockManagerFactory(worklistDataService, nextExecutor,
                sessionIdTracker);
        mAddendumControllerFactory = new DefaultAddendumControllerFactory(mWorklistDataService,
                mLocalOrderStateTracker, nextExecutor);

        // A supplied listener is used as is. Otherwise one is built from the same tracker,
        // factories and error list, with batch support taken from the finalizer.
        if (transferManagerListener == null) {
            mTransferManagerListener = new TransferManagerListener(mLocalOrderStateTracker, mLockManagerFactory,
                    mAddendumControllerFactory, mErrorList, dictationFinalizer.supportsBatchSending());
        } else {
            mTransferManagerListener = transferManagerListener;
        }
        // The finalizer reports to the same listener that save() registers dictation states with.
        mDictationFinalizer.setTransferListener(mTransferManagerListener);
        // Computed once here, so services that become available later are not picked up.
        mShouldStoreLinkingInformation = determineShouldStoreLinkingInformation(shouldStoreLinkingInformation,
                worklistDataService);
    }

    @Override
    public final AudioPanelProducer getAudioPanelProducer() {
        // Each call returns a new producer, but all of them share this system's mAudioPanels map.
        return new AudioPanelProducer() {
            @Override
            public AudioPanel getAudioPanel(WorklistOrder order, UniversalWorkflowItemId itemId) {
                // mAudioPanels is not synchronized, so lookups and replacements must happen on the
                // event dispatch thread.
                EventQueueUtilities.ensureEventDispatcherThread();
                DebugManager.getDefault().printDebug("DictationSystem.getAudioPanel(" + order + "," + itemId + ")");
                AudioPanel audioPanel = (AudioPanel) mAudioPanels.get(itemId);
                // Panels in either of these two modes are placeholders and are rebuilt on the next
                // request; a panel in any other mode is returned again. For example, a panel
                // stored in WARNING_PANEL mode is replaced on the next call for that item id.
                List specialAudioPanelModes = CollectionUtilities.finalList(WARNING_PANEL, EXTERNAL_AUDIO_PANEL);

                // We either don't have an AudioPanel for this item
                // Or the AudioPanel is in a mode that may be replaced
                // ==> Allow the replacement and create a new one
                if (audioPanel == null || specialAudioPanelModes.contains(audioPanel.getAudioPanelMode())) {

                    if (audioPanel == null) {
                        DebugManager.getDefault().printDebug(
                                "DictationSystem.getAudioPanel() creates a new AudioPanel");
                    } else {
                        DebugManager.getDefault().printDebug(
                                "DictationSystem.getAudioPanel() replaces the AudioPanel with mode "
                                        + audioPanel.getAudioPanelMode());
                    }

                    // A loading panel stays in the map while the real panel is being built
                    audioPanel = DictationSystemUtilities.buildLoadingAudioPanel();
                    // Stored before buildAudioPanel runs, so a lookup made during the build finds
                    // the loading panel rather than the old entry or no entry.
                    mAudioPanels.put(itemId, audioPanel);
                    audioPanel = buildAudioPanel(order, itemId);
                    // Overwrites the loading panel with the built one. The built panel may itself
                    // be in a replaceable mode, and then it is rebuilt on the next request.
                    mAudioPanels.put(itemId, audioPanel);
                } else {
                    DebugManager.getDefault().printDebug(
                            "DictationSystem.getAudioPanel() reuses the existing AudioPanel with mode "
                                    + audioPanel.getAudioPanelMode());
                }
                return audioPanel;
            }
        };
    }

    @Override
    public final void flagOrderAsCurrent(OrderEvent event) {
        DebugManager.getDefault().printTrace("Dictation system flagging the item as current: " + event);
        // Recorded before the state is set up, so the hooks and any calls made during setup
        // already see this item as current.
        mCurrentUniversalItemId = event.getLoadedItemId();

        // Every load type, including VIEW, gets a state. A viewed item therefore counts in
        // getNumberOfOpenDictations until it closes.
        DictationState dictationState = ensureDictationStateExists(event.getLoadedItemId());
        // A null handler leaves any handler set earlier in place.
        if (event.getWorklistLockErrorHandler() != null) {
            dictationState.setWorklistLockingErrorHandler(event.getWorklistLockErrorHandler());
        }

        if (event.getLoadType() != null) {
            WorklistLoadType loadType = event.getLoadType();
            DebugManager.getDefault().printTrace("Detected a start dictation of type: " + loadType);
            // VIEW, and any type other than UNKNOWN_INTENTION and DICTATE, only gets the bare
            // state. UNKNOWN_INTENTION prepares a lock controller without starting a dictation,
            // and DICTATE starts the dictation.
            if (loadType != WorklistLoadType.VIEW) {
                if (loadType == WorklistLoadType.UNKNOWN_INTENTION) {
                    setupUnknownIntention(event);
                } else if (loadType == WorklistLoadType.DICTATE) {
                    setupADictation(event);
                }
            }
        }

        // The hook runs after setup but before the state is unparked, so a subclass still sees the
        // previous parked flag.
        flagOrderAsCurrentHook(event);
        dictationState.setParked(false);
        getSpeechmikeButtonRelayManager().setCurrentItem(event.getLoadedItemId());
    }

    @Override
    public final void flagOrderAsParked(OrderEvent event) {
        DebugManager.getDefault().printTrace("Dictation system flagging the item as parked: " + event);
        UniversalWorkflowItemId itemId = event.getLoadedItemId();
        // Cleared for whichever item is parked, not only when it matches the current one.
        mCurrentUniversalItemId = null;

        flagOrderAsParkedHook(event);
        // No state is created here, so parking an item that was never flagged current only updates
        // the relay manager.
        DictationState dictationState = getDictationState(itemId);
        if (dictationState != null) {
            dictationState.setParked(true);
        }
        getSpeechmikeButtonRelayManager().parkItem(itemId);
    }

    @Override
    public final void flagOrderAsClosed(OrderEvent event) {
        DebugManager.getDefault().printTrace("Dictation system flagging the item as close: " + event);
        UniversalWorkflowItemId loadedItemId = event.getLoadedItemId();

        // Dropped first, so a later getAudioPanel for the same id builds a fresh panel.
        mAudioPanels.remove(loadedItemId);

        DictationState dictationState = getDictationState(loadedItemId);
        if (dictationState != null) {
            // Cancelled before closeHook runs, so the hook sees a cancelled state that is still in
            // the map.
            dictationState.cancel();
        }
        closeHook(event);
        
        mDictationStates.remove(loadedItemId);
        getSpeechmikeButtonRelayManager().closeItem(loadedItemId);

        // Unlike parking, the current id is cleared only when the closed item is the current one.
        if (loadedItemId.equals(mCurrentUniversalItemId)) {
            mCurrentUniversalItemId = null;
        }
    }

    @Override
    public final void initialize() {
        mDictationFinalizer.initialize();
    }

    @Override
    public final void setDictationControl(WorkflowDictationControl listener) {
        mDictationListener = listener;
    }

    @Override
    public final int getNumberOfOpenDictations() {
        // Counts every state in the map, including view-only items and failed saves that were not
        // removed.
        return mDictationStates.size();
    }

    @Override
    public final Map getPendingItems() {
        return mDictationFinalizer.getPendingItems();
    }

    @Override
    public void threadSafeCloseDictationSystem() {
        try {
            mDictationFinalizer.shutdown();
        } catch (TimeoutException e) {
            DebugManager.getDefault().printException("Failed to shutdown Dictation Finalizer.", e);
        }
        DebugManager.getDefault().printTrace("Waiting for dictations to unlock..");

        // Execute a task as last operation to the "serialExecutor" that release a latch
        // so we can wait until this last task has been executed.
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable latchRunnable = new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        };
        // Queued behind whatever the lock manager and addendum controller factories have already
        // submitted.
        mSerializingExecutor.execute(latchRunnable);

        try {
            // Waits at most 15 seconds. On timeout only a warning is logged and the method returns
            // normally.
            if (!latch.await(15L, TimeUnit.SECONDS)) {
                DebugManager.getDefault().printWarning(
                        "Timeout while waiting for the mSerializingExecutor to finish running its tasks..");
            } else {
                DebugManager.getDefault().printTrace("Dictations have been unlocked.");
            }
        } catch (InterruptedException e) {
            // Do nothing
        }
    }
    
    @Override
    public void closeDictationSystem() {

        // Expects every item to have been closed first, which empties mDictationStates. Otherwise
        // it throws.
        EventQueueUtilities.ensureEventDispatcherThread();

        if (!mDictationStates.isEmpty()) {
            throw new IllegalStateException(
                    "Error: DictationSystem has not been shut down properly. There are still dictation states opened.");
        }
    }

    @Override
    public List confirmClosing(UniversalWorkflowItemId itemId) {

        DebugUtilities.printTrace("Dictation system confirming order closing: " + itemId);
        DictationState dictationState = getDictationState(itemId);

        if (dictationState == null) {
            return Collections.emptyList();
        }

        // An addendum must not hold a dictating lock. If it does, this throws instead of asking
        // the hook.
        if (dictationState.isAddendumStarted()) {
            boolean isDictating = dictationState.getDictationLockController() != null
                    && dictationState.getDictationLockController().isDictating();

            if (isDictating) {
                throw new IllegalStateException("Order " + itemId + " was open for addending. "
                        + "We should not have a lock on it.");
            }

            return confirmClosingHook(itemId, true);
        }

        // A plain dictation only needs confirmation while its lock controller reports that it is
        // dictating.
        if (dictationState.getDictationLockController() == null
                || !dictationState.getDictationLockController().isDictating()) {
            return Collections.emptyList();
        }

        return confirmClosingHook(itemId, false);
    }

    /**
     * Called from getAudioPanel on the event dispatch thread while a loading panel occupies the
     * item's slot.
     */
    public abstract AudioPanel buildAudioPanel(WorklistOrder order, UniversalWorkflowItemId universalItemId);

    /**
     * Only reached when confirmClosing finds an addendum or an active dictation. A subclass that
     * can reach those cases must override this method or confirmClosing.
     */
    public List confirmClosingHook(UniversalWorkflowItemId itemId, boolean isAddending) {
        throw new IllegalStateException(
                "If the sub-class doesn't override confirmClosing( ) " + "then they must override confirmClosingHook()");
    }

    /**
     * saveOrDiscardEverythingElse compares each metadata's context with this value and leaves
     * entries from this same context untouched.
     */
    public abstract ClosingContext getClosingContext();

    @Override
    public final OrderLinker createOrderLinker(PreferenceNodeInterface multiSiteSoftwareNode, Component mainComponent) {
        // Final entry point that always passes this system's data service to the overridable
        // factory.
        return createOrderLinkerSpi(mWorklistDataService, multiSiteSoftwareNode, mainComponent);
    }

    @Override
    public void flagOrderLinkingEnabled() {
        // Do nothing by default. To be overridden if needed.
    }

    public OrderLinker createOrderLinkerSpi(WorklistDataService worklistDataService,
            PreferenceNodeInterface multiSiteSoftwareNode, Component mainComponent) {
        // By default returns OrderLinker.IDENTITY. Subclasses override createOrderLinkerSpi to
        // supply another linker.
        return OrderLinker.IDENTITY;
    }

    /**
     * Returns null for an item that was never flagged current, or that has been closed or
     * successfully saved.
     */
    public final DictationState getDictationState(UniversalWorkflowItemId itemId) {
        return (DictationState) mDictationStates.get(itemId);
    }

    public final SpeechmikeButtonRelayManager getSpeechmikeButtonRelayManager() {
        return mSpeechmikeButtonRelayManager;
    }

    public final UniversalWorkflowItemId getCurrentOrder() {
        return mCurrentUniversalItemId;
    }

    @Override
    public DictationLockStatus acquireDictationLock(UniversalWorkflowItemId itemId) {
        // Default returns a fresh status without touching any lock. What that status reports is
        // decided by DictationLockStatus.
        return new DictationLockStatus();
    }

    /**
     * Called by flagOrderAsClosed after the state is cancelled and before the state and the relay
     * item are removed.
     */
    public void closeHook(OrderEvent event) {
    }

    /**
     * Tell the {@link DictationSystem} that we are working on a different item now.
     */
    public void flagOrderAsCurrentHook(OrderEvent event) {
    }

    /**
     * Tell the {@link DictationSystem} that we are not working on that item anymore.
     */
    public void flagOrderAsParkedHook(OrderEvent event) {
    }

    public final PreferenceNodeInterface getAudioGuiPreferenceNode() {
        return mNodeInterface;
    }

    /**
     * Returns null when the item has no state. The state itself may also return null before a
     * controller exists.
     */
    public final DictationLockController getDictationLockController(UniversalWorkflowItemId itemId) {
        DictationState dictationState = getDictationState(itemId);

        if (dictationState == null) {
            return null;
        }
        return dictationState.getDictationLockController();
    }

    public final LocalOrderStateTracker getLocalOrderStateTracker() {
        return mLocalOrderStateTracker;
    }

    public final OrderDictationStateAlgorithm getOrderDictationStateAlgorithm() {
        // The returned algorithm looks up the lock controller on every call, so it reflects locks
        // taken after it was created.
        return new OrderDictationStateAlgorithm() {
            @Override
            public OrderDictationState computeOrderDictationStateFromOrder(WorklistOrder order,
                    UniversalWorkflowItemId itemId) {
                return WorklistOrderUtils.computeOrderDictationState(order, mLocalOrderStateTracker,
                        getDictationLockController(itemId));
            }
        };
    }

    public final void startAddendum(UniversalWorkflowItemId itemId) {
        DictationState dictationState = getDictationState(itemId);

        // Throws rather than creating a state, because an addendum is only started on an item that
        // is still open.
        if (dictationState == null) {
            throw new IllegalStateException("Order " + itemId + " should still be opened by the "
                    + "dictation system.");
        }
        dictationState.startAddendum();
    }

    /**
     * Start a dictation that will also acquire a lock.
     * 
     * @param itemId
     *            the item to dictate.
     * @return the status of the lock acquisition.
     */
    public final DictationLockStatus setupBlockingDictation(UniversalWorkflowItemId itemId) {
        // Creates the state if needed. If the lock fails, the state is dropped so the item no
        // longer counts as open, and the status is returned for the caller to act on.
        DictationLockStatus dictationLockStatus = ensureDictationStateExists(itemId).startSynchronousDictation();
        if (!dictationLockStatus.isSuccess()) {
            mDictationStates.remove(itemId);
        }
        return dictationLockStatus;
    }

    private void setupADictation(OrderEvent event) {
        ensureDictationStateExists(event.getLoadedItemId()).startDictation();
    }

    private void setupUnknownIntention(OrderEvent event) {
        // Only prepares the lock controller, leaving the choice between viewing and dictating
        // open.
        ensureDictationStateExists(event.getLoadedItemId()).ensureDictationLockControllerExists();
    }
    
    /**
     * Looks up the state and creates it if missing. A new DefaultDictationState shares this
     * system's tracker and factories, and the linking flag fixed at construction.
     */
    private DictationState ensureDictationStateExists(UniversalWorkflowItemId itemId) {
        DictationState dictationState = getDictationState(itemId);

        if (dictationState != null) {
            return dictationState;
        }
        dictationState = new DefaultDictationState(itemId, mLocalOrderStateTracker, mLockManagerFactory,
                mAddendumControllerFactory, shouldStoreLinkingInformation());
        mDictationStates.put(itemId, dictationState);
        return dictationState;
    }

    private void goToNextOrder(UniversalWorkflowItemId orderToSave) {
        // Clear the worklist locking error handler before moving on.
        DictationState dictationState = getDictationState(orderToSave);
        if (dictationState != null) {
            dictationState.setWorklistLockingErrorHandler(null);
        }
        // Only reached from closeDictation, and only when the save was not a draft.
        mNextOrderCommand.nextOrder();
    }

    /**
     * Fire a dictation completed event to the dictation listener.
     */
    public final void fireDictationCompleted(UniversalWorkflowItemId itemId) {
        if (mDictationListener != null) {
            mDictationListener.dictationCompleted(itemId);
        }
    }

    /**
     * Fire a dictation opened event to the dictation listener.
     */
    public final void fireDictationOpened(UniversalWorkflowItemId itemId, OrderClosingTabListener tabListener) {
        if (mDictationListener != null) {
            mDictationListener.dictationOpened(itemId, tabListener);
        }
    }

    public final DictationSystemPreferences getDictationSystemPreferences() {
        return mDictationSystemPreferences;
    }

    /**
     * @return the errorList
     */
    public final WorklistErrorList getErrorList() {
        return mErrorList;
    }

    public void closeDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft,
            boolean shouldGoToNextOrder) {
        // Listeners are told the dictation completed even for drafts. For drafts only the move to
        // the next order is skipped.
        fireDictationCompleted(orderToSave);

        if (shouldGoToNextOrder && !isSaveDraft) {
            goToNextOrder(orderToSave);
        }
    }
    
    public final boolean saveDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft,
            AudioFormat audioFormat, byte[] audioBytes) {

        // Wraps the raw audio in a dictation strategy and goes through the shared private save
        // path.
        return saveDictation(orderToSave, isSaveDraft, createDictationSaveStrategy(orderToSave,
                isSaveDraft, audioFormat, audioBytes, mDictationFinalizer, shouldStoreLinkingInformation()));
    }

    public final boolean saveDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft, File audioFile) {
        return saveDictation(orderToSave, isSaveDraft, createDictationSaveStrategy(orderToSave, isSaveDraft, audioFile,
                mDictationFinalizer, shouldStoreLinkingInformation()));
    }

    /**
     * Returns false after showing an error dialog when the strategy fails. A missing lock instead
     * throws IllegalStateException out of save, and it is not caught here.
     */
    private final boolean saveDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft, SavingStrategy saving) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Only labels error messages: a draft save is reported as an addendum.
        String saveType = isSaveDraft ? "addendum" : "dictation";

        try {
            save(orderToSave, saveType, isSaveDraft, saving);
            return true;
        } catch (SaveStrategyException e) {
            showSaveStrategyError(e, isSaveDraft);
            return false;
        }
    }

    public final void saveAndCloseDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft,
            AudioFormat audioFormat, byte[] audioBytes, boolean shouldGoToNextOrder) {
        // Closing and moving on happen only after a successful save. On failure the dialog has
        // already been shown and the item stays open.
        if (saveDictation(orderToSave, isSaveDraft, audioFormat, audioBytes)) {
            closeDictation(orderToSave, isSaveDraft, shouldGoToNextOrder);
        }
    }

    /**
     * Save the current dictation, then close it and, if requested, go to the next order.
     */
    public final void saveAndCloseDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft,
            File audioFile, boolean shouldGoToNextOrder) {
        if (saveDictation(orderToSave, isSaveDraft, audioFile)) {
            closeDictation(orderToSave, isSaveDraft, shouldGoToNextOrder);
        }
    }

    public final void signAndCloseDictation(UniversalWorkflowItemId orderToSave,
            boolean isSaveDraft, ReportTextProvider reportTextProvider, String signatureDigest,
            boolean shouldGoToNextOrder) {
        // Same flow as saveAndCloseDictation, but it signs the report text instead of saving
        // audio.
        if (signDictation(orderToSave, isSaveDraft, reportTextProvider, signatureDigest)) {
            closeDictation(orderToSave, isSaveDraft, shouldGoToNextOrder);
        }
    }

    /**
     * Save the signed report using the strategy from createSignSaveStrategy().
     */
    public boolean signDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft,
            ReportTextProvider reportTextProvider, String signatureDigest) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The strategy carries the report text provider and signature digest, and the finalizer
        // does the actual sending.
        SavingStrategy signing = createSignSaveStrategy(orderToSave, mDictationFinalizer, isSaveDraft,
                reportTextProvider, signatureDigest, shouldStoreLinkingInformation());

        try {
            // The label differs from saveDictation: a non-draft here is called a signed report in
            // messages.
            save(orderToSave, isSaveDraft ? "addendum" : "signed report", isSaveDraft, signing);
            return true;
        } catch (SaveStrategyException e) {
            showSaveStrategyError(e, isSaveDraft);
            return false;
        }
    }

    /**
     * Save a draft using the strategy from createSaveDraftSaveStrategy().
     */
    public void saveDraftDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft, Supplier supplier) {
        EventQueueUtilities.ensureEventDispatcherThread();
        SavingStrategy saveDraft = createSaveDraftSaveStrategy(orderToSave, isSaveDraft, supplier,
                mDictationFinalizer, shouldStoreLinkingInformation());
        try {
            // Unlike the other save paths, the outcome is not returned. A failure only shows the
            // dialog.
            save(orderToSave, "save draft", isSaveDraft, saveDraft);
        } catch (SaveStrategyException e) {
            showSaveStrategyError(e, isSaveDraft);
        }
    }

    public final boolean shouldStoreLinkingInformation() {
        return mShouldStoreLinkingInformation;
    }

    private static void showSaveStrategyError(SaveStrategyException e, boolean isSaveDraft) {
        DebugUtilities.printException(e.getMessage(), e);

        // The draft flag only picks the dialog title. No parent component is given.
        MultiMonitorOptionDialog.showConfirmDialog(null, e.getMessage(),
                isSaveDraft ? "Addendum" : "Dictation error", -1, 0);
    }

    private void save(UniversalWorkflowItemId toSave, String saveType, boolean isSaveDraft,
            SavingStrategy strategy) throws SaveStrategyException {

        DictationLockController dictationLockController = getDictationLockController(toSave);

        // Non-draft saves require the lock to be held. Drafts skip this check and may run with no
        // lock controller at all.
        if (!isSaveDraft && (dictationLockController == null || !dictationLockController.isLocked())) {
            throw new IllegalStateException("Can't save/send a dictation if we don't have the lock! "
                    + ((dictationLockController == null) ? "dictationController == null !" : ""));
        }

        DictationState dictationState = getDictationState(toSave);
        if (dictationState != null) {
            // Registered with the transfer listener before the strategy runs, so the listener can
            // already reach the state while saving is in progress.
            mTransferManagerListener.addDictationState(toSave, dictationState);
        }

        // On error, the exception will be thrown, on success it will continue.
        saveSomething(toSave, saveType, strategy, isSaveDraft);
        // Only after a successful save does the state move to transferring and leave
        // mDictationStates. On failure it stays registered with the listener and stays open here.
        if (dictationState != null) {
            strategy.transitionToTransferring(dictationState);
            mDictationStates.remove(toSave);
        }
    }

    private static void saveSomething(UniversalWorkflowItemId toSave, String saveType, SavingStrategy saving,
            boolean isSaveDraft) throws SaveStrategyException {

        // Each failure kind becomes a SaveStrategyException with a message for the user. For
        // example, a save type of "dictation" on a full disk gives "Unable to save the dictation.
        // You do not have enough disk space..." followed by the file path.
        String fileGeneralErrorMessage = "Unable to save the " + saveType + ". ";
        try {
            saving.saveSomething();
        } catch (ReportTextProviderException e) {
            String message = fileGeneralErrorMessage + "Unable to retrieve the report.";
            throw new SaveStrategyException(message, e, saveType, toSave);
        } catch (OutOfSpaceException e) {
            String message = fileGeneralErrorMessage
                    + "You do not have enough disk space to finish .\nTry to free some space on your disk: "
                    + e.getFilePath();
            throw new SaveStrategyException(message, e, saveType, toSave);
        } catch (FileAccessException e) {
            String message = fileGeneralErrorMessage
                    + "You do not have write permission.\nCheck that you have the necessary permissions: "
                    + e.getFilePath();
            throw new SaveStrategyException(message, e, saveType, toSave);
        } catch (IOException e) {
            String message = fileGeneralErrorMessage + "An unknown error occurred.";
            throw new SaveStrategyException(message, e, saveType, toSave);
        }
    }

    public final boolean finishDictation(UniversalWorkflowItemId orderToSave, boolean isSaveDraft) {
        try {
            // Builds a dictation strategy with no audio format and no bytes. It skips save()'s
            // lock check, state transfer and error dialog, and any failure just returns false.
            SavingStrategy saving = createDictationSaveStrategy(orderToSave, isSaveDraft, null, null,
                    mDictationFinalizer, shouldStoreLinkingInformation());
            // The message built here with an empty save type is discarded, because the exception
            // is only turned into false.
            saveSomething(orderToSave, "", saving, isSaveDraft);
            return true;
        } catch (SaveStrategyException e) {
            return false;
        }
    }

    /**
     * Will *verify* with each ClosingMetadata if there are other panels that should be closed and with which method.
     * 
     * @param behavior
     *            whether the other panels should be saved, discarded or prompted for.
     */
    public void saveOrDiscardEverythingElse(UniversalWorkflowItemId currentOrder, CloseDictationBehavior behavior) {

        // Without a dictation listener there is nothing to ask, so nothing is closed.
        if (mDictationListener == null) {
            return;
        }
        List<ClosingMetadata> allClosingMetadatas = mDictationListener.confirmDictationClose(currentOrder);
        if (allClosingMetadatas.isEmpty()) {
            return;
        }
        List<ClosingMetadata> promptList = new ArrayList<ClosingMetadata>();
        // Entries from this system's own context, or without a close command, are left alone.
        // Entries from other contexts are saved, discarded or collected for prompting, according
        // to behavior.
        for (ClosingMetadata closingMetadata : allClosingMetadatas) {
            CloseCommand closeCommand = closingMetadata.getCloseCommand();
            ClosingContext context = closingMetadata.getContext();
            if (closeCommand == null || getClosingContext().equals(context)) {
                // An entry that has custom buttons but no command cannot be acted on, so this
                // throws.
                if (closeCommand == null && closingMetadata.hasCustomButtons()) {
                    throw new IllegalStateException("Can't save an closingMetadata \""
                            + closingMetadata.getReason() + "\" "
                            + "that has custom buttons but no CloseCommand.");
                }
            } else {
                DebugManager.getDefault().printDebug(
                        "Forcing " + context.toString().toLowerCase() + " panel to "
                                + behavior.toString().toLowerCase() + ".");
                if (CloseDictationBehavior.SAVE.equals(behavior)) {
                    closeCommand.save();
                } else if (CloseDictationBehavior.DISCARD.equals(behavior)) {
                    closeCommand.discard();
                } else if (CloseDictationBehavior.PROMPT.equals(behavior)) {
                    promptList.add(closingMetadata);
                }
            }
        }

        // Only the collected entries are shown. For example, with PROMPT, two entries from other
        // contexts and one from this system's own context, the dialog lists the two. With SAVE or
        // DISCARD the list stays empty and no dialog appears.
        if (CloseDictationBehavior.PROMPT.equals(behavior) && !promptList.isEmpty()) {
            // Show the closing dialog for the panels left to prompt for.
            OrderConfirmationUtilities.displayClosingDialog(promptList, null, false);
        }
    }

    private static boolean determineShouldStoreLinkingInformation(boolean shouldStoreLinkingInformation,
            WorklistDataService worklistDataService) {

        // Returns false at once when linking was not requested. No service is checked and no
        // warning is logged.
        if (!shouldStoreLinkingInformation) {
            return shouldStoreLinkingInformation;
        }

        // Linking information is only stored when both the WorkflowServices5 and the OrderLinkingService1 are available.
        if (worklistDataService.getWorkflowServices5() != null
                && worklistDataService.getOrderLinkingService().getOrderLinkingService1() != null) {
            return true;
        }

        // Each missing service gets its own warning, so when both are absent, two warnings are
        // logged before false is returned.
        if (worklistDataService.getWorkflowServices5() == null) {
            DebugUtilities
                    .printWarning("Dictation system is asked to store linking information but we don't have the WorkflowServices5."
                            + " Order linking action are disabled.");
        }

        if (worklistDataService.getOrderLinkingService().getOrderLinkingService1() == null) {
            DebugUtilities
                    .printWarning("Dictation system is asked to store linking information but we don't have the OrderLinkingService1."
                            + " Order linking related action are disabled.");
        }
        return false;
    }

    /**
     * Panel listener of one open order: starts its addendum, and saves and closes its dictation.
     * An addendum never moves on to the next order.
     */
    public class BasicDictationAudioPanelListener implements DictationAudioPanelListener {
        private final UniversalWorkflowItemId mItemId;

        public BasicDictationAudioPanelListener(UniversalWorkflowItemId itemId) {
            mItemId = itemId;
        }

        public final UniversalWorkflowItemId getItemId() {
            return mItemId;
        }

        public void startAddendum() {
            AbstractDictationSystem.this.startAddendum(mItemId);
        }

        public void dictationCompleted(AudioFormat streamFormat, byte[] audioByte, boolean automaticallyGoToNextOrder,
                boolean isAddendum) {
            // The addendum flag is passed as the draft flag, and the next-order move is forced off
            // for addenda. For example, with automaticallyGoToNextOrder true and isAddendum true,
            // the item is saved and closed but no next-order command runs.
            saveAndCloseDictation(mItemId, isAddendum, streamFormat, audioByte, automaticallyGoToNextOrder && !isAddendum);
        }
    }
}
