/*
 * Notified with a filter text field's document when its status changes.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import javax.swing.text.PlainDocument;

public interface FilterTextFieldListener {
    public void statusChanged(PlainDocument model);
}
