package GuiUtilities.Util;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.logging.DebugManager;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Static helpers for screen layout, window placement, borders, icons, tables and text drawing. All
 * state is static and shared by every caller.
 */
public class GuiUtilities {

    /**
     * Compared with the FontMetrics height in pixels, not with the font's point size.
     */
    private static final int SHADOWED_TEXT_CUT_OFF_SIZE = 11;
    /**
     * Built once when the class loads. The static block runs before the screen fields below are
     * initialised, so createBlankCursor must not touch them.
     */
    private static final Cursor BLANK_CURSOR;

    static {
        // createCustomCursor throws HeadlessException when headless. A failure here fails the
        // loading of the whole class.
        BLANK_CURSOR = createBlankCursor();
    }

    /**
     * The three fields below are replaced together by the setters. Each setter rebuilds the
     * configuration from the current values of the other two, so settings made earlier carry over.
     */
    private static ScreenConfiguration mScreenConfiguration = new ScreenConfiguration();
    private static ImmutableList mSplitMonitorIndices = ImmutableList.of();
    /**
     * The null provider is used until setResolutionProvider is called.
     */
    private static ScreenConfigurationScreenResolutionProvider mResolutionProvider = ScreenConfigurationNullScreenResolutionProvider.INSTANCE;

    /**
     * The list is copied, so later changes to the caller's list have no effect. The monitor count
     * is read from the configuration being replaced.
     */
    public static void setSplitMonitorIndices(final List indices) {
        // copyOf throws on a null list or a null element. All three fields are then left as they
        // were.
        mSplitMonitorIndices = ImmutableList.copyOf(indices);
        mScreenConfiguration = new ScreenConfiguration(getNumberOfMonitors(), mSplitMonitorIndices, mResolutionProvider);
    }

    public static void setNumberOfMonitors(final int numberOfMonitors) {
        // The split indices and the provider carry over from earlier calls.
        mScreenConfiguration = new ScreenConfiguration(numberOfMonitors, mSplitMonitorIndices, mResolutionProvider);
    }

    public static void setResolutionProvider(final ScreenConfigurationScreenResolutionProvider screenResolutionProvider) {
        mResolutionProvider = screenResolutionProvider;
        // The new provider is passed in directly. mResolutionProvider is already updated, so later
        // setters reuse it.
        mScreenConfiguration = new ScreenConfiguration(getNumberOfMonitors(), mSplitMonitorIndices, screenResolutionProvider);
    }

    /**
     * Number of monitors in the current screen configuration.
     * Also refer to getNumberOfDevices()
     */
    public static int getNumberOfMonitors() {
        // This is the configured count, which can differ from getNumberOfDevices.
        return mScreenConfiguration.getScreenCount();
    }

    /**
     * Get the layout of monitors.
     * @return a list of rectangles; where they are positioned; and their size.
     */
    public static List getMonitorLayout() {
        return mScreenConfiguration.getScreenBounds();
    }

    /**
     * Number of screen devices reported by the local graphics environment.
     * Also refer to getNumberOfMonitors()
     */
    public static int getNumberOfDevices() {
        // Asks the graphics environment on every call, and throws HeadlessException when headless.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
    }

    public static GraphicsConfiguration getBestGraphicsConfiguration() {
        return mScreenConfiguration.getBestGraphicsConfiguration();
    }

    /**
     * Centers the given component window on the first monitor
     */
    public static void centerWindow(Component component) {
        // Uses screen 0 of the configured layout. This may not be the screen at (0,0);
        // centerWindowOnPrimaryScreen looks for that one.
        centerWindow(mScreenConfiguration.getScreenBounds(0), component);
    }

    /**
     * Returns the middle of the component in screen coordinates. The component must be showing, or
     * getLocationOnScreen throws. Example: at (100,50) with size 401x200 this gives (300,150),
     * because the half width 200.5 is truncated.
     */
    public static Point computeCenterOnParentWindow(Component component) {
        Point upperLeft = component.getLocationOnScreen();
        Dimension size = component.getSize();
        int centerX = (int)(upperLeft.getX() + size.getWidth() / 2);
        int centerY = (int)(upperLeft.getY() + size.getHeight() / 2);
        Point center = new Point(centerX, centerY);
        return center;
    }

