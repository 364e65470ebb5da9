/*
 * Builds and rebuilds a Swing panel that lists a worklist order's impressions and lets the user
 * add a new one. All view state lives in an ImpressionPanelState, so each rebuild can restore it.
 * Every change goes through repopulatePanel: it records the temporary impression, error text and
 * display option on the state, and populatePanel then clears the holder component and lays it out
 * again from the order's sorted impression list. Submitting trims the text and shows the
 * impression as in transit. It then sends the impression to the workflow service on a background
 * call, whose handlers append it to the order on success or reopen the form with an error on
 * failure. When the emergency restriction is on, opening the form also starts a server check that
 * can disable new impressions; its task controller is kept on the state so discarding the form
 * cancels it.
 */
package com.syrobex.rwl.impression;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.impression.ImpressionPanelState.ImpressionsPanelOption;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.ui.GuiUtils;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.exception.EmergencyImpressionException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

import org.apache.commons.lang.StringUtils;

/**
 * Static-only controller. The unchecked suppression covers the raw casts of order properties to
 * impression lists and the raw CallAdapter in submitImpression.
 */
@SuppressWarnings("unchecked")
public class ImpressionPanelController {
   /**
    * Title shared by the lock or dictated warning and the submission failure dialog.
    */
   private static final String EMERGENCY_IMPRESSION_ERROR_DIALOG_TITLE = "Emergency Impression Not Possible";
   private static final String NEW_BUTTON_LABEL = "New";
   private static final String ADD_LABEL = "Add";
   private static final String CANCEL_LABEL = "Cancel";
   private static final String IS_ALERT_LABEL = "High Priority";
   /**
    * Contains an HTML line break, so it is only shown inside labels or dialogs whose text starts
    * with an html tag. It is also the message for any submission exception that is not an
    * EmergencyImpressionException.
    */
   private static final String ERROR_DIALOG_TEXT = "Error submitting impression.<br>Please contact your PACS Administrator.";
   /**
    * Centered variant shown on the retry form's error label when no specific error message was
    * stored.
    */
   private static final String SUBMISSION_ERROR_TEXT = "<center>" + ERROR_DIALOG_TEXT + "</center>";
   /**
    * Top inset in pixels above every impression after the first; the first one gets 2.
    */
   private static final int SPACE_BETWEEN_IMPRESSIONS = 8;
   /**
    * Added to the text area's minimum width and height so the scroll pane's minimum size leaves
    * room around the five-row area.
    */
   private static final int SCROLLPANE_PADDING = 3;
   
   /**
    * Creates the holder panel only the first time for a given state and wraps it. Later calls and
    * every repopulatePanel reuse the same component, while its contents are rebuilt on each call.
    */
   public static JComponent createPanel(final ImpressionPanelState state) {
      if (state.getImpressionFocusableComponent() == null) {
         JPanel panel = new JPanel();
         panel.setOpaque(false);
         state.setImpressionFocusableComponent(new DefaultFocusableComponent(panel));
      }
      populatePanel(state);
      return state.getImpressionFocusableComponent().getComponent();
   }
   
   private static void repopulatePanel(ImpressionPanelState state, final ImpressionPanelState.ImpressionsPanelOption impressionPanelOption) {
      repopulatePanel(state, impressionPanelOption, null, "");
   }
   
   /**
    * Stores the arguments on the state before rebuilding, because populatePanel and
    * createNewImpressionForm read them back from there; the two-argument overload clears the
    * temporary impression and error message. Revalidate is needed because the children were
    * replaced after the holder may already be on screen.
    */
   private static void repopulatePanel(ImpressionPanelState state, final ImpressionPanelState.ImpressionsPanelOption impressionPanelOption, final WorklistImpression newImpression, String impressionSendErrorMessage) {
      state.setTemporaryImpression(newImpression);
      state.setImpressionSendErrorMessage(impressionSendErrorMessage);
      state.setImpressionPanelOption(impressionPanelOption);
      populatePanel(state);
      state.getImpressionFocusableComponent().getComponent().revalidate();
   }

   private static void populatePanel(ImpressionPanelState state) {
      JComponent parentPanel = state.getImpressionFocusableComponent().getComponent();
      parentPanel.removeAll();
      parentPanel.setLayout(new GridBagLayout());
      
      GridBagBuilder gridBagBuilder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0); 
      // When an impression is in transit, it is inserted at index 0 of the sorted list, so it is
      // shown first and counted in the totals.
      List<WorklistImpression> impressions = getSortedImpressions(state.getOrder());
      ImpressionsPanelOption option = state.getImpressionPanelOption();
      if (option == ImpressionsPanelOption.SHOW_IN_TRANSIT_IMPRESSION) {
         impressions.add(0, state.getTemporaryImpression());
      }
      
