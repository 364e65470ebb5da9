package MelvaVo;

import java.awt.Graphics2D;

/**
 * Paints an overlay onto an image while it is rendered.
 */
public interface OverlayPainter
{
    /**
     * Draws onto the given graphics for this DICOM object, within the given width and height.
     */
    void paint(Attributes dicomObject, Graphics2D graphics, double width, double height);

    boolean canPaint(Attributes dicomObject);

    String getName();
}
