/*
 * An event from an image view that carries a scale and an offset point.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;
import java.util.EventObject;

public class ImageViewPointEvent extends EventObject
{
    private final static Point2D.Double ORIGIN = new Point2D.Double(0.0, 0.0);

    private final double scale;
    private final Point2D offset;

    public ImageViewPointEvent(ImageView source, double scalePoint)
    {
        // Without an offset, the event uses the shared ORIGIN (0, 0). The offset is stored as
        // passed, so all such events hold that one Point instance.
        this(source, scalePoint, ORIGIN);
    }

    public ImageViewPointEvent(ImageView source, double scalePoint, Point2D offsetPoint)
    {
        super(source);

        scale = scalePoint;
        offset = offsetPoint;
    }

    @Override
    public ImageView getSource()
    {
        // The cast always succeeds because both constructors accept only an ImageView as the
        // source.
        return (ImageView)super.getSource();
    }

    public double getScale()
    {
        return scale;
    }

    public Point2D getOffset()
    {
        return offset;
    }
}
