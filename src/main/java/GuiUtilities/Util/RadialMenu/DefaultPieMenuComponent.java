/*
 * Shows a PieMenu as a transparent panel in the popup layer of the invoking window's layered pane,
 * and sends painting, hit testing and tooltip placement to a DefaultPieMenuRenderer. The renderer
 * is also the selector that the mouse listener uses to turn points into selections. The menu's
 * current selection drives both the tooltip text and the highlight drawn in paintComponent.
 * displayComponent has to run before the panel is painted or hit-tested, because it builds the
 * renderer's slices and shape. hideComponent detaches the panel from its parent, and
 * disposeComponent also drops its listeners.
 */
package GuiUtilities.Util.RadialMenu;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Displays the pie menu in the popup layer of the invoker's window.
 */
public class DefaultPieMenuComponent
                extends JPanel implements PieMenuComponent {

    private final PieMenuRenderer mPieMenuRenderer;
    private final PieMenuMouseListener mPieMenuMouseListener;
    private final PieMenu mPieMenu;

    public DefaultPieMenuComponent(PieMenu menu, ScaleFactor scaleFactor) {
        mPieMenu = menu;

        // Not opaque, so the corners of the rectangular panel outside the pie do not cover the
        // window beneath.
        setDoubleBuffered(true);
        setOpaque(false);

        mPieMenuRenderer = new DefaultPieMenuRenderer(scaleFactor);
        mPieMenuMouseListener = new PieMenuMouseListener(
                        mPieMenu, mPieMenuRenderer.getPieMenuSelector());
        addMouseListener(mPieMenuMouseListener);
        addMouseMotionListener(mPieMenuMouseListener);

        // Registration makes Swing ask this panel for getToolTipText and getToolTipLocation.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public void repaint() {
        super.repaint();
    }

    @Override
    public String toString() {
        return mPieMenu.toString();
    }

    @Override
    public void displayComponent(Component component, int x, int y) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The slices and shape must exist before the popup location and size are computed below.
        // Items are read again on every display, so changes made since the last showing take
        // effect.
        mPieMenuRenderer.initGui(mPieMenu.getItems());


        final Container root = findRootParent(component);
        // Without a window ancestor there is no layered pane, so the menu is not shown.
        if (root == null) {
            DebugUtilities.printWarning(
                    "Cannot display radial menu because cannot find root parent");
            return;
        }

        // Position 0 puts the panel in front of any other component already in the popup layer.
        root.add(this, JLayeredPane.POPUP_LAYER, 0);
        setLocation(mPieMenuRenderer.computePopupLocation(component, root, new Point(x, y)));
        mPieMenuRenderer.setPieMenuComponentSize(this);
        setVisible(true);
    }

    @Override
    public void hideComponent() {
        EventQueueUtilities.ensureEventDispatcherThread();
        setVisible(false);

        final Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            // Repainting the former parent clears the area the pie covered.
            parent.repaint();
        }
    }

    @Override
    public void disposeComponent() {
        // Listeners and the tooltip registration are removed before hiding, so a disposed panel no
        // longer reacts to the mouse.
        removeMouseListener(mPieMenuMouseListener);
        removeMouseMotionListener(mPieMenuMouseListener);
        ToolTipManager.sharedInstance().unregisterComponent(this);
        hideComponent();
    }

    private static Container findRootParent(Component component) {
        final Window ancestorWindow = SwingUtilities.getWindowAncestor(component);
        if (ancestorWindow == null) {
            return null;
        }
        // Assumes the window is a RootPaneContainer, such as a JFrame or JDialog; any other window
        // fails this cast.
        return ((RootPaneContainer)ancestorWindow).getRootPane().getLayeredPane();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return mPieMenuRenderer.getTooltipLocation(event.getPoint());
    }

    @Override
    public boolean contains(int x, int y) {
        // Limits hits to the pie shape, so points in the panel's corners do not count as inside
        // it.
        return mPieMenuRenderer.contains(x, y);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        final PieMenuSelection current = mPieMenu.getCurrentSelection();
        // A null result shows no tooltip. A selected submenu also ends up returning null, because
        // only PieMenuItem elements supply their tooltip text.
        if (current == PieMenuSelection.NO_SELECTION) {
            return null;
        } else if (current == PieMenuSelection.CLOSE_SELECTED) {
            return mPieMenu.isRootPieMenu() ? "Close" : "Back";
        } else {
            final PieMenuElement menuItem = current.getSelectedItem();
            if (menuItem instanceof PieMenuItem) {
                return menuItem.getElementTooltipText();
            }
        }

        return null;
    }

    /** Renders the pie menu. */
    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // A copy of the graphics is passed, so the stroke and rendering hints the renderer sets do
        // not carry over to the caller's context.
        mPieMenuRenderer.render(this, (Graphics2D)graphics.create(), mPieMenu.getCurrentSelection());
    }

}
