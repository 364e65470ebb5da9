package MelvaVo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints onto the given graphics. getComponent may return null when no component backs the
 * painter. Others paint into g at canvasSize; dispose ends a painter's use. An overlay painter
 * paints onto an image while it is rendered, through the Attributes forms.
 */
public interface OverlayPainter {
    default void paint(Graphics2D g) {
    }

    default Component getComponent() {
        return null;
    }

    default void paint(Graphics2D g, Dimension canvasSize) {
    }

    default void dispose() {
    }

    /**
     * Draws onto the given graphics for this DICOM object, within the given width and height.
     */
    default void paint(Attributes dicomObject, Graphics2D graphics, double width, double height) {
    }

    default boolean canPaint(Attributes dicomObject) {
        return false;
    }

    default String getName() {
        return null;
    }
}
