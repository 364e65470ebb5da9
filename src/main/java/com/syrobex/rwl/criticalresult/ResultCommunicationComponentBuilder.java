/*
 * Builds the Swing panels that show a result communication: its status line, instruction, comments
 * and a note history that can be opened and closed, plus helpers that refill a host panel with
 * result rows, a single label or an add button. buildSummaryPanel stacks rows top to bottom in a
 * GridBagLayout and moves a row index down by one for each row it adds. A
 * CriticalResultPanelStrategy supplies the optional findings panel and the priority row. The
 * history panel is built first and hidden, and a check box toggles it. numberOfHistoryFollowups
 * sets both the count on that check box and the number of entries in the history panel, so the two
 * always match.
 */
package com.syrobex.rwl.criticalresult;

import GuiUtilities.Layouts.GridBagBuilder;

import HtmlUtilities.HtmlUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.reportworkflow.CommunicationFollowup;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.user.Actor;
import com.syrobex.datamodels.user.BasicUser;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

public class ResultCommunicationComponentBuilder {

   /**
    * Fills the panel row by row. The findings panel, if any, takes row 0, the status line row 1,
    * and the strategy's priority row row 2. The index moves to 1 even when the strategy returns no
    * findings panel, so row 0 can stay empty. The strategy gets the index but cannot hand back a
    * new one, so its priority summary must fit in row 2. Later rows start at 3.
    */
   public static JPanel buildSummaryPanel(final ResultCommunication inResultCommunicationType, final boolean isModifyable, final Action inModifyAction, final ImmutableList<String> mResultPrioritySelectionList,
                                   CriticalResultPanelStrategy inStrategy) {
      final JComponent vViewHistoryComponent = buildViewHistoryPanel(inResultCommunicationType);
      final JPanel mResultCommunicationContainer = new JPanel(new GridBagLayout());
      mResultCommunicationContainer.setOpaque(false);

      // The button is created before its action because the action needs a reference to the
      // button, to change its icon and tooltip.
      AbstractButton mViewHistoryButton = buildViewHistoryButton(null);
      // setAction links the check box's selected state to the action's SELECTED_KEY, which
      // actionPerformed reads on every toggle.
      mViewHistoryButton.setAction(buildViewHistoryAction(mViewHistoryButton, vViewHistoryComponent, mResultCommunicationContainer));

      final GridBagBuilder vGridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
      int vYGridIndex = 0;
      JPanel vFindingsPanel = inStrategy.createFindingsSummary(inResultCommunicationType);
      if (vFindingsPanel != null) {
         mResultCommunicationContainer.add(vFindingsPanel, vGridBagBuilder.setLocation(0, vYGridIndex).setFill(GridBagConstraints.BOTH, 1.0, 1.0).setInsets(0, 0, 10, 5).getConstraints());
      }

      final JLabel mStatusLabel = new JLabel(buildStatusLabel(inResultCommunicationType));
      vYGridIndex += 1;
      mResultCommunicationContainer.add(mStatusLabel, vGridBagBuilder.setLocation(0, vYGridIndex).setFill(GridBagConstraints.BOTH, 1.0, 1.0).setSize(3, 1).setInsets(0, 0, 5, 0).getConstraints());

      vYGridIndex += 1;
      inStrategy.insertLegacyPrioritySummary(inResultCommunicationType, mResultCommunicationContainer, vGridBagBuilder, mResultPrioritySelectionList, vYGridIndex);

      // The instruction rows are added only while the communication is open and its instruction is
      // not blank. Once it is completed, the instruction is hidden even if it is set.
      if (!StringUtils.isBlank(inResultCommunicationType.getInstruction()) && !inResultCommunicationType.isCompleted()) {
         JLabel mInstructionLabel = CriticalResultUtilities.createSummaryLabel("Instruction: ");
         vYGridIndex += 1;
         mResultCommunicationContainer.add(mInstructionLabel, vGridBagBuilder.setLocation(0, vYGridIndex).setSize(5, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 0, 5).getConstraints());

         JTextArea mInstructionTextArea = CriticalResultUtilities.createSummaryTextArea(inResultCommunicationType.getInstruction());
         vYGridIndex += 1;
         mResultCommunicationContainer.add(mInstructionTextArea, vGridBagBuilder.setLocation(0, vYGridIndex).setSize(5, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 5, 5).getConstraints());
      }

      if (!StringUtils.isBlank(inResultCommunicationType.getComment())) {
         JLabel vCommentLabel = CriticalResultUtilities.createSummaryLabel("Comments:");
         vYGridIndex += 1;
         mResultCommunicationContainer.add(vCommentLabel, vGridBagBuilder.setLocation(0, vYGridIndex).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(5, 1).setInsets(0, 0, 0, 5).getConstraints());

         JTextArea vCommentTextArea = CriticalResultUtilities.createSummaryTextArea(inResultCommunicationType.getComment());
         vYGridIndex += 1;
         mResultCommunicationContainer.add(vCommentTextArea, vGridBagBuilder.setLocation(0, vYGridIndex).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(5, 1).setInsets(0, 0, 0, 5).getConstraints());
      }

      // For example, a completed communication with 3 follow-ups counts 2 as history, so the
      // button reads "Note history (2)". The history component is added hidden and is shown only
      // through the toggle action.
      if (isViewHistoryNeeded(inResultCommunicationType)) {
         mViewHistoryButton.setText(HtmlUtilities.addHtmlAndBodyTags("<u>Note history (" + numberOfHistoryFollowups(inResultCommunicationType) + ")</u>"));
         vYGridIndex += 1;
         mResultCommunicationContainer.add(mViewHistoryButton, vGridBagBuilder.setLocation(0, vYGridIndex).setSize(2, 1).setInsets(2, 0, 0, 0).getConstraints());

         vViewHistoryComponent.setVisible(false);
         vYGridIndex += 1;
         mResultCommunicationContainer.add(vViewHistoryComponent, vGridBagBuilder.setLocation(0, vYGridIndex).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(8, 1).setInsets(5, 0, 0, 0).getConstraints());
      }

      // The modify button appears only for an open communication, and only when the caller allows
      // changes.
      if (!inResultCommunicationType.isCompleted() && isModifyable) {
         JButton mModifyButton = new JButton(inModifyAction);
         vYGridIndex += 1;
         mResultCommunicationContainer
                 .add(mModifyButton, vGridBagBuilder.setLocation(0, vYGridIndex).setInsets(8, 0, 0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
      }

      mResultCommunicationContainer.revalidate();

      return mResultCommunicationContainer;
   }

   /**
    * Clears the panel and stacks the given components in column 1, starting at row 1. The first
    * gets a top inset of 5 and each later one 10. An empty list leaves the panel empty.
    */
   public static void insertAllCriticalResults(JPanel inPanel, List<JComponent> inResultCommunicationGuiList) {
      inPanel.removeAll();
      final GridBagBuilder vGridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST)
              .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
              .setSize(1, 1);
      int vYGridIndex = 1;
      int vTopInset = 5;
      for (JComponent vResultCommunicationGui : inResultCommunicationGuiList) {
         inPanel.add(vResultCommunicationGui, vGridBagBuilder.setLocation(1, vYGridIndex).setInsets(vTopInset, 0, 0, 0).getConstraints());
         vYGridIndex += 1;
         vTopInset = 10;
      }
      inPanel.revalidate();
   }

   /**
    * The returned action shows or hides the history component to match the toggle state. It swaps
    * the plus or minus icon and the tooltip, then revalidates the container so the layout takes in
    * the change in size.
    */
   private static Action buildViewHistoryAction(final AbstractButton inViewHistoryButton, final JComponent inViewHistoryComponent, final JPanel inResultCommunicationContainer) {
      Action vReturnAction = new AbstractAction() {
         @Override
         public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
            boolean vSelected = (Boolean) getValue(Action.SELECTED_KEY);
            if (vSelected) {
               inViewHistoryButton.setIcon(GuiCache.loadImage("minus.png"));
               inViewHistoryButton.setToolTipText("Hide History");
               inViewHistoryComponent.setVisible(true);
            } else {
               inViewHistoryButton.setIcon(GuiCache.loadImage("plus.png"));
               inViewHistoryButton.setToolTipText("View All History");
               inViewHistoryComponent.setVisible(false);
            }
            inResultCommunicationContainer.revalidate();
         }
      };
      vReturnAction.putValue(Action.SELECTED_KEY, false);
      return vReturnAction;
   }

