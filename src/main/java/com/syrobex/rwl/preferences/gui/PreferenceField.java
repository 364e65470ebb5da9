package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Util.LabeledSeparator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Provides a container object that wraps a preference field in another object
 * that can be added to a list.
 * 
 */
public class PreferenceField {

    /**
     * The key used to save values in the preference node.
     */
    private final Object mKey;

    /**
     * The label for this field.
     */
    private final String mLabel;

    /**
     * The actual component storing the preference value inside this field.
     */
    private final JComponent mComponent;

    /**
     * The validator for entries in this field.
     */
    private final ValueValidator mValidator;

    /**
     * Constructor to put a checkbox into an unlabeled preference field.
     * 
     * @param key
     *            the key used in the preference node
     * @param component
     *            the component storing the value
     */
    public PreferenceField(Object key, JCheckBox component) {
        // The label is null, so callers of getLabel must allow for a field with no label.
        this(key, null, component);
    }

    /**
     * Constructor to put a separator into an unlabeled preference field.
     * 
     * @param key
     *            the key for this field
     * @param separator
     *            the separator component
     */
    public PreferenceField(Object key, LabeledSeparator separator) {
        this(key, null, separator);
    }

    /**
     * Constructor for a named preference field.
     * 
     * @param key
     *            the key used in the preference node
     * @param label
     *            the label for the field
     * @param component
     *            the component storing the value
     */
    public PreferenceField(Object key, String label, JComponent component) {
        this(key, label, component, null);
    }

    /**
     * Constructor for a preference field using the specified validator.
     * 
     * @param key
     *            the key used in the preference node
     * @param label
     *            the user-friendly label for the field
     * @param component
     *            the component storing the preference value
     * @param validator
     *            the validator for the field
     */
    public PreferenceField(Object key, String label, JComponent component, ValueValidator validator) {
        // Only the key and the component are expected to be set; label and validator may be null,
        // and nothing here checks any of them.
        mKey = key;
        mLabel = label;
        mComponent = component;
        mValidator = validator;
    }

    /**
     * Returns the component storing the preference value.
     * 
     * @return the component storing the value
     */
    public JComponent getComponent() {
        return mComponent;
    }

    /**
     * Returns the label for the field.
     * 
     * @return the label for the field
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Returns the key for the field.
     * 
     * @return the key for the field
     */
    public Object getKey() {
        return mKey;
    }

    /**
     * Returns the validator for the field.
     * 
     * @return the validator for the field
     */
    public ValueValidator getValidator() {
        // Returns null when the field was built without a validator.
        return mValidator;
    }

    /**
     * Sets the enablement status for the underlying component.
     * 
     * @param enabled
     *            true if the component should be enabled, false if not
     */
    public void setEnabled(boolean enabled) {
        // Only the wrapped component changes state; a separate label shown next to it stays as it
        // is.
        mComponent.setEnabled(enabled);
    }

}
