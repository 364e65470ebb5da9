/*
 * Serves thumbnail selection requests by handing every query to whichever KeyImageThumbnailState
 * the internal state machine currently holds. Construction starts the machine in the passive state
 * and then moves it to the waiting state built by the inner factory. The factory builds each later
 * state from the same machine, event thread, executor, lookup and wrapped cache. The wrapped cache
 * is given a cleanup task that moves the machine into the error state, and clear() returns it to
 * the passive state.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

/**
 * Allows an external controller to ask for thumbnail images
 * from a series, at different quality levels.
 */
public class KeyImageThumbnailGenerator implements ProcessingStateStore
{
   /** Holds the current state of the thumbnail generation. */
   private final StateMachine m_stateMachine;
   /** The series the thumbnails are generated from. */
   private final SessionSeries m_keyImageSource;

   /**
    * Built once in the constructor. The cleanup task reaches it through getFactory so that it can
    * create the error state.
    */
   private final StrategyFactory strategyFactory;

   public KeyImageThumbnailGenerator(
      EventThreadInvoker eventThread,
      BoundedExecutor backgroundThread,
      SessionSeries keyImageSource,
      SeriesLookup lookupService,
      ToolListener cache,
      ConnectionParamsProvider connectionParamsProvider)
   {
      m_keyImageSource = Preconditions.checkNotNull(keyImageSource);

      // Must be assigned before the factory is built, because the inner factory copies
      // m_stateMachine in its constructor and would otherwise hold null.
      m_stateMachine =
         StateMachine.create("KeyImageWaveletThumbnailGenerator:" + m_keyImageSource.getIdentifier(),
            eventThread,
            PassiveExportState.INSTANCE);

      final ToolListener wrappedCache = wrapCache(eventThread, cache);

      strategyFactory =
         new StrategyFactory(
            eventThread,
            backgroundThread,
            keyImageSource,
            lookupService,
            wrappedCache,
            connectionParamsProvider);

      // The machine starts in the passive state and only moves to the waiting state here, once the
      // factory exists.
      m_stateMachine.transitionTo(strategyFactory.createWaitingState());
   }

   private ToolListener wrapCache(EventThreadInvoker eventThread, final ToolListener cache)
   {
      return CallbackWrappers.withCleanup(cache, eventThread, createRefreshTask());
   }

   private Runnable createRefreshTask()
   {
      return new Runnable()
      {
         @Override
         public void run()
         {
            // Despite the task's name, it replaces the current state with a new error state for
            // this series. It reaches the fields through the static accessors.
            getStateHolder(KeyImageThumbnailGenerator.this).transitionTo(getFactory(KeyImageThumbnailGenerator.this).createErrorState());
         }
      };
   }

   @Override
   public ImmutableList getItems()
   {
      // Yields an empty list when nothing is selected and a one-element list otherwise, since
      // findSelected returns an Optional.
      return ImmutableList.copyOf(getCurrentState().findSelected().asSet());
   }

   @Override
   public Optional findState(ImageKey imageKey)
   {
      // The key is checked before clearing, so a missing or mismatched selection throws
      // IllegalStateException and leaves the state untouched. A match always returns absent.
      checkCurrentKey(imageKey);
      getCurrentState().clear();
      return Optional.absent();
   }

   @Override
   public void setValue(ImageKey imageKey, int quality)
   {
      checkCurrentKey(imageKey);
      getCurrentState().selectIndex(quality);
   }

   private void checkCurrentKey(ImageKey imageKey)
   {
      final Optional current = getCurrentState().findSelected();
      Preconditions.checkState(current.isPresent());
      // The selected key's image id must equal the given key; either failed check throws
      // IllegalStateException.
      Preconditions.checkState(((MammographyImageKey)current.get()).getImageId().equals(imageKey));
   }

   @Override
   public ImmutableMap getValues()
   {
      return getCurrentState().getMappings();
   }

   private KeyImageThumbnailState getCurrentState()
   {
      // Every state the machine enters must be a KeyImageThumbnailState, including
      // PassiveExportState.INSTANCE.
      return (KeyImageThumbnailState)m_stateMachine.getCurrentState();
   }

   @Override
   public void replaceValues(ImmutableMap value)
   {
   }

   @Override
   public void clear()
   {
      m_stateMachine.transitionTo(PassiveExportState.INSTANCE);
   }

   public static StrategyFactory getFactory(KeyImageThumbnailGenerator state)
   {
      return state.strategyFactory;
   }

   public static StateMachine getStateHolder(KeyImageThumbnailGenerator state)
   {
      return state.m_stateMachine;
   }

   /**
    * Simple factory for keeping active state instances distinct.
    */
   private class StrategyFactory implements InitialRequestCallback
   {

      private final StateMachine stateMachine;
      private final EventThreadInvoker eventThread;
      private final SessionSeries series;

      private final SeriesLookup lookup;
      private final ToolListener cache;
      private final ConnectionParamsProvider connectionParams;
      private final BoundedExecutor executor;

      StrategyFactory(
         EventThreadInvoker eventThread,
         BoundedExecutor executor,
         SessionSeries series,
         SeriesLookup lookupService,
         ToolListener cache,
         ConnectionParamsProvider connectionParams)
      {
         // Reads the outer instance's field, so the outer constructor has to set m_stateMachine
         // first.
         this.stateMachine = m_stateMachine;
         this.eventThread = eventThread;
         this.series = series;
         this.lookup = lookupService;
         this.cache = cache;
         this.connectionParams = connectionParams;
         this.executor = executor;
      }

      public KeyImageThumbnailState createWaitingState()
      {
         return new WaitingForInitialRequestState(stateMachine, this);
      }

      public KeyImageThumbnailState createWaveletState()
      {
         return new WaveletThumbnailState(stateMachine, this, eventThread, series, cache, connectionParams, executor);
      }

      public KeyImageThumbnailState createNextState()
      {
         // The state after waiting is always a new wavelet state, so each call returns a distinct
         // instance.
         return createWaveletState();
      }

      public KeyImageThumbnailState createRequestState(MammographyImageKey imageKey, ImmutableList mappings)
      {
         // Unlike the other states, the request state is given neither the state machine nor this
         // factory.
         return new WaveletImageRequestState(
            eventThread,
            series.getIdentifier(),
            lookup,
            imageKey,
            cache,
            mappings,
            connectionParams,
            executor);
      }

      public KeyImageThumbnailState createErrorState()
      {
         return new ErrorKeyImageState(series);
      }

   }
}