   /**
    * Picks one of five texts. Open and not viewed gives a fixed "not contacted" message. Open and
    * viewed gives "Viewed by" with the completing user and time. Completed and acknowledged gives
    * "Acknowledged by". Any other completed communication gives "Communicated by", adding "to
    * <recipient>" only when the recipient is not blank. The viewed and acknowledged texts format
    * the time with DateFormatter. The communicated texts use
    * CriticalResultPanel.TIME_FIRST_DATE_FORMAT.
    */
   public static String buildStatusLabel(ResultCommunication inResultCommunicationType) {
      StringBuilder vBuilder = new StringBuilder();
      if (!inResultCommunicationType.isCompleted()) {
         if (inResultCommunicationType.isViewed()) {
            vBuilder.append("Viewed by ").append(getUsername(inResultCommunicationType.getCompletedBy())).append(" on ").append(DateFormatter.formatDateTime(inResultCommunicationType.getCompletedTime(), false));
         } else {
            vBuilder.append("Referring physician has not been contacted yet");
         }
      } else {
         if (inResultCommunicationType.isAcknowledged()) {
            vBuilder.append("Acknowledged by ").append(getUsername(inResultCommunicationType.getCompletedBy())).append(" on ").append(DateFormatter.formatDateTime(inResultCommunicationType.getCompletedTime(), false));
         } else if (StringUtils.isBlank(inResultCommunicationType.getCommunicatedTo())) {
            vBuilder.append("Communicated by ").append(getUsername(inResultCommunicationType.getCompletedBy())).append(" at ").append(CriticalResultPanel.TIME_FIRST_DATE_FORMAT.format(inResultCommunicationType.getCompletedTime()));
         } else {
            vBuilder.append("Communicated by ").append(getUsername(inResultCommunicationType.getCompletedBy())).append(" to ").append(inResultCommunicationType.getCommunicatedTo()).append(" at ").append(
                    CriticalResultPanel.TIME_FIRST_DATE_FORMAT.format(inResultCommunicationType.getCompletedTime()));
         }
      }
      return vBuilder.toString();
   }

