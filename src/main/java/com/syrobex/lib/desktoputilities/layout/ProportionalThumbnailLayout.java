/*
 * Arranges a Scrollable container's children in a single row or column, sizing each one so its
 * length along the free axis keeps its aspect ratio against the fixed cross size. initAxis reads
 * the Scrollable flags to pick the axis; layoutContainer places children one after another with a
 * gap; calculatePreferredTotalLength sums the same per-child lengths for any cross size, which
 * lets FixedDimensionLayout use this class as its helper. The constructor is private, so create is
 * the only way in, and it always returns the instance wrapped in FixedDimensionLayout.
 */
package com.syrobex.lib.desktoputilities.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

import javax.swing.Scrollable;

/**
 * This is a layout manager that can be used in a scroll pane to layout components while maintaining aspect ratios.
 *
 * It is aimed to layout its sub-components either horizontally or vertically depending on the state of the
 * container's {@link javax.swing.Scrollable} interface.
 */
public class ProportionalThumbnailLayout implements LayoutManager2, FixedDimensionLayoutHelper {

    private final int mGap;
    private Axis mAxis;

    /**
     * The aspect ratio divides the cross size when stacking vertically and multiplies it when
     * stacking horizontally, so it acts as width over height.
     */
    public interface ProportionalComponent {
        double getAspectRatio();
        // padding added to the proportional length along the respective axis
        int getPaddingAlongTheYAxis();
        int getPaddingAlongTheXAxis();
    }

    /**
     * SIZE_FOLLOWS_DIMENSION_LAYOUT_HELPER is false, so when only the scrollbar's space prevents a
     * fit, the wrapper searches for a narrower cross size instead of keeping the full area.
     */
    public static LayoutManager create(int gap) {
        return FixedDimensionLayout.create(new ProportionalThumbnailLayout(gap),
                FixedDimensionLayout.SIZE_FOLLOWS_DIMENSION_LAYOUT_HELPER);
    }

    private ProportionalThumbnailLayout(int gap) {
        mGap = gap;
    }

    /**
     * The cross size comes from the container's current size minus insets, so the size must
     * already be set; FixedDimensionLayout calls setSize before delegating here.
     */
    public void layoutContainer(Container container) {
        initAxis(container);
        synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            int left = insets.left;
            int top = insets.top;
            for (Component component : container.getComponents()) {
                switch (mAxis) {
                    case VERTICAL_AXIS:
                        int computedWidth = (container.getSize().width) - insets.left - insets.right;
                        int computedLength = computeProportionalLength(computedWidth, component, mAxis);
                        component.setBounds(left, top, computedWidth, computedLength);
                        // Each child advances the next position by its own length plus mGap.
                        top += computedLength + mGap;
                        break;
                    case HORIZONTAL_AXIS:
                        int computedHeight = (container.getSize().height) - insets.top - insets.bottom;
                        computedLength = computeProportionalLength(computedHeight, component, mAxis);
                        component.setBounds(left, top, computedLength, computedHeight);
                        left += computedLength + mGap;
                        break;
                    default:
                        throw new IllegalStateException("unknown axis " + mAxis);
                }
            }
        }
    }

    private void initAxis(Container container) {
        if (!(container instanceof Scrollable)) {
            throw new IllegalStateException("parent (container in the scrollpane) must implement the ScrollablePanel interface!");
        }
        Scrollable scrollableParent = (Scrollable)container;
        if (!(scrollableParent.getScrollableTracksViewportHeight() ^ scrollableParent.getScrollableTracksViewportWidth())) {
            throw new IllegalStateException("Only one of getScrollableTracksViewportHeight() and getScrollableTracksViewportWidth() should be set to true.");
        }
        // A container that tracks the viewport width has a fixed width, so children stack top to
        // bottom; one that tracks the height stacks left to right.
        mAxis = scrollableParent.getScrollableTracksViewportWidth() ? Axis.VERTICAL_AXIS : Axis.HORIZONTAL_AXIS;
    }

    public Dimension preferredLayoutSize(Container container) {
        // The container's current width is used as the cross size and returned unchanged; only the
        // top and bottom insets are added to the total.
        int totalLength = calculatePreferredTotalLength(container, container.getWidth(), mAxis);
        return new Dimension(container.getWidth(), totalLength + container.getInsets().bottom + container.getInsets().top);
    }

    public int calculatePreferredTotalLength(Container container, int availableDimension, Axis fixedDimensionAxis) {
        Component[] components = container.getComponents();
        int totalPreferredSize = 0;
        for (Component component : components) {
            // Every child adds one gap, including the last: three children of length 110 with a
            // gap of 5 give 3 * 115 = 345.
            totalPreferredSize += computeProportionalLength(availableDimension, component, fixedDimensionAxis) + mGap;
        }
        return totalPreferredSize;
    }

    private static int computeProportionalLength(int imageWidth, Component component, Axis axis) {
        if (!(component instanceof ProportionalComponent)) {
            // Components without an aspect ratio ignore the cross size and use their preferred
            // height or width.
            return axis.equals(Axis.VERTICAL_AXIS) ? component.getPreferredSize().height : component.getPreferredSize().width;
        }
        ProportionalComponent proportionalComponent = (ProportionalComponent)component;
        switch (axis) {
            case VERTICAL_AXIS:
                // For a cross size of 200, a ratio of 2.0 and a padding of 10, the length is 200 /
                // 2.0 + 10 = 110.
                return (int)((double)imageWidth / proportionalComponent.getAspectRatio()) + proportionalComponent.getPaddingAlongTheYAxis();
            case HORIZONTAL_AXIS:
                return (int)((double)imageWidth * proportionalComponent.getAspectRatio()) + proportionalComponent.getPaddingAlongTheXAxis();
            default:
                throw new IllegalStateException("unknown axis " + axis);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.0f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.0f;
    }

    /**
     * Children are read from the container on every call, so nothing is tracked per component
     * here.
     */
    public void addLayoutComponent(Component comp, Object constraints) {

    }

    public void removeLayoutComponent(Component comp) {

    }

    public void invalidateLayout(Container target) {

    }

    public void addLayoutComponent(String name, Component comp) {

    }

}
