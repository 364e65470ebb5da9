package com.syrobex.lib.guiutilities.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * FlowLayout subclass that fully supports wrapping of components.
 */

public class WrapLayout extends FlowLayout {

    public WrapLayout() {
        super();
    }

    /**
     * @param align
     * @see java.awt.FlowLayout#FlowLayout(int)
     */
    public WrapLayout(int align) {
        super(align);
    }

    /**
     * @param align
     * @param hgap
     * @param vgap
     * @see java.awt.FlowLayout#FlowLayout(int, int, int)
     */
    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    /**
     * Returns the preferred dimensions for this layout given the components in the specified target container.
     * @see java.awt.FlowLayout#preferredLayoutSize(java.awt.Container)
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    /**
     * Returns the minimum dimensions needed to layout the components for this layout
     * @see java.awt.FlowLayout#minimumLayoutSize(java.awt.Container)
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension minimum = layoutSize(target, false);
        // Made narrower than the laid-out width, as for scroll panes, so the container can shrink.
        minimum.width -= (getHgap() + 1);
        return minimum;
    }

    /**
     * Returns the appropriate dimension for this layout.
     * @param target the component which needs to be laid out
     * @param preferred true if the preferred size should be computed; false if the minimum size should be
     * computed instead
     * @return the dimension
     */
    private Dimension layoutSize(Container target, boolean preferred) {
        Dimension dim;
        synchronized (target.getTreeLock()) {
            // A zero width means the container has not been laid out yet, so every component is
            // put on a single row.
            int targetWidth = target.getSize().width;

            if (targetWidth == 0) {
                targetWidth = Integer.MAX_VALUE;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            // FlowLayout keeps one hgap at each side as well as the insets.
            int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
            int maxWidth = targetWidth - horizontalInsetsAndGap;

            // Fit components into the target width
            dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            int nmembers = target.getComponentCount();

            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);

                if (m.isVisible()) {
                    Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

                    // Can't add the component to current row.
                    // Start a new row.
                    if (rowWidth + d.width > maxWidth) {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }

                    // Add a horizontal gap for all components after the first
                    if (rowWidth != 0) {
                        rowWidth += hgap;
                    }

                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }
            // Adds the last row, which the loop never closes.
            addRow(dim, rowWidth, rowHeight);
            dim.width += horizontalInsetsAndGap;
            dim.height += insets.top + insets.bottom + (vgap * 2);

            // Inside a scroll pane the preferred size must be less than the
            // size of the target container so shrinking the container size
            // works correctly. Removing the horizontal gap is an easy way to do this.
            Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

            if (scrollPane != null) {
                dim.width -= (hgap + 1);
            }
        }
        return dim;
    }

    /*
     * A new row has been completed. Use the dimensions of this row to update the preferred size for the container.
     * @param dim update the width and height when appropriate
     * @param rowWidth the width of the row to add
     * @param rowHeight the height of the row to add
     */
    private void addRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);

        // vgap goes only between rows, not above the first row.
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
