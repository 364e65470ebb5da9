/*
 * Describes one table column: its GenericTableColumn identifier, index, display name and value
 * class. Equality and hash code use only the identifier, so two instances that differ in index,
 * name or class still count as equal.
 */
package com.syrobex.lib.guiutilities.table.generic;

public class ColumnMetadata
{
	private final int mColumnIndex;
	private final String mColumnName;
	private final Class mValueClass;

	private final GenericTableColumn mColumn;

	public ColumnMetadata(final GenericTableColumn column, final int columnIndex, final String columnName, final Class valueClass)
	{
		mColumn = column;
		mColumnIndex = columnIndex;
		mColumnName = columnName;
		mValueClass = valueClass;
	}

	public GenericTableColumn getColumn()
	{
		return mColumn;
	}

	public int getColumnIndex()
	{
		return mColumnIndex;
	}

	public String getColumnName()
	{
		return mColumnName;
	}

	public Class getValueClass()
	{
		return mValueClass;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same single field as equals, keeping the two consistent; a null column hashes
		// to 31 (31 * 1 + 0).
		result = prime * result + (mColumn == null ? 0 : mColumn.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ColumnMetadata other = (ColumnMetadata) obj;
		if (mColumn == null)
		{
			if (other.mColumn != null)
			{
				return false;
			}
		}
		else if (!mColumn.equals(other.mColumn))
		{
			return false;
		}
		return true;
	}

}
