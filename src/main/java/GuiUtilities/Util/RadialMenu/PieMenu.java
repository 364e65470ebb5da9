/*
 * Holds a pie menu's elements, its current selection and the widget that displays it, and manages
 * showing and hiding across nested menus. showNow installs a global AWT mouse listener, then calls
 * showInternal, which creates the widget on first use and displays it. The listener hides the menu
 * tree on a mouse release anywhere except on a pie menu widget or a JMenu. hideAll disposes the
 * widgets of this menu, its ancestors and its descendants, removes the global listener and
 * notifies the popup listener.
 */
package GuiUtilities.Util.RadialMenu;

import DataStructures.CollectionUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public abstract class PieMenu implements PieMenuElement, MinimalPieMenuInterface {

    /**
     * Shared by all menus. It is set when a right-button release on the invoker has hidden the
     * menu; the next showNow call then returns once without showing and clears it.
     */
    private static boolean mPieMenuJustClosed = false;
    private AWTEventListener mHideGlobalMouseListener;
    private Component mInvoker;
    private final String mText;
    private final ImageIcon mIcon;
    private final String mTooltip;
    private PieMenuComponent mPieMenuComponent;
    private List/*<PieMenuElement>*/ mItems = new ArrayList();
    /**
     * Starts as CLOSE_SELECTED and is reset to it on every showInternal.
     */
    private PieMenuSelection mPieMenuSelection = PieMenuSelection.CLOSE_SELECTED;
    private PieMenu mParentMenu = null;
    private PieMenuPopupListener mPieMenuPopupListener;

    public abstract PieMenuComponent createPieMenuComponent();

    public PieMenu(String text, String tooltip, ImageIcon icon) {
        mText = text;
        mIcon = icon;
        mTooltip = tooltip;
    }

    public void showNow(Component invoker, int x, int y, PieMenuPopupListener popupListener) {
        if (mPieMenuJustClosed) {
            mPieMenuJustClosed = false;
            return;
        }

        mHideGlobalMouseListener = createHideGlobalAWTMouseListener(this);
        Toolkit.getDefaultToolkit().addAWTEventListener(mHideGlobalMouseListener,
                    AWTEvent.MOUSE_EVENT_MASK);
        mInvoker = invoker;
        showInternal(invoker, x, y, popupListener);
    }

    private AWTEventListener createHideGlobalAWTMouseListener(final PieMenu pm) {
        return new AWTEventListener() {
            public void eventDispatched(final AWTEvent event) {

                // Only mouse releases whose source is a component are handled; other events and
                // sources are ignored.
                if (!(event.getSource() instanceof Component)) {
                    return;
                }

                final Component component = (Component) event.getSource();
                if (event.getID() != MouseEvent.MOUSE_RELEASED) {
                    return;
                }

                // A release on a pie menu widget or a JMenu leaves the menus open.
                if ((component instanceof PieMenuComponent) || (component instanceof JMenu)) {
                    return;
                }

                pm.hideAll();

                if (component == mInvoker && SwingUtilities.isRightMouseButton((MouseEvent) event)) {
                    mPieMenuJustClosed = true;
                }
            }
        };
    }

    public PieMenuSelection getCurrentSelection() {
        return mPieMenuSelection;
    }

    public List getItems() {
        return CollectionUtilities.finalList(mItems);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setParentMenu(PieMenu parent) {
        mParentMenu = parent;
    }

    @Override
    public PieMenu getParentMenu() {
        return mParentMenu;
    }

    @Override
    public ImageIcon getElementIcon() {
        return mIcon;
    }

    @Override
    public String getElementText() {
        return mText;
    }

    @Override
    public String getElementTooltipText() {
        return mTooltip;
    }

    @Override
    public boolean isPieMenu() {
        return true;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public int getSubSliceCount() {
        // Root menus report no primary items, so they take one sub-slice. A submenu with three
        // primary items takes three, and one with none still takes one.
        return Math.max(getPrimaryItems().size(), 1);
    }

    @Override
    public List getPrimaryItems() {
        if (isRootPieMenu()) {
            return Collections.EMPTY_LIST;
        }

        List list = new ArrayList();
        for (Iterator itElements = mItems.iterator(); itElements.hasNext();) {
            PieMenuElement element = (PieMenuElement) itElements.next();
            if (element.isPrimary()) {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    public void add(PieMenuElement menuItem, int index) {
        // Accepts 0 to size, or -1 to append. With two items, 2 inserts at the end, while 3 or -2
        // throw.
        if (index > mItems.size() || (index < 0 && index != -1)) {
            throw new IllegalArgumentException("Illegal PieMenuElement position");
        }
        if (index == -1) {
            add(menuItem);
        } else {
            mItems.add(index, menuItem);
        }
        menuItem.setParentMenu(this);
    }

    @Override
    public void add(PieMenuElement menuItem) {
        mItems.add(menuItem);
        menuItem.setParentMenu(this);
    }

    /**
     * Only removes the element from the list; the removed element still has this menu as its
     * parent.
     */
    public void remove(int index) {
        mItems.remove(index);
    }

    /**
     * Hides only this menu's widget and keeps it for the next showing. Unlike hideAll, it leaves
     * the global listener in place.
     */
    public void hide() {
        if (mPieMenuComponent != null) {
            mPieMenuComponent.hideComponent();
            firePieMenuBecomesInvisible();
        }
    }

    private void firePieMenuBecomesVisible() {
        if (mPieMenuPopupListener != null) {
            mPieMenuPopupListener.pieMenuBecomesVisible(this);
        }
    }

    private void firePieMenuBecomesInvisible() {
        if (mPieMenuPopupListener != null) {
            mPieMenuPopupListener.pieMenuBecomesInvisible(this);
            // Cleared after notifying, so each showing reports invisibility at most once, even
            // when hide and hideAll both run.
            mPieMenuPopupListener = null;
        }
    }

    public boolean isRootPieMenu() {
        return getParentMenu() == null;
    }

    /**
     * Repaints only when a widget exists; before the first showing, the selection is just stored.
     */
    public void changeSelection(PieMenuSelection selection) {
        mPieMenuSelection = selection;
        if (mPieMenuComponent != null) {
            mPieMenuComponent.repaint();
        }
    }

    /**
     * Needs a widget, so it is valid only between showInternal and hideAll; the same holds for
     * getLocation.
     */
    public Component getParentComponent() {
        return mPieMenuComponent.getParent();
    }

    public Component getInvoker() {
        return mInvoker;
    }

    /**
     * Disposes the whole chain, then drops the widget so the next showInternal builds a fresh one.
     */
    public void hideAll() {
        hideAncestors();
        hideDescendants();
        Toolkit.getDefaultToolkit().removeAWTEventListener(mHideGlobalMouseListener);

        firePieMenuBecomesInvisible();
        mPieMenuComponent = null;
    }

    /**
     * Recurses before disposing, so widgets go from the root down to this menu.
     */
    private void hideAncestors() {
        if (getParentMenu() != null) {
            getParentMenu().hideAncestors();
        }

        if (mPieMenuComponent != null) {
            mPieMenuComponent.disposeComponent();
        }

    }

    /**
     * Walks only submenu elements, disposing the deepest widgets first and this menu's widget
     * last.
     */
    private void hideDescendants() {
        for (Iterator itElements = mItems.iterator(); itElements.hasNext();) {
            PieMenuElement element = (PieMenuElement) itElements.next();
            if (!element.isPieMenu()) {
                continue;
            }

            PieMenu menu = (PieMenu) element;
            menu.hideDescendants();
        }

        if (mPieMenuComponent != null) {
            mPieMenuComponent.disposeComponent();
        }
    }

    public void showInternal(Component parent, int x, int y, PieMenuPopupListener listener) {
        if (mPieMenuComponent == null) {
            mPieMenuComponent = createPieMenuComponent();
        }

        mPieMenuSelection = PieMenuSelection.CLOSE_SELECTED;
        mPieMenuPopupListener = listener;
        mPieMenuComponent.displayComponent(parent, x, y);

        // Fires only after the widget has been displayed.
        firePieMenuBecomesVisible();
    }

    @Override
    public String toString() {
        return mText;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equality use the element text alone. Two menus with the same text are equal, as
        // are a menu and any PieMenuElement with that text, and a null text equals only a null
        // text.
        result = prime * result + ((getElementText() == null) ? 0 : getElementText().hashCode());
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
        if (!(obj instanceof PieMenuElement)) {
            return false;
        }

        PieMenuElement other = (PieMenuElement) obj;
        if (getElementText() == null) {
            return (other.getElementText() == null);
        }
        return getElementText().equals(other.getElementText());
    }

    public Point getLocation() {
        return mPieMenuComponent.getLocation();
    }

    public boolean isShowing() {
        // False before the first showing and after hideAll has dropped the widget.
        if (mPieMenuComponent == null) {
            return false;
        }
        return mPieMenuComponent.isShowing();
    }

}
