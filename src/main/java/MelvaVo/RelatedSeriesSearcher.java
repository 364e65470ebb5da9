/*
 * Searches for series related to a set of seed series in two asynchronous stages. start builds one
 * search per candidate source, all matching the seeds, and runs them with results delivered on the
 * event thread to a RelatedSeriesListener. That listener calls searchRelated with the items found,
 * which starts findRelatedSeries and, on success, adds the viewer's follow-up search tasks.
 * currentTask holds the stage stored most recently, so cancel is forwarded to it.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelatedSeriesSearcher implements Cancellable
{
   private final Viewer context;
   private final Set seedSeries;
   private Cancellable currentTask;
   private List candidates;

   public RelatedSeriesSearcher(final Viewer context, final Set seedSeries, final List candidates)
   {
      this.context = context;
      this.candidates = candidates;
      this.seedSeries = seedSeries;
   }

   public void start()
   {
      DebugManager.getDefault().printTrace("RelatedSeriesSearcher: Start the search for related series");
      currentTask = AsynchronousCallableExecutor.doAllFunctions(
                       buildSearchTasks(seedSeries),
                       new AccumulatingCallListener(new RelatedSeriesListener(this)),
                       Invoker.EVENT_THREAD_INVOKER,
                       -1);
   }

   public void cancel()
   {
      // Cancelling before start throws IllegalStateException rather than doing nothing.
      if (currentTask == null)
      {
         throw new IllegalStateException("Cannot cancel RelatedSeriesSearcher since it hasn't been started yet!");
      }

      currentTask.cancel();
   }

   private List buildSearchTasks(final Set seeds)
   {
      // One Match is built from the seed set and shared by every task that the transformer
      // produces for the candidates.
      final Match match = MatchFactory.createMatch(seeds);

      return CollectionUtilities.collect(this.candidates,
                                         new SeriesSearchTransformer(this, match));
   }

   private static Cancellable buildSearch(final Viewer context, final List list)
   {
      final List tasks = new ArrayList();

      tasks.add(MatchFactory.findRelatedSeries(list, new CallAdapter()
      {
         public void handleSuccess(final Object results)
         {
            DebugManager.getDefault().printTrace("RelatedSeriesSearcher: findRelatedSeries listener");
            final Map seriesList = (Map) results;
            // Load errors in the results are reported before the successful series are extracted,
            // filtered with the default filter and bound to this viewer.
            SessionLoadHelper.reportLoadErrors(context.getContext(), seriesList);
            final List items = AccumulatingCallListener.extractResults(seriesList);

            final List allRequests = DataSourceManager.getInstance().getDsm().
                                     getRelatedSeries(context.getContext());
            final List availableRequests = MatchFactory.filterSeries(items, MatchFactory.defaultFilter());

            MatchFactory.assignViewer(availableRequests, context);
            // This is the same list that is passed to createComposite below. The callback adds to
            // it when findRelatedSeries succeeds.
            tasks.addAll(context.createSearchTasks(availableRequests, allRequests));
         }
      }));

      return CancellableUtilities.createComposite(tasks);
   }

   /**
    * These static accessors let RelatedSeriesListener reach the private context and current task.
    * setCurrentTask returns the task it stores.
    */
   public static Cancellable setCurrentTask(RelatedSeriesSearcher searcher, Cancellable currentTask)
   {
      searcher.currentTask = currentTask;
      return currentTask;
   }

   public static Viewer getContext(RelatedSeriesSearcher searcher)
   {
      return searcher.context;
   }

   public static Cancellable searchRelated(Viewer context, List list)
   {
      return buildSearch(context, list);
   }
}
