/*
 * A basic panel strategy with no abilities and no findings summary. Its edit form holds an
 * optional priority combo, a finding list and OK/Cancel buttons. It stores the priority as a
 * one-based number string, clears level and finding, and submits through the given service inside
 * a Callable. insertLegacyPrioritySummary undoes that numbering to show the priority text: a
 * stored "1" picks list index 0. Form validation checks only the notify-other recipient, and only
 * while that option is selected.
 */
package com.syrobex.rwl.criticalresult;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableList;
import com.syrobex.criticalresultservice.lib.CriticalResultServices1;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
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

public class SimpleCriticalResultPanelStrategy implements CriticalResultPanelStrategy {

   /**
    * The list is empty, so isCapableOf returns false for every ability.
    */
   public static final List ABILITIES = Collections.emptyList();

   /**
    * Rebuilds the form from scratch on each call. If the priority list is shown, its label and
    * combo take row 0 in columns 1 and 2 and the row index advances. The finding list then spans
    * 10 columns, and the OK/Cancel panel sits below it, anchored east.
    */
   @Override
   public void insertCriticalResultEditForm(JPanel panel, boolean mIsResultPriorityListHidden, JRadioButton mNotifyOtherRadioButton, JRadioButton mRequestAssistantRadioButton,
                                            JComboBox mAssistantName, CriticalResultFindingPolicy inFindingPolicy, JComboBox mResultPriorityList,
                                            JComboBox mResultFindingLevelList, JScrollPane mResultFindingListScrollPane, JComponent mResultFindingList, AbstractButton mOkButton, Action mCancelAction,
                                            ResultCommunication communication) {

      panel.removeAll();

      int vGridYIndex = 0;
      GridBagBuilder vGridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST)
                                          .setFill(GridBagConstraints.NONE, 0.0, 0.0);
      // The notify-other option is reselected every time the form is rebuilt, so a new form never
      // opens with the assistant option active.
      mNotifyOtherRadioButton.setSelected(true);
      if (!mIsResultPriorityListHidden) {
         panel.add(new JLabel("Priority: "),  vGridBagBuilder.setLocation(1, vGridYIndex).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).setInsets(5, 0, 0, 2).getConstraints());
         panel.add(mResultPriorityList,  vGridBagBuilder.setLocation(2, vGridYIndex++).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).setInsets(5, 2, 0, 2).getConstraints());
      }
      panel.add(mResultFindingList, vGridBagBuilder.setLocation(0, vGridYIndex++).setSize(10, 1).setFill(GridBagConstraints.NONE, 1.0, 0.0).setInsets(0, 2, 0, 2).getConstraints());
      panel.add(ResultCommunicationComponentBuilder.buildOkCancelButtonPanel(mOkButton, mCancelAction),
                vGridBagBuilder.setLocation(0, vGridYIndex).setSize(10, 1)
                               .setInsets(7, 2, 3, 2)
                               .setFill(GridBagConstraints.NONE, 1.0, 0.0)
                               .setAnchor(GridBagConstraints.EAST).getConstraints());
      panel.revalidate();
   }

   /**
    * Only priority, level and finding are written. The zero-based combo index becomes a one-based
    * string: index 0 is stored as "1", index 2 as "3". Level and finding are set to null.
    */
   @Override
   public void fillResultCommunicationFromGui(ResultCommunication communication,
                                              int inPrioritySelection,
                                              String notifyOtherField,
                                              ResultPriorityLevel inPriorityLevel,
                                              String instructions, String comments) {
      communication.setPriority(new Integer(inPrioritySelection + 1).toString());
      communication.setLevel(null);
      communication.setFinding(null);
   }

   /**
    * The panel holds only the radio button. The label and text field passed in are not added.
    */
   @Override
   public JComponent buildSpokeToPanel(JRadioButton inSpokeToRadioButton, JLabel inSpokeToLabel, JTextField inSpokeToTextField) {
      JPanel vSpokeToPanel = new JPanel();
      vSpokeToPanel.setLayout(new BoxLayout(vSpokeToPanel, BoxLayout.X_AXIS));
      vSpokeToPanel.setOpaque(false);
      vSpokeToPanel.add(inSpokeToRadioButton);
      return vSpokeToPanel;
   }

   /**
    * With no assistants the panel comes back empty. Otherwise it holds the radio button, the
    * label, a 5-by-25 spacer and the combo, in a row.
    */
   @Override
   public JComponent buildSendToAssistantPanel(boolean inAssistantsEmpty, JRadioButton inAssistantRadioButton, JLabel inAssistantLabel, JComboBox inAssistantComboBox) {
      JPanel vSendToAssistantPanel = new JPanel();
      vSendToAssistantPanel.setLayout(new BoxLayout(vSendToAssistantPanel, BoxLayout.X_AXIS));
      vSendToAssistantPanel.setOpaque(false);
      if (inAssistantsEmpty) {
         return vSendToAssistantPanel;
      }
      vSendToAssistantPanel.add(inAssistantRadioButton);
      vSendToAssistantPanel.add(inAssistantLabel);
      vSendToAssistantPanel.add(Box.createRigidArea(new Dimension(5, 25)));
      vSendToAssistantPanel.add(inAssistantComboBox);
      return vSendToAssistantPanel;
   }

   /**
    * Nothing is sent until the returned Callable is called. It then logs the recipient, accession,
    * priority and instruction, and submits the communication object exactly as passed. The other
    * strings affect only the log line.
    */
   @Override
   public Callable sendToAssistant(final ResultCommunication inResultCommunication, final String inNotifyOtherString,
                                   final String inAccession, final String inLegacyPrioritySelection,
                                   final String inResultFindingLevelString,
                                   final String inInstruction, final boolean inRequestResponse, final CriticalResultServices1 inCriticalResultService) {

      return new Callable() {

         @Override
         public ResultCommunication call() throws Exception {
            DebugUtilities.printTrace("Sending critical results <" + inNotifyOtherString + "> to assistant for accession num: " + inAccession +
                                      ", priority: " + inLegacyPrioritySelection + ", instruction: " + inInstruction);

            return inCriticalResultService.submitCriticalResult(inResultCommunication);

         }
      };
   }

   @Override
   public boolean isFormInputValid(JRadioButton inNotifyOtherRadioButton, JComboBox inNotifyOtherRecipientComboEditor,
                                   String inInstruction, JComboBox inPriorityLevelList, JRadioButton inRequestAssistantRadioButton,
                                   JTextField inInstructionTextField, CriticalResultFindingPolicy inCriticalResultFindingPolicy) {
      // The combo's editor component must be a JTextComponent. Reading its text picks up what the
      // user has typed, even before the combo commits it as a selection.
      String mNotifyOtherField = ((JTextComponent)inNotifyOtherRecipientComboEditor.getEditor().getEditorComponent()).getText();
      boolean vIsFormInputValid = true;
      // Input counts as valid unless the notify-other option is selected with a blank recipient.
      // Whitespace alone counts as blank.
      if (inNotifyOtherRadioButton.isSelected()) {
         vIsFormInputValid = !StringUtils.isBlank(mNotifyOtherField);
      }
      return vIsFormInputValid;
   }

   @Override
   public boolean isCapableOf(CriticalResultsAbility ability) {
      return ABILITIES.contains(ability);
   }

   @Override
   public JPanel createFindingsSummary(ResultCommunication inResultCommunicationType) {
      return null;
   }

   /**
    * Adds nothing for a completed communication. For an open one, it parses the stored priority
    * and subtracts 1 to index the selection list: "2" shows the entry at index 1. A priority that
    * is not numeric throws NumberFormatException, and one outside the list's range throws
    * IndexOutOfBoundsException. The label and value are stacked in a nested panel that fills one
    * cell at the given row.
    */
   @Override
   public void insertLegacyPrioritySummary(ResultCommunication inResultCommunicationType, JPanel inResultCommunicationContainer,
                                           GridBagBuilder inGridBagBuilder, ImmutableList<String> mResultPrioritySelectionList, int inYGridIndex)  {
      if (!inResultCommunicationType.isCompleted()) {
         String priorityString = mResultPrioritySelectionList.get(Integer.valueOf(Integer.parseInt(inResultCommunicationType.getPriority())) - 1);

         JPanel priorityPanel = new JPanel(new GridBagLayout());
         priorityPanel.setOpaque(false);
         GridBagBuilder priorityBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
         priorityPanel.add(CriticalResultUtilities.createSummaryLabel("Priority: "), priorityBuilder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 0, 2).getConstraints());
         priorityPanel.add(new JLabel(priorityString), priorityBuilder.setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 2, 2).getConstraints());
         inResultCommunicationContainer.add(priorityPanel, inGridBagBuilder.setLocation(0, inYGridIndex)
                 .setSize(1, 1).setInsets(0, 0, 5, 5).getConstraints());
      }
   }
}
