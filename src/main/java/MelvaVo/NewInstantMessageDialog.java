/*
 * Asks for the person to send an instant message to and keeps the result in selectedPerson. A
 * FilterControl does the lookup with the given searcher and roster model, and its selection events
 * are routed to ok or cancel, so picking a person closes the dialog at once. ok and cancel both
 * give a pending selection in the control priority. The caller reads getSelectedPerson afterwards,
 * where null means no one was chosen.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog for selecting who to send an instant message to.
 */
public class NewInstantMessageDialog extends EnhancedDialog {

    private static final String TITLE = "New Instant Message";
    private static final String MESSAGE =
        "Please enter the name of the person you would like to send an instant message to.";

    private final JComponent contentPanel;
    private final FilterControl namePanel;
    /**
     * Null until a person is chosen, and reset to null when cancel closes the dialog.
     */
    private RosterContact selectedPerson;

    public NewInstantMessageDialog(
        Frame parent, RosterSearcher searcher, RosterModel rosterModel) {

        super(parent, TITLE, true);
        this.contentPanel = new JPanel();
        this.namePanel = new FilterControl(searcher, rosterModel);
        this.selectedPerson = null;
        listenForSelection();
        buildLayout();
    }

    @Override
    public void ok() {
        // A pending selection in the control overrides any earlier choice; with neither, ok leaves
        // the dialog open.
        if (namePanel.hasPendingSelection()) {
            selectedPerson = namePanel.getPendingSelection();
        }
        if (selectedPerson == null) {
            return;
        }
        dispose();
    }

    @Override
    public void cancel() {
        // Cancel works in two stages: the first only clears a pending selection and keeps the
        // dialog open, and the next clears the result and closes.
        if (namePanel.hasPendingSelection()) {
            namePanel.clearPendingSelection();
        } else {
            selectedPerson = null;
            dispose();
        }
    }

    public RosterContact getSelectedPerson() {
        return selectedPerson;
    }

    private void listenForSelection() {

        namePanel.addListener(new SelectionListener() {
            @Override
            public void onSelect(RosterContact person) {
                // Stored before ok or cancel runs. A null selection goes to cancel, which first
                // clears any pending selection rather than closing.
                selectedPerson = person;
                if (selectedPerson == null) {
                    cancel();
                } else {
                    ok();
                }
            }
        });
    }

    private void buildLayout() {
        layoutForm(contentPanel, namePanel.getComponent(), 15);
        setContentPane(contentPanel);
        pack();
    }


    /**
     * The message spans two cells of row 0, and the "Name: " label and the given field sit side by
     * side in row 1. An empty border of margin pixels surrounds the form.
     */
    private static void layoutForm(JComponent container, JComponent value, int margin) {

        container.setLayout(new GridBagLayout());
        GridBagBuilder gbc = new GridBagBuilder().setInsets(5, 5, 5, 5);
        container.add(new JLabel(MESSAGE), gbc.setLocation(0, 0).setSize(2, 1).getConstraints());

        container.add(new JLabel("Name: "), gbc.setLocation(0, 1).setFill(2, 0.2, 0.0).setSize(1, 1).getConstraints());
        container.add(value, gbc.setLocation(1, 1).setSize(1, 1).setFill(2, 0.8, 0.0).getConstraints());

        container.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
    }

}
