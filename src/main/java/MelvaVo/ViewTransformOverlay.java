/*
 * An overlay that reports its bounds for a view transform and paints itself under that transform.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface ViewTransformOverlay {
    Rectangle computeBounds(Graphics2D graphics2D, ImageViewTransform viewTransform);

    void paintOverlay(Graphics2D graphics2D, ImageViewTransform viewTransform);
}
