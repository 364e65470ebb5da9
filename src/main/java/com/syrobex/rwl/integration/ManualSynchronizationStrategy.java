/*
 * Keeps one external dictation system in step with the worklist through a shared
 * ThirdPartyDictationMediator, which tracks which order holds ownership. flagOrderAsCurrent may
 * open an order automatically at most once, recording each order it handles in a set that only
 * close clears. The panel builders wire open and done actions whose enabled state follows mediator
 * ownership events and local order state. In strict mode, opening is allowed only while the
 * mediator reports ownership available. setThirdPartyDictation should come first, because
 * flagOrderAsCurrent, the open actions and the available-ownership tooltip call the system without
 * a null check.
 */
package com.syrobex.rwl.integration;

import com.google.common.collect.ImmutableSet;
import com.syrobex.audio.ui.ThirdPartyAudioPanelListener;
import com.syrobex.audio.ui.ThirdPartyDictationAudioPanel;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.ThirdPartyDictationListener;
import com.syrobex.rwl.dictation.ThirdPartyDictationMediator;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.patientrecord.AudioPanelProducer;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ManualSynchronizationStrategy implements ThirdPartyDictationSynchronizationStrategy {
	private static final String OPEN_ORDER_ACTION_COMMAND = "OpenOrder";
	private static final KeyStroke OPEN_ORDER_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
	
	/**
	 * Holds the orders that flagOrderAsCurrent has already handled or refused to auto-open; an
	 * entry stops later calls from opening that order again until close removes it.
	 */
	private final Set mThirdPartyDictationBlacklist = new HashSet<>();
	/**
	 * When true, another order's ownership disables opening this one; when false, the open actions
	 * stay enabled while another order owns the system.
	 */
	private final boolean mStrictSynchronization;
	private final ThirdPartyDictationMediator mMediator;
	private ThirdPartyDictationInterface mDictationSystem;
	
	public ManualSynchronizationStrategy(ThirdPartyDictationMediator mediator) {
		this(mediator, false);
	}

	public ManualSynchronizationStrategy(ThirdPartyDictationMediator mediator, boolean strictSynchronization) {
		mMediator = mediator;
		mStrictSynchronization = strictSynchronization;
	}

	@Override
	public void setThirdPartyDictation(ThirdPartyDictationInterface dictationSystem) {
		mDictationSystem = dictationSystem;
	}
	
	@Override
	public void flagOrderAsCurrent(UniversalWorkflowItemId universalItemId, WorklistLoadType worklistLoadType) {
		// View, unknown or missing intentions never auto-open, but the order is still recorded, so
		// a later flag with a dictating load type does not open it either.
		if (worklistLoadType == null || worklistLoadType.equals(WorklistLoadType.UNKNOWN_INTENTION) 
				|| worklistLoadType.equals(WorklistLoadType.VIEW)) {
			mThirdPartyDictationBlacklist.add(universalItemId);
			return;
		}
		// With several dictations already open and ownership unavailable, the order is only
		// recorded. Example: 2 open dictations with ownership taken means no open, while 1 open
		// dictation falls through to the auto-open path, where the mediator decides.
		if (mDictationSystem.getNumberOfOpenDictations() > 1 && !isOwnershipAvailable()) {
			mThirdPartyDictationBlacklist.add(universalItemId);
		} else {
			if (mThirdPartyDictationBlacklist.contains(universalItemId)) {
				return;
			}
			// The order opens only if the mediator grants ownership, but it is recorded either
			// way, so a refused request is not retried on the next flag.
			if (makeThirdPartyOwner(universalItemId)) {
				mDictationSystem.openDictation(universalItemId);
			}
			mThirdPartyDictationBlacklist.add(universalItemId);
		}
	}

	@Override
	public AudioPanel buildDictationPanel(UniversalWorkflowItemId universalItemId, boolean readOnly,
			ThirdPartyAudioPanelListener audioPanelListener, LocalOrderStateTracker localOrderStateTracker,
			PreferenceNodeInterface dictationHardwarePreferences, boolean addendumEnabled) {
		// The open action built here requests ownership and opens the order on every click, unlike
		// the one-shot addendum variant.
		ThirdPartyDictationAudioPanel dictationPanel = DictationSystemUtilities.buildMediatorDictationPanel(
				dictationHardwarePreferences, audioPanelListener, audioPanelListener,
				DictationSystemUtilities.hasLockBeenAttempted(universalItemId, localOrderStateTracker), 
				createManualOrderOpenAction("Open to Dictate", universalItemId), true, addendumEnabled);
		Action doneAction = dictationPanel.getDoneButtonAction();
		LocalStateListener localOrderListener = createLocalOrderStateListener(universalItemId, doneAction);
		dictationPanel.setLocalOrderStateListener(localOrderListener);
		localOrderStateTracker.addWeakListener(localOrderListener);
		// In strict mode, open is enabled only while ownership is free; in non-strict mode it is
		// enabled unless this order already owns the system, so it is disabled for the current
		// owner at build time.
		boolean canOpenOrder = mStrictSynchronization ? isOwnershipAvailable() : !haveOwnership(universalItemId);
		dictationPanel.getOpenButtonAction().setEnabled(canOpenOrder);
		if (doneAction != null) {
			// Done starts enabled only for the order holding ownership.
			doneAction.setEnabled(haveOwnership(universalItemId));
		}
		addThirdPartyMediatorListener(universalItemId, dictationPanel.getOpenButtonAction(), doneAction);
		addShortcutKey(dictationPanel, dictationPanel.getOpenButtonAction());

		return dictationPanel;
	}

	@Override
	public AudioPanel buildAddendumPanel(final UniversalWorkflowItemId universalItemId, 
			ThirdPartyAudioPanelListener audioPanelListener, boolean raiseDialogOnCompleteFail) {
		// An order that already owns the system gets no addendum controls, so an empty panel is
		// returned.
		if (haveOwnership(universalItemId)) {
			return AudioPanelProducer.EMPTY_PANEL_PRODUCER.getAudioPanel(null, null);
		}
		Action doneButtonAction = DictationSystemUtilities.createFinishAddendumAction(audioPanelListener);
		// The tooltip is built with ownership false, since reaching here means this order is not
		// the owner.
		Action openButtonAction = DictationSystemUtilities.createOpenAddendumAction(audioPanelListener, 
				createManualOrderOpenAction(universalItemId), doneButtonAction, 
				buildOpenDictationActionToolTip(haveOwnership(universalItemId)));
		final ThirdPartyDictationAudioPanel dictationPanel = new ThirdPartyDictationAudioPanel(openButtonAction, 
				doneButtonAction, null, AudioPanelMode.ADDENDUM);
		Action panelOpenButtonAction = dictationPanel.getOpenButtonAction();
		Action panelDoneButtonAction = dictationPanel.getDoneButtonAction();
		// Non-strict mode always enables open; strict mode requires ownership to be free.
		panelOpenButtonAction.setEnabled(mStrictSynchronization ? isOwnershipAvailable() : true);
		if (panelDoneButtonAction != null) {
			panelDoneButtonAction.setEnabled(haveOwnership(universalItemId));
		}
		addThirdPartyMediatorListener(universalItemId, panelOpenButtonAction, panelDoneButtonAction);
		// The Ctrl+D binding checks availability itself, so the shortcut does nothing while the
		// mediator reports ownership unavailable, even in non-strict mode where the button stays
		// enabled.
		addShortcutKey(dictationPanel, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isOwnershipAvailable()) {
					return;
				}
				panelOpenButtonAction.actionPerformed(e);
			}
		});

		return dictationPanel;
	}

	@Override
	public void close(UniversalWorkflowItemId universalItemId) {
		// Releases this order through the mediator and forgets it, so a later flagOrderAsCurrent
		// can auto-open it again.
		mMediator.release(universalItemId);
		mThirdPartyDictationBlacklist.remove(universalItemId);
	}

	/**
	 * One-shot open for addendum panels: a click requests ownership and opens the order if
	 * granted, then the action disables itself either way, leaving mediator events to re-enable
	 * it.
	 */
	private Action createManualOrderOpenAction(final UniversalWorkflowItemId universalItemId) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 if (mMediator.setThirdPartyOwnership(universalItemId)) {
					mDictationSystem.openDictation(universalItemId);
				}
				 setEnabled(false);
			}
		};
	}
	
	/**
	 * Named open action for dictation panels; its tooltip reflects ownership at creation and is
	 * later updated by the mediator listener, and it stays enabled after a click.
	 */
	private Action createManualOrderOpenAction(String actionName, final UniversalWorkflowItemId universalItemId) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, actionName);
				putValue(Action.SHORT_DESCRIPTION, buildOpenDictationActionToolTip(haveOwnership(universalItemId)));
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (mMediator.setThirdPartyOwnership(universalItemId)) {
					mDictationSystem.openDictation(universalItemId);
				}
			}
		};
	}

	private LocalStateListener createLocalOrderStateListener(final UniversalWorkflowItemId universalItemId, 
			final Action doneAction) {
		// All workflow item ids of this order are gathered once, so events for any of its parts
		// are handled and events for other orders are ignored.
		final ImmutableSet<WorkflowItemId> allWiis = WorklistOrderUtils.extractAllWorkflowItemIds(universalItemId);
		return new LocalStateListener() {
			@Override
			public void stateChanged(LocalStateEvent localStateEvent) {
				WorkflowItemId workflowItemId = (WorkflowItemId) localStateEvent.getWorkflowItemId();
				if (!allWiis.contains(workflowItemId)) {
					return;
				}
				if (doneAction != null) {
					DictationSystemUtilities.updateDoneAction(doneAction, (LocalState) localStateEvent.getLocalState());
				}
				// Runs after updateDoneAction, so local state cannot leave Done enabled for an
				// order without ownership.
				if (!haveOwnership(universalItemId) && doneAction != null) {
					doneAction.setEnabled(false);
				}
			}
		};
	}

	private void addThirdPartyMediatorListener(final UniversalWorkflowItemId universalItemId, 
			final Action openAction, final Action doneAction) {
		// Keeps both buttons in step with ownership changes made by any order.
		ThirdPartyDictationListener thirdPartyDictationListener = new ThirdPartyDictationListener() {
			@Override
			public void ownershipAcquired(UniversalWorkflowItemId otherItemId) {
				// When another order takes ownership, Done is disabled and open stays available
				// only in non-strict mode, with a matching tooltip; this order acquiring ownership
				// changes nothing here.
				if (!universalItemId.equals(otherItemId)) {
					if (doneAction != null) {
						doneAction.setEnabled(false);
					}
					openAction.setEnabled(!mStrictSynchronization);
					openAction.putValue(Action.SHORT_DESCRIPTION, buildOpenDictationActionToolTip(
							!mStrictSynchronization));
				}
			}
			
			@Override
			public void ownershipReleased(UniversalWorkflowItemId otherItemId) {
				// Any release, whichever order it names, disables Done and re-enables open with
				// the available tooltip.
				if (doneAction != null) {
					doneAction.setEnabled(false);
				}
				openAction.setEnabled(true);
				openAction.putValue(Action.SHORT_DESCRIPTION, buildOpenDictationActionToolTip(true));
			}
		};
		mMediator.setListener(thirdPartyDictationListener, universalItemId);
	}
	
	private void addShortcutKey(JPanel dictationPanel, Action buttonAction) {
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+D work whenever the panel's window has focus, not only
		// when the panel itself has it.
		dictationPanel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(OPEN_ORDER_KEY_STROKE, OPEN_ORDER_ACTION_COMMAND);
		dictationPanel.getActionMap().put(OPEN_ORDER_ACTION_COMMAND, buttonAction);
	}
	
	/**
	 * With ownership available, the text names the dictation system plus the Ctrl+d hint;
	 * otherwise it names the owner's accession number, or falls back to a generic message when the
	 * mediator reports no owner.
	 */
	private String buildOpenDictationActionToolTip(boolean ownershipAvailable) {
		String openDictationToolTip = "Open this order in ";
		if (ownershipAvailable) {
			openDictationToolTip += mDictationSystem.getName() + " (Ctrl+d)";
		} else {
			UniversalWorkflowItemId owner = mMediator.getOwner();
			if (owner == null) {
				return "You are currently synchronized with another order";
			}
			openDictationToolTip = "You are currently synchronized with accession number "
					+ owner.getAccessionNumber();
		}
		return openDictationToolTip;
	}
	
	private boolean isOwnershipAvailable() {
		return mMediator.isOwnershipAvailable();
	}

	private boolean haveOwnership(UniversalWorkflowItemId universalItemId) {
		return mMediator.isThirdPartyOwner(universalItemId);
	}
	
	private boolean makeThirdPartyOwner(UniversalWorkflowItemId universalItemId) {
		return mMediator.setThirdPartyOwnership(universalItemId);
	}

	@Override
	public void release(UniversalWorkflowItemId universalItemId) {
		mMediator.releaseControl(universalItemId);
	}
}
