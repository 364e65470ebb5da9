package com.syrobex.lib.guiutilities.table.filterheader;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Map;

/**
 * An implementation of the {@link ColumnFilterValueConverter} interface that maintains a private map
 * of the column - value converter relations.  If none is specified in the map, it falls back to the
 * one supplied as a construction parameter (if any).
 * 
 */
public class ColumnFilterValueConverterMap implements ColumnFilterValueConverter {

	/**
	 * Shared by every instance, used when neither the map nor the copied converter applies.
	 */
	private static final FilterValueConverter FALLBACK_FILTER_VALUE_CONVERTER = new GenericFilterValueConverter();

	private final Map mColumnFilterValueConverters;
	
	/**
	 * Optional converter consulted for columns with no entry in the map; null means the shared
	 * fallback is used.
	 */
	private final ColumnFilterValueConverter mCopyColumnFilterValueConverter;
	
	public ColumnFilterValueConverterMap() {
		mColumnFilterValueConverters = Maps.newHashMap();
		mCopyColumnFilterValueConverter = null;
	}
	
	public ColumnFilterValueConverterMap(ColumnFilterValueConverter copyColumnFilterValueConverter) {
		mColumnFilterValueConverters = Maps.newHashMap();
		mCopyColumnFilterValueConverter = copyColumnFilterValueConverter;
	}

	public void putFilterValueConverter(GenericTableColumn column, FilterValueConverter filterValueConverter) {
		mColumnFilterValueConverters.put(column, filterValueConverter);
	}
	
	public FilterValueConverter getConverter(GenericTableColumn column) {
		// A column mapped to null is treated like an unmapped column and falls through to the next
		// lookup.
		FilterValueConverter converter = (FilterValueConverter) mColumnFilterValueConverters.get(column);
		if (converter != null) {
			return converter;
		} 
		if (mCopyColumnFilterValueConverter == null) {
			return FALLBACK_FILTER_VALUE_CONVERTER;
		}
		// Whatever the copied converter returns is passed on as is, including null.
		return mCopyColumnFilterValueConverter.getConverter(column);
		
	}
}
