/*
 * Shows one popup panel in the window's popup layer just below a component, sized from the
 * viewer's image layout and kept inside the visible part of the viewer. showPopup checks the
 * appearance preferences first and hides any earlier popup, so at most one exists at a time. It
 * then builds the new popup, places it with positionPopup and adds it to the layered pane.
 * hidePopup detaches and disposes the current popup, and does nothing when none is shown.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class PopupPositioner {
    private static final int verticalGap = 15;
    private static final int edgeMargin = 12;
    private final ToolContext viewer;
    private PopupPanel popup;

    public PopupPositioner(ToolContext viewer) {
        this.viewer = viewer;
    }

    public void showPopup(Point point, Component component) {
        if (!isPopupAllowed(viewer)) {
            return;
        }
        // The window holding the component must be a RootPaneContainer, because its layered pane
        // receives the popup.
        RootPaneContainer windowAncestor = (RootPaneContainer) SwingUtilities.getWindowAncestor(component);
        Rectangle screenBounds = ScreenGridUtils.DEFAULT_SCREEN_PROVIDER.getScreenConfiguration().getScreenBounds(point);
        hidePopup();
        // The popup is given the larger of the width and height of the screen under the point.
        popup = new PopupPanel(viewer.getImageLayout(), (int) Math.max(screenBounds.getWidth(), screenBounds.getHeight()));
        positionPopup(popup, viewer, point, component);
        windowAncestor.getRootPane().getLayeredPane().add(popup, JLayeredPane.POPUP_LAYER);
        popup.setVisible(true);
    }

    public static void positionPopup(Container popup, Container viewer, Point point, Component component) {
        Point location = viewer.getLocation();
        Rectangle viewerBounds = new Rectangle(location, viewer.getSize());
        // The usable area is the part of the screen under the point that overlaps the viewer's
        // bounds.
        Rectangle visibleArea = ScreenGridUtils.DEFAULT_SCREEN_PROVIDER.getScreenConfiguration().getScreenBounds(point).intersection(viewerBounds);
        // Keep a margin inside the visible area when it is large enough
        if (visibleArea.getWidth() > 2 * edgeMargin && visibleArea.getHeight() > 2 * edgeMargin) {
            visibleArea.x += edgeMargin;
            visibleArea.y += edgeMargin;
            visibleArea.width -= 2 * edgeMargin;
            visibleArea.height -= 2 * edgeMargin;
        }
        Rectangle popupBounds = new Rectangle(popup.getPreferredSize());
        // Width-to-height ratio of the preferred size, kept whenever the popup is shrunk below.
        double aspectRatio = popupBounds.getWidth() / popupBounds.getHeight();
        // The top edge sits verticalGap pixels below the component's bottom on screen; for
        // example, a component at screen y 100 with height 40 gives y 155.
        popupBounds.y = (int) (component.getLocationOnScreen().getY() + component.getHeight() + verticalGap);
        // When the bottom overflows, height is cut to end at the area's bottom and width follows
        // the ratio; for example, a preferred 400x300 with 200 pixels left becomes 266x200.
        if (popupBounds.getMaxY() > visibleArea.getMaxY()) {
            popupBounds.height = (int) (visibleArea.getMaxY() - popupBounds.getY());
            popupBounds.width = (int) (popupBounds.getHeight() * aspectRatio);
        }
        // If the popup is still wider than the area, width is clamped to the area and height is
        // recomputed from the ratio.
        if (popupBounds.getWidth() > visibleArea.getWidth()) {
            popupBounds.width = visibleArea.width;
            popupBounds.height = (int) (popupBounds.getWidth() / aspectRatio);
        }
        // The popup is centred horizontally on the point, then clamped inside the area; for
        // example, point x 100 and width 300 give x -50, which becomes the area's left edge.
        popupBounds.x = point.x - (int) (popupBounds.getWidth() / 2.0);
        popupBounds.x = (int) Math.min(Math.max(popupBounds.x, visibleArea.x), visibleArea.getMaxX() - popupBounds.getWidth());
        // The screen location is converted into the viewer's coordinate space before the bounds
        // are applied.
        Point localPoint = new Point(popupBounds.getLocation());
        SwingUtilities.convertPointFromScreen(localPoint, viewer);
        popupBounds.setLocation(localPoint);
        popup.setBounds(popupBounds);
    }

    public void hidePopup() {
        if (popup == null) {
            return;
        }
        if (popup.getParent() != null) {
            popup.getParent().remove(popup);
        }
        popup.dispose();
        popup = null;
    }

    /**
     * The popup is allowed only when the preference enables the target viewport window and the
     * image layout spans at least the number of screens set in the preferences.
     */
    private static boolean isPopupAllowed(ToolContext viewer) {
        DisplaySettings settings = viewer.initCloseWindowAction();
        if (!AppearancePreferenceStore.isTargetViewportWindowEnabled(settings.getPreferenceNode())) {
            return false;
        }
        if (countSpannedScreens(viewer) < AppearancePreferenceStore.getTargetViewportWindowDisplayCondition(settings.getPreferenceNode())) {
            return false;
        }
        return true;
    }

    /**
     * The panel's bounds location is converted to screen coordinates, and the length of the array
     * returned by getSpannedScreens for those bounds is the count.
     */
    private static int countSpannedScreens(ToolContext viewer) {
        ViewingArea area = viewer.getImageLayout();
        Rectangle bounds = area.getPanel().getBounds();
        Point location = bounds.getLocation();
        SwingUtilities.convertPointToScreen(location, area.getPanel());
        bounds.setLocation(location);
        return ScreenGridUtils.DEFAULT_SCREEN_PROVIDER.getScreenConfiguration().getSpannedScreens(bounds, 0.5, 0.0).length;
    }
}
