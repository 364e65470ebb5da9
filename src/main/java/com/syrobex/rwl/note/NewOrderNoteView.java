/*
 * Builds the Swing panel for writing a new order note and keeps it in step with a
 * NewOrderNoteViewModel. The constructor registers a listener on the view model and then builds
 * the first layout. When the view model reports a state change, the listener reports any pending
 * add error and rebuilds the whole panel for the current EditNoteState: a "New" button, the entry
 * form, or a "Sending..." label. Edits to the text, the audiences and the alert flag go straight
 * into the view model, while New, Add and Cancel clicks are forwarded to the presenter. The Add
 * action is recreated with each form build, and the view model's listener callback keeps its
 * enabled state current.
 */
package com.syrobex.rwl.note;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.rwl.note.NewOrderNoteViewModel.NewOrderNoteViewModelListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class NewOrderNoteView
{
    private static final String TO_LABEL = "To";
    private static final String NEW_BUTTON_LABEL = "New";
    private static final String NEW_BUTTON_TOOLTIP = "Create a new note";
    private static final String ADD_LABEL = "Add";
    private static final String CANCEL_LABEL = "Cancel";
    private static final String FLAG_AS_ALERT_LABEL = "Flag as an alert";
    private static final String SENDING_MESSAGE_LABEL = "Sending...";
    /**
     * Pixels added to both the width and the height of the text area's minimum size to give the
     * scroll pane's minimum size.
     */
    private static final int SCROLLPANE_PADDING = 3;

    /**
     * The one top-level panel handed out by getComponent; rebuildPanel swaps its children but
     * never replaces the panel, so a caller holding it sees every rebuild.
     */
    private final JPanel mContainer;
    /**
     * Replaced with a new panel each time the form is built.
     */
    private JPanel mAudiencePanel;
    private final NewOrderNoteViewModel mViewModel;
    private final NewOrderNotePresenter mOrderNotePresenter;
    /**
     * Assigned only in buildNewNoteForm and set to null at the start of every rebuild, so it is
     * non-null only while the SHOW_NEW_FORM layout is shown.
     */
    private Action mAddNewNoteAction;

    public NewOrderNoteView(NewOrderNoteViewModel viewModel,
                            NewOrderNotePresenter newOrderNotePresenter)
    {
        mViewModel = viewModel;
        // The listener is registered before the first build; from then on the view model's state
        // and Add-button setters call back into this view.
        mViewModel.setListener(createViewModelListener());

        mOrderNotePresenter = newOrderNotePresenter;

        mContainer = createPanel();
        // The first layout follows the view model's current state, which for a freshly constructed
        // view model is SHOW_NEW_BUTTON.
        rebuildPanel();
    }

    public JComponent getComponent()
    {
        return mContainer;
    }

    private NewOrderNoteViewModelListener createViewModelListener()
    {
        return new NewOrderNoteViewModelListener()
        {
            @Override
            public void editNoteStateChanged()
            {
                // The error flag is checked and cleared before the rebuild, so each failed add is
                // reported once even if the state changes again later.
                showFailureIfAny();

                rebuildPanel();
            }

            @Override
            public void editNoteAddButtonStateChanged()
            {
                // Copies the view model's Add flag onto the Add button's action, which
                // buildNewNoteForm creates.
                mAddNewNoteAction.setEnabled(mViewModel.isAddNoteActionEnabled());
            }
        };
    }

    private static JPanel createPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        return panel;
    }

    public void rebuildPanel()
    {
        // Clears the Add action from any earlier form; only the SHOW_NEW_FORM branch creates a new
        // one.
        mAddNewNoteAction = null;

        // Every rebuild starts from an empty grid, and each state places exactly one component at
        // cell (0, 0).
        mContainer.removeAll();

        GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);

        // Each EditNoteState maps to one component; a value not handled here throws
        // IllegalStateException.
        switch (mViewModel.getEditNoteState()) {
        case SHOW_NEW_FORM:
            JPanel formPanel = buildNewNoteForm();
            mContainer.add(formPanel, builder.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setLocation(0, 0).setSize(
                    3, 1).setAnchor(GridBagConstraints.WEST).getConstraints());
            break;
        case SHOW_NEW_BUTTON:
            JButton newButton = new JButton(createShowFormAction(NEW_BUTTON_LABEL));
            mContainer.add(newButton, builder.setFill(GridBagConstraints.NONE, 1.0, 0.0).setLocation(0, 0).setAnchor(
                    GridBagConstraints.WEST).getConstraints());
            break;
        case SHOW_IN_TRANSIT:
            JLabel newNoteProgressLabel = new JLabel(SENDING_MESSAGE_LABEL);
            mContainer.add(newNoteProgressLabel, builder.setFill(GridBagConstraints.NONE, 1.0, 0.0).setLocation(0, 0)
                    .setSize(3, 1).setAnchor(GridBagConstraints.WEST).getConstraints());
            break;
        default:
            throw new IllegalStateException("Unknown state");
        }

        // The container's children have changed, so it is repainted and revalidated to lay out and
        // show the new component.
        mContainer.repaint();
        mContainer.revalidate();
    }

    private void showFailureIfAny()
    {
        // The flag is reset after the dialog so the same failure is not shown again on the next
        // state change.
        if (mViewModel.isErrorAddingNote()) {
            reportError("Error adding order note.");

            mViewModel.setErrorAddingNote(false);
        }
    }

    /**
     * Lays out a three-column grid. Row 0 holds the "To" label and the audience checkboxes across
     * columns 1-2. Row 1 holds the scrolled text area across all three columns and takes the
     * vertical weight. Row 2 holds the alert checkbox over columns 0-1 and the Add/Cancel buttons
     * anchored east in column 2. The text, flag and audience values are read from the view model,
     * so rebuilding while the form is shown keeps what the user has entered.
     */
    private JPanel buildNewNoteForm()
    {
        JPanel newNoteForm = new JPanel(new GridBagLayout());
        newNoteForm.setOpaque(false);

        GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);

        newNoteForm.add(KeyValuePanelFactory.buildKeyValuePanel(TO_LABEL, "", false), builder.setLocation(0, 0)
                .getConstraints());

        mAudiencePanel = new JPanel();
        mAudiencePanel.setLayout(new BoxLayout(mAudiencePanel, BoxLayout.X_AXIS));
        mAudiencePanel.setOpaque(false);
        buildAudiencePanelContent();
        newNoteForm.add(mAudiencePanel, builder.setLocation(1, 0).setSize(2, 1).getConstraints());

        JTextArea noteTextArea = new JTextArea();
        noteTextArea.setRows(5);
        // Fixes the minimum at the preferred size for 5 rows, so a narrow grid cannot shrink the
        // area below that.
        noteTextArea.setMinimumSize(noteTextArea.getPreferredSize());
        noteTextArea.setWrapStyleWord(true);
        noteTextArea.setLineWrap(true);
        noteTextArea.setText(mViewModel.getNoteText());

        JScrollPane scrollPane = new JScrollPane(noteTextArea);
        // For example, a text-area minimum of 200x80 gives the scroll pane a minimum of 203x83.
        scrollPane.setMinimumSize(new Dimension(noteTextArea.getMinimumSize().width + SCROLLPANE_PADDING, noteTextArea
                .getMinimumSize().height + SCROLLPANE_PADDING));
        newNoteForm.add(scrollPane, builder.setLocation(0, 1).setSize(3, 1).setInsets(5, 0, 0, 0).setFill(
                GridBagConstraints.HORIZONTAL, 1.0, 1.0).getConstraints());

        JCheckBox flagNoteCheckBox = new JCheckBox(createNewNoteAlertAction());
        flagNoteCheckBox.setHorizontalAlignment(JCheckBox.RIGHT);
        flagNoteCheckBox.setOpaque(false);
        flagNoteCheckBox.setFocusable(false);
        flagNoteCheckBox.setSelected(mViewModel.isNoteFlaggedAsAlert());
        newNoteForm.add(flagNoteCheckBox, builder.setLocation(0, 2).setSize(2, 1).getConstraints());

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.setOpaque(false);

        mAddNewNoteAction = createAddNoteAction();
        // The enabled state is copied once at build time; later changes arrive through
        // editNoteAddButtonStateChanged.
        mAddNewNoteAction.setEnabled(mViewModel.isAddNoteActionEnabled());

        JButton addButton = new JButton(mAddNewNoteAction);
        buttonPanel.add(addButton);

        // Attached after setText, so loading the view model's text into the area does not send the
        // text back to the view model.
        noteTextArea.getDocument().addDocumentListener(createDocumentListener());

        JButton cancelButton = new JButton(createCancelNoteAction());
        buttonPanel.add(cancelButton);

        newNoteForm.add(buttonPanel, builder.setLocation(2, 2).setInsets(10, 0, 0, 0).setSize(1, 1).setAnchor(
                GridBagConstraints.EAST).getConstraints());
        return newNoteForm;
    }

    /**
     * Adds one checkbox for each entry in the view model's audience list and ticks those found in
     * the selected list. Existing children are removed first, so the panel can be filled again.
     */
    private void buildAudiencePanelContent()
    {
        ImmutableList<JobFunctionType> audienceList = mViewModel.getAudienceList();
        ImmutableList<JobFunctionType> selectedAudienceList = mViewModel.getSelectedAudienceList();
        mAudiencePanel.removeAll();
        for (JobFunctionType audience : audienceList) {
            JCheckBox checkBox = new JCheckBox(createAudienceCheckboxAction(audience));
            checkBox.setHorizontalAlignment(JCheckBox.RIGHT);
            checkBox.setFocusable(false);
            checkBox.setOpaque(false);
            checkBox.setSelected(selectedAudienceList.contains(audience));
            mAudiencePanel.add(checkBox);
        }
        mAudiencePanel.repaint();
        mAudiencePanel.revalidate();
    }

    private Action createAudienceCheckboxAction(JobFunctionType audience)
    {
        // The label comes from AUDIENCE_REGISTRY, and the action command holds the audience name;
        // actionPerformed turns that name back into a JobFunctionType with getJobFunctionType
        // instead of using the method parameter.
        Action action = new AbstractAction(NoteWorklistFeature.AUDIENCE_REGISTRY.get(audience))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // After the click the checkbox's selected state is the new choice, and it is
                // passed to the view model, which rechecks the Add button.
                JCheckBox checkBox = (JCheckBox)e.getSource();
                JobFunctionType audience = JobFunctionType.getJobFunctionType(e.getActionCommand());
                mViewModel.setAudienceSelectionState(audience, checkBox.isSelected());
            }
        };
        action.putValue(Action.ACTION_COMMAND_KEY, audience.getName());
        return action;
    }

    private Action createShowFormAction(String showFormLabel)
    {
        Action showFormAction = new AbstractAction(showFormLabel)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mOrderNotePresenter.showNewNoteForm();
            }
        };
        // Tooltip shown on the "New" button.
        showFormAction.putValue(Action.SHORT_DESCRIPTION, NEW_BUTTON_TOOLTIP);

        return showFormAction;
    }

    private Action createNewNoteAlertAction()
    {
        Action newNoteAlertAction = new AbstractAction(FLAG_AS_ALERT_LABEL)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Reads the button's selected state after the click; the view model stores it
                // without rechecking the Add button.
                AbstractButton button = (AbstractButton)e.getSource();
                mViewModel.setNoteFlaggedAsAlert(button.isSelected());
            }
        };

        return newNoteAlertAction;
    }

    private Action createAddNoteAction()
    {
        Action action = new AbstractAction(ADD_LABEL)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The presenter carries out the add; this view only reacts later to the view
                // model's state callbacks.
                mOrderNotePresenter.addNewNote();
            }
        };

        return action;
    }

    private Action createCancelNoteAction()
    {
        Action action = new AbstractAction(CANCEL_LABEL)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mOrderNotePresenter.cancelNewNote();
            }
        };

        return action;
    }

    /**
     * Insert, remove and attribute changes are all handled the same way: the whole current
     * document text is pushed to the view model, which then rechecks the Add button.
     */
    private DocumentListener createDocumentListener()
    {
        return new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                textUpdated(getDocumentText(e));
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                textUpdated(getDocumentText(e));
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                textUpdated(getDocumentText(e));
            }

            private void textUpdated(String text)
            {
                mViewModel.setNoteText(text);
            }

            private String getDocumentText(DocumentEvent e)
            {
                Document doc = e.getDocument();
                try {
                    // The range 0 to getLength covers the entire document; a BadLocationException
                    // is rethrown as an unchecked exception.
                    return doc.getText(0, doc.getLength());
                } catch (BadLocationException exception) {
                    throw new RuntimeException(exception);
                }
            }
        };
    }

    private void reportError(String errorMessage)
    {
        // The dialog's parent is the JFrame that contains mContainer, and its title is "Notes".
        MultiMonitorOptionDialog.showMessageDialog(GuiUtilities.getAncestorOfClass(mContainer, JFrame.class),
                errorMessage, "Notes", JOptionPane.ERROR_MESSAGE);
    }
}
