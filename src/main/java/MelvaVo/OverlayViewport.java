/*
 * Viewport that, after its normal painting, draws the owner's template panel overlay image over
 * its current full width and height, passing Color.black to the overlay painter.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JViewport;

public class OverlayViewport extends JViewport
{
    public final TemplateScrollPane owner;

    public OverlayViewport(final TemplateScrollPane owner)
    {
        super();
        this.owner = owner;
    }

    public void paintComponent(final Graphics g)
    {
        super.paintComponent(g);

        // When the template panel has no overlay image, only the normal viewport painting is done.
        if (TemplatePanel.getOverlayImage(owner.templatePanel) != null)
        {
            paintOverlay(g);
        }
    }

    private void paintOverlay(final Graphics g)
    {
        if (TemplatePanel.getOverlayImage(owner.templatePanel) != null)
        {
            TemplatePanel.getOverlayPainter(owner.templatePanel).paint(
                    TemplatePanel.getOverlayImage(owner.templatePanel),
                    g,
                    getWidth(),
                    getHeight(),
                    Color.black);
        }
    }
}
