package com.syrobex.lib.guiutilities.resolutionmanager;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A simple wrapper around a double representing a scale factor. Two
 * ScaleFactors with the same double value are guaranteed to be equals() but
 * not necessarily ==.
 *
 */
public class ScaleFactor {
    public static final ScaleFactor ONE = ScaleFactor.valueOf(1); // Convenience constant
    private final double mScaleFactor;

    private ScaleFactor(double scaleFactor) {
        this.mScaleFactor = scaleFactor;
    }

    public double doubleValue() {
        return mScaleFactor;
    }

    public float floatValue() {
        return (float) mScaleFactor;
    }

    /**
     * Rounds half up. For example, 15 at 1.5 gives 22.5, which becomes 23.
     */
    public int scale(int original) {
        return (int) Math.round(original * mScaleFactor);
    }

    public float scale(float original) {
        return (float) (original * mScaleFactor);
    }

    public double scale(double original) {
        return original * mScaleFactor;
    }

    /**
     * Returns scale(originalFontSize).
     */
    public float scaleFontSize(float originalFontSize) {
        return scale(originalFontSize);
    }

    /**
     * First calls scaleFontSize, then converts the float to an int using a standard
     * float to int conversion (i.e. +0.5, round down, cast to int).
     */
    public int scaleIntegerFontSize(float originalFontSize) {
        // Rounds half up for non-negative sizes. For example, 11 at 1.5 gives 16.5, which becomes
        // 17.
        return (int) (scaleFontSize(originalFontSize) + 0.5);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(mScaleFactor);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ScaleFactor other = (ScaleFactor) obj;
        // Compares bit patterns, so NaN equals NaN and 0.0 does not equal -0.0, which keeps equals
        // consistent with hashCode.
        if (Double.doubleToLongBits(mScaleFactor) != Double.doubleToLongBits(other.mScaleFactor)) return false;
        return true;
    }

    /**
     * Always returns a new instance of ScaleFactor.
     */
    public static ScaleFactor valueOf(double scaleFactor) {
        return new ScaleFactor(scaleFactor);
    }

    public static void putProperty(JComponent component, ScaleFactor scaleFactor) {
        component.putClientProperty(ScaleFactor.class, scaleFactor);
    }

    public static boolean hasProperty(JComponent component) {
        return getOwnProperty(component) != null;
    }

    /**
     * Gets the scale factor from this component, not its ancestors.
     *
     * @see #getProperty(JComponent)
     */
    public static ScaleFactor getOwnProperty(JComponent component) {
        return (ScaleFactor) component.getClientProperty(ScaleFactor.class);
    }

    /**
     * Clearing the scale factor of the popup menu will force it to update
     * again the next time it's shown.
     */
    public static void clearProperty(JPopupMenu component) {
        // A null value removes the client property, so the next update no longer matches an old
        // factor.
        putProperty(component, null);
    }

    /**
     * Returns the scale factor of this component's closest ancestor that has been
     * managed. If no such ancestor exists, ONE is returned.
     */
    public static ScaleFactor getProperty(JComponent component) {
        // Walks up the parents until it reaches the first component that holds a factor; the walk
        // stops at the first parent that is not a JComponent.
        while (component != null) {
            if (hasProperty(component)) return getOwnProperty(component);

            Component parent = GuiUtilities.getParent(component);
            if (parent instanceof JComponent) {
                component = (JComponent) parent;
            }
            else {
                component = null;
            }
        }

        return ONE;
    }

    public static void setRenderingHint(Graphics2D graphics, ScaleFactor scaleFactor) {
        graphics.setRenderingHint(ScaleFactorRenderingHint.SCALE_FACTOR, scaleFactor);
    }

    public static ScaleFactor getRenderingHint(Graphics2D graphics) {
        // Returns ONE when the graphics is null or has no hint.
        ScaleFactor scaleFactor = graphics == null ? null : (ScaleFactor) graphics.getRenderingHint(ScaleFactorRenderingHint.SCALE_FACTOR);
        if (scaleFactor != null) return scaleFactor;

        return ScaleFactor.ONE;
    }

    public static class ScaleFactorRenderingHint extends RenderingHints.Key {
        static ScaleFactorRenderingHint SCALE_FACTOR = new ScaleFactorRenderingHint(0);

        private ScaleFactorRenderingHint(int privateKey) {
            super(privateKey);
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            // Only ScaleFactor values may be stored under this key; Graphics2D rejects anything
            // else.
            if (this == SCALE_FACTOR) return (value instanceof ScaleFactor);
            else return false;
        }
    }
}
