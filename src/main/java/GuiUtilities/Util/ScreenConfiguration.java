/*
 * Builds a list of virtual screen rectangles from the local graphics devices or from given
 * rectangles, then answers geometry questions against them: which screen holds a point, where to
 * centre or place a window, which screens a rectangle spans, and what each screen's DPI is. The
 * constructor chooses how screens are cut: one device split into equal slices, each device whole
 * or halved by index, or raw rectangles. It wraps the result in a CompositeScreen and picks a
 * graphics configuration, preferring a grayscale monitor. Every query reads the same fixed array
 * of element bounds in creation order, so screen indices follow that order.
 */
package GuiUtilities.Util;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScreenConfiguration
{
    public static final double DEFAULT_DPI = 96.0;

    /**
     * Virtual screens in creation order. The indices returned by getScreenIndex and accepted by
     * getScreenBounds(int) and getDPI refer to this array. Queries assume at least one element,
     * since several of them read index 0.
     */
    private final ScreenElement[] mScreenElements;
    private final CompositeScreen mCompositeScreen;
    private final GraphicsConfiguration mBestGraphicsConfiguration;
    /**
     * Read only by getDPI, which passes it the centre point of a screen.
     */
    private final ScreenConfigurationScreenResolutionProvider mResolutionProvider;

    public ScreenConfiguration()
    {
        // Defaults to one screen and no auto-split, so with a single device the slicing branch is
        // not taken.
        this(1, Collections.emptyList());
    }

    public ScreenConfiguration( final int screenCount )
    {
        this(screenCount, Collections.emptyList());
    }

    /**
     * Entries are matched against the Integer screen index through contains, so they must be
     * Integer objects to match a device position.
     */
    public ScreenConfiguration( final int screenCount, final List autoSplitScreenIndexCollection )
    {
        this(screenCount, autoSplitScreenIndexCollection, ScreenConfigurationNullScreenResolutionProvider.INSTANCE);
    }

    public ScreenConfiguration(final int monolithicScreenCount, final List autoSplitScreenIndexCollection, final ScreenConfigurationScreenResolutionProvider resolutionProvider)
    {
        final GraphicsDevice[] physicalScreens = getPhysicalScreenDevices();
        // Slicing needs exactly one device and a count above one. With several devices the count
        // is ignored, and when slicing the auto-split list is ignored.
        if (physicalScreens.length == 1 && monolithicScreenCount > 1)
        {
            // Split the single physical screen into equal-width virtual screens
            mScreenElements = createScreenElements(physicalScreens[0], monolithicScreenCount);
            mCompositeScreen = new CompositeScreen(mScreenElements);
        }
        else
        {
            mScreenElements = createScreenElements(physicalScreens, autoSplitScreenIndexCollection);
            mCompositeScreen = CompositeScreenBuilder.build(mScreenElements);
        }
        // Computed from the physical devices in both branches, whatever way the virtual screens
        // were cut.
        mBestGraphicsConfiguration =  findBestGraphicsConfiguration(physicalScreens);
        mResolutionProvider = resolutionProvider;
    }

    public ScreenConfiguration(final Rectangle[] screenBounds)
    {
        // Built without devices: the elements carry no insets, there is no best configuration, and
        // DPI lookups go to the null provider.
        mScreenElements = createScreenElements(screenBounds);
        mCompositeScreen = new CompositeScreen(mScreenElements);
        mBestGraphicsConfiguration =  null;
        mResolutionProvider = ScreenConfigurationNullScreenResolutionProvider.INSTANCE;
    }

    public static GraphicsDevice[] getPhysicalScreenDevices()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    private Insets getScreenInsets(final GraphicsConfiguration gfxConfig)
    {
        return Toolkit.getDefaultToolkit().getScreenInsets(gfxConfig);
    }

    private ScreenElement[] createScreenElements(final GraphicsDevice physicalScreen, final int numberScreens)
    {
        final GraphicsConfiguration gfxConfig = physicalScreen.getDefaultConfiguration();
        final Rectangle screenBounds = gfxConfig.getBounds();
        final Insets screenInsets = getScreenInsets(gfxConfig);

        final ScreenElement[] screenElements = new ScreenElement[numberScreens];

        // Slices start at x = 0, y = 0 rather than at the device's own origin, and integer
        // division drops the remainder. For example, a 1921-wide screen split in 2 gives two
        // 960-wide slices covering x 0 to 1919. Every slice shares the device's full insets.
        final int height = (int) screenBounds.getHeight();
        final int width = (int) screenBounds.getWidth() / numberScreens;

        int xPos = 0;
        for (int i = 0; i < screenElements.length; i++)
        {
            screenElements[i] = new ScreenElement(new Rectangle(xPos, 0, width, height), screenInsets);
            xPos += width;
        }
        return screenElements;
    }

    private ScreenElement[] createScreenElements(final GraphicsDevice[] physicalScreens, final List autoSplitScreenIndexCollection)
    {
        final List screenElements = new ArrayList();
        for (int i = 0; i < physicalScreens.length; i++)
        {
            final GraphicsConfiguration gfxConfig = physicalScreens[i].getDefaultConfiguration();
            final Rectangle screenBounds = gfxConfig.getBounds();
            final Insets screenInsets = getScreenInsets(gfxConfig);

            // A device whose bounds intersect an element already added, including either half of a
            // split device, is skipped, so the earlier device in array order keeps that area.
            boolean noOverlap = true;
            // in case of same screen is shared by two graphics configurations.
            for (Iterator screenElementIter=screenElements.iterator(); screenElementIter.hasNext();)
            {
                ScreenElement currentScreenElement = (ScreenElement) screenElementIter.next();
                if ( currentScreenElement.getBounds().intersects(screenBounds) )
                {
                    noOverlap = false;
                    break;
                }
            }
            if (!noOverlap)
            {
                continue;
            }
            if (autoSplitScreenIndexCollection.contains(i))
            {
                // 1) Separate screen into 2 virtual screenElements
                // 2) Do not initialize with Insets (signifies auto-split creation)
                final int halfWidth = screenBounds.width / 2;
                // The second half takes the remainder, so a 1921-wide screen at x gives halves 960
                // and 961 wide, starting at x and x + 960.
                screenElements.add(new ScreenElement(new Rectangle(screenBounds.x, screenBounds.y, halfWidth, screenBounds.height), null));
                screenElements.add(new ScreenElement(new Rectangle(screenBounds.x + halfWidth, screenBounds.y, screenBounds.width - halfWidth, screenBounds.height), null));
            }
            else
            {
                // initialize virtual screenElements with Insets
                screenElements.add(new ScreenElement(screenBounds, screenInsets));
            }
        }

        // The result length can differ from the device count: each overlap removes an entry and
        // each auto-split adds one.
        return (ScreenElement[]) screenElements.toArray(new ScreenElement[screenElements.size()]);
    }

    private ScreenElement[] createScreenElements(final Rectangle[] screenBounds)
    {
        final ScreenElement[] screenElements = new ScreenElement[screenBounds.length];

        for (int i = 0; i < screenBounds.length; i++)
        {
            // Raw rectangles have no insets, matching the null insets used for auto-split halves.
            screenElements[i] = new ScreenElement(screenBounds[i], null);
        }

        return screenElements;
    }

    private Rectangle[] collectScreenBounds()
    {
        // These are the elements' own rectangle objects, not copies, so public methods copy them
        // before handing them out.
        final Rectangle[] bounds = new Rectangle[mScreenElements.length];
        for (int i = 0; i < mScreenElements.length; ++i)
        {
            bounds[i] = mScreenElements[i].getBounds();
        }
        return bounds;
    }

    private GraphicsConfiguration findBestGraphicsConfiguration(final GraphicsDevice[] physicalScreens)
    {
        // With no devices there is nothing to inspect, so the result is null, as with the
        // rectangle constructor.
        if (physicalScreens.length == 0)
        {
            return null;
        }

        DebugManager.getDefault().printTrace("Looking for best graphics configuration:");

        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration defaultConfig = ge.getDefaultScreenDevice().getDefaultConfiguration();

        final int defaultConfigColourType = getColourSpaceType(defaultConfig);
        if (isGrayColourType(defaultConfigColourType)) // We already have a monochrome monitor, look no further
        {
            DebugManager.getDefault().printTrace("    Default monitor has grayscale color type " + defaultConfigColourType + ". Will use this configuration");
            return defaultConfig;
        }

        DebugManager.getDefault().printTrace("    Default monitor has colour type " + defaultConfigColourType + ". Looking at other monitors");

        // We don't already have a monochrome monitor, look for one elsewhere...
        for (int i = 0; i < physicalScreens.length; i++)
        {
            // Devices are tried in array order, and the first whose default configuration has a
            // grayscale colour space is returned.
            final GraphicsConfiguration candidateConfig = physicalScreens[i].getDefaultConfiguration();
            final int candidateConfigColourType = getColourSpaceType(candidateConfig);
            if (!isGrayColourType(defaultConfigColourType) && isGrayColourType(candidateConfigColourType))
            {
                DebugManager.getDefault().printTrace("    Monitor " + i + " has grayscale color type " + candidateConfigColourType + ". Will use this configuration");
                return candidateConfig; // We found a monochrome monitor, go with this one
            }
            DebugManager.getDefault().printTrace("    Monitor " + i + " has colour type " + candidateConfigColourType);
        }

        // If we got here, we don't have any monochrome monitors, which is ok: We'll use the default configuration
        DebugManager.getDefault().printTrace("    Will use default monitor configuration");
        return defaultConfig;
    }

    private static int getColourSpaceType(final GraphicsConfiguration gfxConfig)
    {
        // Reads the ColorSpace type constant of the configuration's colour model, such as TYPE_RGB
        // or TYPE_GRAY.
        return gfxConfig.getColorModel().getColorSpace().getType();
    }

    private static boolean isGrayColourType(final int colourType)
    {
        return colourType == ColorSpace.TYPE_GRAY;
    }

    public GraphicsConfiguration getBestGraphicsConfiguration()
    {
        return mBestGraphicsConfiguration;
    }

    public CompositeScreen getCompositeScreen()
    {
        return mCompositeScreen;
    }

    public int getScreenCount()
    {
        return mScreenElements.length;
    }

    public int getScreenIndex(final Point2D pt)
    {
        return getScreenIndex( pt.getX(), pt.getY() );
    }

    public int getScreenIndex(final double x, final double y)
    {
        // Starts with screen 0 as the nearest candidate. The loop walks screens in order, stops at
        // the first one containing the point, and measures the centre distance of each screen it
        // passes.
        int nearindex = 0;
        final Rectangle[] screenBounds = collectScreenBounds();
        double nearestdst = Point2D.distance(x, y, screenBounds[nearindex].getCenterX(), screenBounds[nearindex].getCenterY());
        int i = 0;
        for(; i < screenBounds.length && !screenBounds[i].contains(x, y); i++)
        {
            final double dst = Point2D.distance(x, y, screenBounds[i].getCenterX(), screenBounds[i].getCenterY());
            if(dst < nearestdst)
            {
                nearestdst = dst;
                nearindex = i;
            }
        }
        // A containing screen wins; otherwise the nearest centre wins. For example, with 1920x1080
        // screens at x 0 and x 1920 and the point (4000, 500), neither contains it; the centres
        // are at x 960 and 2880, so index 1 is returned. Ties keep the lower index because only a
        // strictly smaller distance replaces it.
        return i < screenBounds.length ? i : nearindex;
    }

    /**
     * Finds the virtual screen containing the centre of the given bounds and returns the centre point of
     * the part of the bounds that lies on that screen.
     * @return The centre of the intersection of the given bounds with the screen containing their centre,
     *              or the centre of the first virtual screen if they do not intersect
     */
    public Point getCentrePoint(final int x, final int y, final int width, final int height)
    {
        return getCentrePoint(new Rectangle(x, y, width, height));
    }

    public Point getCentrePoint(final Rectangle bounds)
    {
        final Rectangle[] screenBounds = collectScreenBounds();

        // The centre of the bounds picks the screen; for a 101-wide box at x = 0 the centre x is 0
        // + 50 = 50.
        final Rectangle virtualScreenRect = screenBounds[getScreenIndex(bounds.x + computeHalfLength(bounds.getWidth()), bounds.y + computeHalfLength(bounds.getHeight()))];

        // When the bounds miss that screen entirely, the first screen's rectangle is used instead,
        // so the result becomes that screen's centre.
        final Rectangle intersection = virtualScreenRect.intersects(bounds) ? virtualScreenRect.intersection(bounds) : screenBounds[0];

        // Uses the same rounding, so a 1920x1080 intersection at the origin gives (959, 539).
        return new Point(intersection.x + computeHalfLength(intersection.getWidth()), intersection.y + computeHalfLength(intersection.getHeight()));
    }

    // Use getCentrePoint(Rectangle) instead of this whereever possible
    public Point getCentreOrigin(final Rectangle windowBounds, final Dimension windowSize)
    {
        return getCentreOrigin( windowBounds, (int)windowSize.getWidth(), (int)windowSize.getHeight() );
    }

    // Use getCentrePoint(Rectangle) instead of this whereever possible
    public Point getCentreOrigin(final Rectangle windowBounds, final int windowWidth, final int windowHeight)
    {
        final Point centrePoint = getCentrePoint(windowBounds);
        final int xpos = centrePoint.x - computeHalfLength(windowWidth);
        final int ypos = centrePoint.y - computeHalfLength(windowHeight);

        // The clamping screen is looked up from the computed centre point rather than from
        // windowBounds directly.
        final Rectangle screenrect = mScreenElements[getScreenIndex(centrePoint)].getBounds();

        // Right and bottom edges are pulled inside the screen first, then the max pulls left and
        // top edges in, so a window larger than the screen ends up aligned to the screen's left or
        // top. For example, with a screen spanning x 0 to 1919, an 800-wide window and centre x
        // 1800, 1800 - 399 = 1401 is clamped to 1920 - 800 = 1120.
        final int adjuxpos = Math.min(xpos, screenrect.x + screenrect.width - windowWidth);
        final int adjuypos = Math.min(ypos, screenrect.y + screenrect.height - windowHeight);
        return new Point(Math.max(adjuxpos, screenrect.x), Math.max(adjuypos, screenrect.y));
    }

    /**
     * Returns a List of copies of the screen bounds, in the order of the screen elements.
     * Note: This method is not to be used with getCompositeScreen.
     *
     * @return A List of screen bounds
     */
    public List getScreenBounds()
    {
        final List rectangles = new ArrayList();
        final Rectangle[] bounds = collectScreenBounds();
        for (Rectangle rectangle : bounds)
        {
            rectangles.add(new Rectangle(rectangle));
        }
        return rectangles;
    }

    public double getDPI(final int screenIndex)
    {
        // An out-of-range index fails at the array access in getScreenBounds(int).
        final Rectangle screenBounds = getScreenBounds(screenIndex);

        return mResolutionProvider.getDPI(new Point2D.Double(screenBounds.getCenterX(), screenBounds.getCenterY()));
    }

    public Rectangle getScreenBounds(final int screenIndex)
    {
        // Returns a clone so callers cannot move the element's stored bounds.
        return (Rectangle) mScreenElements[screenIndex].getBounds().clone();
    }

    public Rectangle getScreenBounds(final Point2D pt)
    {
        return getScreenBounds( pt.getX(), pt.getY() );
    }

    public Rectangle getScreenBounds(final double x, final double y)
    {
        // A point off every screen resolves to the screen with the nearest centre, so any point
        // yields a screen when at least one exists.
        return getScreenBounds( getScreenIndex(x, y) );
    }

    public Rectangle[] getSpannedScreens(final Rectangle rect)
    {
        return getSpannedScreens(rect, 0, 0);
    }

    /**
     * A screen counts only when the overlap's share of its width is strictly above wratio and its
     * share of height is strictly above hratio, so ratios of 0 accept any non-empty overlap. For
     * example, a 480-wide overlap on a 1920-wide screen is 0.25: wratio 0.25 rejects it and 0.2
     * accepts it.
     */
    public Rectangle[] getSpannedScreens(final Rectangle rect, final double wratio, final double hratio)
    {
        final Rectangle[] screens = collectScreenBounds();

        final List spannedScreens = new ArrayList();
        for(int i = 0; i < screens.length; i++)
        {
            final Rectangle intersection = screens[i].intersection(rect);
            if(intersection.isEmpty())
            {
                continue;
            }
            if(intersection.getWidth() / screens[i].getWidth() <= wratio)
            {
                continue;
            }
            if(intersection.getHeight() / screens[i].getHeight() <= hratio)
            {
                continue;
            }

            // Copies are added so the returned array cannot change the stored bounds.
            spannedScreens.add(new Rectangle(screens[i]));
        }

        // We can't let the screen containing the center point be left out
        final Rectangle mainscreen = screens[getScreenIndex(rect.getCenterX(), rect.getCenterY())];
        // Rectangle.equals compares coordinates, so this finds a copy already added by the loop.
        // The centre screen is appended even when it failed the ratio checks.
        if(!spannedScreens.contains(mainscreen))
        {
            spannedScreens.add(mainscreen);
        }

        return (Rectangle[]) spannedScreens.toArray(new Rectangle[spannedScreens.size()]);
    }

    public Rectangle[] getHorizontallySpannedScreens(final Rectangle rect, final double minwratio)
    {
        // A one-pixel-high strip through the vertical centre counts only the screens crossed along
        // that row. With hratio 0, the height check passes for any non-empty overlap.
        return getSpannedScreens(new Rectangle(rect.x, rect.y + computeHalfLength(rect.getHeight()), rect.width, 1), minwratio, 0);
    }

    public Rectangle[] getVerticallySpannedScreens(final Rectangle rect, final double minhratio)
    {
        // Uses a one-pixel-wide strip through the horizontal centre, with the width check relaxed
        // to any overlap.
        return getSpannedScreens(new Rectangle(rect.x + computeHalfLength(rect.getWidth()), rect.y, 1, rect.height), 0, minhratio);
    }

    public Dimension getMaximumDimension()
    {
        // Width and height maxima are tracked separately, so they may come from different screens:
        // 1920x1080 and 1080x1920 give 1920x1920. No screens give 0x0.
        double width = 0;
        double height = 0;
        final Rectangle[] bounds = collectScreenBounds();

        for (int i = 0; i < bounds.length; i++)
        {
            final Dimension size = bounds[i].getSize();

            if (width < size.getWidth())
            {
                width = size.getWidth();
            }

            if (height < size.getHeight())
            {
                height = size.getHeight();
            }
        }

        return new Dimension((int) width, (int) height);
    }

    private static int computeHalfLength(final double length)
    {
        // Lengths 100 and 101 give 49 and 50, and 0 gives -1; adding this to a start coordinate
        // gives the centre pixel, rounded toward the start for even lengths.
        return (int) Math.floor((length - 1) / 2);
    }

    public String toString()
    {
        final Rectangle[] bounds = collectScreenBounds();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bounds.length; ++i)
        {
            // Lists each screen's index and bounds, with a trailing space after each.
            sb.append("Screen " + i + " bounds: " + bounds[i] + " ");
        }
        return sb.toString();
    }
}
