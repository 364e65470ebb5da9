/*
 * Drives third-party dictation without manual release. It remembers orders whose dictation it has
 * found locked or has opened as an addendum, and when an order becomes current it opens dictation
 * only for those. It builds the dictation and addendum panels and opens them by itself when the
 * open strategy allows. It also keeps the panel's done action in step with local state events for
 * the order's workflow items. setThirdPartyDictation must be called before flagOrderAsCurrent or
 * any open action runs, since they use mDictationSystem without a null check. close forgets an
 * order, and release is not supported.
 */
package com.syrobex.rwl.integration;

import com.google.common.collect.ImmutableSet;
import com.syrobex.audio.ui.ThirdPartyAudioPanelListener;
import com.syrobex.audio.ui.ThirdPartyDictationAudioPanel;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class AutomaticSynchronizationStrategy implements ThirdPartyDictationSynchronizationStrategy {

    /**
     * Entries are added when the dictation system reports a lock or an addendum is opened, and
     * removed only by close. Lookups rely on the equals and hashCode of UniversalWorkflowItemId.
     */
    private final Set mAutomaticallyOpenedOrders = new HashSet();
    private final AutomaticOpenOrderStrategy mOpenOrderStrategy;
    /**
     * Stays null until setThirdPartyDictation is called.
     */
    private ThirdPartyDictationInterface mDictationSystem;

    /**
     * Both answers are the fixed flag. For example, with open set to true every dictation and
     * addendum panel opens itself, whatever partial value the addendum check receives.
     */
    public AutomaticSynchronizationStrategy(boolean open) {
        this(new AutomaticOpenOrderStrategy() {
            @Override
            public boolean shouldOpenDictation() {
                return open;
            }

            @Override
            public boolean shouldOpenAddendum(boolean partial) {
                return open;
            }
        });
    }

    public AutomaticSynchronizationStrategy(AutomaticOpenOrderStrategy strategy) {
        mOpenOrderStrategy = strategy;
    }

    @Override
    public void setThirdPartyDictation(ThirdPartyDictationInterface dictationSystem) {
        mDictationSystem = dictationSystem;
    }

    /**
     * Example: a locked order is added and opened. An unlocked order never seen before is only
     * traced. An order added earlier keeps opening even if its lock has since gone, until close
     * removes it.
     */
    @Override
    public void flagOrderAsCurrent(UniversalWorkflowItemId workflowItemId, WorklistLoadType loadType) {
        if (mDictationSystem.isLocked(workflowItemId)) {
            mAutomaticallyOpenedOrders.add(workflowItemId);
        }
        // We only want to open dictation if we've previously obtained/auto-opened the lock.
        if (mAutomaticallyOpenedOrders.contains(workflowItemId)) {
            mDictationSystem.openDictation(workflowItemId);
        } else {
            DebugManager.getDefault().printTrace("Not opening " + workflowItemId + " since the order does not have an SRS lock");
        }
    }

    @Override
    public AudioPanel buildDictationPanel(UniversalWorkflowItemId workflowItemId,
                                          boolean isFromUpdateDialog,
                                          ThirdPartyAudioPanelListener openCloseAction,
                                          LocalOrderStateTracker localOrderStateTracker,
                                          PreferenceNodeInterface preferenceNode,
                                          boolean displayProtocoling) {
        // Read once and used twice: to build the panel, and to skip auto-opening when a lock was
        // already attempted.
        boolean hasLockBeenAttempted = DictationSystemUtilities.hasLockBeenAttempted(workflowItemId, localOrderStateTracker);
        ThirdPartyDictationAudioPanel audioPanel = DictationSystemUtilities.buildMediatorDictationPanel(preferenceNode, openCloseAction,
                                                                               openCloseAction, hasLockBeenAttempted,
                                                                               createOpenDictationAction(workflowItemId),
                                                                               false, displayProtocoling);
        // The listener is given to the panel as well as registered with the tracker as a weak
        // listener. The panel therefore holds a direct reference to it for its own lifetime.
        LocalStateListener localOrderStateListener = createLocalOrderStateListener(workflowItemId, audioPanel.getDoneButtonAction());
        audioPanel.setLocalOrderStateListener(localOrderStateListener);
        localOrderStateTracker.addWeakListener(localOrderStateListener);
        // Auto-opens only when no lock has been attempted, the strategy agrees and the panel has
        // an open action. From the update dialog it fires that action directly with a null event.
        // Otherwise it asks the listener to acquire the lock.
        if (!hasLockBeenAttempted && mOpenOrderStrategy.shouldOpenDictation() && audioPanel.getOpenButtonAction() != null) {
            if (isFromUpdateDialog) {
                audioPanel.getOpenButtonAction().actionPerformed(null);
            } else {
                openCloseAction.acquireLock();
            }
        }
        return audioPanel;
    }

    @Override
    public AudioPanel buildAddendumPanel(UniversalWorkflowItemId workflowItemId,
            ThirdPartyAudioPanelListener openCloseAction, boolean partial) {
        // The finish action starts disabled. It is checked for null because the factory may return
        // none, and null is then passed on as is.
        Action finishAddendumAction = DictationSystemUtilities.createFinishAddendumAction(openCloseAction);
        if (finishAddendumAction != null) {
            finishAddendumAction.setEnabled(false);
        }
        Action openAddendumAction = DictationSystemUtilities.createOpenAddendumAction(openCloseAction, createOpenAddendumAction(workflowItemId),
                                                             finishAddendumAction, null);
        ThirdPartyDictationAudioPanel audioPanel =
                new ThirdPartyDictationAudioPanel(openAddendumAction, finishAddendumAction, null, AudioPanelMode.ADDENDUM);
        // Fires the panel's open action with a null event when the strategy allows, so callers get
        // a panel that is already open.
        if (mOpenOrderStrategy.shouldOpenAddendum(partial)) {
            audioPanel.getOpenButtonAction().actionPerformed(null);
        }
        return audioPanel;
    }

    @Override
    public void close(UniversalWorkflowItemId workflowItemId) {
        mAutomaticallyOpenedOrders.remove(workflowItemId);
    }

    @Override
    public void release(UniversalWorkflowItemId workflowItemId) {
        // Always throws, so callers must not use release with this strategy.
        throw new IllegalStateException("Can't release with automatic.");
    }

    /**
     * Opens dictation, then records the order so later flagOrderAsCurrent calls reopen it. It then
     * disables itself so it runs only once.
     */
    private Action createOpenAddendumAction(final UniversalWorkflowItemId workflowItemId) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mDictationSystem.openDictation(workflowItemId);
                mAutomaticallyOpenedOrders.add(workflowItemId);
                setEnabled(false);
            }
        };
    }

    /**
     * Unlike the addendum action, this one does not add the order to the opened set. It can run
     * any number of times.
     */
    private Action createOpenDictationAction(final UniversalWorkflowItemId workflowItemId) {
        return new AbstractAction() {
            {
                putValue(NAME, "Open to Dictate");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                mDictationSystem.openDictation(workflowItemId);
            }
        };
    }

    /**
     * All workflow item ids of the universal id are worked out once, up front. Events for any
     * other id are ignored. The event's id and state are cast to WorkflowItemId and LocalState, so
     * events carrying other types would throw. A null done action makes matching events do
     * nothing.
     */
    private static LocalStateListener createLocalOrderStateListener(final UniversalWorkflowItemId workflowItemId, final Action doneAction) {
        final ImmutableSet<WorkflowItemId> allWiis = WorklistOrderUtils.extractAllWorkflowItemIds(workflowItemId);
        return new LocalStateListener() {
            @Override
            public void stateChanged(LocalStateEvent anEvent) {
                WorkflowItemId wii = (WorkflowItemId) anEvent.getWorkflowItemId();
                if (!allWiis.contains(wii)) {
                    return;
                }
                if (doneAction != null) {
                    DictationSystemUtilities.updateDoneAction(doneAction, (LocalState) anEvent.getLocalState());
                }
            }
        };
    }


}
