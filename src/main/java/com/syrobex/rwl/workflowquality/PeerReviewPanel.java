/*
 * Builds a Swing panel that lets a user write and send a peer review for one worklist order, and
 * shows whether a review already exists for it. A container holds a status label above a
 * sub-panel, and updateState clears and rebuilds that sub-panel for each PanelState: a New button,
 * a loading label, a load error, the review form, a sending label, or the kept form after a failed
 * send. Service calls run through CallableUtilities, and their event-thread callbacks move the
 * panel to the next state or update the label. These calls load the opinion and action choices,
 * submit the review and check whether one exists. The opinion and action option lists and the
 * comments document hold the form's input across rebuilds, and resetUI clears them.
 */
package com.syrobex.rwl.workflowquality;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.workflowquality.OptionModelUtil.OptionActionFactory;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.workflowqualityservice.lib.PeerReviewServices2;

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
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * @hidden
 */
public class PeerReviewPanel {
    /**
     * Texts for the buttons and labels built below; the two error texts appear in the load-error
     * label and in the send-failure dialog.
     */
    private static final String   NEW_BUTTON           = "New";
    private static final String   CANCEL_BUTTON        = "Cancel";
    private static final String   SEND_BUTTON          = "Send";
    private static final String   ACTIONS_TAKEN        = "Actions Taken";
    private static final String   COMMENTS             = "Comments";
    private static final String   LOADING              = "Loading...";
    private static final String   SENDING              = "Sending...";
    private static final String   ERROR_SENDING        = "Error sending peer review";
    private static final String   ERROR_LOADING        = "Error getting peer review form";

    /**
     * Row count given to the comments text area, which sets its preferred and minimum height.
     */
    private static final int TEXT_COMPONENT_ROWS = 4;
    /**
     * Pixels added to both the width and the height of the text area's minimum size to get the
     * scroll pane's minimum size.
     */
    private static final int SCROLLPANE_PADDING = 3;

    private final PeerReviewServices2 mPeerReviewServices;

    /**
     * Option models for opinions and actions. They stay empty until the form elements load, and a
     * successful load replaces them each time New is pressed. createReview reads the current
     * selections from them.
     */
    private List                  mOpinionOptions;
    private List                  mActionOptions;
    /**
     * Backing document of the comments text area; it outlives each rebuilt form, so typed text
     * stays until resetUI clears it.
     */
    private final Document        mComments;

    /**
     * Last state passed to updateState; isPanelDirty decides from it whether an unsent review is
     * showing.
     */
    private PanelState            mActivePanelState;
    private final JComponent              mContainer;
    private final JComponent              mStateComponentContainer;
    private final Action          mLoadReviewFormAction;
    private final Action          mCancelReviewAction;
    private final Action          mSendReviewAction;
    private final WorklistOrder   mReviewedOrder;

    private final JLabel          mExistenceStatusLabel;

    /**
     * Form built for SHOW_NEW_REVIEW_FORM_STATE; it is kept so
     * RESTORE_FAILED_SUBMISSION_PANEL_STATE can show it again, with the user's input, after a
     * failed send.
     */
    private JPanel mPeerReviewForm;

    /**
     * Set by invalidate; the next getContainer call starts an existence check and clears it.
     */
    private boolean               mInvalidated = false;

    /**
     * @hidden
     */
    public PeerReviewPanel(final PeerReviewServices2 peerReviewServices, final WorklistOrder order) {
        mPeerReviewServices = peerReviewServices;
        // Both lists must be non-null before resetUI runs, since it resets them and reads the
        // first opinion; here both are empty, so resetUI only clears the comments document.
        mOpinionOptions = Collections.emptyList();
        mActionOptions = Collections.emptyList();
        mComments = new PlainDocument();
        resetUI();

        mReviewedOrder = order;

        // Starts with the verifying text until checkForExistingReview or a successful send
        // replaces it.
        mExistenceStatusLabel = new JLabel(PeerReviewExistenceStatus.VERIFYING_EXISTENCE.getLabel());

        // The sub-panel is transparent, so the container's background shows behind each state's
        // components.
        mStateComponentContainer = new JPanel(new GridBagLayout());
        mStateComponentContainer.setOpaque(false);

        mContainer = new JPanel(new GridBagLayout());
        mContainer.add(mExistenceStatusLabel, new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 10, 0).getConstraints());
        mContainer.add(mStateComponentContainer, new GridBagBuilder().setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());

