/*
 * Declares the static GenericTableColumn identifiers for the study match table, each created from
 * this class and a key string. Renderers compare against these fields by reference. publicColumn
 * is an alias of scopeColumn, so both names denote one column object.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class StudyMatchColumns {
	public static final GenericTableColumn activeColumn = createColumn("ACTIVE");
	public static final GenericTableColumn scopeColumn = createColumn("SCOPE");
	/** The Public column is the scope one (the renderer shows its users icon). */
	public static final GenericTableColumn publicColumn = scopeColumn;
	public static final GenericTableColumn nameColumn = createColumn("NAME");
	public static final GenericTableColumn cadColumn = createColumn("CAD");
	public static final GenericTableColumn quadrantColumn = createColumn("QUADRANT");
	public static final GenericTableColumn descriptionColumn = createColumn("DESCRIPTION");
	public static final GenericTableColumn matchingRuleColumn = createColumn("MATCHING_RULE");
	public static final GenericTableColumn usdColumn = createColumn("USD");
	public static final GenericTableColumn procedureCodeColumn = createColumn("PROCEDURE_CODE");
	public static final GenericTableColumn studyDescriptionColumn = createColumn("STUDY_DESCRIPTION");

	/**
	 * Static fields initialize in declaration order, so scopeColumn must be declared before
	 * publicColumn reads it.
	 */
	private static GenericTableColumn createColumn(final String key_) {
		return GenericTableColumn.create(StudyMatchColumns.class, key_);
	}

}
