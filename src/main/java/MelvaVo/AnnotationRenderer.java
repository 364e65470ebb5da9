/*
 * Contract for drawing a label within a size and a frame's annotation within bounds.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface AnnotationRenderer
{
    void drawLabel(Graphics2D graphics, Dimension size, String alignment);

    void drawAnnotation(Graphics2D graphics, Rectangle bounds, RenderedFrame frame, String alignment);
}
