/*
 * Supplies the editable variant of the critical result panel: it reports six abilities, lays out
 * the edit form's finding, level, spoke-to, comments and button rows, validates that form, copies
 * its values into a ResultCommunication and builds a read-only findings summary. Submission is
 * deferred: sendToAssistant only returns a Callable, and the service is called when the caller
 * runs it, as an update in edit mode or a new submission otherwise. The placeholder "Select
 * Diagnosis" marks an unchosen finding in both validation and form filling, and "Select Level"
 * marks an unchosen level during validation.
 */
package com.syrobex.rwl.criticalresult;

import static java.awt.GridBagConstraints.BOTH;
import static java.awt.GridBagConstraints.EAST;
import static java.awt.GridBagConstraints.HORIZONTAL;
import static java.awt.GridBagConstraints.NONE;
import static java.awt.GridBagConstraints.NORTHWEST;
import static java.awt.GridBagConstraints.WEST;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableList;
import com.syrobex.criticalresultservice.lib.CriticalResultServices1;
import com.syrobex.criticalresultservice.lib.CriticalResultServices2;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class EditableCriticalResultPanelStrategy implements CriticalResultPanelStrategy {
    /**
     * Fixed list behind isCapableOf; any ability not listed here is reported as unsupported.
     */
    public static final List ABILITIES = CollectionUtilities.finalList(new CriticalResultsAbility[]{
        CriticalResultsAbility.CRITICAL_RESULT_FINDINGS,
        CriticalResultsAbility.CRITICAL_RESULT_MARK_TODO,
        CriticalResultsAbility.CRITICAL_RESULT_PRIORITY_LEVELS,
        CriticalResultsAbility.CRITICAL_RESULT_WORKLIST_TAB,
        CriticalResultsAbility.EDIT_CRITICAL_RESULT,
        CriticalResultsAbility.CR_STATUS_IN_DICTATED_TAB
    });

    @Override
    public void fillResultCommunicationFromGui(ResultCommunication resultCommunication, int readerId,
                                               String finding, ResultPriorityLevel selectedLevel, String comments,
                                               String spokeTo) {
        resultCommunication.setLevel(selectedLevel);
        // The priority string is always "1" whatever level was chosen; the chosen level is carried
        // by setLevel instead.
        resultCommunication.setPriority("1");
        // The findings combo's placeholder is stored as an empty finding rather than as its prompt
        // text; finding must be non-null here.
        if (finding.equals("Select Diagnosis")) {
            finding = "";
        }
        resultCommunication.setFinding(finding);
        resultCommunication.setComment(comments);
        resultCommunication.setCommunicatedTo(spokeTo);
    }

    @Override
    public void insertCriticalResultEditForm(JPanel resultPanel, boolean editMode,
                                             JRadioButton spokeToButton, JRadioButton sendToAssistantButton,
                                             JComboBox findingsBuilder,
                                             CriticalResultFindingPolicy findingPolicy,
                                             JComboBox assistantsSelector, JComboBox priorityLevel,
                                             JScrollPane commentsPane, JComponent spokeToComponent,
                                             AbstractButton enterButton, Action enterAction,
                                             ResultCommunication resultCommunication) {
        // Clearing first lets the form be rebuilt on each call without stacking old components.
        resultPanel.removeAll();
        // Rows by gridY: 0 holds the finding label (columns 0-1), the findings combo (2-3) and the
        // level selector (4-5); 1 the spoke-to component across 10 columns; 2 the comments label;
        // 3 the comments pane; 4 the button panel anchored east.
        int gridY = 0;
        GridBagBuilder gridBagBuilder = new GridBagBuilder()
            .setAnchor(WEST)
            .setFill(NONE, 0.0D, 0.0D);
        resultPanel.add(new JLabel("Finding:"), gridBagBuilder.setLocation(0, gridY).setSize(2, 1).setInsets(0, 0, 0, 5).getConstraints());
        // With the HIDDEN policy the finding label still shows, but columns 2-3 of row 0 stay
        // empty.
        if (!CriticalResultFindingPolicy.HIDDEN.equals(findingPolicy)) {
            resultPanel.add(findingsBuilder, gridBagBuilder.setLocation(2, gridY).setSize(2, 1).setInsets(0, 0, 0, 5).getConstraints());
        }
        // The post-increment moves to row 1 only after this last cell of row 0 is placed.
        resultPanel.add(priorityLevel, gridBagBuilder.setLocation(4, gridY++).setSize(2, 1).setInsets(0, 0, 0, 2).getConstraints());
        resultPanel.add(spokeToComponent, gridBagBuilder.setLocation(0, gridY++).setSize(10, 1).setFill(NONE, 1.0D, 0.0D).setInsets(2, 0, 0, 2).getConstraints());
        resultPanel.add(new JLabel("Comments:"), gridBagBuilder.setLocation(0, gridY++).setSize(10, 1).setInsets(5, 0, 3, 2).setFill(HORIZONTAL, 1.0D, 0.0D).getConstraints());
        // Only the comments pane fills both ways with a vertical weight of 1.0, so any extra panel
        // height goes to it.
        resultPanel.add(commentsPane, gridBagBuilder.setLocation(0, gridY++).setSize(10, 1).setInsets(0, 0, 2, 2).setFill(BOTH, 1.0D, 1.0D).getConstraints());
        resultPanel.add(ResultCommunicationComponentBuilder.buildOkCancelButtonPanel(enterButton, enterAction), gridBagBuilder.setLocation(0, gridY).setSize(10, 1).setInsets(7, 0, 3, 2).setFill(NONE, 1.0D, 0.0D).setAnchor(EAST).getConstraints());
        // Revalidating after removeAll and add makes Swing lay out the new children.
        resultPanel.revalidate();
    }

    @Override
    public Callable sendToAssistant(final ResultCommunication resultCommunication, final String spokeTo, final String accessionNumber,
                                    final String assistantId, final String priorityLevel,
                                    final String comment, final boolean editMode,
                                    final CriticalResultServices1 criticalResultServices) {
        // Nothing is sent until the returned Callable runs; it captures the final parameters at
        // creation.
        return new Callable<ResultCommunication>() {

            @Override
            public ResultCommunication call() throws Exception {
                DebugUtilities.printTrace("Sending critical results <" + spokeTo + "> to assistant for accession num: " + accessionNumber
                        + ", priority: " + priorityLevel + ", instruction: " + comment);
                // Edit mode requires criticalResultServices to also be a CriticalResultServices2,
                // or the cast throws ClassCastException; each branch returns the service's
                // resulting ResultCommunication.
                if (editMode) {
                    return ((CriticalResultServices2) criticalResultServices).updateCriticalResult(resultCommunication, false);
                } else {
                    return criticalResultServices.submitCriticalResult(resultCommunication);
                }
            }
        };
    }

    @Override
    public JComponent buildSpokeToPanel(JRadioButton spokeToButton, JLabel spokeToLabel,
                                        JTextField spokeToField) {
        JPanel spokeToPanel = new JPanel();
        spokeToPanel.setLayout(new BoxLayout(spokeToPanel, BoxLayout.X_AXIS));
        spokeToPanel.setOpaque(false);
        spokeToPanel.add(spokeToButton);
        spokeToPanel.add(spokeToLabel);
        // A 5x5 rigid area puts a fixed 5-pixel gap between the label and the text field.
        spokeToPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        spokeToPanel.add(spokeToField);
        return spokeToPanel;
    }

    @Override
    public JComponent buildSendToAssistantPanel(boolean enableCombo, JRadioButton sendToAssistantButton,
                                                JLabel sendToAssistantLabel,
                                                JComboBox assistantsSelector) {
        JPanel sendToAssistantPanel = new JPanel();
        sendToAssistantPanel.setLayout(new BoxLayout(sendToAssistantPanel, BoxLayout.X_AXIS));
        sendToAssistantPanel.setOpaque(false);
        sendToAssistantPanel.add(sendToAssistantButton);
        sendToAssistantPanel.add(sendToAssistantLabel);
        // Besides the 5-pixel gap, the 25-pixel height of this rigid area keeps the row at least
        // that tall.
        sendToAssistantPanel.add(Box.createRigidArea(new Dimension(5, 25)));
        sendToAssistantPanel.add(assistantsSelector);
        return sendToAssistantPanel;
    }

    @Override
    public boolean isFormInputValid(JRadioButton sendToAssistantButton, JComboBox assistantsSelector, String findingText,
                                    JComboBox priorityLevelSelector, JRadioButton spokeToButton,
                                    JTextField spokeToField,
                                    CriticalResultFindingPolicy findingPolicy) {
        // All four checks must pass. Example: with spoke-to selected and its field holding "  ",
        // the form fails on validSpokeTo even if finding, level and assistant are fine.
        boolean validFinding = isValidFinding(findingText, findingPolicy);
        boolean validPriorityLevel = !"Select Level".equals(priorityLevelSelector.getSelectedItem());
        boolean validSpokeTo = true;
        if (spokeToButton.isSelected() && StringUtils.isBlank(spokeToField.getText())) {
            validSpokeTo = false;
        }
        boolean validAssistant = true;
        // The editor component must be a JTextComponent; its text is read even when the assistant
        // option is off, but only checked when it is selected.
        String selectedAssistant = ((JTextComponent) assistantsSelector.getEditor().getEditorComponent()).getText();
        if (sendToAssistantButton.isSelected() && StringUtils.isBlank(selectedAssistant)) {
            validAssistant = false;
        }
        return           validFinding && validPriorityLevel && validSpokeTo && validAssistant;
    }

    @Override
    public boolean isCapableOf(CriticalResultsAbility ability) {
        return ABILITIES.contains(ability);
    }

    /**
     * Only the REQUIRED policy constrains the finding: blank text or the "Select Diagnosis"
     * placeholder fails and anything else passes. Any other policy, HIDDEN included, accepts every
     * value, null too.
     */
    public static boolean isValidFinding(String findingText, CriticalResultFindingPolicy findingPolicy) {
        if (CriticalResultFindingPolicy.REQUIRED.equals(findingPolicy)) {
            return !StringUtils.isBlank(findingText) && !"Select Diagnosis".equals(findingText);
        } else {
            return true;
        }
    }

    @Override
    public JPanel createFindingsSummary(ResultCommunication resultCommunication) {
        // Row 0 holds the "Finding: " label and the level label; row 1, spanning both columns,
        // shows the formatted finding only when the stored finding is non-blank.
        JLabel findingLabel = CriticalResultUtilities.createSummaryLabel("Finding: ");
        JLabel priorityLevelLabel = CriticalResultUtilities.setPriorityLevelUIComponent(new JLabel(), resultCommunication.getLevel());
        JPanel resultPanel = new JPanel(new GridBagLayout());
        resultPanel.setOpaque(false);
        GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(NORTHWEST);
        resultPanel.add(findingLabel, gridBagBuilder.setLocation(0, 0).setInsets(0, 0, 0, 2).getConstraints());
        resultPanel.add(priorityLevelLabel, gridBagBuilder.setLocation(1, 0).setFill(HORIZONTAL, 0.1D, 0.0D).setInsets(0, 0, 2, 2).getConstraints());
        if (!StringUtils.isBlank(resultCommunication.getFinding())) {
            resultPanel.add(CriticalResultUtilities.createSummaryTextArea(CriticalResultUtilities.formatFinding(resultCommunication)), gridBagBuilder.setLocation(0, 1).setFill(HORIZONTAL, 0.1D, 0.0D).setSize(2, 1).setInsets(0, 0, 2, 2).getConstraints());
        }
        return resultPanel;
    }

    @Override
    public void insertLegacyPrioritySummary(ResultCommunication resultCommunication, JPanel priorityPanel,
                                            GridBagBuilder gridBagBuilder,
                                            ImmutableList priorityLevels, int numPriorities) {
    }
}
