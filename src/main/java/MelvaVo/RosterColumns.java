/*
 * Declares the column keys for the roster table, each created once at class load from
 * RosterColumns.class and a string key. RosterTableStructure passes these constants to addColumn
 * to identify its columns. Every key string differs, so each constant names a separate column.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class RosterColumns  {

	public static final GenericTableColumn PRESENCE_COLUMN = createColumnKey("PRESENCE");
	public static final GenericTableColumn NAME_COLUMN   = createColumnKey("NAME");
        public static final GenericTableColumn JID_COLUMN   = createColumnKey("JID");
	public static final GenericTableColumn DEPARTMENT_COLUMN       = createColumnKey("DEPARTMENT");
	public static final GenericTableColumn SPECIALTY_COLUMN        = createColumnKey("SPECIALTY");
	public static final GenericTableColumn LOCATION_COLUMN         = createColumnKey("LOCATION");
	public static final GenericTableColumn PHONE_PERSONAL_COLUMN   = createColumnKey("PHONE_PERSONAL");
	public static final GenericTableColumn PHONE_LOCATION_COLUMN   = createColumnKey("PHONE-LOCATION");
        public static final GenericTableColumn EMAIL_COLUMN       = createColumnKey("EMAIL");
	public static final GenericTableColumn ENTRY_INFO_COLUMN       = createColumnKey("ENTRY_INFO");


	private static GenericTableColumn createColumnKey(final String key) {
		return GenericTableColumn.create(RosterColumns.class, key);
	}
}
