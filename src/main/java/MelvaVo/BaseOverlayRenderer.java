/*
 * Paints a view's overlay at a given point with a scale factor, and returns the view's overlay
 * Corner.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics2D;

public abstract interface BaseOverlayRenderer
{
    public abstract void paintOverlay(Graphics2D graphics, int x, int y, StudyContext view, ScaleFactor scaleFactor);

    public abstract Corner getOverlayInfo(StudyContext view);
}