   /**
    * While a communication is neither completed nor viewed, every follow-up counts as history.
    * Otherwise one is left out: 4 follow-ups give 3. With an empty list on a completed
    * communication the result is -1. The list must not be null, and both callers check this first.
    */
   private static int numberOfHistoryFollowups(ResultCommunication inResultCommunicationType) {
      int vReturnValue;

      if (!inResultCommunicationType.isCompleted() && !inResultCommunicationType.isViewed()) {
         vReturnValue = inResultCommunicationType.getCommunicationFollowups().size();
      } else {
         vReturnValue = inResultCommunicationType.getCommunicationFollowups().size() - 1;
      }
      return vReturnValue;
   }

   private static boolean isViewHistoryNeeded(ResultCommunication inResultCommunicationType) {
      // The null check runs first and short-circuits, so numberOfHistoryFollowups never sees a
      // null list. A count of 0 or -1 hides the history row.
      return inResultCommunicationType.getCommunicationFollowups() != null && numberOfHistoryFollowups(inResultCommunicationType) >= 1;
   }

   /**
    * A JCheckBox is used so the button keeps a selected state for the toggle action to read. Every
    * caller here passes null, and the real action is set afterwards.
    */
   private static AbstractButton buildViewHistoryButton(@SuppressWarnings("SameParameterValue") Action inAction) {
      AbstractButton vReturnButton = new JCheckBox(inAction);
      vReturnButton.setIcon(GuiCache.loadImage("plus.png"));
      vReturnButton.setOpaque(false);
      vReturnButton.setFocusPainted(false);
      vReturnButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      vReturnButton.setToolTipText("View All History");
      return vReturnButton;
   }

