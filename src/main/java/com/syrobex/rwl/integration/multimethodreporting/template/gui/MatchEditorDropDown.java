/*
 * Base editor field backed by a JComboBox whose starting state is a placeholder item; subclasses
 * supply the placeholder, the items and a string renderer for display. Any selection change fires
 * the field's state-change notification, and the field counts as changed whenever the selection
 * differs from the placeholder.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class MatchEditorDropDown extends ManageTemplateMatchingMatchEditorMatchEditorField {

    private final JComboBox mComboBox;
    private final Object SELECT_ITEM;
    private MatchEditorDropDownStringRenderer mStringRenderer;

    public MatchEditorDropDown(Object defaultSelection, MatchEditorDropDownStringRenderer stringRenderer,
            List<?> items) {
        this.SELECT_ITEM = defaultSelection;
        this.mStringRenderer = stringRenderer;
        this.mComboBox = new JComboBox();
        // Items are added before the item listener is attached, so filling the box fires no state
        // change; the default combo model selects the first item added, which is the placeholder
        // when callers list it first.
        for (Object item : items) {
            mComboBox.addItem(item);
        }
        mComboBox.addItemListener(ITEM_LISTENER);
        mComboBox.setRenderer(RENDERER);
    }

    private final ItemListener ITEM_LISTENER = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
            fireStateChanged();
        }
    };

    /**
     * Displays each item through the subclass's string renderer while keeping the default cell
     * look.
     */
    private final ListCellRenderer RENDERER = new ListCellRenderer() {
        private final DefaultListCellRenderer mDefault = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            return mDefault.getListCellRendererComponent(list, mStringRenderer.toString(value), index, isSelected,
                    cellHasFocus);
        }

    };

    @Override
    public boolean isChanged() {
        // Compares with equals, so any item equal to the placeholder also counts as unchanged.
        return !mComboBox.getSelectedItem().equals(SELECT_ITEM);
    };

    @Override
    public void reset() {
        mComboBox.setSelectedItem(SELECT_ITEM);
    }

    @Override
    public JComponent getComponent() {
        return mComboBox;
    }

    @Override
    public Object getValue() {
        return mComboBox.getSelectedItem();
    }

}
