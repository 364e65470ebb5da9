/*
 * Paints a list of protocol steps by building a viewport-stack panel from the RenderModel and
 * rendering it off screen into the given graphics at the requested size. setSteps replaces the
 * list used by the next paint, and the list starts empty.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

public class StepImageRenderer implements StepRenderable {

    private final RenderModel renderer;
    private List steps = Collections.EMPTY_LIST;

    public StepImageRenderer(final ProtocolTemplate template, final boolean mirrored) {
        this(new RenderModel(template, mirrored));
    }

    public StepImageRenderer(final RenderModel renderer) {
        this.renderer = renderer;
    }

    public void setSteps(final List steps) {
        this.steps = steps;
    }

    @Override
    public void paint(final Graphics2D graphics, final int width, final int height, final ScaleFactor scale) {

        // A new panel is built on every paint, with a ScaledPanelFactory carrying the given scale.
        final JPanel panel = PanelBuilder.createViewportStack(renderer, steps, new ScaledPanelFactory(scale));
        EventQueueUtilities.ensureEventDispatcherThread();

        // Works on a copy so the hint change and dispose do not affect the caller's graphics.
        Graphics2D g2 = (Graphics2D)graphics.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            RenderingUtilities.setDoubleBuffered(panel, false);
            RenderingUtilities.renderOffScreen(g2, panel, width, height);

        } catch (Exception e) {
            DebugManager.getDefault().printException("Error rendering realized step image component", e);
        } finally {
            g2.dispose();
        }
    }
}
