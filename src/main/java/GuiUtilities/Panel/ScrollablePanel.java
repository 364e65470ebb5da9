package GuiUtilities.Panel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel for a scroll pane, with its own scroll increments, that may follow the width or height
 * of the viewport instead of scrolling in that direction.
 */
public class ScrollablePanel extends JPanel implements Scrollable
{
    private final int mUnitIncrement;
    private final int mBlockIncrement;
    private final boolean mTracksViewportWidth;
    private final boolean mTracksViewportHeight;

    /**
     * The height flag comes before the width flag. The increments are in pixels and apply to both
     * orientations and directions.
     */
    public ScrollablePanel(int unitIncrement, int blockIncrement, boolean tracksViewportHeight, boolean tracksViewportWidth)
    {
        mUnitIncrement = unitIncrement;
        mBlockIncrement = blockIncrement;
        mTracksViewportWidth = tracksViewportWidth;
        mTracksViewportHeight = tracksViewportHeight;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return mUnitIncrement;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return mBlockIncrement;
    }

    /**
     * True fits the panel to the viewport width, so it never scrolls horizontally.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return mTracksViewportWidth;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return mTracksViewportHeight;
    }
}
