/*
 * Lays components out in rows that wrap at the viewport's width and reports a preferred height
 * that fits every row, so a scroll pane around it scrolls only vertically. It tracks the viewport
 * width but never its height, scrolls 10 pixels per unit and one visible height per block, and the
 * inner layout works out the wrapped height from the container's current width.
 */
package GuiUtilities.Panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel for a scroll pane whose components flow in rows as wide as the viewport, so it scrolls
 * only vertically.
 */
public class ScrollableFlowPanel extends JPanel implements Scrollable
{
    public ScrollableFlowPanel()
    {
        this(FlowLayout.CENTER);
    }

    /**
     * @param alignment a FlowLayout alignment, such as FlowLayout.LEFT
     */
    public ScrollableFlowPanel(int alignment)
    {
        super(new WrappingFlowLayout(alignment));
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    /** A flow layout whose preferred height is that of its rows at the container's width. */
    private static class WrappingFlowLayout extends FlowLayout
    {
        WrappingFlowLayout(int alignment)
        {
            super(alignment);
        }

        @Override
        public Dimension preferredLayoutSize(Container target)
        {
            int width = target.getWidth();
            // Before the first layout the width is zero, so fall back to FlowLayout's single-row
            // size.
            if (width <= 0)
            {
                return super.preferredLayoutSize(target);
            }
            Insets insets = target.getInsets();
            // Room for a row: the width less the insets and a horizontal gap at each edge.
            int maxWidth = width - insets.left - insets.right - 2 * getHgap();
            int rowWidth = 0;
            int rowHeight = 0;
            int height = getVgap();
            for (Component c : target.getComponents())
            {
                if (!c.isVisible())
                {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                // Wrap when this component would overflow, but never before the first one of a
                // row, so an oversized component still gets a row to itself. Example: maxWidth
                // 100, gap 5, widths 60 and 50: rowWidth becomes 65, then 65 + 50 = 115 > 100, so
                // the second starts a new row.
                if (rowWidth > 0 && rowWidth + d.width > maxWidth)
                {
                    height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += d.width + getHgap();
                rowHeight = Math.max(rowHeight, d.height);
            }
            // Closes the last row; with no visible components the height is just two vertical
            // gaps.
            height += rowHeight + getVgap();
            return new Dimension(width, height + insets.top + insets.bottom);
        }
    }
}