    public static Point getCenterOfParentWindow(Component relativeComponent, Component c) {
        // Centres c on the bounds of relativeComponent. It does not change c's location;
        // centerWindowOnParent does that.
        return mScreenConfiguration.getCentreOrigin(relativeComponent.getBounds(), c.getSize());
    }

    public static void centerWindow(Rectangle screenBounds, Component component) {
        // Only the location changes; the component keeps its size.
        component.setLocation(mScreenConfiguration.getCentreOrigin(screenBounds, component.getSize()));
    }

    public static void centerWindowOnParent(Component relativeComponent, Component c) {
        centerWindow(relativeComponent.getBounds(), c);
    }

    public static void centerWindowOnMouseScreen(Component component) {
        // The screen is chosen from the pointer position at the time of the call.
        Rectangle screenBounds = getScreenBoundsUnderMouse();
        centerWindow(screenBounds, component);
    }

    public static Rectangle getScreenBoundsUnderMouse() {
        // Picks the screen that holds the current pointer position.
        return mScreenConfiguration.getScreenBounds(MouseInfo.getPointerInfo().getLocation());
    }

    public static ScreenConfiguration getScreenConfiguration() {
        return mScreenConfiguration;
    }

    public static Point convertPointToScreen(final Component component, final double x, final double y) {
        // The casts truncate toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
        return convertPointToScreen(component, new Point((int) x, (int) y));
    }

    public static Point convertPointToScreen(final Component component, final Point point) {
        // Works on a copy, because SwingUtilities converts the point in place and the caller's
        // point would otherwise change.
        final Point pointmAtMouseOnScreenAbsolute = new Point(point);
        SwingUtilities.convertPointToScreen(pointmAtMouseOnScreenAbsolute, component);
        return pointmAtMouseOnScreenAbsolute;
    }

    public static Point convertPointFromScreen(final Component component, final Point point) {
        // Copied for the same reason as in convertPointToScreen.
        final Point pointAtMouseOnScreenAbsolute = new Point(point);
        SwingUtilities.convertPointFromScreen(pointAtMouseOnScreenAbsolute, component);
        return pointAtMouseOnScreenAbsolute;
    }

    public static int getScreenIndex(Component component) {
        //find a point on the component such that if the component is inside
        //a popup, or is too big it will not be out of screen bounds to where a window is being displayed
        final Point p = convertPointToScreen(component, component.getWidth() / 2, component.getHeight() / 2);
        return getScreenConfiguration().getScreenIndex(p);
    }

    public static void centerWindowOnPrimaryScreen(Component component) {
        // Looks for the primary screen, taken here as the one whose origin is exactly (0,0).
        Rectangle primaryScreenBounds = getPrimaryScreenBounds(mScreenConfiguration.getScreenBounds());
        // null means no screen starts at (0,0).
        if (primaryScreenBounds != null) {
            component.setLocation(mScreenConfiguration.getCentreOrigin(primaryScreenBounds, component.getSize()));
        } else {
            DebugManager.getDefault().printWarning("Unable to find the primary screen, i.e. a screen at location (0,0), reverting to use the method to center on the first screen");
            centerWindow(component);
        }
    }

    /**
     * Returns the first bounds located at (0,0), or null if none is. Every element must be a
     * Rectangle or the cast fails.
     */
    public static Rectangle getPrimaryScreenBounds(List screenBounds) {
        for (Object o : screenBounds) {
            Rectangle screenBound = (Rectangle) o;
            // Only the origin is compared; the size of the screen plays no part.
            if (screenBound.getLocation().equals(new Point(0, 0))) {
                return screenBound;
            }
        }
        return null;
    }

    /**
     * This is the default toolkit's screen size, not the size of the configured multi-monitor
     * layout.
     */
    public static Dimension getScreenSize() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    public static Dimension getMaximumDimensionAcrossScreens() {
        return mScreenConfiguration.getMaximumDimension();
    }

    /**
     * percentSize must be in 1..100; anything else throws. Example: 50 on a 1920x1080 screen gives
     * 960x540, with each side truncated.
     */
    public static void setRelativeSize(Component component, int percentSize) {
        double percentSizeDouble = (double) percentSize/100;
        // Zero is rejected too, so a component is never sized to nothing.
        if (percentSize <= 0 || percentSize > 100) {
            throw new IllegalArgumentException();
        }
        Dimension screenSize = getScreenSize();
        // Uses the toolkit screen size, not the screen the component is on.
        component.setSize((int)(screenSize.getWidth()*percentSizeDouble), (int)(screenSize.getHeight()*percentSizeDouble));
    }

