/*
 * Called by RefreshAction to have the implementor reload its results.
 */
package com.syrobex.lib.desktoputilities.table;

public interface TableCallback {
	void refreshResults();
}
