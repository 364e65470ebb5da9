/*
 * Builds a Swing panel where a user files an image quality review for one worklist order. A top
 * label reports whether a review already exists. The check runs in the background through
 * checkForExistingReview, called by getContainer after invalidate. Below the label, updateState
 * swaps the content of a single container according to PanelState: New button, loading label,
 * form, sending label or load error. The form's options are fetched and sorted by layout sequence
 * in the background, and the Send action's enabled flag follows isPanelDirty through listeners on
 * the options and on the comments document. Sending builds a TechReview from the selections and
 * comments, submits it in the background, and brings the same form back if the submit fails.
 */
package com.syrobex.rwl.workflowquality;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.workflowqualityservice.lib.TechReviewServices2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class TechReviewPanel {

	private static final String NEW_BUTTON = "New";
	private static final String CANCEL_BUTTON = "Cancel";
	private static final String SEND_BUTTON = "Send";
	private static final String ACTIONS_TAKEN = "Actions Taken";
	private static final String COMMENTS = "Comments";
	private static final String LOADING = "Loading...";
	private static final String SENDING = "Sending...";
	private static final String ERROR_SENDING = "Error sending image quality review";
	private static final String ERROR_LOADING = "Error getting image quality form";
	/**
	 * Row count of the comments text area; its preferred height at this many rows becomes its
	 * minimum size.
	 */
	private static final int TEXT_COMPONENT_ROWS = 4;
	/**
	 * Pixels added to both the width and the height of the text area's minimum size to get the
	 * scroll pane's minimum size.
	 */
	private static final int SCROLLPANE_PADDING = 3;

	// services
	private final TechReviewServices2 mTechReviewServices;

	// view
	private final JComponent mContainer;
	/**
	 * Holds only the content of the current PanelState; updateState empties and refills it on
	 * every change.
	 */
	private final JComponent mStateComponentContainer;

	/**
	 * The three actions are created once and shared by every button built for them, so toggling
	 * mSendReviewAction's enabled flag also affects buttons built later.
	 */
	private final Action mLoadReviewFormAction;
	private final Action mCancelReviewAction;
	private final Action mSendReviewAction;

	// model
	private final WorklistOrder mReviewedOrder;
	private final JLabel mExistenceStatusLabel;
	/**
	 * Raw lists of option models, empty until a form load succeeds and then replaced on each load;
	 * isPanelDirty, createReview and resetUI all read them.
	 */
	private List mIssueOptions;
	private List mActionOptions;
	/**
	 * One document shared by every comments text area the panel builds, so the typed text survives
	 * form rebuilds until resetUI clears it.
	 */
	private final Document mComments;

	// components
	private PanelState mActivePanelState;
	/**
	 * Kept so that RESTORE_FAILED_TECH_REVIEW_SUBMISSION_STATE can show the same form instance
	 * again after a failed send.
	 */
	private JPanel mTechReviewForm;

	// flags
	private boolean mInvalidated = false;

	/**
	 * The constructor does not start the existence check, so the label reads the verifying text
	 * until checkForExistingReview runs, directly or through getContainer after invalidate.
	 */
	public TechReviewPanel(TechReviewServices2 techReviewServices, WorklistOrder reviewedOrder) {
		mTechReviewServices = techReviewServices;
		mIssueOptions = Collections.emptyList();
		mActionOptions = Collections.emptyList();
		mComments = new PlainDocument();
		installDocumentHandler(mComments);
		mReviewedOrder = reviewedOrder;

		mExistenceStatusLabel = new JLabel(TechReviewExistenceStatus.VERIFYING_EXISTENCE.getLabel());
		mStateComponentContainer = new JPanel(new GridBagLayout());
		mStateComponentContainer.setOpaque(false);

		mContainer = new JPanel(new GridBagLayout());
		// The status label takes row 0 with a 10 pixel bottom gap, and the state container sits in
		// row 1 beneath it.
		mContainer.add(mExistenceStatusLabel, new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(
				GridBagConstraints.HORIZONTAL, 1d, 0d).setInsets(0, 0, 10, 0).getConstraints());
		mContainer.add(mStateComponentContainer, new GridBagBuilder().setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1d,
				0d).getConstraints());

		// The actions must exist before resetUI runs, because resetUI and the document listener
		// both call updateSendButtonState, which dereferences mSendReviewAction.
		mLoadReviewFormAction = createLoadReviewFormAction();
		mCancelReviewAction = createCancelReviewAction();
		mSendReviewAction = createSendReviewAction();

		// At this point mActivePanelState is still null, so isPanelDirty returns false and Send
		// starts out disabled.
		resetUI();
		updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
	}

	/**
	 * Call this to indicate that the component should reload its data when it is next used.
	 */
	public void invalidate() {
		mInvalidated = true;
	}

	/**
	 * Returns null when nothing unsent is present; otherwise it returns the warning together with
	 * a command that can save or discard the input.
	 */
	public ClosingMetadata getClosingMetadata() {
		if (!isPanelDirty()) {
			return null;
		}
		return new ClosingMetadata(ClosingContext.TECH_REVIEW, "There is an unsent image quality review.", createCloseCommand());
	}

	/**
	 * The existence check is asynchronous, so the returned container's label only changes once the
	 * background call finishes.
	 */
	public JComponent getContainer() {
		if (mInvalidated) {
			checkForExistingReview();
			mInvalidated = false;
		}
		return mContainer;
	}

	/**
	 * Each option model receives its own action, and firing that action recomputes whether Send is
	 * enabled.
	 */
	private OptionModelUtil.OptionActionFactory createOptionActionFactory() {
		return new OptionModelUtil.OptionActionFactory() {
			@Override
			public Action createAction() {
				return new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateSendButtonState();
					}
				};
			}
		};
	}

	private void installDocumentHandler(Document document) {
		document.addDocumentListener(new DocumentListener() {
			// Attribute changes leave the text unchanged, so there is nothing to recompute here.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSendButtonState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSendButtonState();
			}
		});
	}

	private Action createLoadReviewFormAction() {
		return new AbstractAction(NEW_BUTTON) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// load tech review form
				updateState(PanelState.SHOW_LOADING_TECH_REVIEW_PANEL_STATE);
			}
		};
	}

	private Action createCancelReviewAction() {
		return new AbstractAction(CANCEL_BUTTON) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selections and comments are cleared first, so the next form opens empty.
				resetUI();
				updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
			}
		};
	}

	private Action createSendReviewAction() {
		return new AbstractAction(SEND_BUTTON) {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveReview();
			}
		};
	}

	/**
	 * Must run on the event dispatch thread. It empties the state container, builds the components
	 * for newState, records newState and then revalidates the layout. While a branch is building,
	 * mActivePanelState still holds the previous state.
	 */
	private void updateState(PanelState newState) {
		DebugManager.getDefault().printDebug("TechReviewPanel: Updating panel state: " + newState);

		EventQueueUtilities.ensureEventDispatcherThread();

		mStateComponentContainer.removeAll();

		switch (newState) {
			case SHOW_ERROR_LOADING_TECH_REVIEW_PANEL_STATE:
				buildErrorLoadingUi();
				break;

			case SHOW_NEW_REVIEW_BUTTON_STATE:
				buildNewButton();
				break;

			case SHOW_NEW_REVIEW_FORM_STATE:
				// A fresh form is built from the current option lists, while the restore branch
				// reuses the stored form so its selections stay as they were.
				mTechReviewForm = createNewTechReviewForm();
				buildFormFromPanel(mTechReviewForm);
				break;

			case SHOW_SENDING_REVIEW_STATE:
				buildLabel(SENDING);
				break;

			case SHOW_LOADING_TECH_REVIEW_PANEL_STATE:
				loadTechReviewFormElements();
				buildLoadingUi();
				break;

			case RESTORE_FAILED_TECH_REVIEW_SUBMISSION_STATE:
				buildFormFromPanel(mTechReviewForm);
				break;

			default:
				throw new IllegalStateException("Unknown panel state: " + newState.toString());
		}

		mActivePanelState = newState;
		mStateComponentContainer.revalidate();
	}

	/**
	 * Fetches every quality issue and action from the service off the event thread, sorts each
	 * collection with CUSTOM_USER_FIELD_COMPARATOR and wraps the entries as option models. An
	 * empty collection stays an empty list and skips createOptionModels. The callbacks run on the
	 * event thread and move the panel to the form on success or to the error view on failure.
	 */
	private void loadTechReviewFormElements() {
		CallableUtilities.execute(new Callable<Object[]>() {
			@Override
			public Object[] call() throws Exception {
				Collection qualityIssues = mTechReviewServices.getAllQualityIssues();
				Collection actions = mTechReviewServices.getAllActions();

				List issueOptions = Collections.emptyList();
				if (!qualityIssues.isEmpty()) {
					issueOptions = OptionModelUtil.createOptionModels(CollectionUtilities.sort(qualityIssues,
							CUSTOM_USER_FIELD_COMPARATOR), createOptionActionFactory());
				}

				List actionOptions = Collections.emptyList();
				if (!actions.isEmpty()) {
					actionOptions = OptionModelUtil.createOptionModels(CollectionUtilities.sort(actions,
							CUSTOM_USER_FIELD_COMPARATOR), createOptionActionFactory());
				}

				// Index 0 holds the issues and index 1 the actions; handleSuccess unpacks them by
				// those indexes.
				return new Object[] { issueOptions, actionOptions };
			}
		}, new CallAdapter<Object[]>() {
			@Override
			public void handleSuccess(Object[] object) {
				Object[] optionModels = object;
				// The option lists must be assigned before the state change, because
				// createNewTechReviewForm reads them.
				mIssueOptions = (List) optionModels[0];
				mActionOptions = (List) optionModels[1];
				updateState(PanelState.SHOW_NEW_REVIEW_FORM_STATE);
			}

			@Override
			public void handleException(Exception exception) {
				DebugManager.getDefault().printException("Failed to retrieve the Peer Review form elements. "
						+ "Displaying error panel", exception);
				updateState(PanelState.SHOW_ERROR_LOADING_TECH_REVIEW_PANEL_STATE);
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}

	private void buildLoadingUi() {
		mStateComponentContainer.add(new JLabel(LOADING), new GridBagBuilder().setLocation(0, 1).setAnchor(GridBagConstraints.WEST)
				.setFill(GridBagConstraints.NONE, 1d, 0d).getConstraints());
	}

	private void buildNewButton() {
		mStateComponentContainer.add(new JButton(mLoadReviewFormAction), new GridBagBuilder().setLocation(0, 1).setAnchor(
				GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1d, 0d).getConstraints());
	}

	/**
	 * Shows the New button in row 1 with the highlighted warning label in row 2 beneath it, so the
	 * user can retry the load.
	 */
	private void buildErrorLoadingUi() {
		JLabel errorLabel = new JLabel("<html>" + ERROR_LOADING + "</html>");
		errorLabel.setBackground(ColoredMetalTheme.getStatCaseHighlightColor());
		errorLabel.setOpaque(true);
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		errorLabel.setIcon(DesktopUtilitiesGuiCache.loadImage("warning.png"));

		buildNewButton();
		mStateComponentContainer.add(errorLabel, new GridBagBuilder().setLocation(0, 2).setAnchor(GridBagConstraints.WEST).setFill(
				GridBagConstraints.HORIZONTAL, 1d, 0d).getConstraints());
	}

	/**
	 * Layout rows: 1 holds the issue options, 2 and 3 the actions heading and options, 4 and 5 the
	 * comments heading and text area, and 6 the buttons in column 1. An option section is left out
	 * when its list is empty. The builder is reused, so each call overrides any setting that must
	 * differ from the previous one, such as fill BOTH for the text area and then NONE with
	 * LINE_END for the buttons.
	 */
	private JPanel createNewTechReviewForm() {
		JPanel reviewForm = new JPanel(new GridBagLayout());
		reviewForm.setOpaque(false);

		GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0d, 0.0d);

		if (!mIssueOptions.isEmpty()) {
			reviewForm.add(OptionModelUtil.buildOptionForm(mIssueOptions, false), builder.setLocation(0, 1).setSize(2, 1).setInsets(0,
					0, 10, 0).getConstraints());
		}

		if (!mActionOptions.isEmpty()) {
			reviewForm.add(new JLabel(ACTIONS_TAKEN), builder.setLocation(0, 2).setSize(2, 1).setInsets(0, 0, 5, 0).getConstraints());
			reviewForm.add(OptionModelUtil.buildOptionForm(mActionOptions, false), builder.setLocation(0, 3).setSize(2, 1).setInsets(0,
					0, 10, 0).getConstraints());
		}

		reviewForm.add(new JLabel(COMMENTS), builder.setLocation(0, 4).setSize(2, 1).setInsets(0, 0, 5, 0).getConstraints());

		JTextArea docWrapper = new JTextArea(mComments);
		docWrapper.setLineWrap(false);
		docWrapper.setRows(TEXT_COMPONENT_ROWS);
		docWrapper.setWrapStyleWord(true);
		docWrapper.setLineWrap(true);
		// The minimum size is pinned to the preferred size at TEXT_COMPONENT_ROWS rows, so the
		// grid bag layout cannot shrink the text area below that height.
		docWrapper.setMinimumSize(docWrapper.getPreferredSize());

		JScrollPane invisiblePane = new JScrollPane(docWrapper);
		// For example, if the text area's minimum size is 200 by 64, the scroll pane's minimum
		// size becomes 203 by 67.
		invisiblePane.setMinimumSize(new Dimension(docWrapper.getMinimumSize().width + SCROLLPANE_PADDING, docWrapper
				.getMinimumSize().height
				+ SCROLLPANE_PADDING));
		reviewForm.add(invisiblePane, builder.setLocation(0, 5).setSize(2, 1).setInsets(0, 0, 10, 0).setFill(
				GridBagConstraints.BOTH, 1d, 1d).getConstraints());
		reviewForm.add(buildFormButtonPanel(), builder.setLocation(1, 6).setFill(GridBagConstraints.NONE, 0d, 0d).setAnchor(
				GridBagConstraints.LINE_END).getConstraints());

		return reviewForm;
	}

	private void buildFormFromPanel(JPanel reviewForm) {
		GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1d, 0d);
		mStateComponentContainer.add(reviewForm, builder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
	}

	private JComponent buildFormButtonPanel() {
		// A 1 by 2 grid with a 5 pixel gap gives Send and Cancel equal widths.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.setOpaque(false);
		buttonPanel.add(new JButton(mSendReviewAction));
		buttonPanel.add(new JButton(mCancelReviewAction));
		return buttonPanel;
	}

	private void buildLabel(String labelText) {
		GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0d, 0d);
		// The builder's initial fill of NONE is overridden here with HORIZONTAL, and the label
		// spans 3 columns with a 5 pixel top gap.
		mStateComponentContainer.add(new JLabel(labelText), builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1d, 0d)
				.setSize(3, 1).setInsets(5, 0, 0, 0).getConstraints());
	}

	/**
	 * Input counts as unsent only while a form is shown, either newly built or restored. It does
	 * so when any issue or action is selected, or when DocumentUtil.getDocumentText returns
	 * non-null for the comments.
	 */
	private boolean isPanelDirty() {
		if (mActivePanelState != PanelState.SHOW_NEW_REVIEW_FORM_STATE
				&& mActivePanelState != PanelState.RESTORE_FAILED_TECH_REVIEW_SUBMISSION_STATE) {
			return false;
		}

		if (!OptionModelUtil.findSelectedOptions(mIssueOptions).isEmpty()) {
			return true;
		}

		if (!OptionModelUtil.findSelectedOptions(mActionOptions).isEmpty()) {
			return true;
		}

		return DocumentUtil.getDocumentText(mComments) != null;
	}

	private void updateSendButtonState() {
		// Called by the document listener, by each option's action and by resetUI, so Send is
		// enabled exactly while isPanelDirty holds.
		mSendReviewAction.setEnabled(isPanelDirty());
	}

	/**
	 * Discard clears the input and returns to the New button, save submits exactly as Send does,
	 * and cancel leaves the panel as it is.
	 */
	private CloseCommand createCloseCommand() {
		return new CloseCommand() {
			@Override
			public void discard() {
				resetUI();
				updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
			}

			@Override
			public void save() {
				DebugManager.getDefault().printTrace("Hit saveReview() through CloseCommand.");
				saveReview();
			}

			@Override
			public void cancel() {
				// no-op
			}
		};
	}

	/**
	 * Asks the service, off the event thread, whether the order's accession number already has a
	 * review, and logs how long the call took. On the event thread it then sets the top label to
	 * existing, not yet, or the error text. The panel state is not touched.
	 */
	public void checkForExistingReview() {
		CallableUtilities.execute(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				DebugManager.getDefault().printTrace("Verifying image quality review existence for " + mReviewedOrder);

				long startTime = System.currentTimeMillis();
				boolean hasTechReview = mTechReviewServices.hasTechReview(mReviewedOrder.getAccessionNumber());
				DebugManager.getDefault().printTrace(">> Verification took: " + (System.currentTimeMillis() - startTime) + " ms");

				return hasTechReview;
			}
		}, new CallAdapter<Boolean>() {

			@Override
			public void handleSuccess(Boolean hasTechReview) {
				DebugManager.getDefault().printTrace(
						String.format("Successfully verified for existing image quality review for acc# %s "
								+ "- image quality review exists=[%s]", mReviewedOrder.getAccessionNumber(),
								hasTechReview.booleanValue() ? "true" : "false"));

				TechReviewExistenceStatus statusEnum = hasTechReview.booleanValue() ? TechReviewExistenceStatus.EXISTING_REVIEW
						: TechReviewExistenceStatus.INEXISTING_REVIEW;
				mExistenceStatusLabel.setText(statusEnum.getLabel());
			}

			@Override
			public void handleException(Exception exception) {
				DebugManager.getDefault().printException(
						String.format("Error verifying for existing image quality review for acc# %s", mReviewedOrder
								.getAccessionNumber()), exception);
				mExistenceStatusLabel.setText(TechReviewExistenceStatus.ERROR_VERIFYING_EXISTENCE.getLabel());
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}

	/**
	 * The review is built inside the callable, so createReview reads the option models and the
	 * comments on the thread that CallableUtilities runs the callable on. After the callable is
	 * handed off, the panel shows the sending label.
	 */
	private void saveReview() {
		CallableUtilities.execute(new Callable<TechReview>() {
			@Override
			public TechReview call() throws Exception {
				DebugManager.getDefault().printTrace("Submitting new image quality review for " + mReviewedOrder);

				long startTime = System.currentTimeMillis();
				TechReview createdReview = mTechReviewServices.submitTechReview(createReview());
				DebugManager.getDefault().printTrace(
						">> Sending image quality review took: " + (System.currentTimeMillis() - startTime) + " ms");

				return createdReview;
			}
		}, new CallAdapter<TechReview>() {
			@Override
			public void handleSuccess(TechReview createdReview) {
				DebugManager.getDefault().printTrace(
						String.format("Successfully submitted image quality review: "
								+ "id = [%s], reviewer = [%s], reviewedOn = [%s]", createdReview.getId(), createdReview
								.getReviewer(), createdReview.getReviewedOn()));
				// On success the input is cleared and the label is set to existing directly, with
				// no new existence query.
				resetUI();
				mExistenceStatusLabel.setText(TechReviewExistenceStatus.EXISTING_REVIEW.getLabel());
				updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
			}

			@Override
			public void handleException(Exception exception) {
				// The error dialog is parented to the enclosing JFrame. resetUI is not called, so
				// the restored form keeps its selections and text for another attempt.
				MultiMonitorOptionDialog.showMessageDialog(GuiUtilities.getAncestorOfClass(mStateComponentContainer, JFrame.class),
						"<html>" + ERROR_SENDING + "<br>" + "Accession Number: " + mReviewedOrder.getAccessionNumber() + "</br>",
						ERROR_SENDING, JOptionPane.ERROR_MESSAGE);
				DebugManager.getDefault().printException("Error saving image quality review", exception);
				updateState(PanelState.RESTORE_FAILED_TECH_REVIEW_SUBMISSION_STATE);
			}
		}, Invoker.EVENT_THREAD_INVOKER);

		updateState(PanelState.SHOW_SENDING_REVIEW_STATE);
	}

	/**
	 * Combines the order details taken from mReviewedOrder, the selected issues and actions
	 * converted by TechReviewPanelUtil, and the comment text.
	 */
	private TechReview createReview() {

		TechReview techReview = new TechReview();

		techReview.setOrderInfo(OrderInfoExtractor.extractOrderInfo(mReviewedOrder));

		techReview.addAllQualityIssues(TechReviewPanelUtil.extractSelectedIssues(mIssueOptions));
		techReview.addAllActionsTaken(TechReviewPanelUtil.extractSelectedActions(mActionOptions));

		techReview.setComments(DocumentUtil.getDocumentText(mComments));

		return techReview;
	}

	/**
	 * Clears both sets of option selections and the comments, then recomputes the Send action's
	 * enabled flag.
	 */
	private void resetUI() {
		OptionModelUtil.resetOptionModels(mIssueOptions);
		OptionModelUtil.resetOptionModels(mActionOptions);
		DocumentUtil.resetDocumentText(mComments);
		updateSendButtonState();
	}

	/**
	 * Sorts by ascending layout sequence; for example, with sequences 3 and 1, the comparison
	 * gives 3 - 1 = 2, which is positive, so the field with sequence 1 comes first.
	 */
	private static final Comparator<CustomUserField> CUSTOM_USER_FIELD_COMPARATOR = new Comparator<CustomUserField>() {
		@Override
		public int compare(CustomUserField o1, CustomUserField o2) {
			return o1.getLayoutSequence() - o2.getLayoutSequence();
		}
	};

	/**
	 * Each value matches exactly one branch in updateState, and the default branch there throws
	 * for any value it does not handle.
	 */
	public enum PanelState {
		SHOW_NEW_REVIEW_BUTTON_STATE, SHOW_LOADING_TECH_REVIEW_PANEL_STATE, SHOW_ERROR_LOADING_TECH_REVIEW_PANEL_STATE,

		SHOW_NEW_REVIEW_FORM_STATE, SHOW_SENDING_REVIEW_STATE, RESTORE_FAILED_TECH_REVIEW_SUBMISSION_STATE;
	}

	/**
	 * Each value carries the text that the top status label shows for that outcome of the
	 * existence check.
	 */
	public enum TechReviewExistenceStatus {
		VERIFYING_EXISTENCE("Verifying for existing image quality review..."),
		EXISTING_REVIEW("An image quality review has been done"), INEXISTING_REVIEW("No image quality review yet"),
		ERROR_VERIFYING_EXISTENCE("Error while verifying for existing image quality review");

		private String mLabel;

		private TechReviewExistenceStatus(String label) {
			mLabel = label;
		}

		public String getLabel() {
			return mLabel;
		}
	}
}
