/*
 * Lays out the container's components in one horizontal row inside a JScrollPane. Each non-spacer
 * gets an equal share of the width, sized to a fixed width-to-height ratio, while each
 * SpacerComponent keeps its preferred width. preferredLayoutSize derives the row size from the
 * viewport and the horizontal scroll bar, and layoutContainer divides that size among the
 * components. Both run under the container's tree lock. Any Scrollable ancestor must track exactly
 * one viewport dimension, and that dimension must be height.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class ProportionalScrollLayout implements LayoutManager {
    private final double ratio;
    /**
     * When true, children take the container's actual height minus insets instead of the preferred
     * height.
     */
    private final boolean matchContainerHeight;

    public ProportionalScrollLayout(double ratio) {
        this(ratio, false);
    }

    public ProportionalScrollLayout(double ratio, boolean matchContainerHeight) {
        this.ratio = ratio;
        this.matchContainerHeight = matchContainerHeight;
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int totalVerticalInset = parent.getInsets().bottom + parent.getInsets().top;
            int totalHorizontalInset = parent.getInsets().left + parent.getInsets().right;
            Dimension totalSize = preferredLayoutSize(parent);
            totalSize.width -= totalHorizontalInset;
            totalSize.height -= totalVerticalInset;
            Component[] components = parent.getComponents();
            int spacerSize = totalPreferredWidth(components);
            int nonSpacers = components.length - spacers(components).size();
            // Clamped to 1 so a container holding only spacers does not divide by zero.
            nonSpacers = nonSpacers == 0 ? 1 : nonSpacers;
            // Integer division can leave spare pixels: 501 wide with 20 for spacers and 3 others
            // gives 160 each, leaving 1 unused.
            int eachSize = (totalSize.width - spacerSize) / nonSpacers;
            int x = parent.getInsets().left;
            int y = parent.getInsets().top;

            for (int i = 0; i < components.length; i++) {
                // Spacers keep their preferred width. x advances by each width, so components are
                // placed left to right with no gaps.
                int width = components[i] instanceof SpacerComponent ? components[i].getPreferredSize().width : eachSize;
                components[i].setBounds(x, y, width,
                        matchContainerHeight ? parent.getSize().height - totalVerticalInset : totalSize.height);
                x += width;
            }
        }
    }

    private int totalPreferredWidth(Component[] components) {
        int spacerSize = 0;

        for (Component c : (List<Component>) spacers(components)) {
            spacerSize += c.getPreferredSize().width;
        }

        return spacerSize;
    }

    private List spacers(Component[] components) {
        List spacers = new ArrayList();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof SpacerComponent) {
                spacers.add(components[i]);
            }
        }

        return Collections.unmodifiableList(spacers);
    }

    private int countNonSpacers(Component[] components) {
        return components.length - spacers(components).size();
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        if (tracksViewportWidth(parent)) {
            throw new IllegalStateException("This layout doesn't know how to deal with vertical ProtocolPreviewPanels.");
        }

        JScrollPane scrollPane;
        if ((scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, parent)) == null) {
            throw new IllegalStateException("This is meant to work within a scrollpane only.");
        }

        synchronized (parent.getTreeLock()) {
            int totalVertInset = parent.getInsets().bottom + parent.getInsets().top;
            int totalHorizontalInset = parent.getInsets().left + parent.getInsets().right;
            int hBarHeight = 0;
            boolean hBarVisible = false;
            if (scrollPane.getHorizontalScrollBar() != null) {
                hBarHeight = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
                hBarVisible = scrollPane.getHorizontalScrollBar().isVisible();
            }
            // The count is a double so the later width divisions are done in floating point.
            double nonSpacers = Math.max(1, countNonSpacers(parent.getComponents()));
            Rectangle viewRect = scrollPane.getViewport().getViewRect();
            viewRect.width -= totalHorizontalInset;
            viewRect.height -= totalVertInset;
            int height = viewRect.height + (hBarVisible ? hBarHeight : 0);
            int spacerSize = totalPreferredWidth(parent.getComponents());
            // availableForNonSpace is the height each non-spacer would have if the non-spacers
            // exactly filled the remaining width. For example, a 600-wide view with no spacers, 2
            // components and ratio 1.5 gives 600/3 = 200, so width is 300.
            double availableForNonSpace = (viewRect.width - spacerSize) / (nonSpacers * ratio);
            int width = (int) (availableForNonSpace * ratio);
            int heightToHeight = (int) (availableForNonSpace + hBarHeight);
            // Continuing the example with a hidden 15-pixel bar and view height 200:
            // heightToHeight is 215, so no bar is needed. Since 200 <= 200 the row fits, and width
            // becomes 200 * 1.5 = 300.
            boolean hBarIsNeeded = height > heightToHeight;
            boolean fitsWithoutHBar = height <= availableForNonSpace;

            if (hBarIsNeeded) {
                // When the row would be taller than the width allows, the bar's height is reserved
                // if the bar is not yet shown, and the width then follows from that height.
                height = viewRect.height - (hBarVisible ? 0 : hBarHeight);
                width = (int) (height * ratio);
            } else if (fitsWithoutHBar) {
                width = (int) (height * ratio);
            }
            double preferredWidth = nonSpacers * width + spacerSize + totalHorizontalInset;
            return new Dimension((int) preferredWidth, height + totalVertInset);
        }
    }

    private boolean tracksViewportWidth(Component parent) {
        Scrollable scroll = (Scrollable) SwingUtilities.getAncestorOfClass(Scrollable.class, parent);
        if (scroll == null) {
            return false;
        }

        // Throws when both dimensions or neither dimension is tracked.
        if (!(scroll.getScrollableTracksViewportWidth() ^ scroll.getScrollableTracksViewportHeight())) {
            throw new IllegalStateException("Scrollable must track either the height xor the width to use this layout.");
        }

        return scroll.getScrollableTracksViewportWidth();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // The minimum size is the sum of the children's minimum widths and the tallest minimum
        // height, plus insets.
        synchronized (parent.getTreeLock()) {
            Dimension dim = new Dimension(0, 0);
            Insets insets = parent.getInsets();
            int ncomponents = parent.getComponentCount();
            int w = 0;
            int h = 0;
            for (int i = 0; i < ncomponents; i++) {
                Component comp = parent.getComponent(i);
                Dimension d = comp.getMinimumSize();
                w += d.width;
                if (h < d.height) {
                    h = d.height;
                }
            }
            dim.width = insets.left + insets.right + w;
            dim.height = insets.top + insets.bottom + h;
            return dim;
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Equality and hash use only ratio, compared by bit pattern, so NaN equals NaN and 0.0 differs
     * from -0.0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(ratio);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProportionalScrollLayout other = (ProportionalScrollLayout) obj;
        if (Double.doubleToLongBits(ratio) != Double.doubleToLongBits(other.ratio)) {
            return false;
        }
        return true;
    }

    public static SpacerComponent createSpacer(final int width) {
        return new SpacerComponent(width);
    }
}
