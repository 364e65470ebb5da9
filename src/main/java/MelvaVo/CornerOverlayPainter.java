/*
 * Paints overlay text in the south-east corner. All drawing is delegated to
 * ViewLayoutOverlayPainter.drawText, and getOverlayInfo reports Corner.SOUTH_EAST whatever study
 * context it is given.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics2D;

/**
 * Corner overlay implementation placed in the south-east corner.
 */
public final class CornerOverlayPainter implements BaseOverlayRenderer {

    @Override
    public void paintOverlay(Graphics2D graphics, int width, int height, StudyContext studyContext, ScaleFactor scaleFactor) {
        ViewLayoutOverlayPainter.drawText(graphics, width, height, studyContext, scaleFactor);
    }

    @Override
    public Corner getOverlayInfo(StudyContext studyContext) {
        return Corner.SOUTH_EAST;
    }
}
