/*
 * Shows a patient's note and alert as two labelled rows in a Swing panel, reading state from a
 * view model and sending clicks to a presenter. The view registers as the view model's listener. A
 * loading-state change rebuilds the whole panel. A display-format change only switches the
 * affected button's icon and, for DETAILS, opens a popup with the full note text, author and
 * creation date. Each row shows "..." while loading, a highlighted "Error" on failure, and once
 * loaded either "None" or a clickable button carrying the note text. Pressing a button calls the
 * presenter's details method for that row, and hiding the popup calls its summary method.
 */
package com.syrobex.rwl.note;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.google.common.base.Optional;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.rwl.note.PatientNoteViewModel.NoteDisplayFormat;
import com.syrobex.rwl.note.PatientNoteViewModel.NoteLoadingState;
import com.syrobex.rwl.note.PatientNoteViewModel.PatientNoteItem;
import com.syrobex.rwl.note.PatientNoteViewModel.PatientNoteViewModelListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PatientNoteView {

    private static final String LOADING_LABEL = "...";
    private static final String ERROR_LOADING_LABEL = "Error";
    private static final String NOTE_LABEL = "Note";
    private static final String ALERT_LABEL = "Alert";
    private static final String ENTERED_BY_LABEL = "Entered By";
    private static final String ENTERED_ON_LABEL = "On";
    private static final String MISSING_NOTE_TEXT = "None";

    /**
     * Medium style in the default locale, used for the "On" date in the detail popup.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    private static final String SHOW_MORE_ICON_NAME = "showmore.png";
    private static final String SHOW_LESS_ICON_NAME = "showless.png";

    private final PatientNoteViewModel mViewModel;
    private final PatientNotePresenter mPresenter;

    /**
     * Built once in the constructor, so the same Runnable instances are handed to every rebuilt
     * button and every popup.
     */
    private final Runnable mShowNoteSummaryAction;
    private final Runnable mShowNoteDetailsAction;
    private final Runnable mShowAlertSummaryAction;
    private final Runnable mShowAlertDetailsAction;

    private final JComponent mContainer;

    /**
     * Both fields start as the null button so that a display-format callback never meets null.
     * rebuildPanel replaces both on every loading-state change.
     */
    private NoteButton mNoteButton = NoteButton.NULL_INSTANCE;
    private NoteButton mAlertButton = NoteButton.NULL_INSTANCE;

    public PatientNoteView(
            PatientNoteViewModel viewModel,
            PatientNotePresenter presenter) {

        mViewModel = viewModel;
        mPresenter = presenter;

        mShowNoteSummaryAction = createShowNoteSummaryAction();
        mShowNoteDetailsAction = createShowNoteDetailAction();
        mShowAlertSummaryAction = createShowAlertSummaryAction();
        mShowAlertDetailsAction = createShowAlertDetailAction();

        // The actions must exist before the listener is registered, and mContainer must exist
        // before rebuildPanel, because the listener and the rebuild read both.
        mViewModel.setListener(createViewModelListener());

        mContainer = createPanel();

        rebuildPanel();
    }

    private Runnable createShowNoteSummaryAction() {
        return new Runnable() {
            public void run() {
                mPresenter.showNoteSummary();
            }
        };
    }

    private Runnable createShowNoteDetailAction() {
        return new Runnable() {
            public void run() {
                mPresenter.showNoteDetails();
            }
        };
    }

    private Runnable createShowAlertSummaryAction() {
        return new Runnable() {
            public void run() {
                mPresenter.showAlertSummary();
            }
        };
    }

    private Runnable createShowAlertDetailAction() {
        return new Runnable() {
            public void run() {
                mPresenter.showAlertDetails();
            }
        };
    }

    private PatientNoteViewModelListener createViewModelListener() {
        return new PatientNoteViewModelListener() {
            // A new loading state can change which rows have buttons at all, so the panel is
            // rebuilt rather than patched.
            public void loadingStateChanged() {
                rebuildPanel();
            }

            // The layout is kept here, so the button updated is the instance created by the last
            // rebuild.
            public void noteDisplayFormatChanged() {
                updateNoteDisplayFormat(
                        mViewModel.getPatientNoteItem(),
                        mNoteButton,
                        mShowNoteSummaryAction);
            }

            public void alertDisplayFormatChanged() {
                updateNoteDisplayFormat(
                        mViewModel.getPatientAlertItem(),
                        mAlertButton,
                        mShowAlertSummaryAction);
            }
        };
    }

    /**
     * Precondition for DETAILS: the note must be present and the button must be a real one.
     * Calling get() on an absent Optional, or getComponent() on the null button, both throw.
     */
    private static void updateNoteDisplayFormat(
            PatientNoteItem patientNoteItem,
            NoteButton buttonToUpdate,
            Runnable showSummary) {

        NoteDisplayFormat format = patientNoteItem.getDisplayFormat();

        buttonToUpdate.setDisplayFormat(format);
        if (format == NoteDisplayFormat.DETAILS) {
            showNoteDetailPopup(
                    patientNoteItem.getPatientNote().get(),
                    buttonToUpdate.getComponent(),
                    showSummary);
        }
    }

    private static JComponent createPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Discards all children and lays out a 2x2 grid: captions in column 0 and values in column 1,
     * with the note in row 0 and the alert in row 1. Buttons are recreated each time, so a
     * button's earlier display format is not carried over.
     */
    private void rebuildPanel() {
        mContainer.removeAll();
        mContainer.setOpaque(false);

        GridBagBuilder builder = new GridBagBuilder()
            .setAnchor(GridBagConstraints.LINE_START);

        // The 5-pixel bottom inset separates the note row from the alert row.
        mContainer.add(
                createLabel(NOTE_LABEL),
                builder.setLocation(0, 0).setInsets(0, 0, 5, 0).getConstraints());
        mContainer.add(
                createLabel(ALERT_LABEL),
                builder.setLocation(0, 1).getConstraints());

        // Both rows share one loading state, so they always show the same placeholder while
        // loading or on error.
        NoteLoadingState loadingState = mViewModel.getLoadingState();
        mNoteButton = createNoteButton(
                loadingState,
                mViewModel.getPatientNoteItem().getPatientNote(),
                mShowNoteDetailsAction);
        mAlertButton = createNoteButton(
                loadingState,
                mViewModel.getPatientAlertItem().getPatientNote(),
                mShowAlertDetailsAction);

        JComponent notePanel = createNotePanel(
                loadingState,
                mViewModel.getPatientNoteItem().getPatientNote(),
                mNoteButton);
        // Horizontal weight 1 lets the value column take all spare width while the captions keep
        // their preferred size.
        mContainer.add(
                notePanel,
                builder
                    .setLocation(1, 0)
                    .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
                    .setInsets(0, 0, 5, 0)
                    .getConstraints());

        JComponent alertPanel = createNotePanel(
                loadingState,
                mViewModel.getPatientAlertItem().getPatientNote(),
                mAlertButton);
        mContainer.add(
                alertPanel,
                builder.setLocation(1, 1).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // Needed after removeAll and add so that the layout is recomputed and removed children are
        // erased.
        mContainer.repaint();
        mContainer.revalidate();
    }

    /**
     * A key-value panel with an empty value, used only for its styled caption.
     */
    private static JPanel createLabel(String text) {
        return KeyValuePanelFactory.buildKeyValuePanel(text, "", false);
    }

    /**
     * Returns the null button unless the data is loaded and the note exists. createNoteButtonPanel
     * makes the same presence check, so getComponent is never called on the null button during a
     * rebuild.
     */
    private static NoteButton createNoteButton(
            NoteLoadingState loadingState,
            Optional<WorkflowPatientNote> patientNote,
            Runnable onShowClick) {

        if (loadingState != NoteLoadingState.LOADED) {
            return NoteButton.NULL_INSTANCE;
        }

        if (!patientNote.isPresent()) {
            return NoteButton.NULL_INSTANCE;
        }

        return new NoteButtonImpl(patientNote.get().getNoteText(), onShowClick);
    }

    private static JComponent createNotePanel(
            NoteLoadingState loadingState,
            Optional<WorkflowPatientNote> patientNote,
            NoteButton noteButton) {

        if (loadingState == NoteLoadingState.LOADING) {
            return createLabelValue(LOADING_LABEL);
        }

        if (loadingState == NoteLoadingState.ERROR) {
            return createLabelErrorValue(ERROR_LOADING_LABEL);
        }

        // Any state other than LOADING, ERROR or LOADED is rejected.
        if (loadingState != NoteLoadingState.LOADED) {
            throw new IllegalArgumentException();
        }

        return createNoteButtonPanel(patientNote, noteButton);
    }

    private static JComponent createNoteButtonPanel(
            Optional<WorkflowPatientNote> patientNote,
            NoteButton noteButton) {

        // When the note is absent, noteButton is the null button and must not be asked for its
        // component.
        if (!patientNote.isPresent()) {
            return createLabelValue(MISSING_NOTE_TEXT);
        }

        return noteButton.getComponent();
    }

    /**
     * Each call builds a fresh popup. However the popup gets hidden, popupCancelAction runs, which
     * calls the row's summary method on the presenter.
     */
    private static void showNoteDetailPopup(
            WorkflowPatientNote patientNote,
            Component showComponent,
            final Runnable popupCancelAction) {

        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBorder(BorderFactory.createLineBorder(ColoredMetalTheme.getPreviewPaneBorderColor()));
        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent e) {
                // no action
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // no action
            }

            // This callback fires on every hide, so the action is placed here rather than in
            // popupMenuCanceled.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                popupCancelAction.run();
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(ColoredMetalTheme.getPreviewPaneBackgroundColor());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        panel.add(createNoteDetailPanel(patientNote), BorderLayout.CENTER);
        popupMenu.insert(panel, 0);

        // Places the popup 3 pixels left of the button and 2 pixels below its bottom edge. For a
        // button 20 pixels high the offset is (-3, 22).
        popupMenu.show(showComponent, -3, showComponent.getHeight() + 2);
    }

    /**
     * Stacks three rows. The wrapped note text fills both directions, then come "Entered By" with
     * 5 pixels above and "On" with 2 pixels above, both anchored west.
     */
    private static JComponent createNoteDetailPanel(WorkflowPatientNote patientNote) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        GridBagBuilder builder = new GridBagBuilder();
        panel.add(
                createNoteTextArea(patientNote.getNoteText()),
                builder.setLocation(0, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH, 1, 1)
                        .getConstraints());
        panel.add(
                KeyValuePanelFactory.buildKeyValuePanel(
                        ENTERED_BY_LABEL,
                        NameFormatUtils.formatAuthorName(patientNote.getAuthorName()),
                        false),
                builder.setLocation(0, 1).setAnchor(GridBagConstraints.WEST).setInsets(5, 0, 0, 0)
                        .getConstraints());
        panel.add(
                KeyValuePanelFactory.buildKeyValuePanel(
                        ENTERED_ON_LABEL,
                        DATE_FORMAT.format(patientNote.getCreationDate()),
                        false),
                builder.setLocation(0, 2).setAnchor(GridBagConstraints.WEST).setInsets(2, 0, 0, 0)
                        .getConstraints());

        return panel;
    }

    private static JTextArea createNoteTextArea(String text) {
        JTextArea textArea = new JTextArea();

        textArea.setForeground(ColoredMetalTheme.getPreviewPaneValueTextColor());
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Leading and trailing whitespace is dropped, and the caret at 0 keeps the start of the
        // text in view.
        textArea.setText(text.trim());
        textArea.setCaretPosition(0);
        // With line wrap on, a width of 300 pixels lets the area work out its preferred height
        // from the number of wrapped lines.
        textArea.setSize(new Dimension(300, 1));

        return textArea;
    }

    private static JComponent createLabelErrorValue(String text) {
        JLabel label = new JLabel(text);

        // A JLabel is transparent by default, so the highlight background only shows once the
        // label is made opaque.
        label.setOpaque(true);
        label.setBackground(ColoredMetalTheme.getStatCaseHighlightColor());
        label.setHorizontalAlignment(SwingConstants.CENTER);

        return label;
    }

    private static JLabel createLabelValue(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(ColoredMetalTheme.getPreviewPaneValueTextColor());
        return label;
    }

    public JComponent getComponent() {
        return mContainer;
    }

    public interface NoteButton {

        /**
         * Stands for a row with no button. Format changes are ignored and getComponent throws, so
         * callers may ask for the component only when a note was loaded.
         */
        NoteButton NULL_INSTANCE = new NoteButton() {

            public JComponent getComponent() {
                throw new UnsupportedOperationException();
            }

            public void setDisplayFormat(NoteDisplayFormat displayFormat) {
                // no action.
            }
        };

        JComponent getComponent();

        void setDisplayFormat(NoteDisplayFormat displayFormat);
    }

    /**
     * Panel holding the note text and a show-more or show-less icon. In SUMMARY a mouse press runs
     * the given action, and in DETAILS presses are ignored.
     */
    public static class NoteButtonImpl implements NoteButton {

        private final JComponent mComponent;
        /**
         * Initialised at its declaration because the constructor passes it into createPanel first.
         */
        private final JLabel mIconLabel = new JLabel();
        private final MouseListener mMouseListener;

        public NoteButtonImpl(String noteText, Runnable listener) {
            mComponent = createPanel(noteText, mIconLabel);
            // Must be assigned before setDisplayFormat, whose deferred add uses it.
            mMouseListener = createMousePressListener(listener);

            // Starting in SUMMARY sets the show-more icon and schedules the press listener.
            setDisplayFormat(NoteDisplayFormat.SUMMARY);
        }

        private static JComponent createPanel(String noteText, JLabel iconLabel) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setOpaque(true);

            JLabel textLabel = new JLabel(noteText);
            textLabel.setForeground(ColoredMetalTheme.getPreviewPaneValueTextColor());

            GridBagBuilder builder = new GridBagBuilder().setSize(1, 1);

            // The text label takes all spare width, which pushes the icon to the right edge with a
            // 5-pixel gap.
            panel.add(textLabel, builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
            panel.add(iconLabel, builder.setLocation(1, 0).setInsets(0, 5, 0, 0).getConstraints());

            RollOverUtilities.enableRollOverEffect(panel);

            return panel;
        }

        private static MouseListener createMousePressListener(final Runnable listener) {
            return new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    listener.run();
                }
            };
        }

        public JComponent getComponent() {
            return mComponent;
        }

        /**
         * The icon changes at once. The listener is removed at once but added later, so after a
         * switch back to SUMMARY, presses only count once the deferred add has run.
         */
        public void setDisplayFormat(NoteDisplayFormat displayFormat) {
            mIconLabel.setIcon(getButtonIcon(displayFormat));

            if (displayFormat == NoteDisplayFormat.SUMMARY) {
                addMouseListener();
            }
            if (displayFormat == NoteDisplayFormat.DETAILS) {
                mComponent.removeMouseListener(mMouseListener);
            }
        }

        private static Icon getButtonIcon(NoteDisplayFormat displayFormat) {
            return DesktopUtilitiesGuiCache.loadImage(getIconName(displayFormat));
        }

        private static String getIconName(NoteDisplayFormat displayFormat) {
            if (displayFormat == NoteDisplayFormat.SUMMARY) {
                return SHOW_MORE_ICON_NAME;
            }
            if (displayFormat == NoteDisplayFormat.DETAILS) {
                return SHOW_LESS_ICON_NAME;
            }
            // Any format other than SUMMARY or DETAILS is rejected.
            throw new IllegalArgumentException();
        }

        // The listener is attached on a later pass of the event thread.
        private void addMouseListener() {
            // Runs after the events already queued, so none of those events reaches the new
            // listener.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    mComponent.addMouseListener(mMouseListener);
                }
            });
        }
    }
}
