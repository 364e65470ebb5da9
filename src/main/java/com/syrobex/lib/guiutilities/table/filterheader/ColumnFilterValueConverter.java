package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

/**
 * Interface through which the object providing GUI input (the {@link FilterHeader}) in the column head can find
 * the appropriate converter for the input through which the input can be translated into something meaningful by
 * the data label provider.
 *
 */
public interface ColumnFilterValueConverter {
	
	/**
	 * Return the converter for the column specified as an argument.
	 * 
	 * @param column the column to look up
	 * @return the value converter for the column specified as an argument.
	 */
	FilterValueConverter getConverter(GenericTableColumn column);

}
