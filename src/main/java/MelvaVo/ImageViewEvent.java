/*
 * Event carrying the ImageView it came from and a point; getSource narrows the inherited source
 * type so listeners need no cast.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;
import java.util.EventObject;

public class ImageViewEvent extends EventObject {
    private final Point2D point;

    public ImageViewEvent(ImageView source, Point2D point) {
        super(source);
        this.point = point;
    }

    public Point2D getPoint() {
        return point;
    }

    @Override
    public ImageView getSource() {
        return (ImageView)super.getSource();
    }
}
