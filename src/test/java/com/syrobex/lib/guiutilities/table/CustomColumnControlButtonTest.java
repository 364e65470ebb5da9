/*
 * Checks that the column control button, built on the event thread for a three-row, two-column
 * table, gives a popup.
 */
package com.syrobex.lib.guiutilities.table;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

class CustomColumnControlButtonTest {

    @Test
    void buildsItsOwnPopup() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CustomColumnControlButton button = new CustomColumnControlButton(new JXTable(3, 2));
            assertNotNull(button.getColumnControlPopup());
        });
    }
}
