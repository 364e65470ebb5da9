/*
 * Keeps patient record components as tabs of a supplied JTabbedPane, inserting, selecting,
 * removing and highlighting them, and reports selections and removals made outside this class to a
 * single listener. Two Swing listeners installed in the constructor turn change and container
 * events into tabSelected and tabRemoved calls, but only for tabs whose component is a
 * PatientRecordComponent. The shared mDoNotFireEvent flag is raised while this class edits the
 * pane itself, so its own inserts, selections and removals are not echoed back to the listener.
 * showPatientRecord also uses that flag to reject a nested call. Closing confirmation is handed
 * straight to the listener.
 */
package com.syrobex.rwl.workflow.patientrecord;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.guiutilities.tab.CloseableTabHeader;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class can manage patient record components within a JTabbedPane, and fires
 * tabSelected() and tabRemoved() events to its TabbedPatientRecordContainerListener.
 */
public class TabbedPatientRecordContainer implements PatientRecordContainer {
   private JTabbedPane mTabbedPane;
   private TabbedPatientRecordContainerListener mRecordContainerListener;
   /**
    * True only while removePatientRecord or showPatientRecord is changing the pane; both Swing
    * listeners return early while it is set.
    */
   private boolean mDoNotFireEvent;
   
   /**
    * Creates a new TabbedPatientRecordContainer that manages the given tabbedPane.
    * 
    * @param tabbedPane The JTabbedPane that will be changed according to patient record component
    * removal and insertion
    */
   public TabbedPatientRecordContainer(final JTabbedPane tabbedPane) {
      mTabbedPane = tabbedPane;

      // Fires on every change of the selected tab, such as a user click, but selections of tabs
      // that are not patient records are ignored.
      tabbedPane.addChangeListener(new ChangeListener() {
         @Override
         public void stateChanged(final ChangeEvent event) {
            if (mDoNotFireEvent) {
               return;
            }

            // With no listener set, selection changes are dropped, not queued.
            if (mRecordContainerListener == null) {
               return;
            }
            
            Component componentSelected = mTabbedPane.getSelectedComponent();
            if (!(componentSelected instanceof PatientRecordComponent)) {
               return;
            }
            
            PatientRecord patientRecord = ((PatientRecordComponent) componentSelected).getPatientRecord();
            DebugManager.getDefault().printTrace("Patient record tab selected: " + patientRecord.getAssociatedUniversalItemId());
            mRecordContainerListener.tabSelected(patientRecord);
         }
      });
      
      // Reports removals made by code other than removePatientRecord, since that method raises the
      // flag so its own removals stay silent.
      tabbedPane.addContainerListener(new ContainerAdapter() {
         @Override
         public void componentRemoved(final ContainerEvent event) {
            if (mDoNotFireEvent) {
               return;
            }

            Component componentRemoved = event.getChild();
            if (!(componentRemoved instanceof PatientRecordComponent)) {
               return;
            }
            
            if (mRecordContainerListener != null) {
               mRecordContainerListener.tabRemoved(((PatientRecordComponent) componentRemoved).getPatientRecord());
            }
         }
      });
   }

   @Override
   public void removePatientRecord(final PatientRecord patientRecord) {
      // The flag covers the remove call, so neither componentRemoved nor any selection change
      // caused by the removal reaches the listener.
      mDoNotFireEvent = true;
      mTabbedPane.remove(patientRecord.getComponent());
      mDoNotFireEvent = false;
      DebugManager.getDefault().printTrace("Patient record tab removed: " + patientRecord.getAssociatedUniversalItemId());
      printOpenedTabs();
   }
   
   @Override
   public void showPatientRecord(final PatientRecord patientRecord) {
      // A set flag here means this method was entered again while a pane change was still in
      // progress; allowing it would clear the flag early when the inner call ended.
      if (mDoNotFireEvent) {
         throw new IllegalStateException("Recursive call to showPanel() detected. " + 
               "Are you calling viewOrder from within a viewOrder call?");
      }
      mDoNotFireEvent = true;

      //If the component already exists, that means that this patient record is already open
      if (mTabbedPane.indexOfComponent(patientRecord.getComponent()) == -1) {
         // New records go right after the last tab that is not a patient record; see the worked
         // example on the helper below.
         int indexToInsertNewPanel = getPatientRecordPanelInsertionIndex();
         // The placeholder title is not what the user sees, because setTabComponentAt then
         // installs a PatientRecordTabHeader carrying the record's initial name.
         mTabbedPane.insertTab("temporary", null, patientRecord.getComponent(), null, indexToInsertNewPanel);
         mTabbedPane.setTabComponentAt(
               mTabbedPane.indexOfComponent(patientRecord.getComponent()),
               new PatientRecordTabHeader(patientRecord.getComponent(), patientRecord.getInitialTabName(), null));
         

         DebugManager.getDefault().printTrace("Patient record tab created: " + 
               patientRecord.getAssociatedUniversalItemId());
         printOpenedTabs();

         // Opening a record makes its hosting window visible if it was hidden; a pane not yet
         // placed in a window gives null and is skipped.
         Window window = SwingUtilities.getWindowAncestor(mTabbedPane);
         if (window != null && !window.isVisible()) {
            window.setVisible(true);
         }
      }

      // Runs for both new and already open records, so a repeat call just brings the existing tab
      // to the front without a second insert.
      mTabbedPane.setSelectedComponent(patientRecord.getComponent());
      mDoNotFireEvent = false;
   }

