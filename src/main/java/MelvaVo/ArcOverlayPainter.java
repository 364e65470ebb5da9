/*
 * Draws a circle crossed by a diagonal chord over image views, and only over views that are not
 * the lead view of their series. It keeps one lead film box per series key. Each canPaint call
 * updates that map and repaints the views whose result may now differ. Exiting interactive mode
 * empties the map.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ArcOverlayPainter
{
    /**
     * Maps each series key to the film box last seen as that series' lead view, so there is at
     * most one per series.
     */
    private final Map activeViews = new HashMap();
    private final EventListener clearListener;

    public ArcOverlayPainter(Viewer viewer) {
        this.clearListener = createClearListener();
        // Any InteractiveModeExitEvent clears all active-view entries.
        viewer.addEventListener(InteractiveModeExitEvent.class, this.clearListener);
    }

    /**
     * The painter is bound to one view: canPaint runs the lead-view bookkeeping for that view, and
     * paint draws the arc at the given point.
     */
    public OverlayPainter createPainter(ImageView view) { return new OverlayPainter() {
            @Override
            public void paint(Attributes attributes, Graphics2D graphics, double x, double y) {
                ArcOverlayPainter.paintArc(attributes, graphics, x, y);
            }

            @Override
            public boolean canPaint(Attributes attributes) {
                return ArcOverlayPainter.handleView(ArcOverlayPainter.this, view);
            }

            @Override
            public String getName()
            {
                return null;
            }
        };
    }

    private static void drawArc(Attributes attributes, Graphics2D graphics, double x, double y)
    {
        graphics.setColor(attributes.getColor());
        graphics.setStroke(new BasicStroke(1.25F, 0, 0));
        double d = attributes.getSize();
        // Both half arcs share one d-by-d box and together form a full circle. This half runs from
        // 45 to 225 degrees and is closed by a chord (type 1), which draws the diagonal; the next
        // half is open (type 0).
        graphics.draw(new Arc2D.Double(x, y, d, d, 45.0D, 180.0D, 1));
        graphics.draw(new Arc2D.Double(x, y, d, d, 225.0D, 180.0D, 0));
    }

    private boolean updateActiveView(ImageView view) {
        FilmBox filmBox = view.getDataSource();
        boolean isLead = KeyImageUtil.isLeadViewOfSeries(filmBox);
        DatasetKey seriesKey = filmBox.getSeries().createSeriesHandle();
        FilmBox previous = (FilmBox)this.activeViews.get(seriesKey);
        // A lead view claims its series; a different film box that held the entry is repainted so
        // that its own check runs again.
        if (isLead) {
            this.activeViews.put(seriesKey, filmBox);
            if ((previous != null) && (previous != filmBox))
                previous.repaint();
        }
        else if (filmBox == previous) {
            this.activeViews.remove(seriesKey);
            Iterator iterator = filmBox.getViewingArea().getSeriesViews().iterator();

            while (iterator.hasNext()) {
                FilmBox other = (FilmBox)iterator.next();
                DatasetKey otherKey = other.getSeries().createSeriesHandle();
                if ((other != filmBox) && (otherKey.equals(seriesKey)))
                    other.repaint();
            }
        }
        // True, so the arc is painted, exactly when the view is not its series' lead view.
        return !isLead;
    }

    private EventListener createClearListener() {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject event) {
                ArcOverlayPainter.getActiveViews(ArcOverlayPainter.this).clear();
            }
        };
    }

    public static void paintArc(Attributes attributes, Graphics2D graphics, double x, double y) {
        drawArc(attributes, graphics, x, y);
    }

    public static boolean handleView(ArcOverlayPainter painter, ImageView view) {
        return painter.updateActiveView(view);
    }

    public static Map getActiveViews(ArcOverlayPainter painter) {
        return painter.activeViews;
    }
}
