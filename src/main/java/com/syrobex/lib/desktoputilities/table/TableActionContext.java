/*
 * Hands actions a dialog parent, the table selection and a refresh callback.
 */
package com.syrobex.lib.desktoputilities.table;

import javax.swing.JComponent;

public interface TableActionContext {

	JComponent getComponentToUseAsDialogParent();

	TableSelection getTableSelection();

	TableCallback getTableCallback();
}
