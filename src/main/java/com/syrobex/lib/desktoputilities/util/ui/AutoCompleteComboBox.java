package com.syrobex.lib.desktoputilities.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * A combo box that completes what the user types to the first matching item. The item the user
 * settles on (by closing the list or pressing enter) goes to the item selector, once.
 */
public class AutoCompleteComboBox extends JComboBox {

    private final ItemSelector mItemSelector;
    private Object mChosenItem;

    public AutoCompleteComboBox(ItemSelector itemSelector) {
        mItemSelector = itemSelector;
        AutoCompleteDecorator.decorate(this);
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Remembers the item as the list opens, so closing it without a change reports
                // nothing.
                mChosenItem = getSelectedItem();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                chooseSelectedItem();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only editing and pressing enter fires "comboBoxEdited". Selection changes in the
                // list are reported when it closes.
                if ("comboBoxEdited".equals(e.getActionCommand())) {
                    chooseSelectedItem();
                }
            }
        });
    }

    private void chooseSelectedItem() {
        Object item = getSelectedItem();
        // Compared by identity, so an item reported by enter and then by closing the list goes out
        // once.
        if (item != null && item != mChosenItem) {
            mChosenItem = item;
            mItemSelector.itemSelected(item);
        }
    }

    /**
     * Told of the item the user chose.
     */
    public interface ItemSelector {
        void itemSelected(Object item);
    }
}
