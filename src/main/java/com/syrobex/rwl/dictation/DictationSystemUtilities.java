/*
 * Static helpers that build the Swing actions and panels for dictating an order, and the messages
 * shown when an order cannot be dictated. When a panel is built, the open-order action is wrapped
 * so that it acquires the dictation lock first, and only a successful lock enables the
 * mark-as-dictated action. Warning text comes either from the lock controller's last error or from
 * the order's own state and lock owners. Other helpers pick the dictation state for a third-party
 * system and decide whether recorded audio should be saved, asking the user first when it is
 * silent. No state is kept between calls.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.audio.ui.AcquireLockDelegate;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.audio.ui.DictationAudioPanelListener;
import com.syrobex.audio.ui.ThirdPartyDictationAudioPanel;
import com.syrobex.audio.ui.WarningPanel;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.OrderDictationStateAlgorithm;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.DictationLockStatus;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DictationSystemUtilities {

	/**
	 * Shared closing instruction, reused by the view-only warning and by the "can be dictated but
	 * was locked" message.
	 */
	private static final String TO_DICTATE_THIS_ORDER = "To dictate this order, close it, refresh the worklist, and then reopen the order.";
	private static final String VIEW_ONLY_WARNING = "This order was opened to view images only.\n\n" + TO_DICTATE_THIS_ORDER;
	/**
	 * Generic wording used when no lock type is known, and also the wording for the "dictatable"
	 * lock value.
	 */
	private static final String LOCKED_OR_RESERVED_MSG = "locked or reserved";
	public static final String DICTATION_ACTION = "dictation";
	public static final String ADDENDUM_ACTION = "addendum";

	/**
	 * Builds a third-party panel in DICTATION mode. An open action is merged in exactly when
	 * isHardDisabled is true or availableForTypingDictations is false. In that case the done
	 * action starts disabled and only the merged action's successful lock enables it. Otherwise
	 * the panel has no open action and done is enabled at once. Example: isHardDisabled false and
	 * available true give mergedOpenAction null, so done ends up enabled.
	 */
	public static ThirdPartyDictationAudioPanel buildMediatorDictationPanel(PreferenceNodeInterface pni,
			DictationAudioPanelListener delegate, AcquireLockDelegate acquireLockDelegate, boolean availableForTypingDictations, Action openAction,
			boolean isHardDisabled, boolean showNextOrderToggle) {
		// With the toggle off, nextOrderAction is null, and the mark-as-dictated action then
		// reports "next order" as unchecked.
		Action nextOrderAction = showNextOrderToggle ? DictationAudioPanelBuilder.buildNextOrderToggleButtonAction(pni) : null;
		Action doneAction = createMarkAsDictatedAction(delegate, nextOrderAction);
		if (doneAction != null) {
			// This enabled state is provisional; it is replaced below once it is known whether an
			// open action was merged.
			doneAction.setEnabled(availableForTypingDictations);
		}
		Action mergedOpenAction = null;
		if (isHardDisabled) {
			mergedOpenAction = mergeOpenOrderAction(openAction, doneAction, acquireLockDelegate);
		} else {
			if (!availableForTypingDictations) {
				mergedOpenAction = mergeOpenOrderAction(openAction, doneAction, acquireLockDelegate);
			}
		}

		ThirdPartyDictationAudioPanel dictationAudioPanel = new ThirdPartyDictationAudioPanel(mergedOpenAction, doneAction, nextOrderAction,
				AudioPanelMode.DICTATION);
		if (doneAction != null) {
			doneAction.setEnabled(mergedOpenAction == null);
		}
		return dictationAudioPanel;
	}

	/**
	 * A null local state means the tracker knows nothing of the order, so done is disabled; any
	 * non-null state enables it.
	 */
	public static void updateDoneAction(Action done, LocalState state) {
		done.setEnabled(
				state != null);
	}

	/**
	 * Wraps openAction so that a click acquires the dictation lock first. The name, tooltip and
	 * enabled state are copied from openAction once, at construction, and do not follow later
	 * changes to it.
	 */
	private static Action mergeOpenOrderAction(final Action openAction, final Action doneAction,
			final AcquireLockDelegate acquireLockDelegate) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, openAction.getValue(Action.NAME));
				putValue(Action.SHORT_DESCRIPTION, openAction.getValue(Action.SHORT_DESCRIPTION));
				setEnabled(openAction.isEnabled());
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				DictationLockStatus acquireLock = acquireLockDelegate.acquireLock();
				// The wrapper disables itself after every attempt, successful or not, so it works
				// once; on failure it stays disabled and openAction never runs.
				setEnabled(false);
				if (!acquireLock.isSuccess()) {
					return;
				}
				// The order is opened only while the lock is held, and done is enabled only after
				// the open, so the user cannot mark an unlocked order as dictated.
				openAction.actionPerformed(e);
				if (doneAction != null) {
					doneAction.setEnabled(true);
				}
			}
		};
	}

	/**
	 * The action reports a normal dictation as complete; the final false marks it as not an
	 * addendum. The next-order choice is read from the checkbox action at click time, not when the
	 * action is created.
	 */
	public static AbstractAction createMarkAsDictatedAction(final DictationAudioPanelListener delegate,
			final Action nextOrderCheckboxAction) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, "Mark as Dictated");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				delegate.dictationCompleted(null, null, 
						DictationSystemUtilities.extractIsCheckboxSelected(nextOrderCheckboxAction), false);
			}
		};
	}

	/**
	 * Create the open addendum action for the addendum panel.
	 */
	public static Action createOpenAddendumAction(final DictationAudioPanelListener delegate,
			final Action openAddendumAction, final Action doneButtonAction, final String localizedTooltip) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, "Start Addendum");
				putValue(Action.SHORT_DESCRIPTION, localizedTooltip);
				setEnabled(openAddendumAction.isEnabled());
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// The delegate learns that an addendum has started before the wrapped action opens
				// it. Done is enabled afterwards whether or not the wrapped action stayed enabled.
				delegate.startAddendum();
				openAddendumAction.actionPerformed(e);
				// follow the enabled state of the wrapped openAddendumAction
				setEnabled(openAddendumAction.isEnabled());
				if (doneButtonAction != null) {
					doneButtonAction.setEnabled(true);
				}
			}
		};
	}

	/**
	 * Same completion callback as a normal dictation, but with next-order false and the addendum
	 * flag true.
	 */
	public static Action createFinishAddendumAction(final DictationAudioPanelListener delegate) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, "Mark Addendum as Finished");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				delegate.dictationCompleted(null, null, false, true);
			}
		};
	}

	/**
	 * Reads the selected state stored under "SwingSelectedKey", the key Swing uses for
	 * Action.SELECTED_KEY. A null action counts as unchecked. A non-null action must hold a
	 * Boolean under that key, because the value is unboxed directly.
	 */
	private static boolean extractIsCheckboxSelected(Action action) {
		boolean isNextChecked = false;
		if (action != null) {
			isNextChecked = ((Boolean)action.getValue("SwingSelectedKey")).booleanValue();
		}
		return isNextChecked;
	}
	
	/**
	 * True once the order's local state has moved past unstarted, except when it is long-term
	 * parked.
	 */
	public static boolean hasLockBeenAttempted(WorkflowItemId itemId, LocalOrderStateTracker localOrderStateTracker) {
		LocalState localState = localOrderStateTracker.getLocalState(itemId);
		LocalState.checkExpectedStates(13);
		return !LocalStateTrackerUtilities.isUnstarted(localState) && localState != LocalState.LONG_TERM_PARKED;
	}

	/**
	 * True if any workflow item id extracted from the universal id has had a lock attempt. It
	 * stops at the first match and returns false when there are no ids.
	 */
	public static boolean hasLockBeenAttempted(UniversalWorkflowItemId patientExamId,
			LocalOrderStateTracker localOrderStateTracker) {
		for (Iterator iter = WorklistOrderUtils.extractAllWorkflowItemIds(patientExamId).iterator(); iter.hasNext();) {
			WorkflowItemId itemId = (WorkflowItemId) iter.next();
			if (hasLockBeenAttempted(itemId, localOrderStateTracker)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: user name U, lock state "dictate-locked" and order name CT give: Order "CT" is
	 * currently being dictated by U. An unrecognised lock state throws IllegalStateException.
	 */
	public static String buildLockingErrorMessage(String userFullName, String lockState, String orderName) {
		String quotedOrderName = "\"" + orderName + "\"";
		String userFriendlyLockStateMessage = buildUserFriendlyLockTypeMessage(lockState, "");
		return "Order " + quotedOrderName + " is currently " + userFriendlyLockStateMessage + " by " + userFullName + ".";
	}

	/**
	 * Order conditions are checked in a fixed priority: not yet completed, already dictated, then
	 * PACS synchronisation unfinished. The first match wins. If none applies, the message is built
	 * from the lock owners' usernames, joined with ", ", and the order's lock type.
	 */
	public static String buildWarningMessageWithLockOwner(WorklistOrder worklistOrder,
			LocalOrderStateTracker orderStateTracker) {
		String message = null;
		LocalState.checkExpectedStates(13);
		if (message == null && WorklistOrderUtils.isBeforeCm(worklistOrder)) {
			message = "This order cannot be dictated because it has not yet been completed.";
		}
		if (message == null && WorklistOrderUtils.hasBeenDictated(worklistOrder, orderStateTracker)) {
			message = "This order cannot be dictated because it is already dictated.";
		}
		if (message == null && WorklistOrderUtils.isTransitionState(worklistOrder, orderStateTracker)) {
			message = "This order cannot be dictated because synchronization with the PACS has not finished.";
		}

		message = message != null ? message : buildWarningMessage(StringJoin
				.collectionJoin(com.syrobex.datamodels.worklist.util.WorklistOrderUtils.getLockOwnersUsernames(worklistOrder), ", "),
				WorklistOrderUtils.getLockType(worklistOrder));
		return message;
	}

	/**
	 * With both owner and lock type non-blank, it reports the order as blocked, e.g. "...because
	 * it is currently reserved by U." Otherwise the order is called dictatable but locked at
	 * opening. Example: blank owner with "dictate-parked" gives "...it was saved as draft when you
	 * opened it.", followed by the reopen instruction.
	 */
	private static String buildWarningMessage(String lockOwnerUsername, String lockValue) {
		LocalState.checkExpectedStates(13);
		String message = null;
		if (!(StringCheck.isStringBlank(lockOwnerUsername) || StringCheck.isStringBlank(lockValue))) {
			message = "This order cannot be dictated because "
					+ buildUserFriendlyLockTypeMessage(lockValue, "it is currently ") + " by " + lockOwnerUsername
					+ ".";
		} else {
			String userFriendlyMessage = LOCKED_OR_RESERVED_MSG;
			if (!StringCheck.isStringBlank(lockValue)) {
				userFriendlyMessage = buildUserFriendlyLockTypeMessage(lockValue, "");
			}
			message = "This order can be dictated but it was " + userFriendlyMessage
					+ " when you " + "opened it.\n\n" + TO_DICTATE_THIS_ORDER;
		}
		return message;
	}

	/**
	 * Maps each of the four known lock values to wording, prefixed by verb. Any other value,
	 * including null, throws IllegalStateException.
	 */
	private static String buildUserFriendlyLockTypeMessage(String lockValue, String verb) {
		String userFriendlyMessage;
		if ("dictatable".equals(lockValue)) {
			userFriendlyMessage = verb + LOCKED_OR_RESERVED_MSG;
		} else if ("dictate-reserved".equals(lockValue)) {
			userFriendlyMessage = verb + "reserved";
		} else if ("dictate-locked".equals(lockValue)) {
			userFriendlyMessage = verb + "being dictated";
		} else if ("dictate-parked".equals(lockValue)) {
			userFriendlyMessage = verb + "saved as draft";
		} else {
			throw new IllegalStateException("Lock value invalid: " + lockValue);
		}
		return userFriendlyMessage;
	}

	/**
	 * Wraps the three-argument warning message in a WarningPanel.
	 */
	public static AudioPanel buildWarningPanel(WorklistOrder worklistOrder,
			DictationLockController dictationLockController, LocalOrderStateTracker orderStateTracker) {
		String message = buildWarningMessage(worklistOrder, dictationLockController, orderStateTracker);
		return new WarningPanel(message);
	}

	/**
	 * A lock error is rendered from its owner and lock state. Any other error returns its
	 * free-text string unchanged.
	 */
	public static String buildWarningMessage(DictationLockController dictationLockController) {
		LastError lastError = dictationLockController.getLastError();
		if (lastError.isLockError()) {
			return buildWarningMessage(lastError.mLockOwner, lastError.mLockState);
		}
		return lastError.mUnknownErrorString;
	}

	/**
	 * With no controller the order is view-only, so the warning is shown. While the controller's
	 * IO is unfinished, the state is computed from the order by algo. Once IO has finished, the
	 * controller must be either dictating or failed; any other case throws.
	 */
	public static OrderDictationState determineThirdPartyOrderDictationState(WorklistOrder worklistOrder,
			UniversalWorkflowItemId itemId, DictationLockController lockController, OrderDictationStateAlgorithm algo) {
		if (lockController == null) {
			return OrderDictationState.WARNING_PANEL;
		}
		if (!DefaultDictationLockController.isIoFinished(lockController)) {
			return algo.computeOrderDictationStateFromOrder(worklistOrder, itemId);
		}
		if (lockController.isDictating()) {
			return OrderDictationState.DICTATION;
		}
		if (lockController.hasLockingAttemptFailed()) {
			return OrderDictationState.WARNING_PANEL;
		}
		throw new IllegalStateException(
				"a Dictation lock controller must be locked or unable to get the lock if it is finished its IO.");
	}

	/**
	 * The addendum flag selects which unfinished-work wording is returned.
	 */
	public static String createUnsavedDictationMessage(boolean addendumInProgress) {
		String addendumIsFinished = "The dictation has not been marked as dictated.";//NON-NLS
		if (addendumInProgress){
			addendumIsFinished = "The addendum has not been marked as finished.";//NON-NLS
		}
		
		return addendumIsFinished;
	}
	
	/**
	 * The whole recording, from 0 to its length, is copied for the silence check. With no audio
	 * content it returns false without asking, so nothing is saved.
	 */
	public static boolean shouldSaveAudioAndWarn(StreamerState streamState, Component comp) {
		if (streamState.hasAudioContent()) {
			return shouldSaveAudioAndWarn(streamState.getCopyOfAudio(0, streamState.getLength()), streamState.getAudioFormat(), comp);
		} else {
			DebugManager.getDefault().printTrace("Empty audio content, save skipped.");
			return false;
		}
	}
	
	public static boolean shouldSaveAudioAndWarn(byte[] audio, AudioFormat format, Component comp) {
		boolean isSilent = AudioUtilities.isSilence(audio, format);
		return shouldSaveAudioAndWarn(isSilent, comp);
	}
	
	/**
	 * Non-silent audio returns true with no dialog. Silent audio asks the user in a dialog on the
	 * window that contains comp.
	 */
	public static boolean shouldSaveAudioAndWarn(boolean isSilentDictation, Component comp) {
		
		if (isSilentDictation) {
			
			final String warningMessageText = "The dictation is blank. Your speechmike may not be connected." +
				" \n\nSend blank dictation to the transcriptionist?";
			
			final String warningMessageTitle = "Blank Dictation";
			final int messageType = JOptionPane.QUESTION_MESSAGE;

			final String approveOption = "Send Blank Dictation"; 
			final String cancelOption = "Cancel";
			final Object[] options = {approveOption, cancelOption};
			final Window window = SwingUtilities.getWindowAncestor(comp);
			
			int selection = MultiMonitorOptionDialog.showOptionDialog(window, warningMessageText, warningMessageTitle, 
					JOptionPane.DEFAULT_OPTION, messageType, null, options, cancelOption);	
			
			// OK_OPTION is 0, which is the index of "Send Blank Dictation" in options. Cancel (1)
			// and closing the dialog (-1) therefore both return false.
			if (selection != JOptionPane.OK_OPTION){
				DebugManager.getDefault().printTrace("Silent audio content, save cancelled by user.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * One WarningPanel is created per returned panel, so every getComponent call gives the same
	 * component.
	 */
	public static AudioPanel buildLoadingAudioPanel() {
		return new AudioPanel() {

			private final WarningPanel mPanel = new WarningPanel("Loading...");

			@Override
			public JComponent getComponent() {
				return mPanel.getComponent();
			}

			@Override
			public AudioPanelMode getAudioPanelMode() {
				return AudioPanelMode.LOADING_PANEL;
			}
		};
	}

	/**
	 * A null controller means the order was opened only to view images. A failed lock attempt uses
	 * the controller's last error. Otherwise the message is derived from the order's state and
	 * lock owners.
	 */
	public static String buildWarningMessage(WorklistOrder worklistOrder,
			DictationLockController dictationLockController, LocalOrderStateTracker orderStateTracker) {
		if (dictationLockController == null) {
			return VIEW_ONLY_WARNING;
		} else if (dictationLockController.hasLockingAttemptFailed()) {
			return DictationSystemUtilities.buildWarningMessage(dictationLockController);
		} else {
			return DictationSystemUtilities.buildWarningMessageWithLockOwner(worklistOrder, orderStateTracker);
		}
	}
}
