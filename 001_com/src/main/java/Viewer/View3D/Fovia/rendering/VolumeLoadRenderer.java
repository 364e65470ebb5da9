package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeLoadProgressBarUtilities;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

/**
 * Placeholder stage that paints load progress until a volume is available.
 */
public class VolumeLoadRenderer extends AbstractRenderer
{
  private VolumeLoadRenderer$ProgressEvent mProgressEvent;

  public VolumeLoadRenderer(AbstractRenderer.Provider provider)
  {
    super(provider);
    this.mProgressEvent = new VolumeLoadRenderer$ProgressEvent(0.0, "Load Volume");
  }

  public void setProgress(VolumeLoadRenderer$ProgressEvent progressEvent)
  {
    this.mProgressEvent = progressEvent;
  }

  @Override
  public boolean isModified(VolumeDataContext dataContext)
  {
    // Always reports modified so every paint redraws the progress bar.
    return true;
  }

  @Override
  public ImageRenderParameters render(RenderEvent event)
    throws VolumeRenderingException
  {
    VolumeLoadProgressBarUtilities.drawVolumeLoadProgress(this.mProgressEvent.mProgress, this.mProgressEvent.mCurrentOperation, event.getGraphics2d(), event.getPanelSize());
    // No volume image is produced, so no render parameters are returned.
    return null;
  }
}