   /**
    * Example: tabs [N0, P1, N2, P3], where N is not a record, give a last non-record index of 2,
    * so the result is 3 and the new record goes before P3. With [N0, P1, P2] the result is 1,
    * which puts the newest record first among the records. Because the counter starts at 0, a pane
    * where every tab is a record also gives 1.
    */
   private int getPatientRecordPanelInsertionIndex() {
      if (mTabbedPane.getTabCount() == 0) {
         return 0;
      }
      
      int lastNonPatientRecordTabIndex = 0;
      for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
         Component component = mTabbedPane.getComponentAt(i);
         if (!(component instanceof PatientRecordComponent)) {
            lastNonPatientRecordTabIndex = i;
         }
      }
      return lastNonPatientRecordTabIndex + 1;
   }
   
   /**
    * Sets the listener for this class in order to get notifications of tabSelected()
    * and tabRemoved() events.
    * 
    * @param recordContainerListener TabbedPatientRecordContainerListener that is 
    * to be called with tabSelected() and tabRemoved() events
    */
   public void setTabbedPatientRecordContainerListener(final TabbedPatientRecordContainerListener recordContainerListener) {
      mRecordContainerListener = recordContainerListener;
   }

   @Override
   public List confirmClosing(final UniversalWorkflowItemId itemId) {
      // Delegates with no null check, so a listener must be set before closing is confirmed.
      return mRecordContainerListener.confirmClosing(itemId);
   }
   
   @Override
   public void highlightPatientRecord(final PatientRecord patientRecord) {
      // A record not shown in this pane leaves all highlights unchanged.
      int index = mTabbedPane.indexOfComponent(patientRecord.getComponent());
      if (index == -1) {
         return;
      }

      for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
         Component component = mTabbedPane.getComponentAt(i);
         if (component instanceof PatientRecordComponent) {
            // The cast assumes the header installed by showPatientRecord is a CloseableTabHeader;
            // after the loop, exactly the requested record tab is highlighted.
            CloseableTabHeader header = (CloseableTabHeader) mTabbedPane.getTabComponentAt(i);
            header.setHighlighted(i == index);
            header.revalidate();
         }
      }
   }

   @Override
   public void suspendAll() {
      // Clears the highlight on every record tab without changing which tab is selected.
      for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
         Component component = mTabbedPane.getComponentAt(i);
         if (component instanceof PatientRecordComponent) {
            CloseableTabHeader header = (CloseableTabHeader) mTabbedPane.getTabComponentAt(i);
            header.setHighlighted(false);
            header.revalidate();
         }
      }
   }

   @Override
   public int getNumberOfOpenPatientRecords() {
      // Counts only tabs whose component is a PatientRecordComponent, so other tabs in the pane
      // are excluded.
      return getAllPatientRecordIds().size();
   }
   
   private void printOpenedTabs() {
      EventQueueUtilities.ensureEventDispatcherThread();
      
      List patientRecordIds = getAllPatientRecordIds();
      DebugManager.getDefault().printTrace(
            "Number of patient record tabs opened: " + patientRecordIds.size() 
            + (patientRecordIds.isEmpty() ? "" : " -> " + patientRecordIds));
   }

   /**
    * Ids come out in tab index order, and duplicates are kept as found.
    */
   private List getAllPatientRecordIds() {
      List tabIds = new ArrayList();
      
      for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
         Component component = mTabbedPane.getComponentAt(i);
         if (component instanceof PatientRecordComponent) {
            tabIds.add(((PatientRecordComponent) component).getPatientRecord().getAssociatedUniversalItemId());
         }
      }
      return tabIds;
   }

   /**
    * Receives selection and removal notices that this class did not cause itself, and answers
    * closing confirmation requests.
    */
   public interface TabbedPatientRecordContainerListener {
      void tabRemoved(PatientRecord patientRecord);
      void tabSelected(PatientRecord patientRecord);
      List confirmClosing(UniversalWorkflowItemId itemId);
   }
}
