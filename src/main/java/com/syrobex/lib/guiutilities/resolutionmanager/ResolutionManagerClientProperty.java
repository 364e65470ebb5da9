/*
 * Typed keys for per-component values kept as Swing client properties, with the enum constant
 * itself as the key. Each constant declares the type it holds, and every typed accessor checks the
 * type it is asked for and throws IllegalArgumentException on a mismatch, for example setInteger
 * on AlwaysUpdate. hasValue tells whether anything is stored.
 */
package com.syrobex.lib.guiutilities.resolutionmanager;

import javax.swing.JComponent;

/**
 * The client properties which the ResolutionManager uses to store information
 * on the component.
 *
 */
public enum ResolutionManagerClientProperty {
    AlwaysUpdate(Boolean.class),
    OriginalFontSize(Integer.class),
    OriginalIconHeight(Integer.class),
    OriginalScrollbarSize(Integer.class);

    private final Class mPropertyType;

    private ResolutionManagerClientProperty(Class propertyType) {
        mPropertyType = propertyType;
    }

    public boolean hasValue(JComponent component) {
        return component.getClientProperty(this) != null;
    }

    public boolean isTrue(JComponent component) {
        validateType(Boolean.class);
        // A missing value counts as false instead of failing on the unboxing.
        return hasValue(component) && (boolean) getValue(component);
    }

    public void setBoolean(JComponent component, boolean bool) {
        validateType(Boolean.class);
        putValue(component, bool);
    }

    public void setInteger(JComponent component, int integer) {
        validateType(Integer.class);
        putValue(component, integer);
    }

    public int getInteger(JComponent component) {
        validateType(Integer.class);
        // Unboxing a missing value throws NullPointerException, so ResolutionManager checks
        // hasValue and stores a value first.
        return (int) getValue(component);
    }

    public void setFloat(JComponent component, float aFloat) {
        validateType(Float.class);
        putValue(component, aFloat);
    }

    public float getFloat(JComponent component) {
        validateType(Float.class);
        return (float) getValue(component);
    }

    /**
     * Compares the requested class with the declared one by identity.
     */
    private void validateType(Class propertyType) {
        if (propertyType != mPropertyType) {
            throw new IllegalArgumentException("Expected " + mPropertyType + " but got " + propertyType);
        }
    }

    private Object getValue(JComponent component) {
        return component.getClientProperty(this);
    }

    private void putValue(JComponent component, Object obj) {
        component.putClientProperty(this, obj);
    }
}
