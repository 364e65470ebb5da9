/*
 * Captures, at construction, the graphics target, the panel size and whether the volume provider's
 * filter type is the parallel 3D view, so a renderer reads fixed values for one paint.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.awt.Dimension;
import java.awt.Graphics2D;

public final class RenderEvent
{
  public final Dimension mPanelSize;
  public final Graphics2D mGraphics2d;
  public final boolean mIs3dRendering;

  public RenderEvent(Graphics2D graphics2d, ImageRendererDataProvider imageRendererDataProvider, VolumeRenderDataProvider volumeProvider)
  {
    this.mGraphics2d = graphics2d;
    // True only for VIEW3D_PARALLEL; every other filter type counts as not 3D.
    this.mIs3dRendering = (volumeProvider.getFilterType() == VolumeRenderParameters.FilterType.VIEW3D_PARALLEL);
    this.mPanelSize = imageRendererDataProvider.getPanelSize();
  }

  public Graphics2D getGraphics2d() {
    return this.mGraphics2d;
  }

  public boolean is3dRendering()
  {
    return this.mIs3dRendering;
  }

  public Dimension getPanelSize() {
    return this.mPanelSize;
  }
}
