/*
 * Connects the worklist's dictation handling to an external dictation program. A subclass supplies
 * openDictationHook and may override signalMarkAsCompleted, while a synchronization strategy
 * receives flag, close and release calls, builds the dictation and addendum panels, and gets a
 * narrow callback view of this object from the constructor. Order events keep two maps in step:
 * flagOrderAsCurrentHook records the opened item and its closing-tab listener, and closeHook
 * removes both, so lookup, findUwii and getOrder resolve only orders that are open and not yet
 * closed. buildAudioPanel chooses a warning, dictation or addendum panel from the computed order
 * state, and each panel listener it creates routes lock requests and completion back into this
 * object.
 */
package com.syrobex.rwl.integration;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.syrobex.audio.ui.ThirdPartyAudioPanelListener;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.dictation.AbstractDictationSystem;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationLockController;
import com.syrobex.rwl.dictation.DictationState;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.OrderDictationState;
import com.syrobex.rwl.dictation.SpeechmikeButtonRelayManager;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public abstract class ThirdPartyDictationSystem
    extends AbstractDictationSystem {
        
    private final String mDictationSystemName;
    private final WorklistDataService mWorklistDataService;
    /**
     * Holds all the orders that are currently open in iV. There should only be one entry for each 
     * Order cached.
     */
    private final Map mOpenedDictationMap;
    /**
     * Keyed by UniversalWorkflowItemId itself, unlike mOpenedDictationMap, which is keyed by the
     * converted WorkflowItemId; both are raw maps, so reads need casts.
     */
    private final Map mOrderClosingTabListeners;
    /**
     * Public and final, so subclasses and callers share the same strategy instance that was handed
     * this object's callback view.
     */
    public final ThirdPartyDictationSynchronizationStrategy mSynchronizationStrategy;
                 
    /**
     * Delegates with textDictation set to false.
     */
    public ThirdPartyDictationSystem(final String dictationSystemName, 
                                     final WorklistDataService worklistDataService, 
                                     final WorklistErrorList worklistErrorList, 
                                     final LocalOrderStateTracker localOrderStateTracker,
                                     final NextOrderCommand nextOrderCommand,
                                     final PreferenceNodeInterface audioGUIPrefs,
                                     final DictationSystemPreferences dictPrefs,
                                     final DictationFinalizer dictationFinalizer,
                                     final ThirdPartyDictationSynchronizationStrategy thirdPartyDictationSynchronizationStrategy,
                                     final SessionIdTracker sessionIdTracker) {
        this(dictationSystemName, worklistDataService, worklistErrorList, localOrderStateTracker,
             nextOrderCommand, audioGUIPrefs, dictPrefs, dictationFinalizer, 
             thirdPartyDictationSynchronizationStrategy, sessionIdTracker, false);
    }
    
    public ThirdPartyDictationSystem(final String dictationSystemName,
                                     final WorklistDataService dataService,
                                     final WorklistErrorList worklistErrorList,
                                     final LocalOrderStateTracker localOrderStateTracker,
                                     final NextOrderCommand nextOrderCommand,
                                     final PreferenceNodeInterface audioGUIPrefs,
                                     final DictationSystemPreferences dictPrefs,
                                     final DictationFinalizer dictationFinalizer,
                                     final ThirdPartyDictationSynchronizationStrategy thirdPartyDictationSynchronizationStrategy,
                                     final SessionIdTracker sessionIdTracker, boolean textDictation) {
        // The base class gets the shared relay manager singleton, and the trailing false is passed
        // unchanged.
        super(dataService, worklistErrorList, localOrderStateTracker, 
              SpeechmikeButtonRelayManager.getInstance(), nextOrderCommand, audioGUIPrefs,
              dictPrefs, dictationFinalizer, sessionIdTracker, textDictation, false);
        mDictationSystemName = dictationSystemName;
        mSynchronizationStrategy = thirdPartyDictationSynchronizationStrategy;
        // The strategy sees only these four calls rather than the whole dictation system; each
        // call forwards to the outer instance.
        mSynchronizationStrategy.setThirdPartyDictation(new ThirdPartyDictationInterface() {
            private final ThirdPartyDictationSystem mDictationSystem = ThirdPartyDictationSystem.this;

            public String getName() {
                return mDictationSystem.mDictationSystemName;
            }
            
            public int getNumberOfOpenDictations() {
                return mDictationSystem.getNumberOfOpenDictations();
            }
            
            public void openDictation(final UniversalWorkflowItemId uwii) {
                mDictationSystem.openDictationHook(uwii);
            }
            
            // A missing lock controller counts as unlocked, and a controller that is not dictating
            // counts as unlocked too.
            public boolean isLocked(final UniversalWorkflowItemId uwii) {
                DictationLockController dlc = mDictationSystem.getDictationLockController(uwii);
                return dlc != null && dlc.isDictating();
            }
        
        });

        mOrderClosingTabListeners = Maps.newHashMap();
        mOpenedDictationMap = Maps.newHashMap(); 
        mWorklistDataService = dataService;
    }
    
    public final String getName() {
        return mDictationSystemName;
    }
    
    public final WorklistDataService getWorklistDataService() {
        return mWorklistDataService;
    }
    
    /**
     * A call back to the class extending ThirdPartyDictationSystem when an openDictation is called.
     */
    public abstract void openDictationHook(final UniversalWorkflowItemId uwii);
    
    /**
     * The lock controller may be null; the state algorithm receives it as is and decides which of
     * the three panels applies.
     */
    public final AudioPanel buildAudioPanel(final WorklistOrder worklistOrder,
                                            final UniversalWorkflowItemId itemId) {
                  
        DictationLockController dlc = getDictationLockController(itemId);
        OrderDictationState state = DictationSystemUtilities.determineThirdPartyOrderDictationState
                (worklistOrder, itemId, dlc, getOrderDictationStateAlgorithm());
        
        switch (state) {
            case WARNING_PANEL:       return buildWarningPanel(worklistOrder, dlc);
            case DICTATION:           return buildDictationPanel(itemId);
            // Whether a report already exists is passed through, so the strategy can build the
            // addendum panel differently for orders with and without a report.
            case ADDENDUM:            return buildAddendumPanel(itemId,
                                              WorklistOrderUtils.isReportAvailable(worklistOrder));
            // Reached only if the state enum has a value other than the three handled here.
            default: throw new IllegalStateException("unknown enum type: " + state);
        }
    }

    /**
     * Panel listeners acquire their lock through here, so an override also changes what every
     * listener created by this class does.
     */
    public DictationLockStatus acquireDictationLock(final UniversalWorkflowItemId itemId) {
        return setupBlockingDictation(itemId);
    }

    
    /**
     * A callback to the class extending ThirdPartyDictationSystem when a dictation is completed. 
     */
    public void signalMarkAsCompleted(final UniversalWorkflowItemId itemId) {};

    /**
     * Releases the order in the synchronization strategy.
     */
    public final void release(final UniversalWorkflowItemId itemId) {
        mSynchronizationStrategy.release(itemId);
    }
    
    /**
     * Flag order and open messages are handled in the ThirdPartyDictationSynchronizationStrategy. 
     * If mOrderClosingTabListeners already contains orderclosingTabListener for this order, 
     * we don't register the OrderClosingTabListener
     * but we still notify mSynchronizationStrategy for flagging this order as current
     */
    public final void flagOrderAsCurrentHook(final OrderEvent orderEvent) {
        // The opened map is keyed by the converted id, so flagging the same order again overwrites
        // its entry and keeps one entry per order.
        final UniversalWorkflowItemId itemId = orderEvent.getLoadedItemId();
        mOpenedDictationMap.put(WorklistOrderUtils.convert(itemId), itemId);
        // The first non-null listener registered for an item wins; later events for that item keep
        // it, and events without a listener register nothing.
        if (orderEvent.getOrderClosingTabListener() != null 
            && !mOrderClosingTabListeners.containsKey(itemId)) {
            mOrderClosingTabListeners.put(itemId, orderEvent.getOrderClosingTabListener());
        } 
        // The strategy is notified on every flag event, including repeats for an item that is
        // already registered.
        mSynchronizationStrategy.flagOrderAsCurrent(itemId, orderEvent.getLoadType());
    }
    
    public void closeHook(final OrderEvent orderEvent) {
        // Removing an id that was never flagged does nothing, and the strategy is still told to
        // close.
        mOpenedDictationMap.remove(WorklistOrderUtils.convert(orderEvent.getLoadedItemId()));
        mOrderClosingTabListeners.remove(orderEvent.getLoadedItemId());
        mSynchronizationStrategy.close(orderEvent.getLoadedItemId());
    }

    /** 
     * Returns a Set of all the UniversalWorkflowItemId that are currently open in iV.
     */
    public final ImmutableSet<UniversalWorkflowItemId> getOpenedUniversalItemIds() {
        // A snapshot copy, so iterating it is unaffected by later flag or close events.
        return ImmutableSet.copyOf(mOpenedDictationMap.values());
    }
    
    /**
     * Returns the UniversalWorkflowItemId (uwii) of the workflow item that is the same
     * as workflowID
     */
    public final UniversalWorkflowItemId lookup(final WorkflowItemId workflowId) {
        // Direct hash lookup on the converted key; returns null when the order is not open.
        return (UniversalWorkflowItemId) mOpenedDictationMap.get(workflowId);
    }

    /**
     * Returns an OrderClosingTabListener for a given uwii.
     */
    public final OrderClosingTabListener getOrderCloseTabListener(final UniversalWorkflowItemId itemId) {
        // Returns null when no listener was ever registered for the item or it has been closed.
        return (OrderClosingTabListener) mOrderClosingTabListeners.get(itemId);
    }

    /**
     * Every closing entry built in confirmClosingHook is tagged with this context.
     */
    public ClosingContext getClosingContext() {
        return ClosingContext.THIRD_PARTY_DICTATION;
    }
    
    public AudioPanel buildWarningPanel(final WorklistOrder worklistOrder,
                                        final DictationLockController dlc) {
        return DictationSystemUtilities.buildWarningPanel(worklistOrder, dlc, getLocalOrderStateTracker());
    }
    
    public AudioPanel buildDictationPanel(final UniversalWorkflowItemId itemId) {
        // The current flag is true only when this item equals the base class's current order; the
        // panel listener is newly created for each build.
        return mSynchronizationStrategy.buildDictationPanel(itemId, itemId.equals(getCurrentOrder()), 
                                                            createThirdPartyAudioPanelListener(itemId), 
                                                            getLocalOrderStateTracker(),
                                                            getAudioGuiPreferenceNode(), 
                                                            true);
    }
    
    public AudioPanel buildAddendumPanel(final UniversalWorkflowItemId itemId, 
                                         final boolean hasReport) {
        return mSynchronizationStrategy.buildAddendumPanel(itemId, 
                                                           createThirdPartyAudioPanelListener(itemId), 
                                                           hasReport);
    }
    
    /**
     * Produces one closing entry pairing the unsaved-dictation message with a command that can
     * save the dictation.
     */
    public List confirmClosingHook(final UniversalWorkflowItemId itemId, final boolean isAddendum) {
        return Collections.singletonList(new ClosingMetadata(getClosingContext(), 
                                         DictationSystemUtilities.createUnsavedDictationMessage(isAddendum), 
                                         createCommand(itemId, isAddendum)));
    }    
    
    public final CloseCommand createCommand(final UniversalWorkflowItemId universalItemId, 
                                            final boolean isAddendum) {
        // Only save acts: it completes the dictation through a fresh panel listener with no audio
        // format or data, so signalMarkAsCompleted also fires. Discard and cancel do nothing.
        return new CloseCommand() {
            public void save() {
                ThirdPartyAudioPanelListener dictationListener = createThirdPartyAudioPanelListener(universalItemId);
                dictationListener.dictationCompleted(null, null, false, isAddendum);
            }
        
            public void discard() {}
        
            public void cancel() {}
        };
    }    
    
    /**
     * Find the uwii that represents the same order as processedId.
     */
    public UniversalWorkflowItemId findUwii(final WorkflowItemId processedId) {
        // Linear scan over a snapshot of open items that returns the first match. Returns null
        // when nothing matches, including when processedId is null.
        for (Iterator i = getOpenedUniversalItemIds().iterator(); i.hasNext();) {
            UniversalWorkflowItemId uwii = (UniversalWorkflowItemId) i.next();
            if (sameOrder(processedId, uwii)) {
                return uwii;
            }
        }
        return null;     
    }
    
    /**
     * Compares by converting the universal id to a WorkflowItemId, so a null on either side gives
     * false instead of an exception.
     */
    public static boolean sameOrder(final WorkflowItemId workflowId, 
                                    final UniversalWorkflowItemId uwii) {
        if (workflowId == null) {
            return false;
        } else if (uwii == null) {
            return false;
        }
        return workflowId.equals(WorklistOrderUtils.convert(uwii));
    }
    
    public final ThirdPartyAudioPanelListener createThirdPartyAudioPanelListener(final UniversalWorkflowItemId itemId) {
        return new _ThirdPartyDictationAudioPanelListener(itemId);
    }
    
    /**
     * Each instance is bound to one item id and reaches the outer system for locking and
     * completion callbacks.
     */
    private class _ThirdPartyDictationAudioPanelListener 
        extends AbstractDictationSystem.BasicDictationAudioPanelListener  
        implements ThirdPartyAudioPanelListener {
        public _ThirdPartyDictationAudioPanelListener(final UniversalWorkflowItemId itemId) {
            super(itemId);
        }
        
        public DictationLockStatus acquireLock() {
            return ThirdPartyDictationSystem.this.acquireDictationLock(getItemId());
        }
        
        public void dictationCompleted(final AudioFormat format, final byte[] audioData, 
                                       final boolean addendum, final boolean isPartial) {
            // Base completion handling runs first, and only then is the subclass told the item is
            // completed.
            super.dictationCompleted(format, audioData, addendum, isPartial);
            signalMarkAsCompleted(getItemId());
        }
                
    }
    
    /**
     * Returns the UniversalWorkflowItemId of the workflowItemId if it is open.
     * @return  uwii that represents the opened order
     */
    public UniversalWorkflowItemId getOrder(final WorkflowItemId workflowItemId) 
    throws ThirdPartyMessageException {
        // Either returns an open item or throws; the query below serves only to explain why the
        // order could not be resolved.
        UniversalWorkflowItemId uwii = findUwii(workflowItemId);
        if (uwii != null) {
            return uwii;
        } else {
            // The cached order was not found. 
            // Query with the same accession number to report why the order is not available.
            final WorklistDataService dataService = getWorklistDataService(); 
            // Reports are not needed here, since only the order's existence and its patient are
            // checked.
            final WorklistOrder order = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(dataService, workflowItemId.getAccessionNumber());
            if (order == null) {
                // Order not found at all by accession number.
                throw new ThirdPartyMessageException(String.format("Order with accession number %s does not exist in MelvaVo Worklist.", workflowItemId.getAccessionNumber()));
            } else if (!order.getPatient().getPatientId().equals(workflowItemId.getPatientId())) {
                // The accession number exists but belongs to a different patient than the one
                // requested.
                throw new ThirdPartyMessageException(String.format(
                    "Order with accession number %s exists in MelvaVo Worklist, but is not associated with patient id %s.", workflowItemId.getAccessionNumber(), workflowItemId.getPatientId()));
            } else  {
                // The order exists and matches the patient but is not among the open items.
                throw new ThirdPartyMessageException(String.format("Order with accession number %s is not currently opened in MelvaVo Worklist.", workflowItemId.getAccessionNumber()));
            }
        }
    }
    
    /**
     * Returns false only when an addendum has started, or when the lock controller is dictating
     * and holds the lock; every other path logs an error and returns true. For example, a
     * controller that is dictating and unlocked after a failed lock attempt logs the warning text
     * and returns true.
     */
    public boolean isIllegalState(final UniversalWorkflowItemId itemId, final ThirdPartyLogger logger) { 
        DictationState dictationState = getDictationState(itemId);
        if (dictationState == null) {
            logger.printError("saved an order that we don't have registered as open. DictationState is null: " + itemId);
        } else if (dictationState.isAddendumStarted()) {
            return false;
        } else if (dictationState.getDictationLockController() != null) {
            DictationLockController dlc = dictationState.getDictationLockController();
            if (dlc.isDictating()) {
                if (dlc.isLocked()) {
                    return false;
                } else if (dlc.hasLockingAttemptFailed()) {
                    // The warning text built from the controller gives the reason the lock attempt
                    // failed.
                    logger.printError("saved an order that is in an illegal state - order is not locked and not an addendum: " + itemId 
                                             + " locking failed." + DictationSystemUtilities.buildWarningMessage(dlc));
                } else {
                    logger.printError("saved an order that is in an illegal state - order is \"isDictating\" but not locked"
                                             + " and not an addendum: " + itemId);
                }
            } else {
                logger.printError("saved an order that is in an illegal state - we did not start a dictation or addendum for this order: " + itemId);
            }
        } else {
            logger.printError("saved an order that is in an illegal state - dictationLockController is null when trying to save order's dictation: " + itemId);
        }
        return true;
    }
    
    /**
     * Names the dictation system twice, before and after the accession number.
     */
    public String buildSyncErrorMessage(final UniversalWorkflowItemId itemId) {
        return String.format("\nCould not synchronize with %s to open order with accession number %s.\n" +
                "Before dictating, make sure that the same order appears in MelvaVo and %s.\n", 
                getName(), itemId.getAccessionNumber(), getName());
    }
    
}
