/*
 * Handles the end of the first search stage run by RelatedSeriesSearcher and starts the second
 * stage. On success it receives a map from each request to its outcome, reports every failed
 * request, merges the items from all successful searches and passes them to searchRelated. The
 * task that searchRelated returns is stored back on the searcher, so that cancel reaches the
 * second stage.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.ExecutionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;

public class RelatedSeriesListener extends CallAdapter
{
   /*package*/ final RelatedSeriesSearcher searcher;

   RelatedSeriesListener(RelatedSeriesSearcher searcher)
   {
      this.searcher = searcher;
   }

   public void handleSuccess(final Object results)
   {
      final Map itemsByRequest = (Map) results;
      logFailures(itemsByRequest);
      // Failed requests are only reported and are not fatal: the second stage still starts with
      // whatever results are extracted from the map.
      final List successfulSearches = AccumulatingCallListener.extractResults(itemsByRequest);
      final List allPotentialItems = collectItems(successfulSearches);
      RelatedSeriesSearcher.setCurrentTask(searcher,
                                           RelatedSeriesSearcher.searchRelated(RelatedSeriesSearcher.getContext(searcher), allPotentialItems));
   }

   /**
    * Flattens every ListResult into one list in iteration order. An empty input gives an empty
    * list.
    */
   private List collectItems(final List successfulSearches)
   {
      final List allPotentialItems = new ArrayList();

      for (final Iterator searches = successfulSearches.iterator(); searches.hasNext();)
      {
         final ListResult listResult = (ListResult) searches.next();
         allPotentialItems.addAll(listResult.getItems());
      }

      return allPotentialItems;
   }

   @SuppressWarnings("unchecked")
   private void logFailures(final Map itemsByRequest)
   {
      // Keeps only the entries whose value is an ExecutionException. Their keys are the
      // SeriesLocator requests that the searches were built for.
      final Map failures = CollectionUtilities.filter(itemsByRequest, new Predicate()
      {
         public boolean evaluate(final Object o)
         {
            final Map.Entry entry = (Map.Entry) o;
            return entry.getValue() instanceof ExecutionException;
         }
      });

      for (final Iterator requests = failures.keySet().iterator(); requests.hasNext();)
      {
         final SeriesLocator request = (SeriesLocator) requests.next();
         final Exception ex = (Exception) failures.get(request);
         // Each failure is reported twice: once as a user-facing message naming the request's
         // description, and once as a log entry with its name and the exception.
         ErrorLogger.getInstance().reportMessage(
            RelatedSeriesSearcher.getContext(searcher).getContext(), "Error while finding related series from: " + request.getDescription());
         Log.exception("Could not find related series from: " + request.getName(), ex);
      }
   }

   /**
    * An exception here is logged, and the second stage still starts, with an empty list.
    */
   public void handleException(final Exception ex)
   {
      ErrorLogger.getInstance().reportMessage(
         RelatedSeriesSearcher.getContext(searcher).getContext(), "Error while finding related series");
      Log.exception("Could not find related series", ex);
      RelatedSeriesSearcher.setCurrentTask(searcher,
                                           RelatedSeriesSearcher.searchRelated(RelatedSeriesSearcher.getContext(searcher), new ArrayList()));
   }
}
