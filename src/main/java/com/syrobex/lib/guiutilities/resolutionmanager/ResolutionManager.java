/*
 * Keeps Swing component trees scaled to the DPI of the screen their frame is on. A manage call
 * stores an AlwaysUpdate flag, registers a trigger listener and runs update. The trigger is a
 * popup-menu listener for a JPopupMenu and a hierarchy-bounds listener otherwise. update computes
 * DPI/96, compares it with the ScaleFactor stored on the component, stores the new one, runs the
 * updater and then puts container listeners on the whole tree so added children re-trigger it. All
 * state lives in client properties, apart from the static mEnabled switch, which must be set by
 * enable() before any manage call has an effect.
 */
package com.syrobex.lib.guiutilities.resolutionmanager;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ResolutionManager {
    /**
     * Checked only by the private manage. Calls made while it is false are dropped, not queued, so
     * a component managed before enable() is not updated later.
     */
    private static boolean mEnabled = false;

    /**
     * Enables resolution management. Until this is called, the manage methods
     * do nothing.
     */
    public static void enable() {
        mEnabled = true;
    }

    /**
     * Used to monitor a component tree for changes in scale factor. This component
     * is usually the root pane of a frame.
     *
     * @param frame The frame containing the rootPane, whose root pane will be managed.
     */
    public static void monitorScaleFactor(JFrame frame) {
        // Uses manage, not alwaysManage, so the root pane is only relaid out when the computed
        // factor differs from the one already stored on it.
        manage(frame.getRootPane(), ScaleFactorMonitor.INSTANCE);
    }

    public static ScaleFactor getScaleFactor(JFrame frame) {
        return getScaleFactor(frame.getRootPane());
    }

    public static ScaleFactor getScaleFactor(JComponent component) {
        // Walks up from the component to the nearest one carrying a stored factor, or gives
        // ScaleFactor.ONE if none has one.
        return ScaleFactor.getProperty(component);
    }

    /**
     * Used to manage the font size of the given component.
     *
     * @param component The component to be managed
     */
    public static void manageFontSize(JComponent component) {
        // alwaysManage makes the updater run on every trigger. setFontSize still skips each
        // component whose own stored factor already matches.
        alwaysManage(component, FontSizeComponentUpdater.INSTANCE);
    }

    /**
     * Used to manage the font and icon size of the given component.
     *
     * @param component The component to be managed
     */
    public static void manageFontAndIconSize(JComponent component) {
        alwaysManage(component, FontAndIconSizeComponentUpdater.INSTANCE);
    }

    /**
     * Used to manage the appearance and behaviour of a component.
     *
     * @param component The component to be managed
     * @param updater the updater to determine how to update the component
     */
    public static void manage(JComponent component, ResolutionManagerComponentUpdater updater) {
        // The flag is kept on the component itself, so a later manage or alwaysManage call on the
        // same component overwrites the earlier choice.
        manage(component, updater, false);
    }

    /**
     * Used to manage the appearance and behaviour of a component.
     *
     * This differs from manage() in that it will always update the component,
     * even if its scale factor has not changed.
     *
     * @param component The component to be managed
     * @param updater the updater to determine how to update the component
     */
    public static void alwaysManage(JComponent component, ResolutionManagerComponentUpdater updater) {
        manage(component, updater, true);
    }

    private static void manage(final JComponent component, final ResolutionManagerComponentUpdater updater, final boolean alwaysUpdate) {
        if (!mEnabled) return;

        // Written before the Runnable is handed off, so update can read it whenever that Runnable
        // runs.
        ResolutionManagerClientProperty.AlwaysUpdate.setBoolean(component, alwaysUpdate);

        // Listener registration and the first update run together in one Runnable through
        // EventQueueUtilities, in this order.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                // A popup menu is updated when it is about to show. Other components are updated
                // when an ancestor moves or resizes, for example when the frame is dragged to
                // another screen.
                if (isPopupMenu(component)) {
                    ResolutionManagerPopupMenuListener.register((JPopupMenu) component, updater);
                }
                else {
                    ResolutionManagerBoundsListener.register(component, updater);
                }
                // Immediate first update, so the component is scaled without waiting for a move,
                // resize or show event.
                update(component, updater);
            }
        });
    }

    /**
     * Removes all container listeners from the given component.
     *
     * @param component to remove all container listeners from
     */
    public static void removeResolutionManagerListeners(JComponent component) {
        // Removes every ContainerListener on this one component, including ones not added here.
        // Hierarchy-bounds and popup-menu listeners are left in place.
        for (ContainerListener cl : component.getContainerListeners()) {
            component.removeContainerListener(cl);
        }
    }

    /**
     * Update the appearance of the component to the correct scale factor.
     */
    static void update(JComponent component, ResolutionManagerComponentUpdater updater) {
        // isTrue reads a missing flag as false.
        boolean alwaysUpdate = ResolutionManagerClientProperty.AlwaysUpdate.isTrue(component);

        // Example: a screen at 144 DPI gives 144/96 = 1.5; a component not yet inside a Frame
        // gives 1.
        ScaleFactor newScaleFactor = ScaleFactor.valueOf(computeScaleFactor(component));
        // Compares with the component's own stored factor, not an inherited one. On the first call
        // nothing is stored, so equals(null) is false and the update goes ahead.
        if (!alwaysUpdate && newScaleFactor.equals(ScaleFactor.getOwnProperty(component))) return;

        // Stored before the updater runs, so getScaleFactor on descendants without their own value
        // resolves to the new factor, and the next event on the same screen returns early above.
        ScaleFactor.putProperty(component, newScaleFactor);

        updater.updateComponent(component, newScaleFactor);

        // Popup menus get no container listeners; their popup listener rescales them each time
        // they are shown.
        if (!isPopupMenu(component)) {
            // Runs after the updater on every update, so children added since the last pass also
            // get listeners.
            registerContainerListeners(component, updater);
        }
    }

    private static double computeScaleFactor(JComponent component) {
        // Only a Frame ancestor counts; its screen decides the DPI.
        Frame frame = (Frame) GuiUtilities.getAncestorOfClass(component, Frame.class);
        if (frame == null) return 1;

        int screenIndex = GuiUtilities.getScreenIndex(frame);

        double dpi = GuiUtilities.getScreenConfiguration().getDPI(screenIndex);
        // 96 DPI maps to 1.0. Example: 120 DPI gives 1.25.
        return dpi / 96; // 96dpi == normal scale
    }

    /**
     * Puts a container listener on each JComponent in the tree, and each listener refers back to
     * the managed root. hasListener only compares updater ids, so a component that already has a
     * listener for the same updater keeps it, even if that listener points at another root.
     */
    private static void registerContainerListeners(JComponent component, final ResolutionManagerComponentUpdater updater) {
        JComponentWalker.walk(component, new JComponentWalker.JComponentVisitor() {
            // Copied into a field because the visit parameter below reuses the name component and
            // hides the captured one.
            private final JComponent mManagedComponent = component;
            private final ResolutionManagerComponentUpdater mUpdater = updater;
            @Override
            public void visit(JComponent component) {
                ResolutionManagerContainerListener.register(component, mManagedComponent, mUpdater);
            }
        });
    }

    /**
     * Scales a TitledBorder's title font, and widens the component if the title no longer fits;
     * other borders are left alone.
     */
    public static void updateBorderTitle(JComponent component) {
        Border border = component.getBorder();
        if (!(border instanceof TitledBorder)) return;
        
        TitledBorder titledBorder = (TitledBorder)border;
        // Always starts from the look-and-feel default, not the current title font, so repeated
        // calls do not compound. Example: 12 at factor 1.5 gives 18.0.
        Font defaultFont = UIManager.getFont("TitledBorder.font");
        float fontsize = defaultFont.getSize();
        // The factor comes from the nearest ancestor with one, through getScaleFactor.
        float scaledFontsize = getScaleFactor(component).scaleFontSize(fontsize);
        titledBorder.setTitleFont(defaultFont.deriveFont(scaledFontsize));

        int borderWidth = titledBorder.getMinimumSize(component).width;
        // Example: a title needing 150 px in a component preferring 120 px sets the preferred
        // width to 170; the height is kept.
        if (borderWidth > component.getPreferredSize().width) {
            Dimension preferredSize = component.getPreferredSize();
            preferredSize.width = borderWidth + 20;
            component.setPreferredSize(preferredSize);
        }
    }

    public static void setFontSize(JComponent component, ScaleFactor factor) {
        // Stops early when this exact factor is already stored, so repeated walks at the same
        // factor do not touch the font again.
        if (factor.equals(ScaleFactor.getOwnProperty(component))) return;

        ScaleFactor.putProperty(component, factor);

        updateFontSize(component, factor);
    }

    public static void setFontAndIconSize(JComponent component, ScaleFactor factor) {
        // Same early stop as setFontSize. Icons are resized only for AbstractButton and JLabel;
        // other components get only the font change.
        if (factor.equals(ScaleFactor.getOwnProperty(component))) return;

        ScaleFactor.putProperty(component, factor);

        updateFontSize(component, factor);

        if (component instanceof AbstractButton) {
            updateAbstractIconSize((AbstractButton) component, factor);
        }
        else if (component instanceof JLabel) {
            updateLabelIconSize((JLabel) component, factor);
        }
        else {
            return;
        }
    }

    /**
     * The first call records the unscaled thickness: width for a vertical bar, height for a
     * horizontal one. Every later call scales from that record, so sizes never compound. Example:
     * 17 at 1.5 gives Math.round(25.5) = 26. The other dimension keeps its preferred value.
     */
    public static void setScrollbarSize(JScrollBar scrollBar, ScaleFactor scaleFactor) {
        boolean vertical = (scrollBar.getOrientation() == JScrollBar.VERTICAL);
        Dimension dim = scrollBar.getPreferredSize();

        if (!ResolutionManagerClientProperty.OriginalScrollbarSize.hasValue(scrollBar)) {
            if (vertical) {
                ResolutionManagerClientProperty.OriginalScrollbarSize.setInteger(scrollBar, dim.width);
            }
            else {
                ResolutionManagerClientProperty.OriginalScrollbarSize.setInteger(scrollBar, dim.height);
            }
        }

        if (vertical) {
            dim.width = scaleFactor.scale(ResolutionManagerClientProperty.OriginalScrollbarSize.getInteger(scrollBar));
        }
        else {
            dim.height = scaleFactor.scale(ResolutionManagerClientProperty.OriginalScrollbarSize.getInteger(scrollBar));
        }

        scrollBar.setPreferredSize(dim);
    }

    private static void updateAbstractIconSize(AbstractButton button, ScaleFactor factor) {
        Icon icon = button.getIcon();
        // Only ImageIcon icons are resized.
        if (icon == null || !(icon instanceof ImageIcon)) return;

        // The first height seen is kept as the baseline, so switching factors scales from the
        // original. Example: 16 at 1.25 gives 20.
        if (!ResolutionManagerClientProperty.OriginalIconHeight.hasValue(button)) {
            ResolutionManagerClientProperty.OriginalIconHeight.setInteger(button, icon.getIconHeight());
        }

        // The target height is the rounded, scaled baseline; the button icons are resized through
        // GuiUtilities.
        GuiUtilities.resizeButtonIcons(button, factor.scale(ResolutionManagerClientProperty.OriginalIconHeight.getInteger(button)));
    }

    private static void updateLabelIconSize(JLabel label, ScaleFactor factor) {
        Icon icon = label.getIcon();
        if (icon == null || !(icon instanceof ImageIcon)) return;

        if (!ResolutionManagerClientProperty.OriginalIconHeight.hasValue(label)) {
            ResolutionManagerClientProperty.OriginalIconHeight.setInteger(label, icon.getIconHeight());
        }

        // Same baseline rule as for buttons; the label's icon is resized to the scaled baseline
        // height.
        GuiUtilities.resizeLabelIcon(label, factor.scale(ResolutionManagerClientProperty.OriginalIconHeight.getInteger(label)));
    }

    private static void updateFontSize(JComponent component, ScaleFactor factor) {
        // The font's integer size at the first call is the baseline. Later calls derive from it:
        // 12 at 1.5 gives 18.0, and going back to 1.0 gives 12.0 again, not a compounded size.
        if (!ResolutionManagerClientProperty.OriginalFontSize.hasValue(component)) {
            ResolutionManagerClientProperty.OriginalFontSize.setInteger(component, component.getFont().getSize());
        }

        // scaleFontSize returns an unrounded float.
        float newFontSize = factor.scaleFontSize(ResolutionManagerClientProperty.OriginalFontSize.getInteger(component));

        // deriveFont(float) keeps the current family and style and changes only the size.
        component.setFont(component.getFont().deriveFont(newFontSize));
    }

    private static boolean isPopupMenu(JComponent component) {
        return component instanceof JPopupMenu;
    }

    private ResolutionManager() {
    }

    /**
     * Updates the managed component when one of its ancestors is moved or resized.
     *
     */
    public static class ResolutionManagerBoundsListener implements HierarchyBoundsListener {
        /**
         * The component the listener is attached to is also the component it updates.
         */
        private final JComponent mManagedComponent;
        private final ResolutionManagerComponentUpdater mComponentUpdater;

        private ResolutionManagerBoundsListener(JComponent managedComponent, ResolutionManagerComponentUpdater componentUpdater) {
            mManagedComponent = managedComponent;
            mComponentUpdater = componentUpdater;
        }

        @Override
        public void ancestorMoved(HierarchyEvent e) {
            handleEvent(e.getSource());
        }

        @Override
        public void ancestorResized(HierarchyEvent e) {
            handleEvent(e.getSource());
        }

        /**
         * The event source is ignored. Every event reruns update on the managed component, and
         * update's factor check makes moves within one screen stop early.
         */
        private void handleEvent(Object ignoredMovedComponent) {
            ResolutionManager.update(mManagedComponent, mComponentUpdater);
        }

        static void register(JComponent component, ResolutionManagerComponentUpdater componentUpdater) {
            // Repeated manage calls with the same updater do not stack listeners. A different
            // updater id gets its own listener.
            if (hasListener(component, componentUpdater)) return;

            component.addHierarchyBoundsListener(new ResolutionManagerBoundsListener(component, componentUpdater));
        }

        private static boolean hasListener(JComponent component, ResolutionManagerComponentUpdater componentUpdater) {
            for (HierarchyBoundsListener listener : component.getHierarchyBoundsListeners()) {
                if (listener instanceof ResolutionManagerBoundsListener) {
                    ResolutionManagerBoundsListener managerListener = (ResolutionManagerBoundsListener) listener;
                    // Ids are compared by identity, not equals.
                    if (componentUpdater.getUpdaterId() == managerListener.mComponentUpdater.getUpdaterId()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /*
     * Updates the managed component whenever a child is added to a container
     * in its hierarchy.
     */
    public static class ResolutionManagerContainerListener implements ContainerListener {
        /**
         * Holds the root passed to manage, not the container the listener is attached to, so a
         * child added anywhere in the tree rescales the whole tree.
         */
        private final JComponent mManagedComponent;
        private final ResolutionManagerComponentUpdater mComponentUpdater;

        private ResolutionManagerContainerListener(JComponent managedComponent, ResolutionManagerComponentUpdater componentUpdater) {
            mManagedComponent = managedComponent;
            mComponentUpdater = componentUpdater;
        }

        @Override
        public void componentAdded(ContainerEvent e) {
            // update walks the tree again, which also registers listeners on the newly added
            // child.
            ResolutionManager.update(mManagedComponent, mComponentUpdater);
        }

        /**
         * Removals are ignored; listeners on removed children stay attached.
         */
        @Override
        public void componentRemoved(ContainerEvent e) {
        }

        static void register(JComponent autoRegisterComponent, JComponent managedComponent, ResolutionManagerComponentUpdater componentUpdater) {
            Container component = autoRegisterComponent;
            // A JMenu keeps its items in its popup menu, so the listener goes there, in line with
            // JComponentWalker, which descends through getMenuComponents.
            if (autoRegisterComponent instanceof JMenu) {
                component = ((JMenu) autoRegisterComponent).getPopupMenu();
            }
            if (hasListener(component, componentUpdater)) return;

            component.addContainerListener(new ResolutionManagerContainerListener(managedComponent, componentUpdater));
        }

        private static boolean hasListener(Container component, ResolutionManagerComponentUpdater componentUpdater) {
            for (ContainerListener listener : component.getContainerListeners()) {
                if (listener instanceof ResolutionManagerContainerListener) {
                    ResolutionManagerContainerListener managerListener = (ResolutionManagerContainerListener) listener;
                    if (componentUpdater.getUpdaterId() == managerListener.mComponentUpdater.getUpdaterId()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public static class ResolutionManagerPopupMenuListener implements PopupMenuListener {
        /**
         * The popup menu passed to register, which is also the component it listens on.
         */
        private final JPopupMenu mManagedComponent;
        private final ResolutionManagerComponentUpdater mComponentUpdater;

        private ResolutionManagerPopupMenuListener(JPopupMenu managedComponent, ResolutionManagerComponentUpdater componentUpdater) {
            mManagedComponent = managedComponent;
            mComponentUpdater = componentUpdater;
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Runs before the title update so that updateBorderTitle reads the factor just stored
            // on the menu.
            ResolutionManager.update(mManagedComponent, mComponentUpdater);
            ResolutionManager.updateBorderTitle(mManagedComponent);
        }

        static void register(JPopupMenu component, ResolutionManagerComponentUpdater componentUpdater) {
            // One listener per updater id, as for the other listener kinds.
            if (hasListener(component, componentUpdater)) return;

            component.addPopupMenuListener(new ResolutionManagerPopupMenuListener(component, componentUpdater));
        }

        private static boolean hasListener(JPopupMenu component, ResolutionManagerComponentUpdater componentUpdater) {
            for (PopupMenuListener listener : component.getPopupMenuListeners()) {
                if (listener instanceof ResolutionManagerPopupMenuListener) {
                    ResolutionManagerPopupMenuListener managerListener = (ResolutionManagerPopupMenuListener) listener;
                    if (componentUpdater.getUpdaterId() == managerListener.mComponentUpdater.getUpdaterId()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
