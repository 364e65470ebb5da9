/*
 * A panel that stacks boxes vertically in a GridBagLayout, one per row in column 0, each stretched
 * to the full width and anchored top-left with the same insets. Boxes can be added plain or
 * wrapped in a titled, colored BoxUIDecorator, and any box without children is skipped. As a
 * Scrollable it follows the viewport width but keeps its own height, so inside a scroll pane only
 * vertical scrolling is needed.
 */
package com.syrobex.lib.guiutilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.color.UiColorScheme;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

public class BoxContainer extends JPanel implements Scrollable{

    /**
     * The shared constraint template: a 1x1 cell, the given insets, horizontal fill with weight x
     * 1 and weight y 0, and anchor northwest. Each add sets only the location on top of it.
     */
    private final GridBagBuilder mBuilder;
    /**
     * Scheme used by the addDecoratedBox overloads that take no scheme of their own.
     */
    private final UiColorScheme mDefaultUiColorScheme;

    public BoxContainer(final UiColorScheme aUiColorScheme, final int aBoxSpace) {
        this(aUiColorScheme, aBoxSpace, aBoxSpace, aBoxSpace, aBoxSpace);
    }

    public BoxContainer(final UiColorScheme aUiColorScheme, final int aTopSpace, final int aLeftSpace, final int aBottomSpace, final int aRightSpace) {
        mDefaultUiColorScheme = aUiColorScheme;
        mBuilder = new GridBagBuilder()
        .setSize(1, 1)
        .setInsets(aTopSpace, aLeftSpace, aBottomSpace, aRightSpace)
        .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
        .setAnchor(GridBagConstraints.NORTHWEST);
        setLayout(new GridBagLayout());
    }

    public void addDecoratedBox(final JComponent aComponent, final String aTitle, final UiColorScheme aUiColorScheme) {
        addBox(new BoxUIDecorator(aComponent, aTitle, aUiColorScheme));
    }

    public void addDecoratedBox(final JComponent aComponent, final String aTitle) {
        addBox(new BoxUIDecorator(aComponent, aTitle, mDefaultUiColorScheme));
    }

    /**
     * Works like addDecoratedBox with the default scheme, but the box fills both ways and gets
     * weight y 1, so it takes up the extra height.
     */
    public void addDecoratedBoxFillVertical(final JComponent aComponent, final String aTitle) {
        addBox(new BoxUIDecorator(aComponent, aTitle, mDefaultUiColorScheme), true);
    }

    /** Add a box component that has some children to the GridBagLayout. */
    public void addBox(final JComponent aComponent) {
        addBox(aComponent, false);
    }

    private void addBox(final JComponent aComponent, final boolean aVerticalFill) {
        // A component with no child components, such as an empty JPanel, is ignored. A
        // BoxUIDecorator always holds its wrapped component, so a decorated box is never skipped
        // here.
        if (isEmpty(aComponent)) {
            return;
        }
        // The row is the current component count, so boxes land on rows 0, 1, 2 in the order they
        // are added.
        GridBagBuilder builder = mBuilder.setLocation(0, getComponentCount());
        if (aVerticalFill) {
            builder = builder.setFill(GridBagConstraints.BOTH, 1, 1);
        }
        add(aComponent, builder.getConstraints());
    }

    private static boolean isEmpty(final JComponent aComponent) {
        return (aComponent.getComponentCount() == 0);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Asks the viewport for the panel's full preferred size.
        return getPreferredSize();
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle aRect, final int aOrientation, final int aDirection) {
        // Scrolls 50 pixels per block step in either orientation and direction.
        return 50;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The width follows the viewport so that horizontally filled boxes resize with it. The
        // height stays at the preferred height, so a scroll pane shows a vertical bar when the
        // content is taller.
        return true;
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle aRect, final int aOrientation, final int aDirection) {
        // Scrolls 20 pixels per unit step in either orientation and direction.
        return 20;
    }
}
