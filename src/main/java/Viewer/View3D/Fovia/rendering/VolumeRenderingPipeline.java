/*
 * Implements ImageRenderingPipeline for volume views by handing each paint to whatever renderer a
 * RenderController has installed, falling back to a shared NullRenderer until then. The controller
 * is built lazily on the event dispatch thread during a paint and receives a listener through
 * which it starts volume loads, swaps the active renderer and asks the image listener for
 * repaints. close and release forward signals to the controller, and close also marks the pipeline
 * closed so no new controller is made. A spin-lock guard orders controller installation against
 * close and release.
 */
package Viewer.View3D.Fovia.rendering;

import GuiUtilities.Event.EventQueueUtilities;

import MelvaVo.FilterKind;
import MelvaVo.FoviaSourceDataset;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageRenderListener;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.ImageRenderingPipeline;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.lib.rendering.util.RenderingUtils;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VolumeRenderingPipeline
  implements ImageRenderingPipeline
{
  /**
   * Shared by all pipelines; render compares the active renderer to it by identity to tell that no
   * real renderer is installed yet.
   */
  private static final AbstractRenderer mNullRenderer = new NullRenderer();
  /**
   * Read outside the guard by render and isModified; null before the first successful paint and
   * after close.
   */
  private volatile RenderController mRenderController;
  private final ImageRenderListener mImageRenderListener;
  private final PipelineVolumeRendererProvider mProvider;
  private final FilterKind mFoviaResliceDataset;
  /**
   * Spin lock taken by setGuard and released by clearGuard.
   */
  private final AtomicBoolean mGuard = new AtomicBoolean(false);
  private volatile boolean mIsClosed = false;

  private RenderControllerRenderer mPipelineRenderer = null;
  /**
   * Thread that last called set; close and release assert that they run on it.
   */
  private long mPipeplineRendererThreadId;

  public static VolumeRenderingPipeline create(FilterKind foviaResliceDataset, ImageRendererDataProvider imageDataProvider, ImageRenderListener imageRenderListener)
  {
    final AtomicReference pipeline = new AtomicReference(null);
    Runnable task = new Runnable()
    {
      @Override
      public void run() {
        pipeline.set(new VolumeRenderingPipeline(foviaResliceDataset, imageDataProvider, imageRenderListener));
      }
    };
    try
    {
      // once interrupted, only wait for the EDT to finish creating the pipeline
      for (boolean justSleep = false; pipeline.get() == null; ) {
        try {
          if (!justSleep) {
            EventQueueUtilities.invokeAndWaitFromAnyThread(task);
          }
          else {
            Thread.sleep(10L);
          }
        } catch (InterruptedException ie) {
          justSleep = true;
        }
      }
    }
    catch (InvocationTargetException e)
    {
      DebugManager.getDefault().printException("Problem creating a VolumeRenderingPipeline.", e);
    }
    // Null when the constructor threw on the event thread.
    return (VolumeRenderingPipeline)pipeline.get();
  }

  private VolumeRenderingPipeline(FilterKind foviaResliceDataset, ImageRendererDataProvider imageDataProvider, ImageRenderListener imageRenderListener)
  {
    this.mFoviaResliceDataset = foviaResliceDataset;
    this.mImageRenderListener = imageRenderListener;
    this.mProvider = new PipelineVolumeRendererProvider(foviaResliceDataset, imageDataProvider);

    set(null);
  }

  @Override
  public void close()
  {
    try
    {
      setGuard();

      this.mIsClosed = true;
      if (this.mRenderController != null) {
        assert (this.mPipeplineRendererThreadId == Thread.currentThread().getId()) : ("Should be executed from thread " + this.mPipeplineRendererThreadId);
        this.mRenderController.signal("CLOSE_SIG");
        // Cleared after the close signal; checkRenderController already returns null once
        // mIsClosed is set.
        this.mRenderController = null;
      }
    } finally {
      clearGuard();
    }
  }

  @Override
  public void release()
  {
    try
    {
      setGuard();
      // Nothing to release before a controller exists or after close.
      if (this.mRenderController == null)
        return;
      assert (this.mPipeplineRendererThreadId == Thread.currentThread().getId()) : ("Should be executed from thread " + this.mPipeplineRendererThreadId);
      this.mRenderController.signal("RELEASE_SIG");
    }
    finally {
      clearGuard();
    }
  }

  @Override
  public ImageRenderParameters render(Graphics2D graphics)
  {
    RenderEvent event = createRenderEvent(graphics);

    RenderController rc = checkRenderController(graphics);
    // The event is dispatched only while the null renderer is active; mPipelineRenderer is read
    // again below, so a renderer the controller installs through set during this dispatch draws
    // this same paint.
    if ((this.mPipelineRenderer == mNullRenderer) && (rc != null)) {
      rc.dispatch(event);
    }
    try
    {
      return this.mPipelineRenderer.render(event);
    } catch (VolumeRenderingException e) {
      // Render failures go to the controller, not the caller; with no controller the failure is
      // dropped, and null is returned in both cases.
      if (rc != null)
        rc.dispatch(e);
    }
    return null;
  }

  @Override
  public boolean isModified()
  {
    // With no controller yet, or after close, this reports modified.
    return (this.mRenderController == null) || (this.mRenderController.isModified());
  }

  @Override
  public void setInterpolation(Interpolation interpolation) {
    this.mProvider.setInterpolation(interpolation);
  }

  @Override
  public void setSourceImageModified()
  {
  }

  @Override
  public Coordinate4D getWorldCoordinate(Point2D point)
  {
    return this.mPipelineRenderer.getWorldCoordinate(point);
  }

  @Override
  public ImageRenderParameters createImageRenderParameters() {
    return AbstractRenderer.createRenderParameters(this.mProvider, false);
  }

  private void set(RenderControllerRenderer renderer)
  {
    // Records the caller's thread for the asserts in close and release.
    this.mPipeplineRendererThreadId = Thread.currentThread().getId();
    this.mPipelineRenderer = (renderer == null ? mNullRenderer : renderer);
  }

  private RenderEvent createRenderEvent(Graphics2D graphics)
  {
    return new RenderEvent(graphics, this.mProvider.getImageRendererDataProvider(), this.mProvider.getVolumeRenderDataProvider());
  }

  // lazily creates the controller on the EDT; returns null once closed
  private RenderController checkRenderController(final Graphics2D graphics)
  {
    if (this.mIsClosed) {
      return null;
    }
    boolean guarded = false;
    RenderController spare = null;
    try
    {
      // The controller is built on the event thread without holding the guard, then installed
      // under it.
      if (this.mRenderController == null) {
        final AtomicReference<RenderController> created = new AtomicReference<RenderController>(null);
        EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable()
        {
          @Override
          public void run() {
            // Synchronous or asynchronous rendering is decided from the graphics of the paint that
            // creates the controller and stays fixed for that controller.
            boolean synchronousRendering = RenderingUtils.isSynchronousRendering(graphics);
            created.set(new RenderController(synchronousRendering, VolumeRenderingPipeline.this.mFoviaResliceDataset.getFoviaDataset(), VolumeRenderingPipeline.this.createRenderControllerListener(), VolumeRenderingPipeline.this.createSourceDatasetInfo(), VolumeRenderingPipeline.this.mProvider));
          }
        });
        setGuard();
        guarded = true;
        // close() may have run while the event queue was busy, or another paint may have set a
        // controller first, so a controller created just now is then closed right away, once the
        // guard is cleared (its close waits for the event thread, which may wait for the guard).
        if (this.mIsClosed || this.mRenderController != null) {
          spare = created.get();
        } else {
          this.mRenderController = created.get();
        }
      }
      // This may be a controller another paint installed first.
      return this.mRenderController;
    }
    catch (InterruptedException interrupted)
    {
    }
    catch (InvocationTargetException e) {
      DebugManager.getDefault().printException("Problem creating a RenderController", e);
    } finally {
      if (guarded) {
        clearGuard();
      }
      if (spare != null) {
        spare.signal("CLOSE_SIG");
      }
    }
    // Reached on interrupt or creation failure; mRenderController stays null, so the next open
    // paint tries again.
    return null;
  }

  private RenderControllerSourceDatasetInfo createSourceDatasetInfo() {
    FoviaSourceDataset sourceDataset = this.mFoviaResliceDataset.getFoviaDataset();
    // The three UIDs are read once here; the returned info gives these copies of the strings, not
    // later changes to the dataset.
    final String resliceUid = this.mFoviaResliceDataset.getSeriesHeader().getSeriesInstanceUid();
    final String originalDatasetSeriesUid = sourceDataset.getSourceSeriesInstanceUid();
    final String instanceUid = sourceDataset.getInstanceUid();

    return new RenderControllerSourceDatasetInfo()
    {
      @Override
      public String getResliceUid() {
        return resliceUid;
      }

      @Override
      public String getOriginalDatasetSeriesUid()
      {
        return originalDatasetSeriesUid;
      }

      @Override
      public String getInstanceUid() {
        return instanceUid;
      }
    };
  }

  private RenderController.Listener createRenderControllerListener() {
    return new RenderController.Listener()
    {
      @Override
      public void loadVolume(final RenderMediator renderMediator) {
        try {
          EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable()
          {
            @Override
            public void run() {
              FoviaSourceDataset sourceDataset = VolumeRenderingPipeline.this.mFoviaResliceDataset.getFoviaDataset();
              // The mediator is passed to the loader, so the loader's callbacks reach the
              // controller through it.
              sourceDataset.getLoaderManager().loadVolume(sourceDataset, renderMediator);
            }
          });
        }
        catch (InterruptedException interrupted) {
        }
        catch (InvocationTargetException ite) {
          // An interrupted wait is ignored above; only a failure inside the task is logged here.
          DebugManager.getDefault().printException("Problem initiating a volume load.", ite);
        }
      }

      @Override
      public void setPipelineRenderer(RenderControllerRenderer renderer) {
        // Swaps the active renderer and records the calling thread, which close and release then
        // assert against.
        VolumeRenderingPipeline.this.set(renderer);
      }

      @Override
      public void needRenderPass() {
        VolumeRenderingPipeline.this.mImageRenderListener.needRenderPass();
      }
    };
  }

  // spin until the guard is acquired
  private void setGuard()
  {
    // Retries every 1 ms and swallows interrupts, so the wait cannot be cut short; the guard is
    // not reentrant, so a thread already holding it must not call this again.
    while (!this.mGuard.compareAndSet(false, true))
      try {
        Thread.sleep(1L);
      } catch (InterruptedException interrupted) {
      }
  }

  private void clearGuard() {
    // Unconditional, so it is only called by a thread that got the guard through setGuard.
    this.mGuard.set(false);
  }
}
