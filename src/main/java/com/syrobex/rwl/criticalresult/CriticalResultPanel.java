/*
 * Runs a small state machine over one container: each updateState call asks
 * ResultCommunicationComponentBuilder or the strategy to fill the container with the view of the
 * new state (loading, saving, error, empty, add button, form or summaries). Loading and saving run
 * through CallableUtilities and report back on the event thread, and a successful save reloads the
 * list from the server. The form's components are created once and reused; openForm refills them
 * from a ResultCommunication before the strategy lays them out. The session state supplies the
 * choice lists and the session id.
 */
package com.syrobex.rwl.criticalresult;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFinding;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.criticalresult.CriticalResultPanelState;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The critical results of one order: their summaries, and the form that contacts the referring
 * physician (spoke to) or hands the result to an assistant. The strategy lays the form out and
 * reads it; this panel owns the components, the states and the calls to the service.
 */
public class CriticalResultPanel {

	/**
	 * Hour and minute first, then month, day and year, joined by the literal word "on".
	 */
	public static final DateFormat TIME_FIRST_DATE_FORMAT = new SimpleDateFormat("HH:mm 'on' MMM dd, yyyy");

	/**
	 * Placeholder first items of the level and finding combos; they are strings, so save sees no
	 * ResultPriorityLevel while one is selected.
	 */
	private static final String SELECT_LEVEL = "Select Level";
	private static final String SELECT_DIAGNOSIS = "Select Diagnosis";

	/**
	 * Supplies findings, priority levels, instructions, legacy priorities, finding availability
	 * and the session id.
	 */
	private final CriticalResultWorklistFeatureSessionState mSessionState;
	private final CriticalResultServiceWrapper mCriticalResultServices;
	private final CriticalResultPanelStrategy mStrategy;

	private final JPanel mContainer = new JPanel(new GridBagLayout());
	private final JRadioButton mSpokeToRadioButton = new JRadioButton("Spoke to");
	private final JTextField mSpokeToTextField = new JTextField(15);
	private final JRadioButton mSendToAssistantRadioButton = new JRadioButton("Send to assistant");
	private final JComboBox mInstructionComboBox = new JComboBox();
	private final JComboBox mFindingComboBox = new JComboBox();
	private final JComboBox mLegacyPriorityComboBox = new JComboBox();
	private final JComboBox mPriorityLevelComboBox = new JComboBox();
	private final JTextArea mCommentsTextArea = new JTextArea(3, 20);
	/**
	 * Bound to save(); the same button is handed to the strategy each time the form is laid out.
	 */
	private final AbstractButton mOkButton;

	/**
	 * Starts NOT_INITIALIZED so the first getCriticalResultComponent call loads.
	 */
	private CriticalResultPanelState mState = CriticalResultPanelState.NOT_INITIALIZED;
	private WorklistOrder mOrder;
	private boolean mReadOnly;
	/**
	 * Set by invalidate(); the next getCriticalResultComponent call reloads and clears it.
	 */
	private boolean mInvalidated = false;
	/**
	 * Results last loaded for the current order; each successful load replaces the list, with a
	 * null answer becoming an empty list.
	 */
	private List mResultCommunications = new ArrayList();
	/**
	 * What the open form edits: a new communication for Add, a new one built from the listed one
	 * for Modify, so Cancel leaves the listed summary untouched.
	 */
	private ResultCommunication mEditedCommunication;

