package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics2D;

/**
 * Painters get the area size plus a Corner and a ScaleFactor on every call.
 */
public interface ExtraOverlayRenderer {

    /**
     * Paint the overlay
     * 
     * @param g2d graphics object to draw the overlay into.
     * 
     * @param width width of rendering area.
     * 
     * @param height height of rendering area.
     * 
     * @param elementContext context in which the overlay is being drawn.
     */
    void paint(Graphics2D g2d, int width, int height, StudyContext elementContext, Corner corner, ScaleFactor factor);
}
