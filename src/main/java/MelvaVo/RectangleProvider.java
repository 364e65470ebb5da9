/*
 * Overlay that can be turned off and supplies a rectangle per view transform.
 */
package MelvaVo;

import java.awt.Rectangle;

public interface RectangleProvider extends ViewTransformOverlay {
    boolean isEnabled();

    Rectangle getRectangle(ImageViewTransform viewTransform);
}
