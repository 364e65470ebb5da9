/*
 * Concrete LocalizedComboBox taking LocalizedComboBoxItem arrays, which Java's array covariance
 * passes as LocalizedObject[].
 */
package com.syrobex.lib.guiutilities.localization;

public class DefaultLocalizedComboBox extends LocalizedComboBox {
    public DefaultLocalizedComboBox(LocalizedComboBoxItem[] values) {
        super(values);
    }
}
