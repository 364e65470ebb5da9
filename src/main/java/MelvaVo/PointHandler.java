/*
 * Callback receiving an image view and a point from a SpineLabelingSource; NONE ignores every call
 * and serves as a do-nothing handler.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public interface PointHandler
{
    public static final PointHandler NONE = new PointHandler()
    {
        public void handlePoint(SpineLabelingSource source, ImageView image, Point2D point)
        {
        }
    };

    public void handlePoint(SpineLabelingSource source, ImageView image, Point2D point);
}
