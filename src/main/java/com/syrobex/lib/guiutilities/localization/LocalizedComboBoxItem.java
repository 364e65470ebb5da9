/*
 * Immutable pair of a stored value and a display label, both required non-null; the label is what
 * LocalizedComboBox shows.
 */
package com.syrobex.lib.guiutilities.localization;

import com.google.common.base.Preconditions;

public class LocalizedComboBoxItem implements LocalizedObject {
    private final String mValue;
    private final String mLabel;

    public LocalizedComboBoxItem(String value, String label) {
        super();
        mValue = Preconditions.checkNotNull(value);
        mLabel = Preconditions.checkNotNull(label);
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String getUiString() {
        return mLabel;
    }

    /**
     * Linear search returning the first item whose value equals name, or def when none matches,
     * including when name is null.
     */
    public static LocalizedComboBoxItem getItemFromValue(LocalizedComboBoxItem[] items, String name,
            LocalizedComboBoxItem def) {
        for (LocalizedComboBoxItem item: items) {
            if (item.getValue().equals(name)) {
                return item;
            }
        }
        return def;
    }
}
