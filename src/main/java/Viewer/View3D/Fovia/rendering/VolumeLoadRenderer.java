/*
 * Draws a volume load progress bar in place of the image, using the latest progress event it was
 * handed. isModified always returns true, so it reports a change on every check whatever the data
 * context.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeLoadProgressBarUtilities;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

public class VolumeLoadRenderer extends AbstractRenderer
{
  private ProgressEvent mProgressEvent;

  public VolumeLoadRenderer(AbstractRenderer.Provider provider)
  {
    super(provider);
    // Until the first setProgress, the bar shows 0.0 with the "Load Volume" label.
    this.mProgressEvent = new ProgressEvent(0.0, "Load Volume");
  }

  public void setProgress(ProgressEvent progressEvent)
  {
    this.mProgressEvent = progressEvent;
  }

  @Override
  public boolean isModified(VolumeDataContext dataContext)
  {
    return true;
  }

  @Override
  public ImageRenderParameters render(RenderEvent event)
    throws VolumeRenderingException
  {
    VolumeLoadProgressBarUtilities.drawVolumeLoadProgress(this.mProgressEvent.mProgress, this.mProgressEvent.mCurrentOperation, event.getGraphics2d(), event.getPanelSize());
    // A progress frame has no image render parameters, so null is returned.
    return null;
  }

  /**
   * The controller's event for the progress of a volume load.
   */
  public static class ProgressEvent
  {
    public final double mProgress;
    public final String mCurrentOperation;

    public ProgressEvent(double progress, String currentOperation)
    {
      this.mProgress = progress;
      this.mCurrentOperation = currentOperation;
    }
  }
}
