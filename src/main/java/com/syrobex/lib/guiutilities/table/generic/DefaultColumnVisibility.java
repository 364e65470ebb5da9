/*
 * Whether a column is shown when no saved visibility preference exists.
 */
package com.syrobex.lib.guiutilities.table.generic;

public enum DefaultColumnVisibility
{
	VISIBLE,
	NOT_VISIBLE;
}