   /**
    * Each follow-up counted by numberOfHistoryFollowups adds three rows: a dash with the entry
    * time, the text indented 35 pixels, and the author. Entries are walked from the highest sorted
    * index down to 0. The first entry has a top inset of 0 and each later one 10. A final
    * "Requested by" row always follows, whether or not the list is null.
    */
   private static JComponent buildViewHistoryPanel(ResultCommunication inResultCommunicationType) {
      JPanel viewHistoryPanel = new JPanel(new GridBagLayout());
      viewHistoryPanel.setOpaque(false);
      final GridBagBuilder vGridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
      int vYGridIndex = 0;

      int vTopInset = 0;
      if (inResultCommunicationType.getCommunicationFollowups() != null) {
         // Sorts the list returned by the communication in place, by its elements' natural order.
         // The order matters: when one follow-up is left out of the count, the loop below starts
         // one index lower, so the element at the highest index is the one not shown.
         Collections.sort(inResultCommunicationType.getCommunicationFollowups());
         for (int i = numberOfHistoryFollowups(inResultCommunicationType)-1; i >= 0; i--) {
            CommunicationFollowup vCommunicationFollowupType = (CommunicationFollowup) inResultCommunicationType.getCommunicationFollowups().get(i);

            viewHistoryPanel.add(new JLabel(" - " + DateFormatter.formatDateTime(vCommunicationFollowupType.getEnteredTime(), false)),
                    vGridBagBuilder.setLocation(1, vYGridIndex++).setInsets(vTopInset, 20, 0, 0).getConstraints());
            JTextArea vCommentTextArea = CriticalResultUtilities.createSummaryTextArea(vCommunicationFollowupType.getFollowupText());

            viewHistoryPanel.add(vCommentTextArea, vGridBagBuilder.setLocation(1, vYGridIndex++).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(5, 35, 0, 0).getConstraints());
            viewHistoryPanel.add(new JLabel("Created by: " + getUsername(vCommunicationFollowupType.getEnteredBy())),
                    vGridBagBuilder.setLocation(1, vYGridIndex++).setInsets(5, 35, 0, 0).getConstraints());
            vTopInset = 10;
         }
      }
      String vRequestedByText = "Requested by: " + getUsername(inResultCommunicationType.getEnteredBy()) + " - " + DateFormatter.formatDateTime(inResultCommunicationType.getEnteredTime(), false);
      viewHistoryPanel.add(new JLabel(vRequestedByText), vGridBagBuilder.setLocation(1, vYGridIndex++).setInsets(10, 0, 0, 0).getConstraints());

      return viewHistoryPanel;
   }

   /**
    * A null actor shows as "?". Otherwise the full name is used, falling back to the login
    * username when the full name is blank. Any non-null actor must be a BasicUser, or the cast
    * throws ClassCastException.
    */
   private static String getUsername(Actor inUser) {
      String vReturnString;
      if (inUser == null) {
         vReturnString = "?";
      } else {
         vReturnString = ((BasicUser) inUser).getFullName(false);
         if (StringCheck.isStringBlank(vReturnString)) {
            vReturnString = inUser.getUsername();
         }
      }
      return vReturnString;
   }

   /**
    * Replaces everything in the panel with one label at cell (0,0), spanning three columns and
    * filling the width.
    */
   public static void insertLabel(final JPanel inPanel, final String inLabelIdentifier) {
      inPanel.removeAll();
      final GridBagBuilder vGridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST)
              .setLocation(0, 0)
              .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
              .setSize(3, 1)
              .setInsets(0, 0, 0, 0);
      inPanel.add(new JLabel(inLabelIdentifier), vGridBagBuilder.getConstraints());
      inPanel.revalidate();
   }

   /**
    * A one-row GridLayout gives the OK and Cancel buttons equal widths with a 5-pixel gap. The OK
    * button is added as passed, and the Cancel button is built from the action.
    */
   public static JComponent buildOkCancelButtonPanel(final AbstractButton inOkButton, final Action inCancelAction) {
      JPanel vReturnPanel = new JPanel(new GridLayout(1, 2, 5, 0));
      vReturnPanel.setOpaque(false);
      vReturnPanel.add(inOkButton);
      vReturnPanel.add(new JButton(inCancelAction));
      return vReturnPanel;
   }

   /**
    * Replaces the panel's contents with just the add button, anchored west at cell (0,0).
    */
   public static void insertAddButtonOnlyGui(final JPanel inCriticalResultPanel, final AbstractButton inAddButton) {
      inCriticalResultPanel.removeAll();
      inCriticalResultPanel.add(inAddButton, new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.0, 0.0).setLocation(0, 0).setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
      inCriticalResultPanel.revalidate();
   }

}
