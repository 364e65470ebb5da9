/*
 * Turns each candidate SeriesLocator into a deferred search for the shared Match through that
 * locator's SearchTaskFactory. The factory is read when transform runs, but the search starts only
 * when the bundled callable is called with a listener.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import org.apache.commons.collections.Transformer;

public class SeriesSearchTransformer implements Transformer
{
   /*package*/ final Match match;
   /*package*/ final RelatedSeriesSearcher searcher;

   public SeriesSearchTransformer(RelatedSeriesSearcher searcher, Match match)
   {
      this.searcher = searcher;
      this.match = match;
   }

   public Object transform(final Object input)
   {
      final SeriesLocator request = (SeriesLocator) input;
      final SearchTaskFactory factory = request.getModel();
      final AsynchronousCallable callable = new AsynchronousCallable()
      {
         public TaskController call(final CallListener listener)
         {
            return factory.startSearch(
                      match, -1, true, SearchScope.SEARCH_ALL, listener);
         }
      };

      // Pairs the callable with the original request object, not with the factory.
      return new AsynchronousCallableBundle(callable, input);
   }
}
