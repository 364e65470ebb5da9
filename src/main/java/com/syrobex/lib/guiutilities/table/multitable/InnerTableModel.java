/*
 * Pairs a table model with the name given to the slave table built from it.
 */
package com.syrobex.lib.guiutilities.table.multitable;

import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

public interface InnerTableModel {

	GenericTableModel getTableModel();

	String getName();

}
