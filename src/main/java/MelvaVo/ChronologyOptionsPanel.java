/*
 * Builds a radio-button panel for picking which current or prior study a view shows, and reports
 * each pick to a ChronologyListener as a ChronologyTag. Four buttons map to fixed PriorKeys tags.
 * Two more pair with spinners: a months spinner feeding PriorKeys.mostRecentTag and a days spinner
 * feeding PriorKeys.monthOldTag. The constructor builds spinners and buttons, lays them out,
 * selects the button matching the incoming tag, and only then adds spinner listeners, so setting
 * up the initial state never notifies the listener. All six buttons share one ButtonGroup, and
 * only the spinner beside the selected button is enabled.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChronologyOptionsPanel {

    /**
     * Starting value of the days spinner; the months spinner starts at MIN_VALUE instead.
     */
    private final static int DEFAULT_DAYS = 24;
    /**
     * Lower bound of both spinners and the starting months value.
     */
    private final static int MIN_VALUE = 1;
    /**
     * Upper bound of the months spinner and of the month counts selectTag searches.
     */
    private final static int MAX_MONTHS = 50;
    /**
     * Upper bound of the days spinner.
     */
    private final static int MAX_DAYS = 60;

    private static final String CURRENT_PRIOR_LABEL = "Current/Prior";
    private static final String CURRENT_LABEL = "Current";
    private static final String MOST_RECENT_PRIOR_LABEL = "Most recent prior";
    private static final String MOST_RECENT_PRIOR_PLUS_LABEL = "Most recent prior + ";
    private static final String MONTH_OLD_LABEL = "month old (+/- 30 days)";
    private static final String MOST_RECENT_LABEL = "Most recent";
    private static final String OLDEST_PRIOR_LABEL = "Oldest prior";

    private final JPanel panel;
    private final JSpinner monthsSpinner;
    private final JSpinner daysSpinner;
    private final JRadioButton currentButton;
    private final JRadioButton mostRecentPriorButton;
    private final JRadioButton mostRecentButton;
    private final JRadioButton oldestPriorButton;
    private final JRadioButton mostRecentPriorPlusButton;
    private final JRadioButton currentPriorButton;
    private final ChronologyListener listener;

    public ChronologyOptionsPanel(final ChronologyTag tag, final ChronologyListener listener) {

        this.listener = listener;
        monthsSpinner = createSpinner(MIN_VALUE, MAX_MONTHS);
        daysSpinner = createSpinner(DEFAULT_DAYS, MAX_DAYS);

        currentButton = createTagRadioButton(CURRENT_LABEL, PriorKeys.CURRENT);
        mostRecentPriorButton = createTagRadioButton(MOST_RECENT_PRIOR_LABEL, PriorKeys.MOST_RECENT_FIRST);
        mostRecentButton = createTagRadioButton(MOST_RECENT_LABEL, PriorKeys.MOST_RECENT);
        oldestPriorButton = createTagRadioButton(OLDEST_PRIOR_LABEL, PriorKeys.OLDEST);
        currentPriorButton = createCurrentPriorButton();
        mostRecentPriorPlusButton = createMostRecentPriorPlusButton();
        // Must run after all six buttons exist, because it adds them to the shared ButtonGroup and
        // to the layout.
        panel = createSectionPanel(CURRENT_PRIOR_LABEL);

        // Runs before addSpinnerListeners, so setting a spinner value while restoring the tag
        // fires no change to the listener; setSelected on a radio button fires no action event
        // either.
        selectTag(tag);
        addSpinnerListeners();
    }

    public JComponent getComponent() {
        return panel;
    }

    private void addSpinnerListeners() {
        monthsSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                // Each new value re-sends the tag for that month count, e.g. moving the spinner to
                // 3 sends PriorKeys.mostRecentTag(3).
                listener.onTagChanged(PriorKeys.mostRecentTag(((Number) monthsSpinner.getValue()).intValue()));
            }
        });
        daysSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                // Likewise a days value of 30 sends PriorKeys.monthOldTag(30).
                listener.onTagChanged(PriorKeys.monthOldTag(((Number) daysSpinner.getValue()).intValue()));
            }
        });
    }

    /**
     * Rows go down one column as position increments: header at 0, current at 1, most recent prior
     * at 2, months row at 3, days row at 4, most recent at 5 and oldest prior at 6.
     */
    private JPanel createSectionPanel(final String title) {
        JPanel section = new JPanel(new BorderLayout());

        final JComponent content = new JPanel(new GridBagLayout());
        content.setOpaque(false);
        final GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

        final JLabel header = new JLabel(title);
        header.setFont(header.getFont().deriveFont(Font.BOLD));
        int position = 0;
        content.add(header, builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 0, 10, 0).getConstraints());

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(currentButton);
        content.add(currentButton, builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());

        buttonGroup.add(mostRecentPriorButton);
        content.add(mostRecentPriorButton, builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());

        content.add(createMonthsRow(buttonGroup), builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());
        content.add(createDaysRow(buttonGroup), builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());

        buttonGroup.add(mostRecentButton);
        content.add(mostRecentButton, builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());

        buttonGroup.add(oldestPriorButton);
        content.add(oldestPriorButton, builder.setLocation(0, position++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 0, 0).getConstraints());

        // Placing the grid at NORTH keeps the rows at the top of the section rather than spread
        // over its height.
        section.add(content, BorderLayout.NORTH);

        return section;
    }

    /**
     * Enables only the spinner that belongs to the chosen button and disables the other, then
     * notifies the listener; the fixed-tag buttons pass false for both.
     */
    private void applySelection(final ChronologyTag tag, final boolean monthActive, final boolean dayActive) {
        monthsSpinner.setEnabled(monthActive);
        daysSpinner.setEnabled(dayActive);

        listener.onTagChanged(tag);
    }

    private JRadioButton createTagRadioButton(final String label, final ChronologyTag tag) {
        final JRadioButton button = ViewEditorPanels.createRadioButton(label);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                applySelection(tag, false, false);
            }
        });
        return button;
    }

    /**
     * The label is empty because its text comes from the days spinner and MONTH_OLD_LABEL beside
     * it. The tag uses the spinner value at click time, e.g. 24 gives PriorKeys.monthOldTag(24).
     */
    private JRadioButton createCurrentPriorButton() {
        final JRadioButton button = ViewEditorPanels.createRadioButton("");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final int days = ((Number) daysSpinner.getValue()).intValue();
                applySelection(PriorKeys.monthOldTag(days), false, true);
            }
        });
        return button;
    }

    private JRadioButton createMostRecentPriorPlusButton() {
        final JRadioButton button = ViewEditorPanels.createRadioButton(MOST_RECENT_PRIOR_PLUS_LABEL);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Reads the months spinner at click time, e.g. 6 gives PriorKeys.mostRecentTag(6),
                // and enables only the months spinner.
                final int months = ((Number) monthsSpinner.getValue()).intValue();
                applySelection(PriorKeys.mostRecentTag(months), true, false);
            }
        });
        return button;
    }

    private JComponent createMonthsRow(final ButtonGroup buttonGroup) {
        final JPanel row = new JPanel();
        row.setOpaque(false);
        row.setLayout(new GridBagLayout());

        final GridBagBuilder rowBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
        buttonGroup.add(mostRecentPriorPlusButton);
        // The button cell has weight 0.1 and the spinner cell 1, so the spare width goes to the
        // spinner's cell, and the NORTHWEST anchor keeps the spinner next to the button.
        row.add(mostRecentPriorPlusButton, rowBuilder.setLocation(0, 0).setFill(GridBagConstraints.NONE, 0.1, 0).setInsets(0, 0, 0, 0).getConstraints());
        row.add(monthsSpinner, rowBuilder.setLocation(1, 0).setFill(GridBagConstraints.NONE, 1, 0).setInsets(0, 0, 0, 0).getConstraints());
        return row;
    }

    private JComponent createDaysRow(final ButtonGroup buttonGroup) {
        final JPanel row = new JPanel();
        row.setOpaque(false);
        row.setLayout(new GridBagLayout());

        final GridBagBuilder rowBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
        buttonGroup.add(currentPriorButton);
        row.add(currentPriorButton, rowBuilder.setLocation(0, 0).setFill(GridBagConstraints.NONE, 0.1, 0).setInsets(0, 0, 0, 0).getConstraints());
        // Here the spinner keeps weight 0.1 and the trailing label takes weight 1, so the spare
        // width falls after the label text.
        row.add(daysSpinner, rowBuilder.setLocation(1, 0).setFill(GridBagConstraints.NONE, 0.1, 0).setInsets(0, 2, 0, 0).getConstraints());

        final JLabel afterLabel = new JLabel(MONTH_OLD_LABEL);
        row.add(afterLabel, rowBuilder.setLocation(2, 0).setFill(GridBagConstraints.NONE, 1, 0).setInsets(0, 0, 0, 0).getConstraints());

        return row;
    }

    private static JSpinner createSpinner(final int defaultValue, final int maxValue) {
        final SpinnerNumberModel model = new SpinnerNumberModel(defaultValue, MIN_VALUE, maxValue, 1);
        final JSpinner spinner = new JSpinner(model);
        // Spinners start disabled; only selectTag or a button action enables one.
        spinner.setEnabled(false);

        // assign enough columns to the editor so that all digits fit
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(3);
        return spinner;
    }

    private void selectTag(final ChronologyTag tag) {
        // The four fixed tags are checked first and each only selects its button, leaving both
        // spinners disabled.
        if (PriorKeys.CURRENT.equals(tag)) {
            currentButton.setSelected(true);
            return;
        }

        if (PriorKeys.MOST_RECENT_FIRST.equals(tag)) {
            mostRecentPriorButton.setSelected(true);
            return;
        }

        if (PriorKeys.MOST_RECENT.equals(tag)) {
            mostRecentButton.setSelected(true);
            return;
        }

        if (PriorKeys.OLDEST.equals(tag)) {
            oldestPriorButton.setSelected(true);
            return;
        }

        // Recognises most-recent tags by rebuilding each one for 1 to MAX_MONTHS and comparing, so
        // a count outside that range is not matched by this loop.
        for (int i = 1; i <= MAX_MONTHS; i++) {
            if (PriorKeys.mostRecentTag(i).equals(tag)) {
                mostRecentPriorPlusButton.setSelected(true);
                monthsSpinner.setEnabled(true);
                monthsSpinner.setValue(i);
                return;
            }
        }

        // The day count is read back from the tag with PriorKeys.monthOfTag to restore the
        // spinner.
        if (PriorKeys.isMonthOldTag(tag)) {
            currentPriorButton.setSelected(true);
            daysSpinner.setEnabled(true);
            daysSpinner.setValue(PriorKeys.monthOfTag(tag));
            return;
        }

        // With no match, no button is selected and both spinners stay disabled; only an error is
        // logged.
        DebugManager.getDefault().printError("Unknown view ChronologyTag " + tag);
    }
}
