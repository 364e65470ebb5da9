/*
 * Watches viewer-related events and tells an ImageQualityCallback when the combined state of all
 * open viewers changes. The constructor registers an aggregator on the ExceptionDispatcher for a
 * fixed set of event types, two of them filtered to events from a Viewer. Every event the
 * aggregator passes on triggers a full recompute. computeState gathers every viewer of every
 * workflow session and collects series UIDs for all viewers and for the most recently focused one.
 * It also collects the event source names and the visible image layouts. publish forwards the
 * result only when it differs from the last one.
 */
package MelvaVo;

import GuiUtilities.Event.EventAggregator;
import GuiUtilities.Event.EventAggregatorBuilder;
import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventFilter;
import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

public class ViewerEventManager {
   /**
    * These five types are registered without a filter; four more types are added separately in
    * createAggregator.
    */
   private static final ImmutableList EVENT_TYPES = ImmutableList.of(DefaultToolExtension.class, SeriesEvent.class, ImageViewSelectedEvent.class, OrderLoadedEvent.class, ImageViewImageChangedEvent.class);
   private final EventAggregator aggregator;
   private final ImageQualityCallback listener;
   /**
    * The last published state; null until the first publish.
    */
   private ViewerSeriesState state;
   /**
    * Static, so a converter registered through register is visible to every manager and every
    * lookup. The concurrent map allows registration and lookup from different threads.
    */
   private static Map handlerMap = Maps.newConcurrentMap();

   public ViewerEventManager(ImageQualityCallback listener) {
      this.aggregator = this.createAggregator(ExceptionDispatcher.getInstance());
      this.listener = listener;
   }

   private EventAggregator createAggregator(EventDispatcher eventDispatcher) {
      EventAggregatorBuilder builder = new EventAggregatorBuilder(this.createListener());
      Iterator type = EVENT_TYPES.iterator();

      while(type.hasNext()) {
         Class eventType = (Class)type.next();
         builder.register(eventDispatcher, eventType);
      }

      builder.register(eventDispatcher, SourceEvent.class, createLoadFilter());
      builder.register(eventDispatcher, SessionSeriesChangedEvent.class, createChangeFilter());
      builder.register(eventDispatcher, TextEvent.class);
      builder.register(eventDispatcher, ModalityEvent.class);
      return builder.build();
   }

   private EventAggregator.EventAggregatorListener createListener() {
      return new EventAggregator.EventAggregatorListener() {
         @Override
         public void eventReceived() {
            ViewerEventManager.refreshOwner(ViewerEventManager.this);
         }
      };
   }

   private static EventFilter createLoadFilter() {
      return new EventFilter() {
         public boolean isViewerSource(SourceEvent event) {
            return event.getSourceObject() instanceof Viewer;
         }

         @Override
         public boolean acceptEvent(EventObject event) {
            // The cast holds because this filter is registered only for SourceEvent. Events whose
            // source object is not a Viewer are dropped.
            return this.isViewerSource((SourceEvent)event);
         }
      };
   }

   private static EventFilter createChangeFilter() {
      return new EventFilter() {
         public boolean matchesViewerImage(SessionSeriesChangedEvent event) {
            return event.getImageView() instanceof Viewer;
         }

         @Override
         public boolean acceptEvent(EventObject event) {
            return this.matchesViewerImage((SessionSeriesChangedEvent)event);
         }
      };
   }

   public void close() {
      this.aggregator.close();
   }

   private void refreshState() {
      this.publish(computeState());
   }

   public static ViewerSeriesState computeState() {
      ImmutableList list = collectViewers();
      return new ViewerSeriesState(collectKeys(list), collectTypes(list), EventSource.getInstance().getNames(), buildResult(list));
   }

   private static ImmutableList collectViewers() {
      ImmutableList.Builder listBuilder = ImmutableList.builder();
      Iterator sessionIterator = WorkflowService.getInstance().getSessions().iterator();

      while(sessionIterator.hasNext()) {
         ProtocolRepository repository = (ProtocolRepository)sessionIterator.next();
         Iterator viewerIterator = repository.getViewers().iterator();

         while(viewerIterator.hasNext()) {
            Viewer viewer = (Viewer)viewerIterator.next();
            listBuilder.add(viewer);
         }
      }

      return listBuilder.build();
   }

