/*
 * Holds the ordered inner table models and the shared table structure behind a multi-table.
 * GenericMultiTable.rebuildTables shows NO_ROWS when the list is empty, and clear must run on the
 * event dispatch thread.
 */
package com.syrobex.lib.guiutilities.table.multitable;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericMultiTableModel {

	private final List  mInnerModels = new ArrayList();
	private final GenericTableStructure mTableStructure;

	public GenericMultiTableModel(GenericTableStructure tableStructure) {
		mTableStructure = tableStructure;
	}

	public void addInnerModel(InnerTableModel innerModel) {
		mInnerModels.add(innerModel);
	}

	public GenericTableStructure getTableStructure() {
		return mTableStructure;
	}

	public boolean isEmpty() {
		return mInnerModels.isEmpty();
	}

	public List getInnerModels() {
		// Returns the field itself, so changes made through the returned list affect this model.
		return mInnerModels;
	}

	public void clear() {
		EventQueueUtilities.ensureEventDispatcherThread();

		mInnerModels.clear();
	}

}
