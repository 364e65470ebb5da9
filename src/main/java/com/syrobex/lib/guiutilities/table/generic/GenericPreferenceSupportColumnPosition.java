/*
 * Pairs a table column with a stored position and an optional width, ordered by position so
 * sorting gives the column order; positions 2 and 5 compare as -3.
 */
package com.syrobex.lib.guiutilities.table.generic;

import javax.swing.table.TableColumn;

public class GenericPreferenceSupportColumnPosition implements Comparable<GenericPreferenceSupportColumnPosition>
{
	private final int mPosition;
	final TableColumn mTableColumn;
	final Integer mWidth;

	public GenericPreferenceSupportColumnPosition(
			final TableColumn tableColumn,
			final int position,
			final Integer width)
	{
		mTableColumn = tableColumn;
		mPosition = position;
		mWidth = width;
	}

	@Override
	public int compareTo(final GenericPreferenceSupportColumnPosition other)
	{
		return mPosition - other.mPosition;
	}
}
