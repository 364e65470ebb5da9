/*
 * Immutable bundle of a column's default visibility, default ternary sort order and default width.
 * The width may be null when the column has no preset width.
 */
package com.syrobex.lib.guiutilities.table.generic;

public class ColumnDefault
{
	private final DefaultColumnVisibility mColumnVisibility;
	private final TernarySortOrder mTernarySortOrder;
	/**
	 * When this is null, the preference writer uses 0 as its fallback.
	 */
	private final Integer mWidth;

	public ColumnDefault(
			final DefaultColumnVisibility columnVisibility,
			final TernarySortOrder ternarySortOrder,
			final Integer width)
	{
		mColumnVisibility = columnVisibility;
		mTernarySortOrder = ternarySortOrder;
		mWidth = width;
	}

	public DefaultColumnVisibility getColumnVisibility()
	{
		return mColumnVisibility;
	}

	public TernarySortOrder getTernarySortOrder()
	{
		return mTernarySortOrder;
	}

	public Integer getWidth()
	{
		return mWidth;
	}

}