   private static ImmutableSet collectTypes(ImmutableList list) {
      // The empty check is needed because findNewest takes element 0 of the sorted copy.
      return list.isEmpty()?ImmutableSet.of():typesOf(findNewest(list));
   }

   private static Viewer findNewest(Iterable list) {
      // Sorting by last focus time and then reversing puts the latest time first. Guava's
      // sortedCopy is stable, so among equal times the viewer that comes first in the list wins.
      return (Viewer)Ordering.natural().onResultOf(new Function() {
         public Long sortKey(Viewer viewer) {
            return viewer.getLastFocusTime();
         }

         @Override
         public Object apply(Object input) {
            return this.sortKey((Viewer)input);
         }
      }).reverse().sortedCopy(list).get(0);
   }

   /**
    * The union of series UIDs across all viewers; duplicates collapse in the set builder.
    */
   private static ImmutableSet collectKeys(Iterable list) {
      ImmutableSet.Builder setBuilder = ImmutableSet.builder();
      Iterator viewerIterator = list.iterator();

      while(viewerIterator.hasNext()) {
         Viewer viewer = (Viewer)viewerIterator.next();
         setBuilder.addAll(typesOf(viewer));
      }

      return setBuilder.build();
   }

   private static ImmutableSet typesOf(Viewer viewer) {
      SeriesCollector associatedSeries = viewer.getModel().getSeries();
      ImmutableSet.Builder typeBuilder = ImmutableSet.builder();
      Iterator seriesIterator = associatedSeries.values().iterator();

      while(seriesIterator.hasNext()) {
         SessionSeries series = (SessionSeries)seriesIterator.next();
         typeBuilder.add(series.getSeriesUid());
      }

      return typeBuilder.build();
   }

   public static VisibleImageSet buildResult(Iterable viewers) {
      // computeState reaches this call, so it is subject to the same thread check.
      EventQueueUtilities.ensureEventDispatcherThread();
      ImmutableList.Builder filterBuilder = ImmutableList.builder();
      Iterator viewerIterator = viewers.iterator();

      while(viewerIterator.hasNext()) {
         Viewer viewer = (Viewer)viewerIterator.next();
         ViewingFrameLayoutState filter = createFilter(viewer);
         // DEFAULT, which createFilter returns for a viewer without an image layout, is left out
         // of the result.
         if(!filter.equals(ViewingFrameLayoutState.DEFAULT)) {
            filterBuilder.add(filter);
         }
      }

      return new VisibleImageSet(filterBuilder.build());
   }

   private static ViewingFrameLayoutState createFilter(Viewer viewer) {
      ViewingArea area = viewer.getImageLayout();
      // The lookup reads handlerMap each time it is called, so converters registered later are
      // still found.
      return area == null?ViewingFrameLayoutState.DEFAULT:new ViewingFrameLayoutState(new ImageViewSnapshot(area, createLookup()));
   }

   private void publish(ViewerSeriesState newState) {
      // An event that produces an equal state is not forwarded; the comparison relies on
      // ViewerSeriesState.equals.
      if(!newState.equals(this.state)) {
         this.state = newState;
         this.listener.onState(newState);
      }

   }

   public static void register(Class type, ValueConverter handler) {
      // A second registration for the same class replaces the first. An unregistered class yields
      // null from findHandler.
      handlerMap.put(type, handler);
   }

   private static ValueConverter getHandler(Class type) {
      return (ValueConverter)handlerMap.get(type);
   }

   private static HandlerLookup createLookup() {
      return new HandlerLookup() {
         @Override
         public ValueConverter handlerFor(Class type) {
            return ViewerEventManager.findHandler(type);
         }
      };
   }

   public static void refreshOwner(ViewerEventManager manager) {
      manager.refreshState();
   }

   public static ValueConverter findHandler(Class type) {
      return getHandler(type);
   }
}