	public CriticalResultPanel(CriticalResultWorklistFeatureSessionState sessionState,
			CriticalResultServiceWrapper criticalResultServices, CriticalResultPanelStrategy strategy) {
		mSessionState = sessionState;
		mCriticalResultServices = criticalResultServices;
		mStrategy = strategy;
		mContainer.setOpaque(false);
		// The group makes the two modes exclusive; Spoke to is selected at start.
		ButtonGroup group = new ButtonGroup();
		group.add(mSpokeToRadioButton);
		group.add(mSendToAssistantRadioButton);
		mSpokeToRadioButton.setSelected(true);
		// Editable so an instruction outside the list can be typed; save reads the editor text
		// rather than the selected item.
		mInstructionComboBox.setEditable(true);
		mFindingComboBox.setRenderer(new ResultFindingCellRenderer());
		mPriorityLevelComboBox.setRenderer(new ResultPriorityLevelListCellRenderer());
		mCommentsTextArea.setLineWrap(true);
		mCommentsTextArea.setWrapStyleWord(true);
		mOkButton = new JButton(new AbstractAction("OK") {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
	}

	/**
	 * Shows the results of the given order, loading them on first use and after invalidate().
	 */
	public JComponent getCriticalResultComponent(WorklistOrder order, boolean readOnly) {
		// The order and the read-only flag are replaced at every call, even while a form is open.
		mOrder = order;
		mReadOnly = readOnly;
		// Reloads on first use or after invalidate(); otherwise redraws from the cached results,
		// unless a form is open, so typed input survives.
		if (mState == CriticalResultPanelState.NOT_INITIALIZED || mInvalidated) {
			mInvalidated = false;
			load();
		} else if (!isEditing()) {
			showResults();
		}
		return mContainer;
	}

	public void invalidate() {
		// Only sets a flag; nothing reloads until the next getCriticalResultComponent call.
		mInvalidated = true;
	}

	/**
	 * An open form or a running save holds input that a reload would lose.
	 */
	public boolean canBeInvalidated() {
		return !isEditing() && mState != CriticalResultPanelState.SHOW_SAVING_STATE;
	}

	/**
	 * Returns null when no form is open, so the caller can close without asking.
	 */
	public ClosingMetadata getClosingMetadata() {
		if (!isEditing()) {
			return null;
		}
		// Save sends the form, discard drops it by redrawing the summaries, and cancel does
		// nothing, so the form stays open.
		return new ClosingMetadata(ClosingContext.CRITICAL_RESULT, "There is an unsent critical result communication.",
				new CloseCommand() {
					public void save() {
						CriticalResultPanel.this.save();
					}

					public void discard() {
						showResults();
					}

					public void cancel() {
					}
				});
	}

	private boolean isEditing() {
		// Only the open form counts as editing; a running save does not, which is why
		// canBeInvalidated checks SHOW_SAVING_STATE too.
		return mState == CriticalResultPanelState.SHOW_CONTACT_REF_PHYSICIAN_FORM_STATE;
	}

	private void updateState(CriticalResultPanelState state) {
		DebugManager.getDefault().printDebug("CriticalResultPanel: Updating panel state: " + state);
		// ensureEventDispatcherThread is called before mState changes; the load and save callbacks
		// reach this method through EVENT_THREAD_INVOKER.
		EventQueueUtilities.ensureEventDispatcherThread();
		mState = state;
		switch (state) {
		case SHOW_LOADING_STATE:
			ResultCommunicationComponentBuilder.insertLabel(mContainer, "Loading...");
			break;
		case SHOW_SAVING_STATE:
			ResultCommunicationComponentBuilder.insertLabel(mContainer, "Saving...");
			break;
		case SHOW_ERROR_STATE:
			ResultCommunicationComponentBuilder.insertLabel(mContainer, "Error communicating with the critical results server");
			break;
		case SHOW_NO_RESULT_COMMUNICATION_STATE:
			ResultCommunicationComponentBuilder.insertLabel(mContainer, "No critical results");
			break;
		case SHOW_CONTACT_REF_PHYSICIAN_CHECK_BOX_STATE:
			ResultCommunicationComponentBuilder.insertAddButtonOnlyGui(mContainer, new JCheckBox(createAddAction()));
			break;
		case SHOW_CONTACT_REF_PHYSICIAN_FORM_STATE:
			insertForm();
			break;
		case SHOW_RESULT_COMMUNICATIONS_STATE:
			List guis = new ArrayList();
			// A summary is editable only when the panel isn't read-only and the strategy can edit
			// critical results; the add button goes after the summaries and is left out when
			// read-only.
			for (Object result : mResultCommunications) {
				guis.add(ResultCommunicationComponentBuilder.buildSummaryPanel((ResultCommunication)result,
						!mReadOnly && mStrategy.isCapableOf(CriticalResultsAbility.EDIT_CRITICAL_RESULT),
						createModifyAction((ResultCommunication)result), mSessionState.getLegacyPriorities(), mStrategy));
			}
			if (!mReadOnly) {
				guis.add(new JButton(createAddAction()));
			}
			ResultCommunicationComponentBuilder.insertAllCriticalResults(mContainer, guis);
			break;
		default:
			// Any state without a case here, such as NOT_INITIALIZED, ends in this exception.
			throw new IllegalStateException("Unknown panel state: " + state);
		}
	}

	private void showResults() {
		// For example, no results in read-only mode shows "No critical results", no results
		// otherwise shows only the add checkbox, and one or more results show the summaries.
		if (!mResultCommunications.isEmpty()) {
			updateState(CriticalResultPanelState.SHOW_RESULT_COMMUNICATIONS_STATE);
		} else if (mReadOnly) {
			updateState(CriticalResultPanelState.SHOW_NO_RESULT_COMMUNICATION_STATE);
		} else {
			updateState(CriticalResultPanelState.SHOW_CONTACT_REF_PHYSICIAN_CHECK_BOX_STATE);
		}
	}

	private void load() {
		updateState(CriticalResultPanelState.SHOW_LOADING_STATE);
		// The accession number is read now, so the background call asks for the order that was
		// current when the load began.
		final String accessionNumber = mOrder.getAccessionNumber();
		CallableUtilities.execute(new Callable<List>() {
			public List call() throws Exception {
				return mCriticalResultServices.getCriticalResults(accessionNumber);
			}
		}, new CallAdapter<List>() {
			@Override
			public void handleSuccess(List results) {
				// A new list is made from the results, and a null answer becomes empty, so
				// showResults can call isEmpty.
				mResultCommunications = results == null ? new ArrayList() : new ArrayList(results);
				showResults();
			}

			@Override
			public void handleException(Exception e) {
				DebugManager.getDefault().printException("Could not load the critical results of " + accessionNumber, e);
				// The error view replaces the loading label; results cached earlier are kept.
				updateState(CriticalResultPanelState.SHOW_ERROR_STATE);
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}

	private Action createAddAction() {
		return new AbstractAction("Contact referring physician") {
			public void actionPerformed(ActionEvent e) {
				ResultCommunication resultCommunication = new ResultCommunication();
				// The new communication carries only the order's accession number; the form fills
				// in the rest.
				resultCommunication.setAccessionNumber(mOrder.getAccessionNumber());
				openForm(resultCommunication);
			}
		};
	}

	private Action createModifyAction(final ResultCommunication resultCommunication) {
		return new AbstractAction("Modify") {
			public void actionPerformed(ActionEvent e) {
				// The form edits a new ResultCommunication built from the listed one.
				openForm(new ResultCommunication(resultCommunication));
			}
		};
	}

	private void openForm(ResultCommunication resultCommunication) {
		mEditedCommunication = resultCommunication;
		// The finding and level combos get a placeholder first, so nothing real is chosen until
		// the user picks; the instruction and legacy priority combos have none.
		resetCombo(mFindingComboBox, SELECT_DIAGNOSIS, mSessionState.getResultFindings());
		resetCombo(mPriorityLevelComboBox, SELECT_LEVEL, mSessionState.getPriorityLevels());
		resetCombo(mInstructionComboBox, null, mSessionState.getInstructions());
		resetCombo(mLegacyPriorityComboBox, null, mSessionState.getLegacyPriorities());
		// a modified result keeps its level, finding and instruction
		if (resultCommunication.getLevel() != null) {
			// A level of null keeps the placeholder selected.
			mPriorityLevelComboBox.setSelectedItem(resultCommunication.getLevel());
		}
		// Compares the stored finding text with each finding's English label; with duplicate
		// labels the last match wins, and no match leaves the placeholder.
		for (Object finding : mSessionState.getResultFindings()) {
			if (((ResultFinding)finding).getLabel(ResultFieldLabel.Language.ENGLISH).getText().equals(resultCommunication.getFinding())) {
				mFindingComboBox.setSelectedItem(finding);
			}
		}
		// Set even when absent from the list; the editable combo then shows it as typed text.
		mInstructionComboBox.setSelectedItem(resultCommunication.getInstruction());
		mSpokeToTextField.setText(resultCommunication.getCommunicatedTo());
		mCommentsTextArea.setText(resultCommunication.getComment());
		updateState(CriticalResultPanelState.SHOW_CONTACT_REF_PHYSICIAN_FORM_STATE);
	}

	private static void resetCombo(JComboBox comboBox, String placeholder, ImmutableList items) {
		// Empties the combo before refilling, so reopening the form never duplicates entries; a
		// null placeholder adds none.
		comboBox.removeAllItems();
		if (placeholder != null) {
			comboBox.addItem(placeholder);
		}
		for (Object item : items) {
			comboBox.addItem(item);
		}
	}

	/**
	 * Both strategies read the same slots: the finding combo is shown by the editable form only,
	 * the legacy priority combo by the simple form only (unless the site has no priorities), and
	 * both place the contact component full width.
	 */
	private void insertForm() {
		// A new contact panel is built for each layout, while the radio buttons and the text field
		// inside it are reused.
		JPanel contactComponent = new JPanel();
		contactComponent.setLayout(new BoxLayout(contactComponent, BoxLayout.Y_AXIS));
		contactComponent.setOpaque(false);
		contactComponent.add(mStrategy.buildSpokeToPanel(mSpokeToRadioButton, new JLabel(":"), mSpokeToTextField));
		// The strategy is told whether the session has no instructions.
		contactComponent.add(mStrategy.buildSendToAssistantPanel(mSessionState.getInstructions().isEmpty(),
				mSendToAssistantRadioButton, new JLabel("Instruction:"), mInstructionComboBox));
		mStrategy.insertCriticalResultEditForm(mContainer, mSessionState.getLegacyPriorities().isEmpty(),
				mSpokeToRadioButton, mSendToAssistantRadioButton, mFindingComboBox,
				mSessionState.getResultFindingAvailability(), mLegacyPriorityComboBox, mPriorityLevelComboBox,
				new JScrollPane(mCommentsTextArea), contactComponent, mOkButton, new AbstractAction("Cancel") {
					public void actionPerformed(ActionEvent e) {
						// Cancel redraws from the cached results; the edited communication is
						// dropped with the form.
						showResults();
					}
				}, mEditedCommunication);
	}

	private String getFindingText() {
		// For example, a ResultFinding gives its English label text, the placeholder gives "Select
		// Diagnosis", and no selection gives an empty string.
		Object finding = mFindingComboBox.getSelectedItem();
		if (finding instanceof ResultFinding) {
			return ((ResultFinding)finding).getLabel(ResultFieldLabel.Language.ENGLISH).getText();
		}
		return finding == null ? "" : finding.toString();
	}

	private void save() {
		// The strategy decides validity; on invalid input save returns with the form still open.
		if (!mStrategy.isFormInputValid(mSendToAssistantRadioButton, mInstructionComboBox, getFindingText(),
				mPriorityLevelComboBox, mSpokeToRadioButton, mSpokeToTextField,
				mSessionState.getResultFindingAvailability())) {
			return;
		}
		final ResultCommunication resultCommunication = mEditedCommunication;
		final boolean spokeTo = mSpokeToRadioButton.isSelected();
		// An id means the communication came from the server through Modify, so it is updated
		// rather than submitted.
		final boolean editMode = resultCommunication.getResultCommunicationId() != null;
		// A ResultPriorityLevel is passed on as the level; the placeholder string is passed as
		// null.
		Object level = mPriorityLevelComboBox.getSelectedItem();
		// The editor text is read, so a typed instruction counts even when it isn't a list item.
		final String instruction = ((JTextComponent)mInstructionComboBox.getEditor().getEditorComponent()).getText();
		// The spoke-to name is passed only in Spoke to mode, and null otherwise.
		mStrategy.fillResultCommunicationFromGui(resultCommunication, mLegacyPriorityComboBox.getSelectedIndex(),
				getFindingText(), level instanceof ResultPriorityLevel ? (ResultPriorityLevel)level : null,
				mCommentsTextArea.getText(), spokeTo ? mSpokeToTextField.getText() : null);
		final Callable task;
		if (spokeTo) {
			// The session id is read here on the event thread, before the task runs.
			final String sessionId = mSessionState.getSessionInfoProvider().getSessionId();
			task = new Callable() {
				public Object call() throws Exception {
					return editMode ? mCriticalResultServices.updateCriticalResultAsDone(resultCommunication, sessionId)
							: mCriticalResultServices.submitCriticalResultAsDone(resultCommunication, sessionId);
				}
			};
		} else {
			// Only the assistant path stores the instruction on the communication; the strategy
			// builds the task that sends it.
			resultCommunication.setInstruction(instruction);
			task = mStrategy.sendToAssistant(resultCommunication, mSpokeToTextField.getText(), mOrder.getAccessionNumber(),
					instruction, String.valueOf(level), mCommentsTextArea.getText(), editMode, mCriticalResultServices);
		}
		// The saving state is set before the task starts, so canBeInvalidated is false while the
		// task runs.
		updateState(CriticalResultPanelState.SHOW_SAVING_STATE);
		CallableUtilities.execute(task, new CallAdapter() {
			@Override
			public void handleSuccess(Object result) {
				// Reloading replaces the cached list with the server's, so the saved result shows
				// as a summary.
				load();
			}

			@Override
			public void handleException(Exception e) {
				DebugManager.getDefault().printException("Could not save the critical result", e);
				// On failure the form is not restored; the error view replaces the saving label.
				updateState(CriticalResultPanelState.SHOW_ERROR_STATE);
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}
}
