/*
 * Turns callbacks from the volume rendering library into input for a RenderController: dataset
 * context changes, load progress, async image notices and errors. Data-bearing callbacks become
 * event objects passed to dispatch, and staleness and reload requests become named signals.
 * Registering and removing this object as a dataset listener is sent through
 * EventQueueUtilities.invokeNowOrLater, so it is not done directly on an arbitrary caller's
 * thread. Two small nested classes carry the data context for the set and released notifications.
 */
package Viewer.View3D.Fovia.rendering;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.volumerendering.lib.client.ImageAsyncRenderListener;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeLoaderManager;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.VolumeSourceDataset;

public class RenderMediator
  implements VolumeSourceDataset.Listener, VolumeLoaderManager.ProgressCallListener, ImageAsyncRenderListener
{
  private final RenderController mRenderController;

  public RenderMediator(RenderController renderController)
  {
    this.mRenderController = renderController;
  }

  /**
   * The same mediator instance is the listener, so calling this twice for one dataset registers it
   * through the dataset's own addListener each time.
   */
  public void addVolumeSourceDataListener(final VolumeSourceDataset dataset)
  {
    EventQueueUtilities.invokeNowOrLater(new Runnable()
    {
      @Override
      public void run() {
        dataset.addListener(RenderMediator.this);
      }
    });
  }

  public void removeVolumeSourceDataListener(final VolumeSourceDataset dataset)
  {
    EventQueueUtilities.invokeNowOrLater(new Runnable()
    {
      @Override
      public void run() {
        dataset.removeListener(RenderMediator.this);
      }
    });
  }

  @Override
  public void volumeDataContextReleased(final VolumeDataContext context)
  {
    // The controller's handlers are picked by the event's class.
    this.mRenderController.dispatch(new VolumeDataContextReleased(context));
  }

  @Override
  public void volumeDataContextSet(final VolumeDataContext context)
  {
    this.mRenderController.dispatch(new VolumeDataContextSet(context));
  }

  @Override
  public void handleException(Exception e)
  {
    // A plain exception is wrapped in the library's VolumeRenderingException, the same type
    // renderException passes straight through, so the controller sees one error type.
    this.mRenderController.dispatch(new VolumeRenderingException(e.getMessage(), false, e));
  }

  @Override
  public void setProgress(final double progress, final String currentOperation)
  {
    // Progress is wrapped in VolumeLoadRenderer's event class, which carries the fraction and the
    // current step's label.
    this.mRenderController.dispatch(new VolumeLoadRenderer.ProgressEvent(progress, currentOperation));
  }

  @Override
  public void newImageAvailable()
  {
    // No event object is made; only a new render pass is requested of the controller.
    this.mRenderController.needRenderPass();
  }

  @Override
  public void renderException(VolumeRenderingException e)
  {
    this.mRenderController.dispatch(e);
  }

  @Override
  public void renderIsStale()
  {
    // The controller is told only by this signal name, so it must match the string the controller
    // listens for.
    this.mRenderController.signal("RENDERER_IS_STALE_SIG");
  }

  @Override
  public void requestReload(VolumeSourceDataset dataset)
  {
    // The dataset argument is dropped; the controller only receives the signal name.
    this.mRenderController.signal("RELOADE_VOLUME_SIG");
  }

  /**
   * The controller's event when the dataset's volume context is released.
   */
  public static class VolumeDataContextReleased
  {
    public final VolumeDataContext mVolumeDataContext;

    public VolumeDataContextReleased(VolumeDataContext volumeDataContext)
    {
      this.mVolumeDataContext = volumeDataContext;
    }
  }

  /**
   * The controller's event when the dataset has a new volume context.
   */
  public static class VolumeDataContextSet
  {
    public final VolumeDataContext mVolumeDataContext;

    public VolumeDataContextSet(VolumeDataContext volumeDataContext)
    {
      this.mVolumeDataContext = volumeDataContext;
    }
  }
}
