/*
 * Column identifier wrapping a string; create goes through the registry, so the same context and
 * identifier always yield the first instance registered for them.
 */
package com.syrobex.lib.guiutilities.table.generic;

public class GenericTableColumn {

	private final String mIdentifier;

	public static GenericTableColumn create(Object context, String identifier) {
		GenericTableColumn column = new GenericTableColumn(identifier);
		return GenericTableColumnRegistry.register(context, column);
	}

	private GenericTableColumn(String identifier) {
		mIdentifier = identifier;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	@Override
	public String toString() {
		return mIdentifier;
	}

}
