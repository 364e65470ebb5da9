/*
 * A renderer that a render controller drives: it turns a render event into image render
 * parameters, says whether a volume data context needs a new render, maps panel points to world
 * coordinates and is closed when done.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

import java.awt.geom.Point2D;

public interface RenderControllerRenderer
{
  public abstract void close();

  public abstract boolean isModified(VolumeDataContext dataContext);

  public abstract void changeVolumeDataContext(VolumeDataContext dataContext);

  public abstract ImageRenderParameters render(RenderEvent event)
    throws VolumeRenderingException;

  public abstract Coordinate4D getWorldCoordinate(Point2D point);
}
