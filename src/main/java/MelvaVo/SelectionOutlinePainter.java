/*
 * Painter that draws a square cell outline. It fills a black square one unit larger on each side,
 * draws a highlight-colored border and, when the viewport's image model is viewed, fills the cell
 * with the highlight color. paint stores the state it used in wasSelected. accepts compares that
 * stored state with the current one, so it is true only when the state changed since the last
 * paint. Before any paint the stored state is false.
 */
package MelvaVo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class SelectionOutlinePainter implements Filterable
{
    public static final Color HIGHLIGHT_COLOR = new Color(0, 156, 204);

    private boolean wasSelected = false;

    @Override
    public void paint(final Attributes info, final Graphics2D g, final double left, final double top)
    {
        wasSelected = this.isSelected(info);
        g.setStroke(new BasicStroke(1.0f));
        // The cell is square, so getSize() gives both its width and its height.
        final double size = info.getSize();
        drawOutline(g, wasSelected, left, top, size);

    }

    public static void drawOutline(final Graphics2D g, final boolean isSelected, final double left, final double top, final double size)
    {
        // paint outline.
        final Rectangle2D.Double rect = new Rectangle2D.Double(left, top, size, size);
        // The black fill reaches one unit beyond the cell on every side, leaving a dark frame
        // around the colored border. For size 10 at (5,5), the black square spans 4 to 16 and the
        // border spans 5 to 15.
        final Rectangle2D.Double outlineRect = new Rectangle2D.Double(left - 1.0, top - 1.0, size + 2.0, size + 2.0);
        g.setColor(Color.BLACK);
        g.fill(outlineRect);
        g.setColor(HIGHLIGHT_COLOR);
        g.draw(rect);
        if (isSelected) {
            g.fill(rect);
        }
    }

    @Override
    public boolean accepts(final Attributes info)
    {
        return this.wasSelected != this.isSelected(info);
    }

    private boolean isSelected(final Attributes info)
    {
        return info.getViewport().getImageModel().isViewed();
    }

    @Override
    public boolean canPaint(final Attributes info)
    {
        // Series without images are not painted.
        return info.getViewport().getImageModel().getImageCount() != 0;
    }

    @Override
    public String getName()
    {
        return null;
    }
}
