/*
 * Runs protocol steps by picking a realizer for each step from its runtime type and collecting the
 * matches each one finds, in step order, into one list.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.util.ArrayList;
import java.util.List;

public class ProtocolStepRunner {
   public static List runAllSteps(List steps, StudyMatchResult matchResult, KvCollectionAccess collectionAccess, SeriesInfo options, Grid grid) {
      ArrayList results = new ArrayList();
      for (IntPoint step : (List<IntPoint>)steps) {
         // Every realizer also receives the full step list, not just its own step.
         results.addAll(runStep(steps, step, matchResult, collectionAccess, options, grid));
      }
      return results;
   }

   public static List runStep(List steps, IntPoint step, StudyMatchResult matchResult, KvCollectionAccess collectionAccess, SeriesInfo options, Grid grid) {
      return selectRealizer(step, grid).findMatches(steps, step, matchResult, collectionAccess, options);
   }

   private static ViewResultProvider selectRealizer(IntPoint step, Grid grid) {
      // Checks run in this order, so a step of more than one of these types goes to the first
      // match; any other type throws and aborts the whole run.
      if (step instanceof ProtocolTemplate) {
         return new StepProtocolRealizer();
      } else if (step instanceof CompositeStepProtocol) {
         return new GridSearchStrategy(grid);
      } else if (step instanceof LayoutStepKey) {
         return new DynamicStepRouter(grid);
      } else {
         throw new UnsupportedOperationException("Cannot find step protocol realizer for: " + step.getClass().getName());
      }
   }
}
