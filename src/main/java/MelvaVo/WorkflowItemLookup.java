/*
 * Finds the first viewer in the repository that MatchFactory's predicate for a workflow item
 * accepts, returning null when none does; containsItem just tests that result.
 */
package MelvaVo;

import com.google.common.base.Predicate;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.Set;

public final class WorkflowItemLookup {
   private WorkflowItemLookup() {}
   
   public static Viewer findItem(ProtocolRepository eventBus, UniversalWorkflowItemId item) {
      Predicate predicate = MatchFactory.forWorkflowItem(item);
      
      for (Viewer viewer : eventBus.getViewers()) {
         if (predicate.apply(viewer)) {
            return viewer;
         }
      }
      
      return null;
   }
   
   public static boolean containsItem(ProtocolRepository eventBus, UniversalWorkflowItemId item) {
      return findItem(eventBus, item) != null;
   }
}
