package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;

import javax.swing.JScrollPane;

/**
 * The thumbnail strip's scroll pane. Its horizontal bar is a ScrollBarHost, which tells the study
 * under the mouse; an arrow click or a turn of the wheel moves the strip by a step scaled to the
 * viewer's screen.
 */
public class ThumbnailScrollPane extends JScrollPane
{
    private static final int UNIT_INCREMENT = 16;

    public ThumbnailScrollPane(Viewer viewer, ImageStackTooltipBuilder tooltipBuilder)
    {
        ScrollBarHost scrollBar = new ScrollBarHost(tooltipBuilder);
        // The 16-pixel step is scaled by the viewer's screen scale factor, e.g. to 32 at a factor
        // of 2.
        scrollBar.setUnitIncrement(ResolutionManager.getScaleFactor(viewer).scale(UNIT_INCREMENT));
        // Replaces the default bar, so the study tooltip comes only from this host.
        setHorizontalScrollBar(scrollBar);
    }
}
