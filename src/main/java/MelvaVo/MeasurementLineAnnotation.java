/*
 * Draws a measurement line, given in world coordinates, as an orange dashed overlay with an
 * optional text label, and reports screen rectangles to repaint. The setters stage a line, a text
 * and a dash style. paintOverlay maps the endpoints to the screen, skips lines lying wholly beyond
 * one panel edge, draws the stroke and the label, and then records what it drew. computeBounds
 * covers the staged line, getRectangle covers the last drawn one, and isEnabled compares the two.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.imaging.transform.BoundedLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class MeasurementLineAnnotation implements RectangleProvider {
    private static final float LINE_WIDTH = 1.0f;
    private static final Color LINE_COLOR = Color.ORANGE;
    private static final double UNIT_SCALE = 1.0;
    private static final double MARGIN_FACTOR = 2.0;
    private static final double GAP_X_FACTOR = 0.2;
    private static final double GAP_Y_FACTOR = 0.3;
    private static final double DEFAULT_TEXT_HEIGHT = 20.0;
    private static final double EPSILON = 1e-6;

    /**
     * Snapshot of the line and text actually painted. paintOverlay clears it first, so every early
     * return leaves it null.
     */
    private BoundedLine drawnLine = null;
    private String drawnText = null;
    private BoundedLine line = null;
    private String text = null;
    private boolean dashed = false;

    /**
     * Largest character bounds of the font at the last paint. It stays null until a paint first
     * reaches drawLabel.
     */
    private Rectangle2D charBounds = null;

    public void setLine(BoundedLine line) {
        this.line = line;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setDashed(final boolean dashed) {
        this.dashed = dashed;
    }

    @Override
    public void paintOverlay(Graphics2D g, ImageViewTransform vt) {
        drawnLine = null;
        drawnText = null;
        if (line == null) {
            return;
        }
        Point2D start = vt.worldToScreen(line.getStart());
        Point2D end = vt.worldToScreen(line.getEnd());
        // Only lines whose endpoints are both past the same edge are skipped. A line from (-5, 10)
        // to (50, -3) on a 100 by 100 panel is still drawn.
        if (isOffscreen(start, end, vt)) {
            return;
        }
        final ScaleFactor scale = ScaleFactor.getRenderingHint(g);
        g.setPaint(LINE_COLOR);
        Stroke s = g.getStroke();
        // When dashed is true, a 2-on, 8-off dash-dot pattern is used; otherwise an even 8-unit
        // dash is used. Both are scaled by the rendering hint.
        g.setStroke(dashed ? dashDotStroke(scale) : dashStroke(scale));
        g.draw(new Line2D.Double(start, end));
        
        drawLabel(g, text, start, end, vt);

        g.setStroke(s);
        drawnLine = line;
        drawnText = text;
    }
    
    private boolean isOffscreen(final Point2D start, final Point2D end, ImageViewTransform vt) {
        final Dimension d = vt.getPanelSize();
        final double w = d.getWidth();
        final double h = d.getHeight();
        if (start.getX() < 0 && end.getX() < 0) {
            return true;
        }
        if (start.getY() < 0 && end.getY() < 0) {
            return true;
        }
        if (start.getX() >= w && end.getX() >= w) {
            return true;
        }
        if (start.getY() >= h && end.getY() >= h) {
            return true;
        }
        return false;
    }

    private void drawLabel(Graphics2D g, String txt, Point2D start, Point2D end, ImageViewTransform vt) {
        // Character bounds are refreshed even when there is no text, so the margin in
        // computeBounds follows the current font.
        updateCharBounds(g);
        if (txt == null) {
            return;
        }
        final Point2D lbl = computeLabelPosition(start, end, vt);
        g.drawString(txt, (float) lbl.getX(), (float) lbl.getY());
    }

    private Point2D computeLabelPosition(Point2D start, Point2D end, ImageViewTransform vt) {
        Point2D drawDir = unitDirection(start, end);
        Point2D drawDir2 = drawDir;
        Point2D perpDir = perpendicular(drawDir);
        final Dimension d = vt.getPanelSize();
        final double w = d.getWidth();
        final double h = d.getHeight();
        // Each margin is twice the widest or tallest character. If the panel is smaller than a
        // margin, the label goes to (-100, -100), outside the panel.
        final double marginx = charBounds.getWidth() * MARGIN_FACTOR;
        final double marginy = charBounds.getHeight() * MARGIN_FACTOR;

        if (marginx > w || marginy > h) {
            return new Point2D.Double(-100, -100);
        }

        double sign = 1.0;
        double ex = end.getX();
        double ey = end.getY();

        // End point too close to the panel edge: anchor the label at the start point instead,
        // clamped inside the margins along the line.
        if (ex < marginx || ex >= (w - marginx) || ey < marginy || ey >= (h - marginy)) {

            ex = start.getX();
            ey = start.getY();
            sign = -1.0;

            // Only start coordinates that fall outside the margins are clamped. The other
            // coordinate then follows the line through intersectionCoordinate, using the unchanged
            // direction in drawDir2. Replacing drawDir switches the label offset to the
            // perpendicular.
            if (drawDir2.getX() != 0) {
                if (ex < marginx) {
                    ex = marginx;
                    ey = intersectionCoordinate(start, drawDir2, ex, false);
                    drawDir = perpDir;
                }
                else if (ex >= w - marginx) {
                    ex = w - marginx;
                    ey = intersectionCoordinate(start, drawDir2, ex, false);
                    drawDir = perpDir;
                }
            }

            if (drawDir2.getY() != 0) {
                if (ey < marginy) {
                    ey = marginy;
                    ex = intersectionCoordinate(start, drawDir2, ey, true);
                    drawDir = perpDir;
                }
                else if (ey >= h - marginy) {
                    ey = h - marginy;
                    ex = intersectionCoordinate(start, drawDir2, ey, true);
                    drawDir = perpDir;
                }
            }
        }

        // The label sits one character cell past the anchor along drawDir, or backwards when
        // anchored at the start. It is nudged left by 0.2 of a width and down by 0.3 of a height.
        // For a rightward line with 10 by 12 bounds, x = ex + (1 - 0.2) * 10 = ex + 8 and y = ey +
        // 0.3 * 12 = ey + 3.6.
        final double x = ex + (sign * drawDir.getX() * UNIT_SCALE - GAP_X_FACTOR) * charBounds.getWidth();
        final double y = ey + (sign * drawDir.getY() * UNIT_SCALE + GAP_Y_FACTOR) * charBounds.getHeight();
        return new Point2D.Double(x, y);
    }

    /**
     * Returns the other coordinate of the line through start along dir at the given coordinate;
     * swap makes coord a y value and returns x. With start (0, 0), dir (0.6, 0.8) and x = 30, it
     * returns 30 * 0.8 / 0.6 = 40. A zero step on the given axis returns start's other coordinate.
     */
    private double intersectionCoordinate(Point2D start, Point2D dir, double coord, boolean swap) {
        double sx;
        double sy;
        double dx;
        double dy;
        if (swap) {
            sx = start.getY();
            sy = start.getX();
            dx = dir.getY();
            dy = dir.getX();
        }
        else {
            sx = start.getX();
            sy = start.getY();
            dx = dir.getX();
            dy = dir.getY();
        }
        if (dx == 0) {
            return sy;
        }
        else {
            return sy + ((coord - sx) * dy / dx);
        }
    }

    private Point2D unitDirection(Point2D start, Point2D end) {
        double x = end.getX() - start.getX();
        double y = end.getY() - start.getY();
        final double len = Math.sqrt(x * x + y * y);
        // A zero-length line keeps (0, 0), so its label gets only the fixed gap offset.
        if (len > 0.0) {
            x /= len;
            y /= len;
        }
        return new Point2D.Double(x, y);
    }

    private Point2D perpendicular(Point2D drawDir) {
        // Turns the direction a quarter turn: (1, 0) becomes (0, 1), which points down when screen
        // y grows downward.
        return new Point2D.Double(-drawDir.getY(), +drawDir.getX());
    }

    private void updateCharBounds(Graphics2D g) {
        charBounds = g.getFont().getMaxCharBounds(g.getFontRenderContext());
    }
    
    private BasicStroke dashStroke(final ScaleFactor s) {
        // Cap 0 and join 0 are the AWT butt cap and miter join. A single-element dash array gives
        // equal dash and gap lengths.
        final int cap_hint = 0;
        final int join_hint = 0;
        final float miter_hint = 5.0f;
        float[] dash = { s.scale(8 * LINE_WIDTH) };
        final float phase = 3.0f;
        return new BasicStroke(scaledLineWidth(s), cap_hint, join_hint, miter_hint, dash, phase);
    }

    private BasicStroke dashDotStroke(final ScaleFactor s) {
        final int cap_hint = 0;
        final int join_hint = 0;
        final float miter_hint = 5.0f;
        float[] dash = { s.scale(2 * LINE_WIDTH), s.scale(8 * LINE_WIDTH) };
        final float phase = 3.0f;
        return new BasicStroke(scaledLineWidth(s), cap_hint, join_hint, miter_hint, dash, phase);
    }
    
    private float scaledLineWidth(final ScaleFactor s) {
        return s.scale(LINE_WIDTH);
    }

    @Override
    public Rectangle computeBounds(Graphics2D g, ImageViewTransform vt) {
        return computeBounds(line, text, vt);
    }

    private Rectangle computeBounds(BoundedLine l, String t, ImageViewTransform vt) {
        if (l == null) {
            return null;
        }
        Point2D start = vt.worldToScreen(l.getStart());
        Point2D end = vt.worldToScreen(l.getEnd());

        // Before the first label paint, the height falls back to 20. The margin grows with text
        // length: 5 characters at height 20 give (5 + 1 + 0.3) * 20 = 126 pixels on every side of
        // the endpoints' box.
        double h = DEFAULT_TEXT_HEIGHT;
        if (charBounds != null) {
            h = charBounds.getHeight();
        }
        final int len = (t == null) ? 0 : t.length();
        final double margin = (len + 1.0 + Math.max(GAP_X_FACTOR, GAP_Y_FACTOR)) * h;

        double x;
        double w;
        double y;
        double h2;

        if (start.getX() < end.getX()) {
            x = start.getX();
            w = end.getX() - start.getX();
        } else {
            x = end.getX();
            w = start.getX() - end.getX();
        }

        if (start.getY() < end.getY()) {
            y = start.getY();
            h2 = end.getY() - start.getY();
        } else {
            y = end.getY();
            h2 = start.getY() - end.getY();
        }

        x = Math.round(x - margin);
        y = Math.round(y - margin);
        w = Math.round(w + 2.0 * margin + 1.0);
        h2 = Math.round(h2 + 2.0 * margin + 1.0);

        return new Rectangle((int) x, (int) y, (int) w, (int) h2);
    }

    @Override
    public Rectangle getRectangle(ImageViewTransform vt) {
        return computeBounds(drawnLine, drawnText, vt);
    }

    @Override
    public boolean isEnabled() {
        // Only the lines are compared, so a staged text change alone does not make this true.
        // Before anything is drawn, it is true exactly when a line is staged.
        if (drawnLine == null) {
            return (line != null);
        }
        return !drawnLine.isNear(line, EPSILON);
    }

}
