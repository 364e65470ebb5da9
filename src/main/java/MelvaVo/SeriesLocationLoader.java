/*
 * StudyLoader gives one of these to each StudyThumbnailGroup as its LoadTaskFactory. createTask
 * wraps the series in a one-element list, starts MatchFactory.fetchLocations with a callback built
 * here, and returns that fetch's Cancellable. Loaded entries are matched against the repository's
 * series set before being posted. Failures are logged one by one, then summed in a single user
 * message.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.ExecutionException;

import java.util.Iterator;
import java.util.List;

/**
 * Fetches the location of a single series on demand. Matched results are stored on the
 * repository's series, and its listeners are told.
 */
public class SeriesLocationLoader
  implements LoadTaskFactory
{
  private final ProtocolRepository context;
  
  public SeriesLocationLoader(ProtocolRepository context)
  {
    this.context = Preconditions.checkNotNull(context);
  }
  
  @Override
  public Cancellable createTask(SessionSeries identifier)
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    // A series that already has a location or is marked skipped needs no fetch, so the shared
    // NULL_INSTANCE is returned instead of a task.
    if ((identifier.hasLocation()) || (identifier.isLocationSkipped())) {
      return Cancellable.NULL_INSTANCE;
    }
    ImmutableList singleIdentifier = ImmutableList.of(identifier);
    LoadCallback lister =  createLoadCallback();
    return MatchFactory.fetchLocations(singleIdentifier, lister);
  }
  

  private LoadCallback createLoadCallback()
  {
    return new LoadCallback()
    {
      @Override
      public void onLoaded(List loadedSeries, List incompleteViewers)
      {
        // The loaded entries are matched against the repository's series set, and the matched list
        // is what gets posted.
        ImmutableList fullSeries = MatchFactory.matchSeries(context.getSeriesSet(), 
          ImmutableList.copyOf(loadedSeries));
        context.post(fullSeries);
      }
      
      @Override
      public void onFailed(List failedSeries)
      {
        reportErrors(failedSeries);
      }
    };
  }
  
  private void reportErrors(List generatedSeries)
  {
    // An empty failure list neither logs nor shows a message.
    if (generatedSeries.isEmpty()) {
      return;
    }
    for (Iterator i$ = generatedSeries.iterator(); i$.hasNext();)
    {
      ExecutionException error = (ExecutionException)i$.next();
      Log.exception("Could not get a SeriesLocation", error);
    }
    // One message covers all failures; three failed series give "Error getting the series location
    // of 3 series".
    ErrorLogger.getInstance().reportMessage(context, 
      "Error getting the series location of " + generatedSeries.size() + " series. These series will not be loaded.");
  }
}
