/*
 * Plugs the scanned document viewer into the worklist feature framework. createSessionState builds
 * the per-session state: it resolves the local and roaming document viewer preference nodes and
 * creates a temporary image directory under the user files directory. The other factory methods
 * receive that state and cast it back to ScannedDocFeatureSessionState, so they must only be given
 * state made by this class. Both preference panes edit the roaming document viewer preferences.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.documentviewer.ui.DocumentViewerPreferencesPane;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.WorkflowMediatorExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;
import com.syrobex.worklist.integration.SharedConstants;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.io.File;

public class ScannedDocFeature extends InteleWorklistFeature {
   public ScannedDocFeature() {
      super("View Scanned Documents");
   }

   @Override
   public InteleWorklistFeatureSessionState createSessionState(
         ImmutableSet categories,
         SessionInfoProvider sessionInfoProvider,
         WorklistDataService dataService,
         LocalOrderStateTracker orderStateTracker,
         PreferenceNodeInterface systemPrefs,
         File userFilesDirectory)
   {
      PreferenceNodeInterface localDocumentViewerPrefs = WorklistPreferenceUtils.getLocalDocumentViewerSystemPreferences(systemPrefs);
      PreferenceNodeInterface roamingDocumentViewerPrefs= WorklistPreferenceUtils.getRoamingDocumentViewerSystemPreferences(systemPrefs);
      // One temporary directory per session, later shared by the document opening task and the
      // viewer builder created in the session state.
      File tempImageDirectory = ScannedDocUtils.createTempDirectory(userFilesDirectory, "ScannedDocFeature");
      DebugUtilities.printTrace("ScannedDoc: Temporary directory created: " + tempImageDirectory);

      return new ScannedDocFeatureSessionState(dataService, localDocumentViewerPrefs, roamingDocumentViewerPrefs, sessionInfoProvider, tempImageDirectory);
   }

   @Override
   public WorkflowMediatorExtender createWorkflowMediatorExtender(final InteleWorklistFeatureSessionState sessionState) {
      return new WorkflowMediatorExtender() {
         @Override
         public WorkflowMediatorListener createWorkflowMediatorListener() {
            // Workflow events go to the listener owned by the session's ScannedDocumentSystem, so
            // the mediator and the panel extenders act on the same system.
            return ((ScannedDocFeatureSessionState) sessionState).getScannedDocumentSystem().getWorkflowMediatorListener();
         }

         @Override
         public void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl) {
         }
      };
   }

   @Override
   public PatientRecordPanelExtender createPatientRecordPanelExtender(
         final InteleWorklistFeatureSessionState inteleWorklistFeatureSessionState,
         PatientRecordPanelSharedState patientRecordPanelSharedState)
   {
      // Every extender created for a session reaches that session's single ScannedDocumentSystem.
      return new ScannedDocPatientRecordPanelExtender((ScannedDocFeatureSessionState) inteleWorklistFeatureSessionState);
   }
   
   @Override
   public PreferencePane getPreferencePane(PreferenceNodeInterface systemPreferences) {
      PreferenceNodeInterface roaming = WorklistPreferenceUtils.getRoamingDocumentViewerSystemPreferences(systemPreferences);
      return new DocumentViewerPreferencesPane(roaming);
   }
   
   @Override
   public PreferencePane getTemplateEditorPane(Category roleOrGroup, PreferenceNodeInterface systemPreferences) {
      // Template editing is offered only for the general category, compared by identity; any other
      // role or group gets null instead of a pane.
      if (roleOrGroup != SharedConstants.GENERAL_CATEGORY) {
         return null;
      }
      
      PreferenceNodeInterface roamingSystemPreferences = WorklistPreferenceUtils.getRoamingDocumentViewerSystemPreferences(systemPreferences);
      return new DocumentViewerPreferencesPane(roamingSystemPreferences);
   }
}