        // The actions are created before the first updateState because the New button built for
        // that state uses mLoadReviewFormAction.
        mLoadReviewFormAction = createShowLoadingReviewFormAction();
        mCancelReviewAction = createCancelReviewAction();
        mSendReviewAction = createSendReviewAction();
        
        updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
    }

    /**
     * @hidden
     */
    public JComponent getContainer() {
        // Only an invalidated panel triggers a new existence check; repeated calls without
        // invalidate just return the same container.
        if (mInvalidated) {
            // TODO Figure out whether to automatically go back from SHOW_NEW_REVIEW_FORM_STATE to SHOW_NEW_REVIEW_BUTTON_STATE, to avoid resetting the review when invalidate is called multiple times without existing review dialog box.
            checkForExistingReview();
            mInvalidated = false; // TODO move this in the call back of checkForExistingReview in the case of successful db call
        }
        return mContainer;
    }

    /**
     * @hidden
     */
    public void invalidate() {
        mInvalidated = true;
    }

    /**
     * @hidden
     */
    public ClosingMetadata getClosingMetadata() {
        // Returns null when no form is showing; otherwise returns metadata whose close command can
        // discard, send or keep the unsent review.
        if (!isPanelDirty()) {
            return null;
        }

        return new ClosingMetadata(ClosingMetadata.ClosingContext.PEER_REVIEW, "There is an unsent peer review.",
                createCloseCommand());
    }

    /**
     * Pressing New starts loading the form elements and shows the loading label.
     */
    private Action createShowLoadingReviewFormAction() {
        return new AbstractAction(NEW_BUTTON) {
            public void actionPerformed(final ActionEvent e) {
                updateState(PanelState.SHOW_LOADING_REVIEW_FORM_STATE);
            }
        };
    }

    /**
     * Cancel clears all inputs and returns to the New button.
     */
    private Action createCancelReviewAction() {
        return new AbstractAction(CANCEL_BUTTON) {
            public void actionPerformed(final ActionEvent e) {
                resetUI();
                updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
            }
        };
    }

    private Action createSendReviewAction() {
        return new AbstractAction(SEND_BUTTON) {
            public void actionPerformed(final ActionEvent e) {
                saveReview();
            }
        };
    }

    /**
     * Drops whatever the previous state added to the sub-panel and builds the components of the
     * new one. For example, pressing New goes from SHOW_NEW_REVIEW_BUTTON_STATE to
     * SHOW_LOADING_REVIEW_FORM_STATE, and the load callback then goes on to the form state or the
     * error state.
     */
    private void updateState(PanelState newState) {
        DebugManager.getDefault().printDebug("PeerReviewPanel: Updating panel state: " + newState);
        EventQueueUtilities.ensureEventDispatcherThread();
        mStateComponentContainer.removeAll();

        switch (newState) {
            case SHOW_LOADING_REVIEW_FORM_STATE:
                // The load is handed off before the loading label is built; its callbacks call
                // updateState again with the form or the error state.
                loadPeerReviewFormElements();
                buildLoadingUi();
                break;
            case SHOW_ERROR_LOADING_REVIEW_FORM_STATE:
                buildErrorLoadingUi();
                break;
            case SHOW_NEW_REVIEW_BUTTON_STATE:
                buildNewButton();
                break;
            case SHOW_NEW_REVIEW_FORM_STATE:
                // A fresh form is built each time from the current option lists.
                mPeerReviewForm = createNewPeerReviewForm();
                buildFormFromPanel(mPeerReviewForm);
                break;
            case SHOW_SENDING_REVIEW_STATE:
                buildLabel(SENDING);
                break;
            case RESTORE_FAILED_SUBMISSION_PANEL_STATE:
                // Reuses the kept form instead of building a new one, so the selections and text
                // from the failed send stay as they were.
                buildFormFromPanel(mPeerReviewForm);
                break;
            default:
                throw new IllegalStateException("Unknown State: " + newState);
        }

        // Recorded after the components are built; revalidate makes the sub-panel lay out its new
        // children.
        mActivePanelState = newState;
        mStateComponentContainer.revalidate();
    }

    /**
     * Fetches all opinions and all actions in one callable, sorts each by layout sequence and
     * turns it into option models. An empty collection stays an empty list, so the form leaves
     * that section out. The two lists come back as a two-element array with opinions first, and
     * handleSuccess unpacks them in that order before showing the form. Any exception shows the
     * load error instead.
     */
    private void loadPeerReviewFormElements() {
        CallableUtilities.execute(new Callable() {
            public Object call() throws Exception {
                Collection opinions = mPeerReviewServices.getAllOpinions();
                Collection actions = mPeerReviewServices.getAllActions();

                List opinionOptions = Collections.emptyList();
                if (!opinions.isEmpty()) {
                    opinionOptions = OptionModelUtil.createOptionModels(CollectionUtilities.sort(opinions, CUSTOM_USER_FIELD_COMPARATOR), OPTION_ACTION_FACTORY);
                }

                List actionOptions = Collections.emptyList();
                if (!actions.isEmpty()) {
                    actionOptions = OptionModelUtil.createOptionModels(CollectionUtilities.sort(actions, CUSTOM_USER_FIELD_COMPARATOR), OPTION_ACTION_FACTORY);
                }

                return new Object[] { opinionOptions, actionOptions };
            }
        }, new CallAdapter() {
            public void handleSuccess(final Object result) {
                Object[] array = (Object[]) result;
                mOpinionOptions = (List) array[0];
                mActionOptions = (List) array[1];
                updateState(PanelState.SHOW_NEW_REVIEW_FORM_STATE);
            }

            public void handleException(final Exception e) {
                DebugManager.getDefault().printException("Failed to retrieve the Peer Review form elements. Displaying error panel", e);
                updateState(PanelState.SHOW_ERROR_LOADING_REVIEW_FORM_STATE);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    private void buildLoadingUi() {
        mStateComponentContainer.add(new JLabel(LOADING), new GridBagBuilder().setLocation(0, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
    }

    private void buildNewButton() {
        mStateComponentContainer.add(new JButton(mLoadReviewFormAction), new GridBagBuilder().setLocation(0, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
    }

    /**
     * Shows the New button again at row 1 with the warning label under it at row 2, so the user
     * can retry loading.
     */
    private void buildErrorLoadingUi() {
        final JLabel errorMsg = new JLabel("<html>" + ERROR_LOADING + "</html>");
        errorMsg.setBackground(ColoredMetalTheme.getStatCaseHighlightColor());
        errorMsg.setOpaque(true);
        errorMsg.setHorizontalAlignment(SwingConstants.CENTER);
        errorMsg.setIcon(DesktopUtilitiesGuiCache.loadImage("warning.png"));
        buildNewButton();
        mStateComponentContainer.add(errorMsg, new GridBagBuilder().setLocation(0, 2).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
    }

    /**
     * Rows are numbered as sections are added. With both lists non-empty, opinions take row 0, the
     * actions label row 1, the actions form row 2, the comments label row 3, the text area row 4
     * and the buttons row 5. With no opinions, each of those moves up one row. The builder is
     * reused, so each add resets the location, size and insets it needs.
     */
    private JPanel createNewPeerReviewForm() {
        final JPanel peerReviewForm = new JPanel(new GridBagLayout());
        peerReviewForm.setOpaque(false);

        GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        int row = 0;
        if (!mOpinionOptions.isEmpty()) {
            // Opinions span both columns; after they are added, the first opinion's action is
            // marked selected, so one opinion is chosen from the start.
            peerReviewForm.add(OptionModelUtil.buildOptionForm(mOpinionOptions, true),
                    builder.setLocation(0, row++).setSize(2, 1).setInsets(0, 0, 10, 0).getConstraints());

            
            // By default, we always pick the first option
            ((OptionModel) mOpinionOptions.get(0)).getAction().putValue(Action.SELECTED_KEY, true);
        }

        if (!mActionOptions.isEmpty()) {
            peerReviewForm.add(new JLabel(ACTIONS_TAKEN), builder.setLocation(0, row++).setSize(2, 1).setInsets(0, 0, 5, 0).getConstraints());
            peerReviewForm.add(OptionModelUtil.buildOptionForm(mActionOptions, false), builder
                    .setLocation(0, row++).setSize(2, 1).setInsets(0, 0, 10, 0).getConstraints());
        }

        peerReviewForm.add(new JLabel(COMMENTS), builder.setLocation(0, row++).setSize(2, 1).setInsets(0, 0, 5, 0).getConstraints());

        // The area is bound to the shared comments document and wraps at word boundaries. Its
        // minimum size is pinned to its preferred size for the set rows, so it does not shrink
        // below that height.
        final JTextArea area = new JTextArea(mComments);
        area.setLineWrap(false);
        area.setRows(TEXT_COMPONENT_ROWS);
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        area.setMinimumSize(area.getPreferredSize());

        final JScrollPane commentsScrollPane = new JScrollPane(area);
        commentsScrollPane.setMinimumSize(new Dimension(area.getMinimumSize().width + SCROLLPANE_PADDING,
                area.getMinimumSize().height + SCROLLPANE_PADDING));
        // Only the comments scroll pane takes extra vertical space (fill BOTH, weighty 1.0).
        peerReviewForm.add(commentsScrollPane, builder.setLocation(0, row++).setSize(2, 1).setInsets(0, 0, 10, 0)
                .setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());

        // The button panel sits alone in column 1 with no fill, pushed to the line end.
        peerReviewForm.add(buildFormButtonPanel(), builder.setLocation(1, row++)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.LINE_END).getConstraints());

        return peerReviewForm;
    }

    /**
     * Places the given form at the top left of the sub-panel, stretched horizontally.
     */
    private void buildFormFromPanel(JPanel peerReviewForm) {
        GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        mStateComponentContainer.add(peerReviewForm, builder.setLocation(0, 0)
                .setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
    }

    private JComponent buildFormButtonPanel() {
        // Send and Cancel sit side by side with a 5-pixel gap.
        final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

        buttonPanel.setOpaque(false);

        buttonPanel.add(new JButton(mSendReviewAction));
        buttonPanel.add(new JButton(mCancelReviewAction));
        return buttonPanel;
    }

    /**
     * Fills the sub-panel's first row, three columns wide, with a single label; the sending state
     * uses it.
     */
    private void buildLabel(String label) {
        final GridBagBuilder componentBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0);
        mStateComponentContainer.add(new JLabel(label), componentBuilder.setLocation(0, 0).setFill(
                GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(3, 1).setInsets(5, 0, 0, 0).getConstraints());
    }

    /**
     * Only the two states that show the form count as holding an unsent review; the loading,
     * error, sending and New-button states do not.
     */
    private boolean isPanelDirty() {
        return mActivePanelState == PanelState.SHOW_NEW_REVIEW_FORM_STATE
                || mActivePanelState == PanelState.RESTORE_FAILED_SUBMISSION_PANEL_STATE;
    }

    /**
     * Handed out through getClosingMetadata. Discard clears the inputs and shows the New button,
     * save sends the review as the Send button does, and cancel leaves the panel untouched.
     */
    private CloseCommand createCloseCommand() {
        return new CloseCommand() {
            public void discard() {
                resetUI();
                updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
            }

            public void save() {
                DebugManager.getDefault().printTrace("Hit saveReview() through CloseCommand.");
                saveReview();
            }
            
            public void cancel() {
                // don't do anything
            }
        };
    }

    /**
     * Submits a review built from the current inputs and logs how long the call took. On success
     * it clears the inputs, sets the status label to say a review exists and brings back the New
     * button. On failure it shows an error dialog with the order's accession number and brings
     * back the kept form with its input, since resetUI is not called on that path.
     */
    private void saveReview() {
        CallableUtilities.execute(new Callable<PeerReview>() {
            public PeerReview call() throws Exception {
                DebugManager.getDefault().printTrace("Submitting new peer review for " + mReviewedOrder);
                final long receptionTimeMillis = System.currentTimeMillis();
                // createReview runs here inside the callable, so it reads the selections and
                // comment text at the moment of submission.
                PeerReview result = mPeerReviewServices.submitPeerReview(createReview());
                DebugManager.getDefault().printTrace(">> Sending peer review took: " + (System.currentTimeMillis() - receptionTimeMillis) + " ms");
                return result;
            }
        }, new CallAdapter<PeerReview>() {
            public void handleSuccess(final PeerReview review) {
                DebugManager.getDefault().printTrace(String.format("Successfully submitted peer review: id = [%s], reviewer = [%s], reviewedOn = [%s]",
                        review.getId(), review.getReviewer(), review.getReviewedOn()));
                resetUI();
                mExistenceStatusLabel.setText(PeerReviewExistenceStatus.EXISTING_REVIEW.getLabel());
                updateState(PanelState.SHOW_NEW_REVIEW_BUTTON_STATE);
            }

            public void handleException(final Exception e) {
                MultiMonitorOptionDialog.showMessageDialog(GuiUtilities.getAncestorOfClass(mStateComponentContainer,
                        JFrame.class), "<html>" + ERROR_SENDING + "<br>Accession Number: "
                        + mReviewedOrder.getAccessionNumber() + "</br>", ERROR_SENDING, JOptionPane.ERROR_MESSAGE);
                DebugManager.getDefault().printException("Error saving peer review", e);
                updateState(PanelState.RESTORE_FAILED_SUBMISSION_PANEL_STATE);
            }
        }, Invoker.EVENT_THREAD_INVOKER);

        // Shows the sending label right after the submission is handed off; the callbacks then
        // replace it.
        updateState(PanelState.SHOW_SENDING_REVIEW_STATE);
    }

    /**
     * Combines the order info extracted from the reviewed order, the single selected opinion,
     * every selected action and the comments text. extractSelectedOpinion throws
     * IllegalStateException unless exactly one opinion is selected.
     */
    private PeerReview createReview() {
        PeerReview review = new PeerReview();
        review.setOrderInfo(OrderInfoExtractor.extractOrderInfo(mReviewedOrder));
        review.setOpinion(PeerReviewPanelUtil.extractSelectedOpinion(mOpinionOptions));
        review.addAllActionsTaken(PeerReviewPanelUtil.extractSelectedActions(mActionOptions));
        review.setComments(DocumentUtil.getDocumentText(mComments));
        return review;
    }

    /**
     * Verifies asynchronously if a peer review exists for the order.
     */
    public void checkForExistingReview() {
        // Only the status label changes here; the panel state and form are left alone, so a check
        // can run while a review is being written.
        CallableUtilities.execute(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DebugManager.getDefault().printTrace("Verifying peer review existence for " + mReviewedOrder);
                final long receptionTimeMillis = System.currentTimeMillis();
                boolean result = mPeerReviewServices.hasPeerReview(mReviewedOrder.getAccessionNumber());
                DebugManager.getDefault().printTrace(">> Verification took: " + (System.currentTimeMillis() - receptionTimeMillis ) + " ms");
                return result;
            }
        }, new CallAdapter<Boolean>() {
            public void handleSuccess(final Boolean existenceCheckResult) {
                DebugManager.getDefault().printTrace(String.format("Successfully verified for existing peer review for acc# %s - peer review exists=[%s]",
                        mReviewedOrder.getAccessionNumber(), existenceCheckResult ? "true" : "false"));
                PeerReviewExistenceStatus status = existenceCheckResult ? PeerReviewExistenceStatus.EXISTING_REVIEW : PeerReviewExistenceStatus.INEXISTING_REVIEW;
                mExistenceStatusLabel.setText(status.getLabel());
            }

            public void handleException(final Exception e) {
                DebugManager.getDefault().printException(String.format("Error verifying for existing peer review for acc# %s", mReviewedOrder.getAccessionNumber()), e);
                mExistenceStatusLabel.setText(PeerReviewExistenceStatus.ERROR_VERIFYING_EXISTENCE.getLabel());
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Clears every option and the comments text, then reselects the first opinion, so a fresh form
     * again starts with one opinion chosen. With empty lists, as at construction, only the
     * document is cleared.
     */
    private void resetUI() {
        OptionModelUtil.resetOptionModels(mOpinionOptions);
        OptionModelUtil.resetOptionModels(mActionOptions);
        DocumentUtil.resetDocumentText(mComments);

        // Select the first opinion by default
        if (!mOpinionOptions.isEmpty()) {
            ((OptionModel) mOpinionOptions.get(0)).select();
        }
    }

    /**
     * Orders custom user fields by ascending layout sequence; for example, sequences 3 and 1 give
     * 3 - 1 = 2, so the field with sequence 1 sorts first.
     */
    private static final Comparator CUSTOM_USER_FIELD_COMPARATOR = new Comparator<CustomUserField>() {
        /**
         * @hidden
         */
        public int compare(final CustomUserField o1, final CustomUserField o2) {
            return o1.getLayoutSequence() - o2.getLayoutSequence();
        }
    };

    /**
     * Gives each option model an action that does nothing when fired; the form sets the first
     * opinion's selection through that action's Action.SELECTED_KEY value.
     */
    public static OptionActionFactory OPTION_ACTION_FACTORY = new OptionActionFactory() {
        public Action createAction() {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // do nothing
                }
            };
        }
    };

    /**
     * States in the order a review moves through them: New button, loading the choices, load
     * error, editable form, sending, and the kept form after a failed send.
     */
    private enum PanelState {
        SHOW_NEW_REVIEW_BUTTON_STATE,
        SHOW_LOADING_REVIEW_FORM_STATE,
        SHOW_ERROR_LOADING_REVIEW_FORM_STATE,
        SHOW_NEW_REVIEW_FORM_STATE,
        SHOW_SENDING_REVIEW_STATE, 
        RESTORE_FAILED_SUBMISSION_PANEL_STATE
    }
    
    /**
     * Texts for the status label above the sub-panel: VERIFYING_EXISTENCE at construction, then
     * the result of checkForExistingReview, or EXISTING_REVIEW after a successful send.
     */
    private enum PeerReviewExistenceStatus {
        VERIFYING_EXISTENCE("Verifying for existing peer review..."), 
        EXISTING_REVIEW("A peer review has been done"), 
        INEXISTING_REVIEW("No peer review yet"),
        ERROR_VERIFYING_EXISTENCE("Error while verifying for existing peer review");

        private String mLabel;
        
        PeerReviewExistenceStatus(String label) {
            mLabel = label;
        }

        public String getLabel() {
            return mLabel;
        }
    }
}
