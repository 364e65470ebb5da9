package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Paints one default overlay renderer and then each extra overlay over it, in list order.
 */
public class LayoutPanel extends JPanel {
    private final StudyContext source;
    private final List overlays;
    private final ScaleFactor scaleFactor;

    public LayoutPanel(StudyContext imageContext) {
        this(imageContext, Collections.EMPTY_LIST, ScaleFactor.ONE);
    }

    public LayoutPanel(StudyContext imageContext, List extraOverlays) {
        this(imageContext, extraOverlays, ScaleFactor.ONE);
    }
    /**
     * Every element of overlayEntries must be an ExtraOverlayRenderer. Any other element fails with a
     * ClassCastException only when the panel is painted.
     */
    public LayoutPanel(StudyContext imageContext, List overlayEntries, ScaleFactor scaleFactor) {
        this.source = imageContext;
        this.scaleFactor = scaleFactor;

        // Process our overlays.
        this.overlays = CollectionUtilities.finalList(overlayEntries);
    }

    @Override
    public void paintComponent(Graphics g_) {
        super.paintComponent(g_);
        // Renderers draw on a copy of the graphics context, so their state changes stay off the
        // one Swing passed in. The copy is disposed at the end.
        Graphics2D g = (Graphics2D) g_.create();

        // Find our default renderer.
        BaseOverlayRenderer defaultRenderer =
                this.source.isDefault() ?
                        ServiceLocator.getProvider(this.source.getDatasetType().getClass())
                        : ServiceLocator.createDefaultProvider();
        defaultRenderer.paintOverlay(g, getWidth(), getHeight(), source, scaleFactor);
        // The corner reported by the default renderer is handed to every extra overlay.
        Corner position = defaultRenderer.getOverlayInfo(source);

        // Paint the rest of the renderers on top.
        for (Iterator itty = this.overlays.iterator(); itty.hasNext();) {
            ExtraOverlayRenderer overlay = (ExtraOverlayRenderer) itty.next();
            overlay.paint(g, getWidth(), getHeight(), source, position, scaleFactor);
        }

        // Get rid of our graphics context.
        g.dispose();
    }
}