    /**
     *  Create Tool Tip Text
     *
     * @param label name label of the button
     * @param toolTipText tip text to show with the label
     * @return a formatted tip string in html
     */
    public static String getToolTip(String label, String toolTipText) {
        //add a <br> for every 10th word
        String toolTipTextWithBr = getStringWithBr(toolTipText, 10);

        // The label and text are put into the HTML unescaped, so any markup in them is rendered.
        String toolTip = "<html><body><font face =\"Ariel\">"
            + "<strong><b><font color = BLACK>&nbsp;&nbsp;" + label + " : " + "</font><b></strong>"
            + "<tt><font color = DARKGRAY>" + " " + toolTipTextWithBr + "</tt></font></font>"
            + "</a></body></html>";
        return toolTip;
    }

    /**
     * Splits on single spaces. After every frequency-th word the separator becomes <br> instead of
     * a space, and nothing is added after the last word. Example: frequency 2 with "a b c d e"
     * gives "a b<br>c d<br>e". A frequency of 0 throws ArithmeticException once there are two or
     * more words.
     */
    public static String getStringWithBr(String originialString, int frequency) {

        // The capacity is only a starting size; the buffer grows when <br> is added.
        StringBuffer buffer = new StringBuffer(originialString.length());
        List brList = StringSplit.split(originialString, " ");
        for (int i = 0; i < brList.size(); i++) {
            buffer.append(brList.get(i));
            if (i < brList.size() - 1) {
                // i+1 is the number of words written so far.
                if ((i+1)%frequency == 0) {
                    buffer.append("<br>");
                }
                else {
                    buffer.append(" ");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Generate a string of html to render a text String with and image icon. Uses
     * Class.getResource to obtain the String location of the icon.
     * @param text the label text
     * @param iconPath the relative path of the icon
     * @return html label string
     */
    public static String getHtmlLabel(String text, String iconPath) {
        // Throws NullPointerException if iconPath is not found next to this class.
        String loc = GuiUtilities.class.getResource(iconPath).toString();
        String html = "<HTML><TABLE CELLPADDING=0><TR><TD><IMG SRC=\"" + loc + "\">" + "</TD></TD WIDTH=5\"></TD>" // Image Text Gap
            + "&nbsp;" // spacing to skew label
            + text + "</TD></TR></TABLE></HTML>";
        return html;
    }

    /**
     * Generate a string of html to render a text String with and image icon. Uses
     * Class.getResource to obtain the String location of the icon.
     * @param text the label text
     * @param iconPath the relative path of the icon
     * @param isIconFirst boolean for 'true' prepends the icon to the text label.
     * 'false' will at the icon after the text label.
     * @return html label string
     */
    public static String getHtmlLabel(String text, String iconPath, boolean isIconFirst) {
        // The resource is looked up before the branch, so a missing icon throws in both orders.
        String loc = GuiUtilities.class.getResource(iconPath).toString();
        if (isIconFirst) {
            // Delegates with iconPath, so the resource is looked up a second time there.
            return getHtmlLabel(text, iconPath);
        }
        String html = "<HTML><TABLE CELLPADDING=0><TR><TD>" + text // text and spacing gap
            + "</TD></TD WIDTH=5\"></TD>" // spacing to skew icon
            + "&nbsp;" + "<IMG SRC=\"" + loc + "\">" + "</TD></TR>" // image
            + "</TABLE></HTML>";
        return html;
    }

    public static boolean isMaximized(Frame frame) {
        // Counts as maximized if either the horizontal or the vertical bit is set.
        return (frame.getExtendedState() & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0;
    }

    public static boolean isIconified(Frame frame) {
        // Tests only the ICONIFIED bit, so a frame can also be maximized.
        return (frame.getExtendedState() & Frame.ICONIFIED) != 0;
    }

    public static void iconify(Frame frame) {
        // Other state bits are kept; only ICONIFIED is added or cleared.
        frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
    }

    public static void deiconify(Frame frame) {
        frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
    }

    public static void unmaximize(Frame frame) {
        // Clears both maximize bits and leaves ICONIFIED as it is.
        frame.setExtendedState(frame.getExtendedState() & ~(Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT));
    }

    public static void maximize(Frame frame) {
        frame.setExtendedState(frame.getExtendedState() | (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT));
    }

    public static Border getTitledBorder(String title, Color etchedBorderHighlight, Color etchedBorderShadow, int emptyBorderSize) {
        // The highlight and shadow colours go to the etched line. The title colour comes from the
        // theme.
        return getTitledBorder(title, new EtchedBorder(etchedBorderHighlight, etchedBorderShadow), emptyBorderSize);
    }

    public static Border getTitledBorder(String title, int emptyBorderSize) {
        // Uses the look and feel's own etched colours.
        return getTitledBorder(title, new EtchedBorder(), emptyBorderSize);
    }

    public static Border getTitledBorder(String title, Border childBorder, int emptyBorderSize) {
        // Color.BLUE is passed as the default for the theme key.
        return getTitledBorder(title, childBorder, emptyBorderSize, ThemeUtils.getThemeColor("Group.Font.Color", Color.BLUE));
    }

    public static Border getTitledBorder(String title, Border childBorder, int emptyBorderSize, Color fontColor) {
        // The title is padded with a space on each side so the border line does not touch the
        // text. The empty margin goes outside the titled border.
        TitledBorder titledBorder = new TitledBorder(childBorder, ' ' + title + ' ');
        titledBorder.setTitleColor(fontColor);
        EmptyBorder emptyBorder = new EmptyBorder(emptyBorderSize, emptyBorderSize, emptyBorderSize, emptyBorderSize);
        return new CompoundBorder(emptyBorder, titledBorder);
    }

    /**
     * Helper method for showing a temporary border
     * Note that you should always keep the timer returned from this variables
     * because if you then set a timer you must stop the previous otherwise
     * the timer still exists and will go off.
     * @param component the component whose border you are showing
     * @param previousTimer return from a previous call if you want to stop it
     * @param temporaryBorder the border to show for the duration
     * @param durationMillis the duration in milliseconds
     * @param runAtEnd the operation to run when the duration is over
     * @return a timer you should hold onto for the next time
     */
    public static Timer setTemporaryBorder(final JComponent component, final Timer previousTimer, final Border temporaryBorder, final int durationMillis, final Runnable runAtEnd) {
        // The new border is set straight away. The previous timer is stopped so its callback
        // cannot run later over this one.
        component.setBorder(temporaryBorder);
        // previousTimer may be null, as on the first call.
        if (null!=previousTimer) {
            previousTimer.stop();
        }
        // When the timer fires it only calls runAtEnd. Restoring the border is left to runAtEnd,
        // and it runs on the event dispatch thread.
        Timer timer = new Timer(durationMillis, new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // runAtEnd is called only when the timer fires. A null runAtEnd therefore fails
                // there, on the event dispatch thread, not here.
                runAtEnd.run();
            }
        });
        // Fires once. Without this the timer would repeat every durationMillis.
        timer.setRepeats(false);
        timer.start();
        // The timer is returned already started.
        return timer;
    }

    /**
     * Ensure the date range is logical such that from !> to
     * @param from start date
     * @param to end date
     * @param parentComponent the component to show the warning over, may be null
     * @return true if both dates are set and from is not after to
     */
    public static boolean validateDateRange(Date from, Date to, Component parentComponent) {
        // A missing date counts as invalid. Equal dates are accepted.
        if (null == from || null == to || from.after(to)) {
            if (parentComponent != null) {
                // no warning is shown without a parent component
                MultiMonitorOptionDialog.showConfirmDialog(parentComponent, "Invalid Date Range", "Invalid Date Range", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    public static void resizeButtonIcons(AbstractButton button, int size) {
        // Each of the four icons is scaled on its own, and the ones not set stay null.
        button.setIcon(scaleIcon(button.getIcon(), size));
        button.setSelectedIcon(scaleIcon(button.getSelectedIcon(), size));
        button.setRolloverIcon(scaleIcon(button.getRolloverIcon(), size));
        button.setRolloverSelectedIcon(scaleIcon(button.getRolloverSelectedIcon(), size));
    }

    public static Icon scaleIcon(Icon icon, int size) {
        // Only ImageIcons whose height differs from size are wrapped. Null and other icon types
        // come back unchanged.
        if (icon != null && icon instanceof ImageIcon && icon.getIconHeight() != size) {
            icon = new ScaledImageIcon((ImageIcon)icon, size);
        }
        return icon;
    }

    public static void resizeLabelIcon(JLabel label, int size) {
        label.setIcon(scaleIcon(label.getIcon(), size));
    }

    public static void resizeActionIcon(Action action, String key, int size) {
        Object value = action.getValue(key);
        // Null values and values that are not an ImageIcon are left alone.
        if (value instanceof ImageIcon) {
            ImageIcon imageIcon = (ImageIcon)value;
            // When the icon is already the right height, the action keeps its icon and fires no
            // property change.
            if (imageIcon.getIconHeight() == size) {
                return;
            }
            action.putValue(key, new ScaledImageIcon(imageIcon, size));
        }
    }

    /**
     * Walks up through popup invokers and dialog owners as well as normal parents, so it can cross
     * out of a popup or dialog. Returns null if no ancestor matches.
     */
    public static Component getAncestorOfClass(Component component, final Class clazz) {
        while (component != null) {
            // The starting component itself can match.
            if (clazz.isInstance(component)) {
                return component;
            }
            component = getParent(component);
        }
        return null;
    }

    public static Component getParent(Component component) {
        if (component instanceof JPopupMenu) {
            // A popup with no invoker returns null here, which ends the walk.
            return ((JPopupMenu)component).getInvoker();
        } else if (component instanceof JDialog) {
            return ((JDialog)component).getOwner();
        } else {
            // Other components, windows included, go to getParent.
            return component.getParent();
        }
    }

    public static void copyToClipboard(String string) {
        StringSelection css = new StringSelection(string);
        // A null owner means nothing is told when another program replaces the contents. Throws
        // HeadlessException when headless.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(css, null);
    }

    /**
     * Throws for a row outside 0..rowCount-1.
     */
    private static Rectangle getRowBounds(JTable table, int row) {
        if (row < 0) {
            throw new IndexOutOfBoundsException(row + " < 0");
        }
        if (row >= table.getRowCount()) {
            throw new IndexOutOfBoundsException(row + " >= " + table.getRowCount());
        }

        // Column -1 gives the row's vertical extent. The x position and width are then set to the
        // table's full inner width.
        Rectangle rect = table.getCellRect(row, -1, true);
        Insets insets = table.getInsets();
        rect.x = insets.left; // ignore the intercell spacing, each row is one object
        // Example: a table 500 wide with left inset 2 and right inset 3 gives a width of 495.
        rect.width = table.getWidth() - insets.left - insets.right;

        return rect;
    }

    private static void centerAreaVerticallyInsideView(JComponent container, Rectangle rectangle, boolean ignoreInsets) {
        // Only y is moved; the visible rectangle keeps its x, width and height.
        Rectangle visibleRect = container.getVisibleRect();
        // Places the rectangle in the middle of the view. Example: view height 300, row at y=1000
        // with height 20 gives y = 1000 - 140 = 860.
        visibleRect.y = rectangle.y - (visibleRect.height - rectangle.height) / 2;

        Rectangle containerBounds = container.getBounds();
        Insets insets = null;
        if (ignoreInsets) {
            insets = new Insets(0, 0, 0, 0);
        }else{
            insets = container.getInsets();
        }
        // The bounds are put into the container's own coordinates, starting at the insets, to
        // match getVisibleRect.
        containerBounds.x = insets.left;
        containerBounds.y = insets.top;
        containerBounds.width -= insets.left + insets.right;
        containerBounds.height -= insets.top + insets.bottom;

        // Make sure the displayed area is within the bounds of the viewport

        if (visibleRect.y < containerBounds.y) {
            visibleRect.y = containerBounds.y;
        }
        if (visibleRect.y + visibleRect.height > containerBounds.y + containerBounds.height) {
            visibleRect.y = containerBounds.y + containerBounds.height - visibleRect.height;
        }
        container.scrollRectToVisible(visibleRect);
    }

    /**
     * Centers a row of interest inside a table
     * @param table the jtable
     * @param row the row intersted
     */
    public static void centerRow(JTable table, int row) {
        Rectangle rowBounds = getRowBounds(table, row);
        // true makes the clamp use the table's full bounds rather than the area inside its insets.
        centerAreaVerticallyInsideView(table, rowBounds, true);
    }

    public static void drawCenteredText(String text, Font font, Color renderColor, int width, int height, Graphics g) {
        drawText(text, font, renderColor, width, height, g, SwingConstants.CENTER);
    }

    /**
     * Draw text in a box of width (graphics g coordinates) and the given alignment.
     * This method will determine the actual location of the text given the with and height of the box.
     * @param text
     * @param font font attributes
     * @param renderColor color of the text to be rendered
     * @param areaWidth the width of the bounding box
     * @param areaHeight the height of the bounding box
     * @param g the graphics object to draw with
     * @param horizontalAlignment the horizontal alignment where valid values are defined in
     * SwingConstants {@link javax.swing.SwingConstants#NORTH} etc
     */
    public static void drawText(String text, Font font, Color renderColor, int areaWidth, int areaHeight, Graphics g, int horizontalAlignment) {
        // The font must be set first, because the metrics come from the current font.
        g.setFont(font);
        // g must be a Graphics2D, or the cast throws.
        FontMetrics fm = ((Graphics2D)g).getFontMetrics();
        int stringWidth = fm.stringWidth(text);
        //compute the correct origin coordinates of the text
        Point bottomLeft = computeBaselineCoordinates(horizontalAlignment, fm.getHeight(), stringWidth, fm.getDescent(), areaWidth, areaHeight);
        // The colour stays set to renderColor afterwards; the caller's colour is not restored.
        g.setColor(renderColor);
        g.drawString(text, bottomLeft.x, bottomLeft.y);
    }

    public static void drawShadowedText(String text, Graphics g, Color color, int x, int y) {
        drawShadowedText(text, g, color, Color.BLACK, x, y);
    }

    //poor man's drop shadow.
    public static void drawShadowedText(String text, Graphics g, Color color, Color shadowColor, int x, int y) {
        final Color originalColour = g.getColor();
        g.setColor(shadowColor);
        // The shadow is drawn only for fonts at least 11 pixels high. For smaller text it would
        // smudge the glyphs.
        if (g.getFontMetrics().getHeight() >= SHADOWED_TEXT_CUT_OFF_SIZE){
            // Two shadow copies, one down-right and one to the right, thicken the shadow before
            // the text is drawn over it.
            g.drawString(text, x + 1, y + 1);
            g.drawString(text, x + 1, y);
        }
        g.setColor(color);
        g.drawString(text, x, y);
        // The caller's colour is restored so the Graphics state is left as it was.
        g.setColor(originalColour);
    }

    /**
     * Draw text with a drop shadow
     * Text shade offset is 1 pixel down and to the right. Shadow color is black
     * Text drawn in color of the passed in Graphics object
     * @param text : text
     * @param g graphics object
     * @param x : x postion of text
     * @param y : y position of text
     */
    public static void drawShadowedText(String text, Graphics g, int x, int y) {
        // The shadow is black and the text keeps the current colour.
        drawShadowedText(text, g, g.getColor(), x, y);
    }



    /**
     * Returns the baseline origin for drawString inside an areaWidth by areaHeight box. The y
     * value is the baseline, so the descent is subtracted. Example: CENTER with height 20, descent
     * 4, area 100x40 gives y = 10 - 4 + 20 = 26.
     */
    public static Point computeBaselineCoordinates(int alignment, int fontHeight, int stringWidth, int fontDescent, int areaWidth, int areaHeight) {
        int x = 0;
        int y = 0;
        switch (alignment) {
            case SwingConstants.CENTER: {
                //text is 1/2 font height about the baseline.
                y = (fontHeight / 2 - fontDescent) + areaHeight / 2;
                //text is 1/2 the width to left of centre
                x = areaWidth / 2 - stringWidth / 2;
                break;
            }
            case SwingConstants.NORTH: {
                //text is 1/2 the width to left of centre
                x = areaWidth / 2 - stringWidth / 2;
                // The baseline is one font height down less the descent, so the text starts at the
                // top of the box.
                y = fontHeight - fontDescent;
                break;
            }
            case SwingConstants.NORTH_EAST: {
                // A string wider than the box gets a negative x, and its left part falls outside
                // the box.
                x = areaWidth - stringWidth;
                y = fontHeight - fontDescent;
                break;
            }
            case SwingConstants.EAST: {
                //text is 1/2 font height about the baseline.
                y = (fontHeight / 2 - fontDescent) + areaHeight / 2;
                x = areaWidth - stringWidth;
                break;
            }
            case SwingConstants.SOUTH_EAST: {
                // The descent ends exactly at the bottom edge of the box.
                y = areaHeight - fontDescent;
                x = areaWidth - stringWidth;
                break;
            }
            case SwingConstants.SOUTH: {
                x = areaWidth / 2 - stringWidth / 2;
                y = areaHeight - fontDescent;
                break;
            }
            case SwingConstants.SOUTH_WEST: {
                x = 0;
                y = areaHeight - fontDescent;
                break;
            }
            case SwingConstants.WEST: {
                x = 0;
                //text is 1/2 font height about the baseline.
                y = (fontHeight / 2 - fontDescent) + areaHeight / 2;
                break;
            }
            case SwingConstants.NORTH_WEST: {
                x = 0;
                y = fontHeight - fontDescent;
                break;
            }
            default: {
                throw new IllegalArgumentException("Only SwingConstants.CENTER, WEST, EAST, NORTH, SOUTH, SOUTH_EAST, SOUTH_WEST,"
                    + "NORTH_EAST and NORTH_WEST are supported");
            }
        }
        return new Point(x, y);
    }

    /**
     *  We use this to look up the tabID and select the corresponding tab
     * @param jTabbedPane
     * @param id
     */
    public static void selectTabByName(JTabbedPane jTabbedPane, String id) {

        // Matches on component names, not tab titles. Components with a blank name are skipped,
        // and only the first match is selected.
        Component[] components = jTabbedPane.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (!StringCheck.isStringBlank(components[i].getName())) {
                if (components[i].getName().equals(id)) {
                    jTabbedPane.setSelectedComponent(components[i]);
                    break;
                }
            }
        }
    }

    public static void installAccelerator(final Action action, final ActionMap am, final InputMap im) {
        // Both values must be set on the action. The command key ties the input map to the action
        // map.
        final String actionName = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        final KeyStroke key = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        am.put(actionName, action);
        im.put(key, actionName);
    }

    public static void addTab(JTabbedPane tabbedPane, String title, JComponent component) {
        addTab(tabbedPane, title, null, component, null);
    }

    public static void addTab(JTabbedPane tabbedPane, String title, Icon icon, JComponent component, String tip) {
        // The tab must exist first, so that the index used by setTabComponentAt below is valid.
        tabbedPane.addTab(title, icon, component, tip);
        // Once this label is the tab component, the header shows only its text; the icon passed in
        // is not drawn.
        JLabel label = new JLabel(title);
        // A throwaway button is used only to measure the height, so every tab header is as tall as
        // a button.
        label.setPreferredSize(new Dimension(label.getPreferredSize().width, new JButton(" ").getPreferredSize().height)); // make the tab header as tall as a button
        // The tab just added is the last one, so its index is the count minus one.
        tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, label);
    }

    private static Cursor createBlankCursor() {
        // A fully transparent 16x16 image gives a cursor that cannot be seen.
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // The hot spot is at (0,0); with an invisible image its position has no visible effect.
        Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0, 0),
            "blank cursor");
        return blankCursor;
    }

    public static Cursor getBlankCursor() {
        return BLANK_CURSOR;
    }

    /**
     * Abstraction over the mouse movement of a robot.
     */
    public interface BaseRobot {
        public void mouseMove(int x, int y);
    }

    /**
     * Robot already has mouseMove(int, int), which satisfies BaseRobot.
     */
    public static class _SwingRobot extends Robot implements BaseRobot {
        /**
         * Robot throws AWTException where the platform does not allow low-level input, and
         * HeadlessException when headless.
         */
        public _SwingRobot () throws AWTException {
           super();
        }
    }

    /**
     * Set color attributes of the renderer component to the selection fore/back ground
     * color if JTable is in a selectedState
     * @param component
     * @param table
     * @param isSelected
     */
    public static void setCellColors(JComponent component, JTable table, boolean isSelected) {
        if (isSelected) {
            component.setForeground(table.getSelectionForeground());
            component.setBackground(table.getSelectionBackground());
        }
        else {
            component.setForeground(table.getForeground());
            component.setBackground(table.getBackground());
        }
    }

    /**
    * Returns a string representing an KeyStroke object
    * @param keyStroke
    * @return
    */
    public static String getAcceleratorText(KeyStroke keyStroke) {
        // A null key stroke gives the empty string.
        String accText = "";
        if (keyStroke != null) {
            int modifiers = keyStroke.getModifiers();
            // No modifiers means no prefix and no plus sign.
            if (modifiers > 0) {
                accText = KeyEvent.getKeyModifiersText(modifiers) + "+";
            }

            int keyCode = keyStroke.getKeyCode();
            // Key code 0 is VK_UNDEFINED, as for key strokes made from a typed character, so the
            // character is shown instead.
            if (keyCode != 0) {
                accText += KeyEvent.getKeyText(keyCode);
            }
            else {
                accText += keyStroke.getKeyChar();
            }
        }
        return accText;
    }

    /**
     * Returns an imageIcon such that the filled parts of the original icon(JLabel) now only exists in
     * color newIconColor.
     * @param icon
     * @param newIconColor
     * @return
     */
    public static ImageIcon getColoredImageIcon(ImageIcon icon, final Color newIconColor ) {
        RGBImageFilter filter = new RGBImageFilter() {
            public int filterRGB(int x, int y, int rgb) {
                // Keeps each pixel's alpha and swaps in the new RGB, so the shape stays and the
                // colour changes.
                return (rgb & 0xFF000000) | (newIconColor.getRGB() & 0x00FFFFFF);
            }
        };
        ImageProducer prod = new FilteredImageSource(icon.getImage().getSource(), filter);
        // A new image is made and the original icon is left unchanged.
        Image img = Toolkit.getDefaultToolkit().createImage(prod);
        ImageIcon newIcon = new ImageIcon(img);
        return newIcon;
    }

    /**
     * This method causes the input popup menu to fit to the data viewable area.
     * It works by: Since the JPopupMenu does not scroll, wrap along the width and create more columns
     * in order for the menu to fit in.
     * @param popupMenu
     */
    public static void fitToScreen( JPopupMenu popupMenu ) {
          //maximum available y space, taken from the default screen size
            int maximumAvailableY = (int)GuiUtilities.getScreenSize().getHeight();
            Dimension popupMenuPreferredSize = popupMenu.getPreferredSize();
            // When the menu is taller than the screen, it gets one column per screen height plus
            // one. Example: 2500 high on a 1080 screen gives 3 columns.
            if (popupMenuPreferredSize.height > maximumAvailableY) {
     //hack to fit in combo box to the screen, assumes 1 column per screen.
                int numberOfColumns = ((popupMenuPreferredSize.height / maximumAvailableY) + 1);
                VerticalGridLayout fourColumnsGridLayout = new VerticalGridLayout( 0, numberOfColumns);
                // Only a menu taller than the screen gets a new layout. A menu that fits keeps its
                // existing one.
                popupMenu.setLayout( fourColumnsGridLayout  );
            }

    }

    public static Window getParentWindowForComponent(Component component) {
        // A null component gives null instead of throwing.
        return (component == null) ? null : SwingUtilities.windowForComponent(component);
    }

    public static Component findComponentByName(Container parent, String name)
    {
        Component cmpnt = null;
        
        // A null name throws NullPointerException unless parent is null. The search is depth first
        // and returns the first match.
        if      (parent == null)               return null;
        else if (name.equals(parent.getName()))     return parent;

        Component[] components = parent.getComponents();
        for (Component component : components)
        {
            // Each child's name is checked before its subtree. The whole subtree of one child is
            // searched before the next child is looked at.
            if (name.equals(component.getName()))  return component;
            else if (component instanceof Container)
            {
                cmpnt = findComponentByName((Container) component, name);
                
                if (cmpnt != null)  return cmpnt;
            }
        }
        
        return null;
    }

    /**
     * Returns the width in pixels that will accommodate the widest String in the specified collection of Strings.
     *
     * @param values The Strings to compute the required width for.
     * @param fontMetrics Provides font information.
     * @return the width in pixels that will accommodate the widest String in the specified collection of Strings..
     */
    public static int computeMaximumStringWidth(final Collection values, final FontMetrics fontMetrics) {
        // An empty collection gives 0.
        int max = 0;
        for (Object o : values) {
            // Every element must be a String.
            max = Math.max(max, SwingUtilities.computeStringWidth(fontMetrics, (String)o));
        }
        return max;
    }

    public static Component addInsets(final JComponent component, int top, int left, int bottom, int right) {
        final Border emptyBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
        // The existing border stays outside and the new padding goes inside it. Repeated calls
        // nest further, and a component with no border gets just the padding.
        component.setBorder(BorderFactory.createCompoundBorder(component.getBorder(), emptyBorder));
        return component;
    }
}
