/*
 * Lets callers read the table's selected signing item or items.
 */
package com.syrobex.rwl.tosign.table;

import com.syrobex.datamodels.signing.SigningItem;

import java.util.List;

public interface ToSignSelection {

	public SigningItem getSelectedItem();

	public List getSelectedItems();
}
