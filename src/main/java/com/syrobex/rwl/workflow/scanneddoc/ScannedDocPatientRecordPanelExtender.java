/*
 * Adds scanned document behaviour to one patient record panel. init remembers the record's
 * workflow item id and opens its documents as the user's preference dictates. Each order displayed
 * in the panel then gets a section with a button that always shows the documents for that order.
 * refresh and close act on the item id from init, so init must run before the other calls.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.documentviewer.WorklistDocumentViewer.ShowType;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ScannedDocPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {

   private static final String SCANNED_DOC_SECTION_TITLE = "Scanned Documents";

   private final ScannedDocumentSystem mScannedDocSystem;
   
   private UniversalWorkflowItemId mUniversalItemId;
   /**
    * Last order passed to extendPatientOrderDisplay; each call overwrites it, so refresh reopens
    * with the most recently displayed order.
    */
   private WorklistOrder mWorklistOrder;

   public ScannedDocPatientRecordPanelExtender(final ScannedDocFeatureSessionState sessionState) {
      mScannedDocSystem = sessionState.getScannedDocumentSystem();
   }

   @Override
   public void init(
         final UniversalWorkflowItemId universalWorkflowItemId,
         final PatientOrderTableInterface patientOrderTable) {
      
      mUniversalItemId = universalWorkflowItemId;
      mScannedDocSystem.showScannedDocuments(mUniversalItemId, ShowType.FOLLOW_PREFERENCE);
   }

   @Override
   public void extendPatientOrderDisplay(
         final WorklistOrder worklistOrder,
         final boolean isPrimary,
         final boolean isPrefetched,
         final OrderDisplayContainer container) {
      
      mWorklistOrder = worklistOrder;
      // The action captures the current item id and this order, so each order's button opens
      // documents with that order preselected, even after later orders replace mWorklistOrder.
      final Action action = createShowScannedDocAction(
            mUniversalItemId,
            worklistOrder,
            mScannedDocSystem);
      // The anonymous object only builds a left-aligned panel holding the button; its component is
      // taken at once and the object itself is not kept.
      container.addComponent(new Object() {
         private final JPanel mPanel = new JPanel();
         {
            mPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
            JButton button = createShowScannedDocButton(action);
            mPanel.add(button);
         }
         
         private JButton createShowScannedDocButton(Action action) {
            return new JButton(action);
         }
         
         public JComponent getComponent(){
            return mPanel;
         }
      }.getComponent(),
      SCANNED_DOC_SECTION_TITLE);
   }
   
   @Override
   public void refresh() {
      // Closes and then reopens the documents so the viewer reloads, using FOLLOW_CURRENT_STATE
      // rather than the preference-driven mode that init uses.
      WorklistOrder worklistOrder = mWorklistOrder;
      mScannedDocSystem.closeDocuments(mUniversalItemId);
      mScannedDocSystem.showScannedDocuments(mUniversalItemId, worklistOrder, ShowType.FOLLOW_CURRENT_STATE);
   }
   
   @Override
   public void close() {
      mScannedDocSystem.closeDocuments(mUniversalItemId);
   }
   
   private static Action createShowScannedDocAction(
         final UniversalWorkflowItemId universalWorkflowItemId,
         final WorklistOrder priorOrderToSelect,
         final ScannedDocumentSystem scannedDocSystem) {

      return new AbstractAction() {
         {
            putValue(Action.NAME, "Show Scanned Documents");
         }

         @Override
         public void actionPerformed(final ActionEvent e) {
            scannedDocSystem.showScannedDocuments(universalWorkflowItemId, priorOrderToSelect, ShowType.ALWAYS_SHOW);
         }
      };
   }
}
