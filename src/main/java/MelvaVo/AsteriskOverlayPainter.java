/*
 * Paints an asterisk overlay through OverlayTextPainter at the caller's position, corner and scale
 * factor, but only when studyContext.isLinked() returns true.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Paints a single light-gray "*" in the given corner, only for linked studies. Nothing is drawn
 * otherwise.
 */
public class AsteriskOverlayPainter implements ExtraOverlayRenderer
{
    private static final Color LIGHT_GRAY = new Color(200, 200, 200);

    @Override
    public void paint(Graphics2D g, int positionX, int positionY, StudyContext studyContext, Corner corner, ScaleFactor scaleFactor)
    {
        if(!studyContext.isLinked())
        {
            return;
        }
        // drawLines takes a list of lines, so the asterisk is wrapped as a one-line list; it is
        // rebuilt on each paint call.
        List<String> asterisk = CollectionUtilities.finalList(new String[]{"*"});
        OverlayTextPainter.drawLines(asterisk, corner, positionX, positionY, LIGHT_GRAY, g, scaleFactor);
    }
}
