/*
 * Holds the fixed geometry of a radial menu: three concentric circles (big, middle, small) plus a
 * rendering radius, laid out in a square whose top-left is the origin and whose center is (big
 * radius, big radius). create picks the radii from whether any element opens a submenu and scales
 * them. The private constructor then builds the circle frames through updateShape. Callers use the
 * same instance to size and place the popup component, to hit-test points and arc sectors, and to
 * paint circles and sectors, so every method works in that component-local space. Angles arrive in
 * radians and are converted to degrees for Arc2D.
 */
package GuiUtilities.Util.RadialMenu;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class PieMenuShape
{

    // local (default) radius
    private static final int DEFAULT_RENDERING_RADIUS = 55;
    /**
     * Unscaled radii in pixels; create passes each through the scale factor before it reaches the
     * constructor.
     */
    private static final int DEFAULT_SMALL_RADIUS = 20;
    private static final int DEFAULT_MIDDLE_RADIUS = 80;
    private static final int DEFALUT_BIG_RADIUS = 115;

    /**
     * Scaled radii, fixed after construction, so the circle frames built once by updateShape never
     * need rebuilding.
     */
    private final int mBigRadius;
    private final int mSmallRadius;
    private final int mMiddleRadius;
    private final int mRenderingRadius;

    // geometry objects
    private final Ellipse2D mBigCircle = new Ellipse2D.Double();
    private final Ellipse2D mMiddleCircle = new Ellipse2D.Double();
    private final Ellipse2D mSmallCircle = new Ellipse2D.Double();

    public static PieMenuShape create(List pieMenuElements, ScaleFactor scaleFactor)
    {
        // Without any submenu element the outer ring is not needed, so the big radius collapses to
        // the middle one (80 before scaling), which also shrinks the component that
        // setComponentSize sizes.
        int bigRadius = DEFALUT_BIG_RADIUS;
        int middleRadius = DEFAULT_MIDDLE_RADIUS;

        boolean containsSubMenus = containsSubMenus(pieMenuElements);

        if (containsSubMenus == false)
        {
            bigRadius = middleRadius;
        }

        return new PieMenuShape(scaleFactor.scale(bigRadius), scaleFactor.scale(middleRadius), scaleFactor.scale(DEFAULT_SMALL_RADIUS), scaleFactor.scale(DEFAULT_RENDERING_RADIUS));
    }

    private static boolean containsSubMenus(List pieMenuElements)
    {
        // Returns on the first element whose isPieMenu is true; an empty list gives false, and an
        // element that is not a PieMenuElement makes the cast throw ClassCastException.
        for (Iterator iter = pieMenuElements.iterator(); iter.hasNext(); )
        {
            PieMenuElement element = (PieMenuElement)iter.next();

            if (element.isPieMenu())
            {
                return true;
            }
        }
        return false;
    }

    private PieMenuShape(int bigRadius, int middleRadius, int smallRadius, int renderingRadius)
    {
        mBigRadius = bigRadius;
        mSmallRadius = smallRadius;
        mMiddleRadius = middleRadius;
        mRenderingRadius = renderingRadius;

        // Radii must be assigned before this call, since updateShape reads them through the
        // getters.
        updateShape();
    }

    public double getRenderingRadius()
    {
        return mRenderingRadius;
    }

    /**
     * The point is in component-local coordinates; the big circle is the outer boundary of the
     * whole menu.
     */
    public boolean contains(int x, int y)
    {
        return mBigCircle.contains(x, y);
    }

    public void setComponentSize(Component component)
    {
        component.setSize(2 * getBigRadius() + 1, 2 * getBigRadius() + 1);
        final Dimension size = new Dimension(2 * getBigRadius(), 2 * getBigRadius());
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setPreferredSize(size);
    }

    /**
     * Clamps the menu center so the whole big circle stays inside the container width, then
     * returns the left edge rather than the center. Example with big radius 115 and width 300: x =
     * 250 overflows (365 > 300), so the center becomes 185 and the result is 70. The lower-bound
     * check runs second, so when the container is narrower than the diameter it wins and the
     * result is 0.
     */
    private int fixPieLocationX(int x, Rectangle bounds)
    {
        int newX = x;

        if (x + getBigRadius() > bounds.width)
        {
            newX = bounds.width - getBigRadius();
        }

        if (x - getBigRadius() < 0)
        {
            newX = getBigRadius();
        }

        return newX - getBigRadius();
    }

    /**
     * Same clamping as fixPieLocationX, applied to the container height.
     */
    private int fixPieLocationY(int y, Rectangle bounds)
    {
        int newY = y;

        if (y + getBigRadius() > bounds.height)
        {
            newY = bounds.height - getBigRadius();
        }

        if (y - getBigRadius() < 0)
        {
            newY = getBigRadius();
        }

        return newY - getBigRadius();
    }

    public Point computePopupLocation(Component component, Container targetContainer, Point location)
    {
        // The point is first mapped into the target container's coordinates; only the width and
        // height of its bounds are then used as the clamping area, and the returned point is the
        // popup's top-left corner.
        Point pieLocation = SwingUtilities.convertPoint(component, location, targetContainer);
        pieLocation.x = fixPieLocationX(pieLocation.x, targetContainer.getBounds());
        pieLocation.y = fixPieLocationY(pieLocation.y, targetContainer.getBounds());
        return pieLocation;
    }

    /**
     * The last parameter goes to Arc2D as the angular extent, not an end angle, so callers pass
     * the sector width; both values are radians converted to degrees. The wedge spans the big
     * circle's square, so points near the center count too.
     */
    public boolean bigArcContains(int x, int y, double startRadian, double finishRadian)
    {
        return new Arc2D.Float(0, 0, 2 * getBigRadius(), 2 * getBigRadius(), (float)Math.toDegrees(startRadian), (float)Math.toDegrees(finishRadian),
                               Arc2D.PIE).contains(x, y);
    }

    /**
     * Same wedge test over the middle circle, offset by the radius difference so it shares the big
     * circle's center.
     */
    public boolean middleArcContains(int x, int y, double startRadian, double finishRadian)
    {
        return new Arc2D.Float(getBigRadius() - getMiddleRadius(), getBigRadius() - getMiddleRadius(), 2 * getMiddleRadius(), 2 * getMiddleRadius(),
                               (float)Math.toDegrees(startRadian), (float)Math.toDegrees(finishRadian), Arc2D.PIE).contains(x, y);
    }

    public enum CIRCLE_TYPE
    {
        NONE, BIG, MIDDLE, SMALL;
    }

    /**
     * Tests the innermost circle first because the circles are concentric and nested, so the first
     * hit is the smallest ring holding the point. With no submenus the middle and big circles have
     * identical frames, so BIG is never returned then.
     */
    public CIRCLE_TYPE findContainer(int x, int y)
    {
        if (mSmallCircle.contains(x, y))
        {
            return CIRCLE_TYPE.SMALL;
        }

        if (mMiddleCircle.contains(x, y))
        {
            return CIRCLE_TYPE.MIDDLE;
        }

        if (mBigCircle.contains(x, y))
        {
            return CIRCLE_TYPE.BIG;
        }

        return CIRCLE_TYPE.NONE;
    }

    public int getBigRadius()
    {
        return mBigRadius;
    }

    private int getSmallRadius()
    {
        return mSmallRadius;
    }

    private int getMiddleRadius()
    {
        return mMiddleRadius;
    }

    /**
     * Each frame's top-left is offset by (big radius - own radius), which centers every circle at
     * (big radius, big radius); for the big circle that offset is 0.
     */
    private void updateShape()
    {
        mBigCircle.setFrame(0, 0, 2 * getBigRadius(), 2 * getBigRadius());
        mMiddleCircle.setFrame(getBigRadius() - getMiddleRadius(), getBigRadius() - getMiddleRadius(), 2 * getMiddleRadius(), 2 * getMiddleRadius());
        mSmallCircle.setFrame(getBigRadius() - getSmallRadius(), getBigRadius() - getSmallRadius(), 2 * getSmallRadius(), 2 * getSmallRadius());
    }

    public void fillBigCircle(Graphics2D graphics, Color color)
    {
        graphics.setColor(color);
        graphics.fill(mBigCircle);
    }

    public void fillSmallCircle(Graphics2D graphics, Color color)
    {
        graphics.setColor(color);
        graphics.fill(mSmallCircle);
    }

    /**
     * Draws outlines only, using the stroke already set on the graphics.
     */
    public void drawAll(Graphics2D graphics, Color color)
    {
        graphics.setColor(color);
        graphics.draw(mSmallCircle);
        graphics.draw(mMiddleCircle);
        graphics.draw(mBigCircle);
    }

    public void drawBigArc(Graphics2D graphics, Color color, double start, double extent, boolean fill)
    {
        drawArc(graphics, color, 0, mBigRadius, start, extent, fill);
    }

    public void drawMiddleArc(Graphics2D graphics, Color color, double start, double extent, boolean fill)
    {
        drawArc(graphics, color, mBigRadius - mMiddleRadius, mMiddleRadius, start, extent, fill);
    }

    /**
     * diff is the top-left offset that centers the wedge on the big circle's center; start and
     * extent are radians, and fill chooses between painting the wedge and outlining it.
     */
    private static void drawArc(Graphics2D graphics, Color color, int diff, int rad, double start, double extent, boolean fill)
    {
        Shape sector = new Arc2D.Float(diff, diff, 2 * rad, 2 * rad, (float)Math.toDegrees(start), (float)Math.toDegrees(extent), Arc2D.PIE);

        graphics.setColor(color);
        if (fill)
        {
            graphics.fill(sector);
        }
        else
        {
            graphics.draw(sector);
        }
    }
}
