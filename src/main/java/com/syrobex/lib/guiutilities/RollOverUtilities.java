/*
 * Adds a hover highlight to a Swing component: the background switches to a rollover colour on
 * mouse entry and back on exit, but only while the component is enabled. A listener on "enabled"
 * restores the normal colour when the component is disabled. The normal colour is captured when
 * the effect is enabled. Listeners are found by class for removal, and enabling first removes any
 * earlier ones, so repeated calls replace the effect rather than stacking it.
 */
package com.syrobex.lib.guiutilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public final class RollOverUtilities {

    private RollOverUtilities() {}

    public static void enableRollOverEffect(final JComponent component) {
        // The default rollover colour is the current background made brighter.
        enableRollOverEffect(component, component.getBackground().brighter());
    }

    public static void enableRollOverEffect(final JComponent component, final Color rollOverColor) {
        // Captured once; later background changes by other code are overwritten by this colour on
        // the next mouse exit.
        final Color normalBackgroundColor = component.getBackground();
        addRollOverListeners(component, normalBackgroundColor, rollOverColor);
    }

    public static void disableRollOverEffect(final JComponent component) {
        removeMouseListener(RollOverMouseListener.class, component);
        removePropertyListener(RollOverEnabledPropertyListener.class, component);
    }

    private static void removeMouseListener(final Class listenerClass, final Component component) {
        for (final MouseListener mouseListener : component.getMouseListeners()) {
            // Matching by class removes only listeners this utility installed, including any left
            // by earlier calls.
            if (listenerClass.isInstance(mouseListener)) {
                component.removeMouseListener(mouseListener);
            }
        }
    }

    private static void removePropertyListener(final Class listenerClass, final Component component) {
        // Looks only at listeners registered for the "enabled" property, which is where the
        // utility adds its own.
        for (final PropertyChangeListener propertyListener : component.getPropertyChangeListeners("enabled")) {
            if (listenerClass.isInstance(propertyListener)) {
                component.removePropertyChangeListener("enabled", propertyListener);
            }
        }
    }

    private static void addRollOverListeners(final JComponent component, final Color normalBackgroundColor, final Color rollOverColor) {
        // Clears earlier rollover listeners so a second call swaps the colours instead of adding a
        // second pair.
        disableRollOverEffect(component);

        component.addMouseListener(new RollOverMouseListener(component, normalBackgroundColor, rollOverColor));
        component.addPropertyChangeListener("enabled", new RollOverEnabledPropertyListener(normalBackgroundColor, component));
    }

    // @see RollOverUtilities.disableRollOverEffect
    static final class RollOverMouseListener extends MouseAdapter {
        /**
         * Component whose background is switched; the colours are fixed when the listener is
         * built.
         */
        private final JComponent mComponent;
        private final Color mNormalColor;
        private final Color mRollOverColor;

        RollOverMouseListener(final JComponent component, final Color normalColor, final Color rollOverColor) {
            mComponent = component;
            mNormalColor = normalColor;
            mRollOverColor = rollOverColor;
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            // Hovering over a disabled component leaves its background alone.
            if (mComponent.isEnabled()) {
                mComponent.setBackground(mNormalColor);
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            if (mComponent.isEnabled()) {
                mComponent.setBackground(mRollOverColor);
            }
        }
    }

    // @see RollOverUtilities.disableRollOverEffect
    static final class RollOverEnabledPropertyListener implements PropertyChangeListener {
        private final Color mNormalColor;
        private final JComponent mComponent;

        RollOverEnabledPropertyListener(final Color normalColor, final JComponent component) {
            mNormalColor = normalColor;
            mComponent = component;
        }

        public void propertyChange(final PropertyChangeEvent evt) {
            // Runs on every "enabled" change; disabling restores the normal colour so the
            // component is not left highlighted, while re-enabling changes nothing until the mouse
            // next enters.
            if (!mComponent.isEnabled()) {
                mComponent.setBackground(mNormalColor);
            }
        }
    }
}