      // Worked example with three stored impressions. With the form shown, impressionLoc becomes
      // 4, the form is titled Impression 4 of 4 and the stored ones 3 of 4, 2 of 4 and 1 of 4.
      // With the New button, impressionLoc stays 3 and the titles run from 3 of 3 down to 1 of 3.
      int impressionLoc = impressions.size();
      int baseCount = impressionLoc;
      if (option == ImpressionsPanelOption.SHOW_NEW_IMPRESSION_FORM) {
         impressionLoc++;
         // The form gets weight in both directions so it absorbs spare space; the other rows only
         // stretch horizontally.
         parentPanel.add(createNewImpressionForm(getImpressionTitle(impressionLoc, impressionLoc), state), 
               gridBagBuilder.setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
      } else if (option == ImpressionsPanelOption.SHOW_NEW_IMPRESSION_BUTTON) {
         parentPanel.add(new JButton(createShowFormAction(NEW_BUTTON_LABEL, state)), 
               gridBagBuilder
                  .setFill(GridBagConstraints.NONE, 1.0, 0.0)
                  .setAnchor(GridBagConstraints.WEST)
                  .getConstraints());
      }
      // Impressions take rows from 1 downward, below the form or New button, and the export button
      // takes the next free row.
      int panelLoc = 1;
      for (WorklistImpression impression : impressions) {
         String impressionTitle = getImpressionTitle(baseCount--, impressionLoc);
         parentPanel.add(createImpressionPanel(impressionTitle, impression), 
               gridBagBuilder.setLocation(0, panelLoc).setInsets(panelLoc > 1 ? SPACE_BETWEEN_IMPRESSIONS : 2, 0, 0, 0).getConstraints());
         panelLoc++;
      }
      //if we are in impressions only mode and impression list is NOT empty add export pdf button.
      final boolean canExportImpressionsOnly;
      final WorklistOrder order = state.getOrder();
      // Export is off when no data service is registered for the order or the service has no site
      // configuration.
      final WorklistDataService worklistDataService = WorklistDataServiceRegistry.lookup(order);
      if (worklistDataService != null) {
         final SiteConfiguration siteConfiguration = worklistDataService.getSiteConfiguration();
         if (siteConfiguration != null) {
            canExportImpressionsOnly = siteConfiguration.getCanExportImpressionsOnly();
         } else {
            canExportImpressionsOnly = false;
         }
      } else {
         canExportImpressionsOnly = false;
      }
      // The export button only appears when the site allows impressions-only export, the order has
      // no report yet, and at least one impression, in-transit included, is listed.
      if (canExportImpressionsOnly && order.getProperty(WorklistOrder.Report) == null && !impressions.isEmpty()) {
         final JButton exportButton = new JButton("Export PDF");
         parentPanel.add(exportButton, gridBagBuilder.setLocation(0, panelLoc).setInsets(5,0,0,0).setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.SOUTHEAST).getConstraints()); 
         exportButton.addActionListener(createExportToPdfAction(state, parentPanel));
      }
   }

   private static ActionListener createExportToPdfAction(final ImpressionPanelState state, final Component source) {
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The report rendering information is read from the state at click time, not when the
            // button is built.
            state.getExportAction().fireExportReport(state.getReportRenderingServiceInformation(), source);
         }
      };
   }

   /**
    * Stacks title, impression text and an Entered by line. Alert impressions get the emergency
    * highlight colour, which needs setOpaque(true) to be painted.
    */
   private static JComponent createImpressionPanel(String impressionTitle, final WorklistImpression impression) {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBagBuilder b = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);
      int panelLoc = 0;
      panel.add(createTitle(impressionTitle), b.setLocation(0, panelLoc).setInsets(0, 0, 4, 0).getConstraints());
      JPanel textPanel = KeyValuePanelFactory.buildKeyValuePanel("", impression.getImpressionText(), true);
      if (impression.isAlert()) {
         textPanel.setBackground(ColoredMetalTheme.getEmergencyImpressionAlertColor());
         textPanel.setOpaque(true);
      }
      panel.add(textPanel, b.setLocation(0, ++panelLoc).getConstraints());
      
      JPanel enteredByPanel = createEnteredByPanel(
            impression.getAuthor().getPersonName().getLastName(), 
            impression.getAuthor().getPersonName().getFirstName(), 
            impression.getAuthor().getUsername(), 
            impression.getTelephone1(),
            impression.getTelephone2(),
            impression.getLastUpdatedDate());
      panel.add(enteredByPanel, b.setLocation(0, ++panelLoc).setInsets(3, 0, 0, 0).getConstraints());
      return panel;
   }

   private static JPanel createTitle(String impressionTitle) {
      return KeyValuePanelFactory.buildTitlePanel(impressionTitle, true);
   }

   /**
    * The credentials text combines name, username, both telephone numbers and a date; the form
    * passes the current time, while listed impressions pass their last update.
    */
   private static JPanel createEnteredByPanel(String lastName, String firstName, String username, String telephone1, String telephone2, Date lastUpdatedDate) {
      return KeyValuePanelFactory.buildKeyValuePanel("Entered by", GuiUtils.buildUserCredentialsString(lastName, firstName, username, telephone1, telephone2, lastUpdatedDate), true);
   }

   /**
    * Public so other controls can open the form. With the emergency restriction on, the server
    * check is only started here: the form is shown at once and may later be replaced by the
    * disabled view when the check's result arrives.
    */
   public static Action createShowFormAction(String label, final ImpressionPanelState state) {
      return new AbstractAction(label) {
         public void actionPerformed(ActionEvent e) {
            if (state.isEmergencyImpressionRestrictionOn()) {
               checkPossibleToAddImpression();
            }
            repopulatePanel(state, ImpressionsPanelOption.SHOW_NEW_IMPRESSION_FORM);
            // The default focusable component is the text area registered by
            // createNewImpressionForm during the rebuild above, so focus lands in the new form.
            JComponent component = state.getImpressionFocusableComponent().getDefaultFocusableComponent();
            if (component != null) {
               component.requestFocus();
            }
         }

         private void checkPossibleToAddImpression() {
            // Queries the order again by accession number, without reports, so the lock and status
            // decision uses current server data rather than the local copy.
            Callable<WorklistOrder> call = new Callable<WorklistOrder>() {
               public WorklistOrder call() throws Exception {
                  final WorklistDataService dataService = WorklistDataServiceRegistry.lookup(state.getOrder());
                  return WorklistDataServiceUtils.queryWorklistOrderWithoutReports(dataService, state.getOrder().getAccessionNumber());
               }
            };
            CallAdapter<WorklistOrder> result = new CallAdapter<WorklistOrder>() {
               @Override
               public void handleSuccess(WorklistOrder order) {
                  // A missing order only logs an error and leaves the form enabled.
                  if (order == null) {
                     DebugManager.getDefault().printError("Worklist order not found on server for accession: " + state.getOrder().getAccessionNumber());
                     return;
                  }
                  final Set<WorklistUser> usersWithDictationLock = WorklistOrderUtils.getLockOwnersWorklistUsers(order);
                  // Either another user holds a dictation lock that is not reserved, or the order
                  // passes isAfterCm; both cases show a warning and disable new impressions. The
                  // dialog names the first lock owner, or passes no name, which selects the
                  // already-dictated wording.
                  if (isBeingDictated(order, usersWithDictationLock) || 
                        com.syrobex.rwl.util.WorklistOrderUtils.isAfterCm(order)) {
                     showDialog(!usersWithDictationLock.isEmpty() ? 
                           usersWithDictationLock.iterator().next().getFullName() : null);
                     repopulatePanel(state, ImpressionsPanelOption.DISABLE_NEW_IMPRESSIONS);
                  }
               }
               
               /**
                * Checks whether the order is locked by another user with a lock type other than "dictate-reserved".
                */
               private boolean isBeingDictated(WorklistOrder order, final Set<WorklistUser> usersWithDictationLock) {
                  // Only the first lock owner returned by the set's iterator is compared with the
                  // current user.
                  return !usersWithDictationLock.isEmpty() && 
                        !com.syrobex.rwl.util.WorklistOrderUtils.getLockType(order).equals("dictate-reserved") &&
                        !usersWithDictationLock.iterator().next().getUsername().equals(state.getUserName());
               }
               
               @Override
               public void handleException(Exception error) {
                  // A failed check is only logged, so the form stays usable.
                  DebugManager.getDefault().printException("Error obtaining list of users with dictation lock for " + state.getOrder(), error);
               }
               
               @Override
               public void handleFinally() {
                  // Clears the stored controller whatever the outcome, so discardImpression does
                  // not cancel a finished task.
                  state.setTaskController(null);
               }
            };
            // Handlers are dispatched through the event-thread invoker because they rebuild Swing
            // components. The returned controller is kept so discardImpression can cancel the
            // check.
            state.setTaskController(CallableUtilities.execute(call, result, Invoker.EVENT_THREAD_INVOKER));
         }
         
         private void showDialog(String userName) {
            JFrame frame = (JFrame) GuiUtilities.getAncestorOfClass(state.getImpressionFocusableComponent().getComponent(), JFrame.class);
            String text = "";
            String errorString1 = "It is not possible to create an emergency impression at this time.\n";
            
            // A blank name comes from an empty lock-owner set, so the dialog reports the order as
            // dictated instead.
            if (StringCheck.isStringBlank(userName))
               text = "The order has been dictated.";
            else
               text = "The order is locked for dictation by " + userName + ".";
               
            String errorString = errorString1 + text;
            MultiMonitorOptionDialog.showMessageDialog(frame, errorString, ImpressionPanelController.EMERGENCY_IMPRESSION_ERROR_DIALOG_TITLE, JOptionPane.WARNING_MESSAGE);                
         }
      };
   }

   /**
    * The text area is first filled from the saved temporary text before the document listener is
    * attached, so the Add action's enabled state is set explicitly below.
    */
   private static JComponent createNewImpressionForm(String impressionTitle, final ImpressionPanelState state) {
      JPanel formTitle = createTitle(impressionTitle);
      
      final JCheckBox isAlert = new JCheckBox(IS_ALERT_LABEL);
      isAlert.setHorizontalAlignment(SwingConstants.RIGHT);
      // The checkbox starts from the saved priority and its listener writes changes back to the
      // state, so a rebuild keeps the choice.
      isAlert.setSelected(state.getIsHighPriority());
      isAlert.addActionListener(createHighPriorityCheckboxListener(state));
      isAlert.setOpaque(false);
      final JTextArea impressionText = new JTextArea();
      impressionText.setRows(5);
      impressionText.setMinimumSize(impressionText.getPreferredSize());
      impressionText.setWrapStyleWord(true);
      impressionText.setLineWrap(true);
      impressionText.setText(state.getTemporaryImpressionText());
      JScrollPane impressionScrollPane = new JScrollPane(impressionText);
      impressionScrollPane.setMinimumSize(new Dimension(impressionText.getMinimumSize().width + SCROLLPANE_PADDING, impressionText.getMinimumSize().height + SCROLLPANE_PADDING));
      
      final WorklistDataServiceUser user = WorklistDataServiceRegistry.lookupUser(state.getOrder());
      JPanel enteredByPanel = createEnteredByPanel(user.getLastName(), user.getFirstName(), user.getUsername(), user.getTelephone1(), user.getTelephone2(), new Date());
      final Action addAction = ImpressionPanelController.createAddAction(ADD_LABEL, state, impressionText, isAlert);
      addAction.setEnabled(!StringCheck.isStringBlank(state.getTemporaryImpressionText()));
      JButton saveButton = new JButton(addAction);
      
      // Attached before the retry branch, so restoring a failed impression's text below also saves
      // it as temporary text and enables Add.
      impressionText.getDocument().addDocumentListener(ImpressionPanelController.createImpressionDocumentListener(impressionText, state, addAction));
      final JButton cancelButton = new JButton(ImpressionPanelController.createCancelAction(CANCEL_LABEL, state));
      
      JLabel errorLabel = null;

      // A temporary impression here means a submission failed. Its text and alert flag replace the
      // saved values and an error label is added; a blank stored message falls back to the generic
      // centered text.
      if (state.getTemporaryImpression() != null) {
         WorklistImpression impression = state.getTemporaryImpression();
         isAlert.setSelected(impression.isAlert());
         impressionText.setText(impression.getImpressionText());
         String htmlText = (StringCheck.isStringBlank(state.getImpressionSendErrorMessage()))? SUBMISSION_ERROR_TEXT : state.getImpressionSendErrorMessage();
         errorLabel = new JLabel("<html>" + htmlText);
         errorLabel.setBackground(ColoredMetalTheme.getStatCaseHighlightColor());
         errorLabel.setOpaque(true);
         errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
         errorLabel.setIcon(DesktopUtilitiesGuiCache.loadImage("warning.png"));
      }
      
      final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
      buttonPanel.setOpaque(false);
      buttonPanel.add(saveButton);
      buttonPanel.add(cancelButton);

      // Registered so createShowFormAction can move focus into the text area.
      state.getImpressionFocusableComponent().setDefaultFocusableComponent(impressionText);
      return layoutNewImpressionForm(formTitle, isAlert, impressionScrollPane, enteredByPanel, buttonPanel, errorLabel);
   }

   /**
    * Title on the left and checkbox on the right of row 0, then an optional full-width error row.
    * Below that, the text area spans both columns and takes all spare space. The last row has
    * Entered by on the left and the buttons on the right.
    */
   private static JComponent layoutNewImpressionForm(JPanel formTitle, JCheckBox isAlert, JScrollPane impressionScrollPane, JPanel enteredByPanel, final JPanel buttonPanel, JLabel errorLabel) {
      JPanel formPanel = new JPanel(new GridBagLayout());
      formPanel.setOpaque(false);
      GridBagBuilder constraintsBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
      GridBagBuilder constraintsBuilderRight = constraintsBuilder.setAnchor(GridBagConstraints.EAST);
      int formLoc = 0;
      formPanel.add(formTitle, constraintsBuilder.setLocation(0, formLoc).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
      formPanel.add(isAlert, constraintsBuilderRight.setLocation(1, formLoc++).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setAnchor(GridBagConstraints.NORTHEAST).getConstraints());
      if (errorLabel != null)
         formPanel.add(errorLabel, constraintsBuilder.setLocation(0, formLoc++).setSize(2, 1).setInsets(3, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setAnchor(GridBagConstraints.CENTER).getConstraints());
      formPanel.add(impressionScrollPane, constraintsBuilder.setLocation(0, formLoc++).setSize(2, 1).setInsets(3, 0, 0, 0).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
      formPanel.add(enteredByPanel, constraintsBuilder.setLocation(0, formLoc).setInsets(3, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
      
      formPanel.add(buttonPanel, constraintsBuilder.setLocation(1, formLoc).setInsets(10, 3, 0, 0).getConstraints());
      return formPanel;
   }

   private static ActionListener createHighPriorityCheckboxListener(final ImpressionPanelState state) {
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JCheckBox cb = (JCheckBox) e.getSource();
            state.setIsHighPriority(cb.isSelected());
         }
      };
   }

   /**
    * changedUpdate only reports attribute changes, which a plain text area does not need. Inserts
    * and removals both recompute Add and copy the text into the state, so a rebuild restores
    * unsent text.
    */
   private static DocumentListener createImpressionDocumentListener(final JTextArea impressionText, final ImpressionPanelState state, final Action addAction) {
      return new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
            // ignore
         }

         public void insertUpdate(DocumentEvent e) {
            updateAddAction();
            saveDocument();
         }

         public void removeUpdate(DocumentEvent e) {
            updateAddAction();
            saveDocument();
         }

         private void updateAddAction() {
            String impressionTxt = impressionText.getText();
            if (impressionTxt != null) {
               impressionTxt = impressionTxt.trim();
            }
            // Whitespace-only text disables Add, matching the trim-and-skip check in
            // submitImpression.
            addAction.setEnabled(!StringCheck.isStringBlank(impressionTxt));
         }
         
         private void saveDocument() {
            state.setTemporaryImpressionText(impressionText.getText());
         }
      };
   }

   private static Action createAddAction(String label, final ImpressionPanelState state, final JTextArea impressionText, final JCheckBox isAlert) {
      return new AbstractAction(label) {
         public void actionPerformed(ActionEvent e) {
            // Text and alert flag are read from the controls at click time.
            ImpressionPanelController.submitImpression(state, impressionText.getText(), isAlert.isSelected());
         }
      };
   }

   private static Action createCancelAction(String label, final ImpressionPanelState state) {
      return new AbstractAction(label) {
         public void actionPerformed(ActionEvent a) {
            ImpressionPanelController.discardImpression(state);
         }

      };
   }

   /**
    * Clears the draft text and priority and cancels any pending emergency-restriction check, so
    * its result cannot disable or rebuild the panel afterwards. Then it returns to the New button.
    */
   public static void discardImpression(ImpressionPanelState state) {
      state.setTemporaryImpressionText(null);
      state.setIsHighPriority(false);
      if (state.getTaskController() != null) {
         state.getTaskController().cancel();
      }
      repopulatePanel(state, ImpressionsPanelOption.SHOW_NEW_IMPRESSION_BUTTON);
   }
   
   /**
    * Null or trimmed-blank text is logged and ignored without changing the panel.
    */
   public static void submitImpression(final ImpressionPanelState state, String newImpressionText, boolean isAlert) {
      if (newImpressionText != null) {
         newImpressionText = newImpressionText.trim();
      }
      if (StringCheck.isStringBlank(newImpressionText)) {
         DebugManager.getDefault().printTrace("Blank impression submission skipped.");
         return;
      }
      DebugManager.getDefault().printTrace("Submitting new impression for " + new WorkflowItemId(state.getOrder().getAccessionNumber(), state.getOrder().getPatient().getPatientId()));
      // The draft is cleared before sending; on failure the text survives only inside the
      // temporary impression passed to the retry form.
      state.setTemporaryImpressionText(null);
      
      final WorklistDataService dataService = WorklistDataServiceRegistry.lookup(state.getOrder());
      // Author, phones and alert flag are captured now, on the calling thread, into the one
      // impression that is both shown in transit and sent.
      WorklistDataServiceUser currentUser = dataService.getUser();
      final WorklistImpression newImpression = createImpression(currentUser.getFirstName(), currentUser.getLastName(), 
            currentUser.getUsername(), newImpressionText, currentUser.getTelephone1(), currentUser.getTelephone2(), isAlert);
      
      // Runs off the event thread and only sends the impression, tracing the elapsed milliseconds.
      Callable<?> call  = new Callable<Object>() {
         public Object call() throws Exception {
            WorklistOrder order = state.getOrder();
            WorkflowItemId workflowItemId = new WorkflowItemId(order.getAccessionNumber(), order.getPatient().getPatientId());
            long millis = System.currentTimeMillis();
            dataService.getWorkflowServices().addEmergencyImpression(workflowItemId, newImpression);
            DebugManager.getDefault().printTrace(">> Sending impressions took: " + (System.currentTimeMillis() - millis) + " ms");
            return null;
         }
      };
      
      // Looked up before the panel is rebuilt, and used as the dialog owner if the failure cannot
      // be shown in the form.
      final JFrame frame = (JFrame) GuiUtilities.getAncestorOfClass(state.getImpressionFocusableComponent().getComponent(), JFrame.class);
            
      CallAdapter result = new CallAdapter() {
         @Override
         public void handleSuccess(Object resultObj) {
            DebugManager.getDefault().printTrace("Successfully submitted impression.");
            // The order is updated locally rather than queried again. The panel then returns to
            // the New button, with the new impression placed by the date sort.
            appendImpression(state, newImpression);
            repopulatePanel(state, ImpressionsPanelOption.SHOW_NEW_IMPRESSION_BUTTON);
         }
         
         @Override
         public void handleException(Exception error) {
            String errorMessage = getErrorMessage(error);
            reportSubmissionFailure(state, frame, newImpression, errorMessage);
            DebugManager.getDefault().printException("Error submitting emergency impression", error);
         }

         private String getErrorMessage(Exception error) {
            String errorMessage = ERROR_DIALOG_TEXT;
            // An EmergencyImpressionException with an empty lock owner asks the user to retry
            // later; otherwise the message names the owner. Any other exception keeps the generic
            // text. The strings hold HTML breaks because they end up in HTML labels.
            if (error instanceof EmergencyImpressionException) {
               final EmergencyImpressionException eiException = (EmergencyImpressionException) error;
               final String lockOwner = eiException.getLockOwner();
               if (StringUtils.isEmpty(lockOwner)) {
                  errorMessage = "Unable to add the impression. Try again in a few minutes";
               }
               else {
                  errorMessage = "Unable to add the impression because the order<br> is locked for dictation by " + lockOwner;
               }
            }
            return errorMessage;
         }
      };
      // The in-transit view is shown before the call starts, so the impression appears
      // immediately; both handlers later replace this view.
      repopulatePanel(state, ImpressionsPanelOption.SHOW_IN_TRANSIT_IMPRESSION, newImpression, "");
      CallableUtilities.execute(call, result, Invoker.EVENT_THREAD_INVOKER);
   }
   
   private static void reportSubmissionFailure(ImpressionPanelState state, JFrame frame, WorklistImpression newImpression, String errorMessage) {
      // The ancestor frame is looked up again at failure time. If the panel is still in a frame,
      // the form reopens with the failed impression and message. Otherwise a dialog on the frame
      // captured at submission lists the patient, accession number, distinct study descriptions
      // and the unsent text.
      JFrame editFrame = (JFrame) GuiUtilities.getAncestorOfClass(state.getImpressionFocusableComponent().getComponent(), JFrame.class);
      if (editFrame != null) {
         repopulatePanel(state, ImpressionsPanelOption.SHOW_NEW_IMPRESSION_FORM, newImpression, errorMessage);
      } else {
         WorklistOrder order = state.getOrder();
         List<String> descriptionList = new ArrayList<String>(ExtractorUtilities.<String>collectNonNullDistinctValues(WorklistRequestedProcedure.StudyDescription, order.getRequestedProcedures()));
         String descriptions = StringJoin.collectionJoin(descriptionList, "<br>");
         MultiMonitorOptionDialog.showMessageDialog(frame, 
               "<html>" + errorMessage + "<br><br>" +
                     "Patient: " + order.getPatient().getFullName() + ", " + order.getPatient().getPatientId() + "<br>" +
                     "Accession Number: " + order.getAccessionNumber() + "<br><br>" +
                     descriptions + "<br>" + 
                     "Impression: " + newImpression.getImpressionText() +
                     (newImpression.isAlert() ? "<br>" + IS_ALERT_LABEL : ""), 
               EMERGENCY_IMPRESSION_ERROR_DIALOG_TITLE, 
               JOptionPane.ERROR_MESSAGE); 
      }
   }

   private static void appendImpression(ImpressionPanelState state, WorklistImpression newImpression) {
      // Builds a new list one larger than the old one, with the new impression last, and replaces
      // the property, leaving the previous list object unchanged. Display order still comes from
      // the date sort.
      List<WorklistImpression> oldImpressions = (List<WorklistImpression>) state.getOrder().getProperty(WorklistOrder.ImpressionList);
      List<WorklistImpression> impressions = new ArrayList<WorklistImpression>(oldImpressions.size() + 1);
      impressions.addAll(oldImpressions);
      impressions.add(newImpression);
      state.getOrder().setProperty(WorklistOrder.ImpressionList, impressions);
   }

   private static WorklistImpression createImpression(String firstName, String lastName, String userName, String newImpressionText, 
         String telephone1, String telephone2, boolean isAlert) {
      // The author is a new user object built from the submitter's names and username, not looked
      // up.
      WorklistUser emergencyUser = new WorklistUser(userName, new WorklistPersonName(firstName, lastName));
      WorklistImpression newImpression = new WorklistImpression();
      newImpression.setProperty(WorklistImpression.ImpressionText, newImpressionText);
      newImpression.setProperty(WorklistImpression.Author, emergencyUser);
      newImpression.setProperty(WorklistImpression.LastUpdated, new Date());
      // If the local host name cannot be resolved, the hostname property is set to an empty string
      // and the error is logged, so the submission continues.
      try {
         newImpression.setProperty(WorklistImpression.Hostname, InetAddress.getLocalHost().getHostName());
      } catch (UnknownHostException e) {
         DebugManager.getDefault().printException("Could not determine localhost, using the empty string", e);
         newImpression.setProperty(WorklistImpression.Hostname, "");
      }
      newImpression.setProperty(WorklistImpression.Telephone1, telephone1);
      newImpression.setProperty(WorklistImpression.Telephone2, telephone2);
      newImpression.setProperty(WorklistImpression.IsAlert, isAlert);
      return newImpression;
   }

   /**
    * The first argument is the number shown and the second the total, so (2, 5) gives Impression 2
    * of 5.
    */
   private static String getImpressionTitle(int impressionLoc, int baseCount) {
      return "Impression " + impressionLoc + " of " + baseCount;
   }

   /**
    * Sorts the order's impression list by date using compareByDate(false); populatePanel may add
    * an in-transit impression to the returned list.
    */
   private static List<WorklistImpression> getSortedImpressions(WorklistOrder order) {
      List<WorklistImpression> impressions = CollectionUtilities.sort((List<WorklistImpression>) order.getProperty(WorklistOrder.ImpressionList), 
            WorklistImpression.compareByDate(false));
      return impressions;
   }
}
