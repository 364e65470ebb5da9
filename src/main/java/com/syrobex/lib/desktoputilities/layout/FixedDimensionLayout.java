package com.syrobex.lib.desktoputilities.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * This is a class that wraps a delegate layout manager in a way that only one axis can be changed.
 * The wrapped LayoutManager can change the orientation of the laid out components (e.g. to wrap them).  This layout manager helps the scroll pane take a fixed horizontal/vertical amount of screen real estate.
 */
public final class FixedDimensionLayout {

    /**
     * When the components are laid out differently than the setSize(...) applied by the PreferredLayoutSize, the laid
     * out size will appear differently in the screen than the size of the JScrollScreen.
     */
    public static final boolean LAYOUT_FOLLOWS_SIZE = true, SIZE_FOLLOWS_DIMENSION_LAYOUT_HELPER = false;

    /**
     * Supplies the total length along the growing axis for a given fixed width; the same object as
     * mDelegate when built from a ProportionalThumbnailLayout.
     */
    private final FixedDimensionLayoutHelper mHelper;
    private final LayoutManager mDelegate;
    private final boolean mLayoutFollowsSizes;
    /**
     * True when the container tracks the viewport width, so width is fixed and content grows
     * vertically; refreshed on every size calculation.
     */
    private boolean mXAxis;
    /**
     * Starts at 0x0 so the first layoutContainer call always differs and lays out;
     * invalidateLayout resets it to force the next layout.
     */
    private Dimension mLastPreferredLayoutSize = new Dimension(0, 0);

    public static LayoutManager create(LayoutManager manager, FixedDimensionLayoutHelper helper, boolean layoutFollowsSizes) {
        return new FixedDimensionLayout(manager, helper, layoutFollowsSizes).getLayoutManager();
    }

    /**
     * The layout acts both as delegate and as helper, so one object does the sizing and the
     * placement.
     */
    public static LayoutManager create(ProportionalThumbnailLayout layout, boolean layoutFollowsSizes) {
        return new FixedDimensionLayout(layout, layout, layoutFollowsSizes).getLayoutManager();
    }

    /**
     * The wrapper implements LayoutManager2 only when the delegate does, so the casts in
     * createLayoutManager2 always succeed.
     */
    private LayoutManager getLayoutManager() {
        if (mDelegate instanceof LayoutManager2) {
            return createLayoutManager2();
        } else {
            return createLayoutManager1();
        }
    }

    private FixedDimensionLayout(LayoutManager manager, FixedDimensionLayoutHelper help, boolean layoutFollowsSizes) {
        mDelegate = manager;
        mHelper = help;
        mLayoutFollowsSizes = layoutFollowsSizes;
    }

    public Dimension preferredLayoutSize(Container container) {
        Insets insets = container.getInsets();
        Dimension withoutInsets = calculatePreferredLayoutSizeWithoutInsets(container);
        return new Dimension(withoutInsets.width + insets.left + insets.right, withoutInsets.height + insets.top + insets.bottom);
    }

    private Dimension calculatePreferredLayoutSizeWithoutInsets(Container container) {
        initAxisVariable(container);

        // The scroll pane bounds, not the viewport, set the fixed dimension, so the container must
        // sit somewhere inside a JScrollPane.
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, container);
        if (scrollPane == null) {
            throw new IllegalStateException("This is meant to work within a scrollpane only.");
        }

        // Taken from the scroll bar's preferred size whether or not it is showing, since the
        // decision below depends on whether it would be needed.
        int scrollBarWidth = findScrollbarWidth(scrollPane);
        // the playArea is limited by the bounds and insets of the scroll pane and the insets of the container
        Rectangle playArea = calculateArea(scrollPane, container);

