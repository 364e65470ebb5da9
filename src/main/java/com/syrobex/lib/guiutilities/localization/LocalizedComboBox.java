/*
 * Combo box whose items are LocalizedObjects, rendered by their UI string instead of toString().
 * getSelectedItem narrows its result to LocalizedObject, and setSelectedItem rejects any non-null
 * value of another type with IllegalArgumentException, so callers can read the selection without
 * their own casts.
 */
package com.syrobex.lib.guiutilities.localization;

import com.google.common.base.Preconditions;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class LocalizedComboBox extends JComboBox {

    @SuppressWarnings("unchecked")
    public LocalizedComboBox(LocalizedObject[] values) {
        super(values);
        setRenderer(new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The base renderer first sets colors, font and a default text;
                // BasicComboBoxRenderer returns itself, so its result can be ignored and the text
                // replaced below.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // LocalizedObjects are shown by their UI string; other values, such as a null
                // empty selection, keep the text set by the base renderer.
                if (value instanceof LocalizedObject) {
                    LocalizedObject typeItem = (LocalizedObject) value;
                    setText(typeItem.getUiString());
                }
                return this;
            }
        });
    }

    @Override
    public LocalizedObject getSelectedItem() {
        return (LocalizedObject) super.getSelectedItem();
    }

    @Override
    public void setSelectedItem(Object anobject) {
        Preconditions.checkArgument(anobject == null || anobject instanceof LocalizedObject);
        super.setSelectedItem(anobject);
    }
}
