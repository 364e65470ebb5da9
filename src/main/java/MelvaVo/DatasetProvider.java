/*
 * Exposes a loaded series as a conditional action. The constructor wires up a SeriesViewerManager,
 * which gets a ViewerEventForwarder tied to this provider, the frame cache and the callback. The
 * item, entry lookup and priority methods pass straight through to that manager. Activation runs
 * the action, loads the cache and then tells the callback it is done, while perform disposes the
 * manager.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class DatasetProvider extends ConditionalAction {
   
   private final static String PROVIDER_NAME = "Dataset Provider";
   
   private final SeriesViewerManager delegate;
   private final ThumbnailFrameCache datasetSource;
   private final ProtocolCallback datasetListener;
   
   public DatasetProvider(StateMachine stateMachine, SeriesLoaderFactory factory, SessionSeries series,
          ThumbnailFrameCache datasetSource, ProtocolCallback datasetListener, ColourMapSetting lutSetting, EventDispatcher updateDispatcher, ImmutableMap evaluators) {
      
      super(stateMachine, factory, series);
      
      // Fails with IllegalStateException before any field is set if the series is not yet loaded.
      Preconditions.checkState(series.isLoaded());
      this.datasetSource = datasetSource;
      this.datasetListener = datasetListener;
      ViewerEventForwarder forwarder = new ViewerEventForwarder(this, datasetListener, datasetSource);
      this.delegate = new SeriesViewerManager(series, lutSetting, forwarder, updateDispatcher, evaluators);
      
   }
   
   @Override
   public String getName() {
      return PROVIDER_NAME;
   }
   
   /*
    * Dataset provider action
    */
   
   @Override
   public ImmutableList getItems() {
      return delegate.getStates();
   }
   
   @Override
   public Optional findEntry(ImageKey imageId) {
      return delegate.getImageId(imageId);
   }
   
   @Override
   public void setPriority(ImageKey imageId, int position) {
      delegate.setImageIndex(imageId, position);
   }
   
   @Override
   public void setActive(boolean active) {
      // Deactivation does nothing; only a true flag triggers the run, load and done sequence, in
      // that order.
      if (!active) {
         return;
      }
      
      execute();
      datasetSource.load();
      datasetListener.onDone();
   }
   
   @Override
   public void perform() {
      delegate.dispose();
   }
   
}
