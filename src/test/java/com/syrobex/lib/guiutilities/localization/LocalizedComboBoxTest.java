package com.syrobex.lib.guiutilities.localization;

import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LocalizedComboBoxTest {

    /** An empty combo box has no selection, which its renderer is given as null. */
    @Test
    void paintsAnEmptyComboBox() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            LocalizedComboBox comboBox = new LocalizedComboBox(new LocalizedObject[0]);
            assertNull(comboBox.getSelectedItem());
            // Index -1 and a null value are what the renderer gets when nothing is selected; the
            // call must not throw.
            comboBox.getRenderer().getListCellRendererComponent(new JList(), null, -1, false, false);
        });
    }
}
