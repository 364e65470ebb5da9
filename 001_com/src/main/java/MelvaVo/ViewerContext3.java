package MelvaVo;

import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

/**
 * Gives access to a viewer's related objects and its relevant-prior manager provider.
 */
public interface ViewerContext3
{
   Viewer getViewer();
   WindowAction getDisplayCache();
   CloseAllAction getStudyModel();
   MenuProvider getLayout();
   WorkflowRecord getSettings();

   void refresh();

   String getLabel(Series2 d);
   
   boolean isEnabled();

   boolean accepts(Viewer viewer);

   RelevantPriorManagerProvider getPriorManagerProvider();
}
