/*
 * Keeps a default visibility and a display name for each table column, both stored together by
 * addColumnInfo and read back per column. Lookups use the column object as the key, so they follow
 * GenericTableColumn's equals and hashCode.
 */
package com.syrobex.rwl.util;

import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.HashMap;
import java.util.Map;

public class ColumnInfo {
	/**
	 * Raw map from GenericTableColumn to ColumnExtendedInfo; adding the same column again replaces
	 * its earlier entry.
	 */
	private Map mColumnInfo = new HashMap();
	
	public void addColumnInfo(GenericTableColumn column, DefaultColumnVisibility columnVisibility, String columnDisplayName) {
		mColumnInfo.put(column, new ColumnExtendedInfo(columnVisibility, columnDisplayName));
	}
	
	/**
	 * The column must have been added first, because get returns null for an unknown column and
	 * the field is then read from null; isVisibleByDefault has the same requirement.
	 */
	public DefaultColumnVisibility getVisibility(GenericTableColumn column) {
		return ((ColumnExtendedInfo) mColumnInfo.get(column)).mColumnVisibility;
	}
	
	public boolean isVisibleByDefault(GenericTableColumn column) {
		return ((ColumnExtendedInfo) mColumnInfo.get(column)).mColumnVisibility == DefaultColumnVisibility.VISIBLE;
	}
	
	/**
	 * Unlike the visibility getters, this checks for the key first and returns null for a column
	 * that was never added.
	 */
	public String getDisplayName(GenericTableColumn column) {
		if(mColumnInfo.containsKey(column))
			return ((ColumnExtendedInfo) mColumnInfo.get(column)).mColumnDisplayName;
		else
			return null;
	}
	
	private static class ColumnExtendedInfo {
		public final DefaultColumnVisibility mColumnVisibility;
		public final String mColumnDisplayName;
		
		ColumnExtendedInfo(DefaultColumnVisibility columnVisiblity, String columnDisplayName) {
			mColumnVisibility = columnVisiblity;
			mColumnDisplayName = columnDisplayName;
		}
	}
}
