/*
 * Pairs an image view with the screen rectangle that a measurement occupies in it, so that only
 * that area is repainted. regionsOf builds one region for each showing view of a film box and each
 * measurement. Each rectangle is the measurement's bounds under that view's graphics and screen
 * transform.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

public class ImageViewRegion
{
    private final ImageView view;
    private final Rectangle bounds;

    public ImageViewRegion(ImageView view, Rectangle bounds)
    {
        this.view = view;
        this.bounds = bounds;
    }

    public void repaint()
    {
        view.repaint(bounds);
    }

    public static ImmutableList<ImageViewRegion> regionsOf(Measurement measurement, FilmBox filmbox)
    {
        // A null measurement gives no regions rather than a list holding null.
        if (measurement == null) {
            return ImmutableList.of();
        } else {
            return regionsOf(ImmutableList.of(measurement), filmbox);
        }
    }

    public static ImmutableList<ImageViewRegion> regionsOf(List<Measurement> measurements, FilmBox filmbox)
    {
        ImmutableList.Builder<ImageViewRegion> allRegions = ImmutableList.builder();
        for (ImageView view : filmbox.getViews()) {
            // Hidden views get no regions. With 2 showing views and 3 measurements the list has 6
            // regions, grouped view by view.
            if (view.isShowing()) {
                for (Measurement measurement : measurements) {
                    allRegions.add(regionOf(view, measurement));
                }
            }
        }
        return allRegions.build();
    }

    private static ImageViewRegion regionOf(ImageView view, Measurement measurement)
    {
        return new ImageViewRegion(view, boundsOf(view, measurement));
    }

    private static Rectangle boundsOf(ImageView view, Measurement measurement)
    {
        // The graphics are cast to Graphics2D and the transform comes from the view's render
        // context, so the bounds are in that view's screen coordinates.
        return measurement.getBounds((Graphics2D)view.getGraphics(), view.getRenderContext().createScreenTransform());
    }
}
