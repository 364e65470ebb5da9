/*
 * Runs one search across several series sources at once, with each source held as a ViewerKey. The
 * shared criteria are refined per key by that key's qualifier, and each resulting search is
 * started through an asynchronous executor that reports on the event thread to a composite
 * listener. The two transformers convert between SeriesLocator and ViewerKey, so callers can work
 * with either form. The key list is filled once in the constructor, and search and
 * getPrimarySearcher both work from a copy of it.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class CompoundSeriesSearcher
{
  /**
   * Wraps a SeriesLocator in a ViewerKey and passes any other object through unchanged;
   * UNWRAPPING_TRANSFORMER does the reverse for ViewerKey inputs.
   */
  public static final Transformer WRAPPING_TRANSFORMER = new Transformer()
  {
    public Object transform(Object input)
    {
      return input instanceof SeriesLocator ? new ViewerKey((SeriesLocator)input) : input;
    }
  };
  public static final Transformer UNWRAPPING_TRANSFORMER = new Transformer()
  {
    public Object transform(Object input)
    {
      return input instanceof ViewerKey ? ((ViewerKey)input).getImageSet() : input;
    }
  };
  /**
   * Distinct ViewerKeys in insertion order, with duplicates judged by ViewerKey equality in
   * addSearcher.
   */
  private final List searchers;
  
  public CompoundSeriesSearcher()
  {
    this(Collections.EMPTY_LIST);
  }
  
  /**
   * Each element must be either a SeriesLocator or a ViewerKey, or the cast throws
   * ClassCastException. A later element equal to an earlier key is logged and skipped, so the list
   * keeps its first occurrence.
   */
  public CompoundSeriesSearcher(List series)
  {
    this.searchers = new ArrayList(series.size());
    for (Iterator iterator = series.iterator(); iterator.hasNext();)
    {
      Object item = iterator.next();
      if ((item instanceof SeriesLocator)) {
        addSearcher(new ViewerKey((SeriesLocator)item));
      } else {
        addSearcher((ViewerKey)item);
      }
    }
  }
  
  private void addSearcher(ViewerKey key)
  {
    if (this.searchers.contains(key)) {
      DebugManager.getDefault().printTrace("The same searcher was added to a CompoundSeriesSearcher twice: " + key.getImageSet().getDescription());
    } else {
      this.searchers.add(key);
    }
  }
  
  /**
   * Builds one asynchronous call per key and pairs it with that key in a bundle, then hands all
   * the calls to the executor and returns its controller. The criteria are refined before each
   * call is built, so each call captures its own filtered copy along with the shared limit,
   * modality flag and scope.
   */
  public TaskController search(final Match criteria, final int matchLimit, final boolean includeModality, final SearchScope scope, CompositeCallListener listener)
  {
    List searchers = getSearchers();
    List funcs = new ArrayList(searchers.size());
    for (Iterator iterator = searchers.iterator(); iterator.hasNext();)
    {
      ViewerKey key = (ViewerKey)iterator.next();
      
      final SeriesLocator locator = key.getImageSet();
      final Match filteredCriteria = applyFilter(criteria, key.getQualifier());
      
      AsynchronousCallable function = new AsynchronousCallable()
      {
        public TaskController call(CallListener foregroundInvoker)
        {
          return locator.getModel().startSearch(filteredCriteria, matchLimit, includeModality, scope, foregroundInvoker);
        }
      };
      funcs.add(new AsynchronousCallableBundle(function, key));
    }
    return AsynchronousCallableExecutor.doAllFunctions(funcs, listener, Invoker.EVENT_THREAD_INVOKER, -1);
  }
  
  private Match applyFilter(Match criteria, SearchRefiner filters)
  {
    // A key with no qualifier searches with the criteria unchanged.
    if (filters == null) {
      return criteria;
    }
    return filters.refine(criteria);
  }
  
  public synchronized List getSearchers()
  {
    // Returns a new list on each call, so changes made by a caller never reach this searcher.
    return new ArrayList(this.searchers);
  }
  
  /**
   * Returns the first locator, in insertion order, whose data source equals the local database
   * source. It returns null when none matches, including when the searcher is empty.
   */
  public SeriesLocator getPrimarySearcher()
  {
    for (Iterator iterator = getSearchers().iterator(); iterator.hasNext();)
    {
      ViewerKey key = (ViewerKey)iterator.next();
      SeriesLocator locator = key.getImageSet();
      if (locator.getDataSourceInfo().equals(DataSourceRegistry.localDatabaseSource)) {
        return locator;
      }
    }
    return null;
  }
}
