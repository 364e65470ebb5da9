/*
 * Four shared table column identifiers, each made once when the class loads by
 * GenericTableColumn.create from this class and a fixed name.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class TableColumns
{
	public static final GenericTableColumn NAME_COLUMN = createColumn("NAME");
	public static final GenericTableColumn RESOLUTION_COLUMN = createColumn("RESOLUTION");
	public static final GenericTableColumn POSITION_COLUMN = createColumn("POSITION");
	public static final GenericTableColumn PIXEL_PITCH_COLUMN = createColumn("PIXEL_PITCH");

	private static GenericTableColumn createColumn(String colName)
	{
		return GenericTableColumn.create(TableColumns.class, colName);
	} 
}
