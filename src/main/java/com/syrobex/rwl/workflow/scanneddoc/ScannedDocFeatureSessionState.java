/*
 * Builds and owns the scanned document machinery for one session. The constructor wires together a
 * windowed viewer, a prior-order searcher factory that fetches orders without reports, a document
 * opening task and a viewer builder. It then hands them to a single ScannedDocumentSystem, which
 * the feature's extenders share. close passes session shutdown to that system.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.util.ui.SwingUserPromptInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.documentviewer.WindowedDocumentViewer;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.todo.engine.DefaultPriorOrdersSearcherFactory;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher;
import com.syrobex.rwl.workflow.scanneddoc.ui.DefaultScannedDocViewerBuilder;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTaskImpl;

import java.io.File;

public class ScannedDocFeatureSessionState extends InteleWorklistFeatureSessionState {
      
   private final ScannedDocumentSystem mScannedDocumentSystem;

   public ScannedDocFeatureSessionState(
         WorklistDataService worklistDataService,
         PreferenceNodeInterface localSystemPrefs,
         PreferenceNodeInterface roamingSystemPrefs,
         SessionInfoProvider sessionInfoProvider,
         File tempImageDirectory)
   {
      ScannedDocumentService scannedDocumentService = worklistDataService.getScannedDocumentService();
      // Fails fast with NullPointerException when the data service has no scanned document
      // service, since every later part depends on it.
      Preconditions.checkNotNull(scannedDocumentService);

      WindowedDocumentViewer windowedDocViewer = new WindowedDocumentViewer(
            localSystemPrefs,
            roamingSystemPrefs,
            sessionInfoProvider.getSessionIdTracker()
            );
      
      DefaultPriorOrdersSearcherFactory priorOrdersSearcherFactory = new DefaultPriorOrdersSearcherFactory(
            worklistDataService,
            PriorOrdersSearcher.FetchReports.WITHOUT_REPORTS);

      // The builder below receives the same temp directory.
      OpenDocumentTaskImpl openDocumentTask = new OpenDocumentTaskImpl(scannedDocumentService.getScannedDocumentService1(), tempImageDirectory);

      // Prompts are given the viewer's frame as their owner.
      DefaultScannedDocViewerBuilder documentViewerBuilder = new DefaultScannedDocViewerBuilder(scannedDocumentService, localSystemPrefs,
            new ScannedDocViewerPreferences(roamingSystemPrefs), openDocumentTask, tempImageDirectory, new SwingUserPromptInterface(windowedDocViewer.getFrame()));
      
      mScannedDocumentSystem = new ScannedDocumentSystem(windowedDocViewer, documentViewerBuilder, priorOrdersSearcherFactory);
      DebugUtilities.printTrace("Scanned Documents feature is enabled.");
   }

   public ScannedDocumentSystem getScannedDocumentSystem() {
      return mScannedDocumentSystem;
   }

   @Override
   public void close() {
      // Session teardown is delegated entirely to the document system.
      mScannedDocumentSystem.handleSessionClosed();
   }
}
