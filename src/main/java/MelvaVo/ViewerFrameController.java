package MelvaVo;

import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.net.URL;
import java.util.List;

/**
 * Gives access to a viewer's related objects and its relevant-prior manager provider.
 */
public interface ViewerFrameController
{
   Viewer getViewer();
   WindowAction getDisplayCache();
   CloseAllAction getStudyModel();
   MenuProvider getLayout();
   WorkflowRecord getSettings();

   void refresh();

   /**
    * Gives the label for one session series.
    */
   String getLabel(SessionSeries d);
   
   boolean isEnabled();

   /**
    * Whether this controller takes the given viewer, which may differ from the one getViewer
    * returns.
    */
   boolean accepts(Viewer viewer);

   /**
    * The provider of relevant-prior managers, apart from the related objects the getters above
    * give.
    */
   RelevantPriorManagerProvider getPriorManagerProvider();

   /** Whether the viewer's session works with a server (its help documents come from it). */
   boolean isReconstructed();

   /** The base URL of the session's help documents; null when it has none. */
   URL getSeriesHeader();

   /** The session's help documents (HelpDocument), as its control file lists them. */
   List getDocuments();
}
