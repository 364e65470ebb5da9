/*
 * Draws a pie menu and maps mouse points to selections on it. initGui turns the menu elements into
 * slices and a PieMenuShape, and the other methods read these, so initGui has to run before
 * painting, sizing, locating or hit testing. render paints the filled outer circle and then each
 * slice; a submenu slice also draws its own sub-slices in the middle ring. After that it paints
 * the inner circle with the close icon, and all outlines last. selectionAtPoint and sliceAtPoint
 * use the shape's hit tests to choose between no selection, the close area, a slice and a
 * sub-slice.
 */
package GuiUtilities.Util.RadialMenu;

import GuiUtilities.Icon.IconCache;
import GuiUtilities.Icon.ScaledImageIcon;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DefaultPieMenuRenderer implements PieMenuRenderer, PieMenuSelection.PieMenuSelector {
    /**
     * Loaded once for the class and shared by every renderer. The hover variants are drawn while
     * the close area or a submenu is selected.
     */
    private static final ImageIcon CLOSE_ICON =
        new IconCache().getImageIcon("/GuiUtilities/Icons/radialClose.png");
    private static final ImageIcon CLOSE_HOVER_ICON =
        new IconCache().getImageIcon("/GuiUtilities/Icons/radialClose-Hover.png");
    private static final ImageIcon SUBMENU_ICON =
        new IconCache().getImageIcon("/GuiUtilities/Icons/radialSubMenu.png");
    private static final ImageIcon SUBMENU_HOVER_ICON =
        new IconCache().getImageIcon("/GuiUtilities/Icons/radialSubMenu-Hover.png");

    /**
     * Base sizes at scale factor one, passed through mScaleFactor before use. Element icons use
     * 24, and the close and submenu icons use 16.
     */
    private static final int ICON_WIDTH = 24;
    private static final int ICON_HEIGHT = 24;
    private static final int SMALL_ICON_WIDTH = 16;
    private static final int SMALL_ICON_HEIGHT = 16;

    private final PieMenuUIAttributes mAttributes = new PieMenuUIAttributes();
    private final ScaleFactor mScaleFactor;
    /**
     * Both are set by initGui and replaced on each call, and stay null until it first runs.
     */
    private PieMenuShape mShape;
    private List/*<PieMenuSlice>*/ mSlices;

    public DefaultPieMenuRenderer(ScaleFactor scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    @Override
    public void initGui(List/*<PieMenuElement>*/ menuElements) {
        mSlices = PieMenuSlice.computePieMenuSlices(menuElements);
        mShape = PieMenuShape.create(menuElements, mScaleFactor);
    }

    @Override
    public PieMenuSelection.PieMenuSelector getPieMenuSelector() {
        // The renderer is its own selector, so the mouse listener hit-tests against the same
        // slices and shape that are painted.
        return this;
    }

    @Override
    public Point getTooltipLocation(Point point) {
        final PieMenuSlice selectedSlice = sliceAtPoint(point);

        // A point in the centre circle or in no slice places the tooltip 15 pixels right of the
        // cursor.
        if (selectedSlice == null) {
            return new Point(point.x + 15, point.y);
        }

        // Anchors the tooltip at the slice's middle angle, on the rendering radius around the
        // centre (bigRadius, bigRadius), then 16 pixels lower. A slice starting at 30 with extent
        // 60 uses angle 60.
        double actualAngle = selectedSlice.getSliceStartAngle()
                                + 0.5 * selectedSlice.getSliceAngleExtent();
        final Point location = PieMenuRenderingUtils.polarToCartesian(
                            mShape.getBigRadius(),
                            mShape.getBigRadius(), actualAngle, mShape.getRenderingRadius());

        return new Point(location.x, location.y + 16);
    }

    @Override
    public void render(Component component, Graphics2D g2d, PieMenuSelection current) {
        // The outer circle is filled first, as background for all slices.
        getShape().fillBigCircle(g2d, mAttributes.getFillColor());
        PieMenuRenderingUtils.setupGraphicsRenderingHints(g2d);

        for (Iterator itSlices = mSlices.iterator(); itSlices.hasNext();) {
            PieMenuSlice slice = (PieMenuSlice) itSlices.next();
            if (slice.getElement().isPieMenu()) {
                renderSubMenuPieSlice(component, g2d, slice.getElement(), current, slice);
            } else {
                // Identity comparison: only the exact element object held by the current selection
                // counts as selected.
                final boolean selected = current.getSelectedItem() == slice.getElement();
                renderMenuItemPieSlice(component, g2d, (PieMenuItem) slice.getElement(), selected, slice);
            }
        }

        // The inner circle is filled after the slices so it covers their inner ends, and the close
        // icon goes on top of it. Outlines come last so no fill hides them.
        getShape().fillSmallCircle(g2d, mAttributes.getFillColor());
        paintCloseIcon(component, g2d,
                       current == PieMenuSelection.CLOSE_SELECTED ? CLOSE_HOVER_ICON : CLOSE_ICON);
        getShape().drawAll(g2d, mAttributes.getLineColor());
    }

    private void renderIconOrText(Component component,
                                  Graphics2D g2d,
                                  PieMenuElement menuItem,
                                  double startAngle,
                                  double sliceAngleExtent) {
        final String menuItemStr = menuItem.getElementText();
        final ImageIcon icon = scaleIcon(menuItem.getElementIcon());

        // An element without an icon is drawn as its text at the slice's middle angle, using the
        // attributes' line width, font and font colour.
        if (icon == null) {
            g2d.setStroke(new BasicStroke(mAttributes.getLineWidth()));
            g2d.setPaintMode();

            PieMenuRenderingUtils.renderString(
                            g2d,
                            getShape().getBigRadius(),
                            getShape().getBigRadius(),
                            menuItemStr,
                            startAngle + 0.5 * sliceAngleExtent,
                            mShape.getRenderingRadius(),
                            component.getFontMetrics(mAttributes.getFont()),
                            mAttributes.getFontColor());
        } else {
            PieMenuRenderingUtils.renderIcon(
                            g2d,
                            component,
                            getShape().getBigRadius(),
                            getShape().getBigRadius(),
                            icon,
                            startAngle + 0.5 * sliceAngleExtent,
                            mShape.getRenderingRadius());
        }
    }

    private void renderMenuItemPieSlice(Component component,
                                        Graphics2D g2d,
                                        PieMenuItem menuItem,
                                        boolean selected,
                                        PieMenuSlice pieMenuSlice) {
        final double startAngle = pieMenuSlice.getSliceStartAngle();
        final double sliceAngleExtent = pieMenuSlice.getSliceAngleExtent();

        // A disabled item gets no highlight even while it is selected.
        if (selected && menuItem.isEnabled()) {
            getShape().drawBigArc(g2d, mAttributes.getSelectedColor(),
                                         startAngle, sliceAngleExtent, true);
        }

        renderIconOrText(component, g2d, menuItem, startAngle, sliceAngleExtent);
        // The outline is drawn after the icon or text so it stays visible.
        getShape().drawBigArc(g2d, mAttributes.getLineColor(), startAngle, sliceAngleExtent, false);
    }

    private void renderSubMenuPieSlice(Component component,
                                       Graphics2D g2d,
                                       PieMenuElement menuItem,
                                       PieMenuSelection current,
                                       PieMenuSlice pieMenuSlice) {
        final boolean selected = current.getSelectedItem() == menuItem;
        final double startAngle = pieMenuSlice.getSliceStartAngle();
        final double sliceAngleExtent = pieMenuSlice.getSliceAngleExtent();

        // A submenu's own icon sits near the outer rim, at bigRadius minus half the icon height
        // minus 5. With a scaled icon 24 pixels high and bigRadius 100, that is 100 - (12 + 5) =
        // 83.
        final Icon icon = scaleIcon(menuItem.getElementIcon());
        if (icon != null) {
            PieMenuRenderingUtils.renderIcon(
                            g2d,
                            component,
                            getShape().getBigRadius(),
                            getShape().getBigRadius(),
                            icon,
                            startAngle + 0.5 * sliceAngleExtent,
                            getShape().getBigRadius() - (icon.getIconHeight() / 2 + 5));
        } else {
            // Without an icon, the submenu marker is rotated to the slice's middle angle at the
            // outer radius. The hover form is used when this submenu is selected.
            PieMenuRenderingUtils.renderAndRotateIcon(
                            g2d,
                            getShape().getBigRadius(),
                            getShape().getBigRadius(),
                            getSubmenuIcon(selected),
                            startAngle + 0.5 * sliceAngleExtent,
                            getShape().getBigRadius());
        }

        // paint items
        for (Iterator itSubSlices = pieMenuSlice.getSubSlices().iterator();
                        itSubSlices.hasNext();) {
            final PieMenuSlice subSlice = (PieMenuSlice) itSubSlices.next();
            final boolean subSliceIsSelected = current.getSelectedItem() == subSlice.getElement();
            // A sub-slice is highlighted in the middle ring only when it is both selected and
            // enabled. It is then drawn with its icon or text, like a plain item.
            if (subSliceIsSelected && current.getSelectedItem().isEnabled()) {
                getShape().drawMiddleArc(
                        g2d, mAttributes.getSelectedColor(),
                        subSlice.getSliceStartAngle(),
                        subSlice.getSliceAngleExtent(), true);
            }
            renderIconOrText(
                            component,
                            g2d,
                            subSlice.getElement(),
                            subSlice.getSliceStartAngle(),
                            subSlice.getSliceAngleExtent());
        }
        //Paint the outer pie
        getShape().drawBigArc(g2d, mAttributes.getLineColor(), startAngle, sliceAngleExtent, false);
    }

    private void paintCloseIcon(Component component, Graphics2D g2d, ImageIcon originalIcon) {
        final ImageIcon icon = scaleSmallIcon(originalIcon);
        // Centres the close icon on (bigRadius, bigRadius). With bigRadius 100 and a scaled width
        // of 16, x is 100 - 8 = 92.
        icon.paintIcon(
                component, g2d,
                (int) (getShape().getBigRadius() - 0.5 * icon.getIconWidth()),
                (int) (getShape().getBigRadius() - 0.5 * icon.getIconHeight()));
    }

    private Image getSubmenuIcon(boolean selected) {
        ImageIcon icon = SUBMENU_ICON;
        if (selected) {
            icon = SUBMENU_HOVER_ICON;
        }
        return scaleSmallIcon(icon).getImage();
    }

    @Override
    public void setPieMenuComponentSize(Component component) {
        // This and the next two methods delegate to the shape, so initGui must have run first.
        getShape().setComponentSize(component);
    }

    @Override
    public Point computePopupLocation(Component parent, Container root, Point p) {
        return mShape.computePopupLocation(parent, root, p);
    }

    @Override
    public boolean contains(int x, int y) {
        return mShape.contains(x, y);
    }

    @Override
    public PieMenuSelection selectionAtPoint(Point p) {
        // A point outside the whole pie gives no selection. A point inside the pie but in no
        // slice, such as the centre circle, selects close.
        final PieMenuShape.CIRCLE_TYPE circleType = mShape.findContainer(p.x, p.y);
        if (circleType == PieMenuShape.CIRCLE_TYPE.NONE) {
            return PieMenuSelection.NO_SELECTION;
        }

        PieMenuSlice slice = sliceAtPoint(p);
        if (slice == null) {
            return PieMenuSelection.CLOSE_SELECTED;
        }
        return new PieMenuSelection(slice.getElement());
    }

    /**
     * Returns null for the centre circle and for a point in no outer slice. Otherwise the
     * sub-slice under the point in the middle ring wins over the outer slice that contains it.
     */
    private PieMenuSlice sliceAtPoint(Point p) {
        final PieMenuShape.CIRCLE_TYPE circleType = mShape.findContainer(p.x, p.y);
        if (circleType == PieMenuShape.CIRCLE_TYPE.SMALL) {
            return null;
        }

        //Check big arc
        PieMenuSlice slice = findSlice(p.x, p.y, mSlices, false);
        if (slice == null) {
            return null;
        } else {
            //Check middle arc
            final PieMenuSlice subPieSlice =
                findSlice( p.x, p.y, slice.getSubSlices(), true);

            if (subPieSlice == null) {
                return slice;
            } else {
                return subPieSlice;
            }
        }
    }

    /**
     * Linear search in list order. The first slice whose arc contains the point is returned, so
     * overlapping arcs resolve to the earlier slice.
     */
    private PieMenuSlice findSlice(int x, int y, List slices, boolean middleArc) {
        for (final Iterator it = slices.iterator(); it.hasNext();) {
            final PieMenuSlice slice = (PieMenuSlice) it.next();
            boolean contained;
            if (middleArc) {
                contained = mShape.middleArcContains(x, y, slice.getSliceStartAngle(),
                                                                  slice.getSliceAngleExtent());
            } else {
                contained = mShape.bigArcContains(x, y, slice.getSliceStartAngle(),
                                                  slice.getSliceAngleExtent());
            }

            if (contained) {
                return slice;
            }
        }
        return null;
    }

    private PieMenuShape getShape() {
        return mShape;
    }

    // we have our set level of icons, scale down for low res or larger if higher res
    private ImageIcon scaleIcon(ImageIcon imageIcon) {
        return scaleIcon(imageIcon, ICON_WIDTH, ICON_HEIGHT);
    }

    private ImageIcon scaleSmallIcon(ImageIcon imageIcon) {
        return scaleIcon(imageIcon, SMALL_ICON_WIDTH, SMALL_ICON_HEIGHT);
    }

    /**
     * A null icon passes through as null, which makes callers fall back to text or the submenu
     * marker. Otherwise the icon is wrapped at the scaled size; for example, 24 becomes
     * mScaleFactor.scale(24) on both sides.
     */
    private ImageIcon scaleIcon(ImageIcon imageIcon, int width, int height) {
        if (imageIcon == null) {
            return null;
        }

        int newWidth = mScaleFactor.scale(width);
        int newHeight = mScaleFactor.scale(height);
        return new ScaledImageIcon(imageIcon, newWidth, newHeight);
    }
}