        // We see if we can fit without a scrollbar,
        // and if we can, we lay out the components as if there was no scrollbar.
        // If only the space of the scrollbar prevents a fit, we decrease the playArea width
        // until the components fit, and lay them out as if there was no scrollbar.
        // for this algorithm to be fast, the layoutmanager must compute TotalLength quickly.
        synchronized (container.getTreeLock()) {
            // Both lengths are measured along the growing axis; with a 300 wide area and a 15 wide
            // scroll bar the second call uses 300 - 15 = 285.
            int lengthNeededWithoutScrollBar = mHelper.calculatePreferredTotalLength(container, findWidth(playArea), convertToAxisEnum());
            int lengthNeededWithScrollBar = mHelper.calculatePreferredTotalLength(container, findWidth(playArea) - scrollBarWidth, convertToAxisEnum());
            // Strictly between the two lengths means the content overflows at full width but would
            // fit once narrowed by up to the scroll bar width.
            if (findLength(playArea) > lengthNeededWithScrollBar && findLength(playArea) < lengthNeededWithoutScrollBar) {
                // trim the playArea until there isn't a scroll bar
                if (mLayoutFollowsSizes) {
                    // The full width is kept and the layout is made to match it, so the content
                    // may stick out by less than a scroll bar's width.
                    return createNewDimension(findWidth(playArea), findLength(playArea));
                } else {
                    return findMaxDimensionWithNoScrollbar(container, playArea, scrollBarWidth);
                }
            } else if (findLength(playArea) <= lengthNeededWithScrollBar) {
                // leave room for the scroll bar
                return createNewDimension(findWidth(playArea) - scrollBarWidth, lengthNeededWithScrollBar);
            } else if (findLength(playArea) >= lengthNeededWithoutScrollBar) {
                // everything fits without a scroll bar
                return createNewDimension(findWidth(playArea), lengthNeededWithoutScrollBar);
            } else {
                // Unreachable while the helper returns a length with scroll bar no greater than
                // without; a helper that grows as width shrinks could make the ranges miss each
                // other.
                throw new IllegalStateException("Impossible condition detected. lengthWithScrollbar: " +
                        lengthNeededWithScrollBar + " lengthWithoutScrollbar: " + lengthNeededWithoutScrollBar +
                        " findLength( playArea ): " + findLength(playArea));
            }
        }
    }

    /**
     * Reversed on purpose: a fixed width (mXAxis true) means the helper stacks along the vertical
     * axis.
     */
    private FixedDimensionLayoutHelper.Axis convertToAxisEnum() {
        return mXAxis ? FixedDimensionLayoutHelper.Axis.VERTICAL_AXIS : FixedDimensionLayoutHelper.Axis.HORIZONTAL_AXIS;
    }

    private void initAxisVariable(Container container) {
        if (!(container instanceof Scrollable)) {
            throw new IllegalStateException("parent (container in the scrollpane)" +
                " must implement the ScrollablePanel interface!");
        }
        Scrollable scrollableParent = (Scrollable) container;
        // XOR requires exactly one of the two tracking flags; both or neither leaves no single
        // fixed dimension.
        if (!(scrollableParent.getScrollableTracksViewportHeight() ^ scrollableParent.getScrollableTracksViewportWidth())) {
            throw new IllegalStateException(
                    "Only one of getScrollableTracksViewportHeight() and " +
                    "getScrollableTracksViewportWidth() should be set to true.");
        }
        mXAxis = scrollableParent.getScrollableTracksViewportWidth();
    }

    /**
     * Width is the fixed dimension and length the growing one; they are swapped back to x/y when
     * height is the fixed dimension.
     */
    private Dimension createNewDimension(int width, int length) {
        return mXAxis ? new Dimension(width, length) : new Dimension(length, width);
    }

    private int findWidth(Rectangle r) {
        return mXAxis ? r.width : r.height;
    }

    private int findLength(Rectangle r) {
        return mXAxis ? r.height : r.width;
    }

    private int findScrollbarWidth(JScrollPane scrollPane) {
        int scrollbarWidth = 0;
        if (mXAxis) {
            // With a fixed width, the scroll bar that takes room across it is the horizontal one,
            // measured by its height.
            scrollbarWidth = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
        } else {
            scrollbarWidth = scrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        return scrollbarWidth;
    }

    private Dimension findMaxDimensionWithNoScrollbar(Container container, Rectangle playArea, int scrollBarWidth) {
        // linear search for the largest width at which the components fit without a scroll bar
        int length = 0;
        int width = 0;
        // Tries widths from 1 up to scrollBarWidth - 1 pixels narrower. If nothing fits, the last
        // narrowest attempt is returned; with a scroll bar width of 1 the loop never runs and a
        // 0x0 dimension comes back.
        for (int i = 1; i < scrollBarWidth; i++) {
            width = findWidth(playArea) - i;
            length = mHelper.calculatePreferredTotalLength(container, width, convertToAxisEnum());
            if (length <= findLength(playArea)) {
                break;
            }
        }
        return createNewDimension(width, length);
    }

    private Rectangle calculateArea(JScrollPane scrollPane, Container container) {
        // Only the width and height of the bounds are used; the origin is reset to 0,0.
        Rectangle playArea = scrollPane.getBounds();
        Insets scrollPaneInsets = scrollPane.getInsets();
        Insets containerInsets = container.getInsets();
        // the available area is computed by subtracting from playArea the inset of the scroll pane and the inset of the container
        int width = playArea.width - scrollPaneInsets.left - scrollPaneInsets.right;
        int height = playArea.height - scrollPaneInsets.top - scrollPaneInsets.bottom;
        // Container insets come off here and preferredLayoutSize adds them back, so the final size
        // still matches the scroll pane.
        width -= containerInsets.left + containerInsets.right;
        height -= containerInsets.top + containerInsets.bottom;
        playArea = new Rectangle(0, 0, width, height);
        return playArea;
    }

    /**
     * Sets the container size itself before delegating, because the delegate reads
     * container.getSize() to get the fixed dimension.
     */
    public void layoutContainer(Container container) {
        // only resize and lay out again when the preferred size changed
        synchronized (container.getTreeLock()) {
            Dimension newSize = preferredLayoutSize(container);
            // Skips the work when nothing changed; without this, setSize inside a layout pass
            // could start layout over and over.
            if (!mLastPreferredLayoutSize.equals(newSize)) {
                container.setSize(newSize);
                mLastPreferredLayoutSize = newSize;
                mDelegate.layoutContainer(container);
            }
        }
    }

    private LayoutManager createLayoutManager1() {
        return new LayoutManager() {
            public void addLayoutComponent(String name, Component comp) {
                mDelegate.addLayoutComponent(name, comp);
            }

            public void removeLayoutComponent(Component comp) {
                mDelegate.removeLayoutComponent(comp);
            }

            public Dimension preferredLayoutSize(Container parent) {
                return FixedDimensionLayout.this.preferredLayoutSize(parent);
            }

            public Dimension minimumLayoutSize(Container parent) {
                return mDelegate.minimumLayoutSize(parent);
            }

            public void layoutContainer(Container parent) {
                // A plain LayoutManager gets no invalidateLayout call, so the cached size is
                // cleared here to let each validation lay out again.
                FixedDimensionLayout.this.mLastPreferredLayoutSize = new Dimension(0, 0);
                FixedDimensionLayout.this.layoutContainer(parent);
            }
        };
    }

    private LayoutManager createLayoutManager2() {
        return new LayoutManager2() {
            public void addLayoutComponent(Component comp, Object constraints) {
                ((LayoutManager2) mDelegate).addLayoutComponent(comp, constraints);
            }

            public float getLayoutAlignmentX(Container target) {
                return ((LayoutManager2) mDelegate).getLayoutAlignmentX(target);
            }

            public float getLayoutAlignmentY(Container target) {
                return ((LayoutManager2) mDelegate).getLayoutAlignmentY(target);
            }

            public void invalidateLayout(Container target) {
                // Clearing the cached size makes sure the next layoutContainer call lays out again
                // after an invalidation.
                FixedDimensionLayout.this.mLastPreferredLayoutSize = new Dimension(0, 0);
                ((LayoutManager2) mDelegate).invalidateLayout(target);
            }

            public Dimension maximumLayoutSize(Container target) {
                return ((LayoutManager2) mDelegate).maximumLayoutSize(target);
            }

            public void addLayoutComponent(String name, Component comp) {
                mDelegate.addLayoutComponent(name, comp);
            }

            public void layoutContainer(Container parent) {
                FixedDimensionLayout.this.layoutContainer(parent);
            }

            public Dimension minimumLayoutSize(Container parent) {
                return mDelegate.minimumLayoutSize(parent);
            }

            public Dimension preferredLayoutSize(Container parent) {
                return FixedDimensionLayout.this.preferredLayoutSize(parent);
            }

            public void removeLayoutComponent(Component comp) {
                mDelegate.removeLayoutComponent(comp);
            }
        };
    }

}
