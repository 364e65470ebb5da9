/*
 * Keeps one ImageViewer per series of a loaded session series. The constructor builds the viewers,
 * restoring each one's current image from a map of saved persistent IDs, and subscribes to two
 * events. A collected-items event for this series either adds viewers for series not yet shown or
 * pushes the new images to every viewer. A presentation change refreshes the one matching viewer.
 * The public accessors check they run on the event dispatch thread, and dispose unsubscribes
 * before disposing the viewers on that thread.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;

import java.util.Collection;
import java.util.EventObject;
import java.util.Map;

public class SeriesViewerManager
{
	private final SessionSeries source;
	private final ColourMapSetting context;
	private final ToolListener loader;
	private final EventDispatcher dispatcher;
	private final EventListener seriesListener;
	private final EventListener presentationListener;
	/**
	 * Insertion-ordered, so getStates lists viewers in the order restoreViewers and
	 * addMissingViewers created them.
	 */
	private final Map viewers = Maps.newLinkedHashMap();
	
	public SeriesViewerManager(SessionSeries source, ColourMapSetting context, ToolListener loader, EventDispatcher dispatcher, ImmutableMap images)
	{
	    // The loaded check runs before the null checks, so a null source fails inside isLoaded
	    // rather than in checkNotNull.
	    Preconditions.checkState(source.isLoaded());
	    
	    this.source = Preconditions.checkNotNull(source);
	    this.context = Preconditions.checkNotNull(context);
	    this.loader = Preconditions.checkNotNull(loader);
	    this.dispatcher = Preconditions.checkNotNull(dispatcher);
	    this.seriesListener = createSeriesListener();
	    this.dispatcher.addListener(CollectedItemsRecord.class, this.seriesListener);
	    this.presentationListener = createPresentationListener();
	    this.dispatcher.addListener(PresentationChangedEvent.class, this.presentationListener);
	    restoreViewers(images);
	}
	
	private EventListener createSeriesListener()
	{
	    return new EventListener()
	    {
	      public void eventReceived(EventObject event)
	      {
	        CollectedItemsRecord eventImages = (CollectedItemsRecord)event;
	        if (!matches(eventImages)) {
	          return;
	        }
	        SeriesViewerManager.this.notifyViewers(eventImages.getItems());
	      }
	      
	      // Events for any other series UID are ignored.
	      private boolean matches(CollectedItemsRecord event)
	      {
	        return event.getSeriesUid().equals(SeriesViewerManager.this.source.getSeriesUid());
	      }
	    };
	  }
	  
	  private void notifyViewers(ImmutableList images)
	  {
	    EventQueueUtilities.ensureEventDispatcherThread();
	    // When any viewer had to be created, this event's images are not pushed to the existing
	    // viewers; the loader's onStart is called instead.
	    if (addMissingViewers())
	    {
	      this.loader.onStart();
	      return;
	    }
	    for (ImageViewer viewer : (Collection<ImageViewer>) viewers.values()) {
	      viewer.updateImages(images);
	    }
	  }
	  
	  private boolean addMissingViewers()
	  {
	    boolean added = false;
	    // Series already in the map are left alone, so repeated calls add only the difference. It
	    // returns true if at least one viewer was created, each with no initial image.
	    for (ImageSeries series : (Iterable<ImageSeries>) SeriesUtils.getAllSeries(this.source))
	    {
	      ImageKey key = keyOf(series);
	      if (!this.viewers.containsKey(key))
	      {
	        ImageViewer viewer = createViewer(key, series, Optional.absent());
	        this.viewers.put(key, viewer);
	        added = true;
	      }
	    }
	    return added;
	  }
	  
	  private EventListener createPresentationListener()
	  {
	    return new EventListener()
	    {
	      public void eventReceived(EventObject eventObject)
	      {
	        PresentationChangedEvent event = (PresentationChangedEvent)eventObject;
	        ImageSeries changed = event.getPresentation();
	        ImageKey changedKey = SeriesViewerManager.keyOf(changed);
	        ImageViewer viewer = (ImageViewer)SeriesViewerManager.this.viewers.get(changedKey);
	        // A presentation for a series that has no viewer is ignored.
	        if (viewer == null) {
	          return;
	        }
	        viewer.refresh();
	      }
	    };
	  }
	  
	  private void restoreViewers(ImmutableMap images)
	  {
	    for (ImageSeries series : (Iterable<ImageSeries>) SeriesUtils.getAllSeries(this.source))
	    {
	      ImageKey key = keyOf(series);
	      // Whatever findImageId returns for the saved ID, including for a key missing from
	      // images, is wrapped with fromNullable. A null result therefore gives a viewer that
	      // starts with no chosen image.
	      ImageViewer viewer = createViewer(key, series, Optional.fromNullable(findImageId((PersistentImageId) images.get(key), series)));

	      this.viewers.put(key, viewer);
	    }
	  }
	  
	  private static ImageId findImageId(PersistentImageId persistentImageId, ImageSeries series)
	  {
	    return series.getSeriesHeader().findImageId(persistentImageId);
	  }
	  
	  private ImageViewer createViewer(ImageKey key, ImageSeries series, Optional image)
	  {
	    return new ImageViewer(key, series, image, this.context, this.loader);
	  }
	  
	  private static ImageKey keyOf(ImageSeries series)
	  {
	    // The key is derived from the series itself, so restoreViewers, addMissingViewers and the
	    // presentation listener all compute the same key for the same series.
	    return ImageKey.fromPersistentImageId(PersistentImageIds.createPersistentImageIdForView(series));
	  }
	  
	  public ImmutableList getStates()
	  {
	    EventQueueUtilities.ensureEventDispatcherThread();
	    ImmutableList.Builder images = ImmutableList.builder();
	    for (ImageViewer viewer : (Collection<ImageViewer>) viewers.values()) {
	      images.add(viewer.getState());
	    }
	    return images.build();
	  }
	  
	  public Optional getImageId(ImageKey key)
	  {
	    EventQueueUtilities.ensureEventDispatcherThread();
	    // Asking for a key that has no viewer throws IllegalStateException.
	    Preconditions.checkState(this.viewers.containsKey(key));
	    return ((ImageViewer)this.viewers.get(key)).getCurrentImageId();
	  }
	  
	  public void setImageIndex(ImageKey key, int index)
	  {
	    EventQueueUtilities.ensureEventDispatcherThread();
	    Preconditions.checkState(this.viewers.containsKey(key));
	    ((ImageViewer)this.viewers.get(key)).setImageIndex(index);
	  }
	  
	  public void dispose()
	  {
	    // Listeners are removed first and synchronously, so later events no longer reach this
	    // manager. The viewers are then disposed on the event dispatch thread, at once if already
	    // on it and otherwise later.
	    this.dispatcher.removeListener(CollectedItemsRecord.class, this.seriesListener);
	    this.dispatcher.removeListener(PresentationChangedEvent.class, this.presentationListener);
	    
	    EventQueueUtilities.invokeNowOrLater(new Runnable()
	    {
	      public void run()
	      {
	        for (ImageViewer viewer : (Collection<ImageViewer>) SeriesViewerManager.this.viewers.values()) {
	          viewer.dispose();
	        }
	      }
	    });
	  }}
