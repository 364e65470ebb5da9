/*
 * Chooses and swaps the thumbnail registry for one series. The constructor requires the caller to
 * hold the lock on the series and starts the state machine in PassiveProvider.INSTANCE. It then
 * queues on EXECUTOR a transition to the registry selectLoader picks, followed by
 * protocolCallback.onDone. Later calls work on whichever registry is current: listItems, findItem
 * and updateItem query it, onSeriesLoaded passes the reload flag to it, and reloadAll returns the
 * machine to the passive state. The static accessors let the anonymous runnables and the loader
 * factory reach private state.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

/**
 * Keeps a state machine whose current state is the EntryRegistry that answers thumbnail queries for
 * one series. Every transition is run through the shared EXECUTOR.
 */
public class SeriesThumbnailProvider
{
   /**
    * Static, so every provider instance queues its transitions on this one invoker.
    */
   private static final EventThreadInvoker EXECUTOR = new EventQueueInvoker();
   private final SessionSeries series;
   private final StateMachine thumbnailCache;

   public SeriesThumbnailProvider(
         final SessionSeries initialSeries,
         final SeriesSplittingPolicy policy,
         final LoadTaskFactory taskFactory,
         final SeriesLookup seriesLookup,
         final ThumbnailFrameCache loader,
         final ProtocolCallback protocolCallback,
         final Supplier colourMapSupplier,
         final EventDispatcher eventDispatcher,
         final ConnectionParamsProvider connectionParamsProvider)
   {
      // Thread.holdsLock throws NullPointerException on a null series, so that case fails here
      // before checkNotNull.
      Preconditions.checkState(Thread.holdsLock(initialSeries));
      this.series = Preconditions.checkNotNull(initialSeries);
      this.thumbnailCache = StateMachine.create("ThumbnailProvider:" + this.series.getDescription(), EXECUTOR, PassiveProvider.INSTANCE);
      // Each registry this factory builds receives the same state machine and the factory itself,
      // along with the constructor's arguments copied into fields.
      this.scheduleLoad(new SeriesLoaderFactory()
      {
         private final StateMachine thumbnailCache = SeriesThumbnailProvider.this.thumbnailCache;
         private final SessionSeries series = initialSeries;
         private final SeriesSplittingPolicy splittingPolicy = policy;
         private final LoadTaskFactory loadTaskFactory = taskFactory;
         private final SeriesLookup lookup = seriesLookup;
         private final ThumbnailFrameCache imageLoader = loader;
         private final ProtocolCallback callback = protocolCallback;
         private final Supplier supplier = colourMapSupplier;
         private final EventDispatcher dispatcher = eventDispatcher;
         private final ConnectionParamsProvider connectionParams = connectionParamsProvider;

         @Override
         public EntryRegistry createLoading()
         {
            return new LoadingDatasetSeries(this.thumbnailCache, this, this.series, this.loadTaskFactory, this.callback);
         }

         @Override
         public EntryRegistry createDefault()
         {
            // The default registry is the map-based one, built with an empty map.
            return this.createWith(ImmutableMap.of());
         }

         @Override
         public EntryRegistry createWith(final ImmutableMap map)
         {
            // The colour map is read from the supplier each time a registry is built, not once at
            // construction.
            return new DatasetProvider(this.thumbnailCache, this, this.series, this.imageLoader, this.callback, (ColourMapSetting) this.supplier.get(), this.dispatcher, map);
         }

         @Override
         public EntryRegistry createSplit()
         {
            return new SplitDatasetLoader(this.thumbnailCache, this, executorOf(), this.series, this.splittingPolicy, this.lookup, this.imageLoader, this.callback, (ColourMapSetting) this.supplier.get(), this.connectionParams);
         }
      }, protocolCallback);
   }

   private void scheduleLoad(final SeriesLoaderFactory loaderFactory, final ProtocolCallback callback)
   {
      EXECUTOR.invoke(new Runnable()
            {
               @Override
               public void run()
               {
                  // The transition and onDone run in the same task, so the callback only runs
                  // after the new registry is current.
                  getThumbnailCache(SeriesThumbnailProvider.this).transitionTo(selectLoaderFor(SeriesThumbnailProvider.this, loaderFactory));
                  callback.onDone();
               }
            });
   }

   private EntryRegistry selectLoader(final SeriesLoaderFactory factory)
   {
      // A special series that is not yet loaded gets the split registry, and once loaded with all
      // elements valid it gets the default. An ordinary series gets the loading registry before it
      // is loaded and the default afterwards.
      if (SeriesChecks.isSpecialSeries(this.series))
      {
         return this.selectSplitLoader(factory);
      }
      else
      {
         return this.series.isLoaded() ? factory.createDefault() : factory.createLoading();
      }
   }

   private EntryRegistry selectSplitLoader(final SeriesLoaderFactory factory)
   {
      if (!this.series.isLoaded())
      {
         return factory.createSplit();
      }
      return SeriesChecks.allElementsValid(this.series) ? factory.createDefault() : factory.createSplit();
   }

   public void onSeriesLoaded(final boolean reload)
   {
      EXECUTOR.invoke(new Runnable()
         {
            @Override
            public void run()
            {
               logFor(SeriesThumbnailProvider.this, "Received series data loaded message (reload = " + reload + ")");
               // The flag goes to whatever registry is current when the task runs, which before
               // the first transition is PassiveProvider.INSTANCE.
               currentLoaderOf(SeriesThumbnailProvider.this).setActive(reload);
            }
         });
   }

   public ImmutableList listItems()
   {
      return this.currentLoader().getItems();
   }

   public Optional findItem(final ImageKey imageKey)
   {
      // Like updateItem, this must run on the event thread, and ensureEventThread enforces that
      // before the current registry is touched.
      EXECUTOR.ensureEventThread();
      return this.currentLoader().findEntry(imageKey);
   }

   public void updateItem(final ImageKey imageKey, final int priority)
   {
      EXECUTOR.ensureEventThread();
      this.currentLoader().setPriority(imageKey, priority);
   }

   private EntryRegistry currentLoader()
   {
      return (EntryRegistry) this.thumbnailCache.getCurrentState();
   }

   public void reloadAll()
   {
      EXECUTOR.invoke(new Runnable()
            {
               @Override
               public void run()
               {
                  getThumbnailCache(SeriesThumbnailProvider.this).transitionTo(PassiveProvider.INSTANCE);
               }
            });
   }

   private void logMessage(final String message)
   {
      // Each trace line carries the class name, the series description and the current registry
      // name.
      Log.trace(this.getClass().getSimpleName() + ':' + this.series.getDescription() + ':' + this.currentLoader().getName() + ':' + message);
   }

   public static EntryRegistry selectLoaderFor(final SeriesThumbnailProvider provider, final SeriesLoaderFactory factory)
   {
      return provider.selectLoader(factory);
   }

   public static StateMachine getThumbnailCache(final SeriesThumbnailProvider provider)
   {
      return provider.thumbnailCache;
   }

   public static void logFor(final SeriesThumbnailProvider provider, final String message)
   {
      provider.logMessage(message);
   }

   public static EntryRegistry currentLoaderOf(final SeriesThumbnailProvider provider)
   {
      return provider.currentLoader();
   }

   public static EventThreadInvoker executorOf()
   {
      return EXECUTOR;
   }

}
