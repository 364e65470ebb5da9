/*
 * Defines the seven column keys of the template management table as shared constants, each made
 * once from this class and its own name, and lists them for the code that builds filters and
 * editing rules per column.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class ManageTemplateColumn {

	public static final GenericTableColumn ACTIVE = createColumn("ACTIVE");

	public static final GenericTableColumn SCOPE = createColumn("SCOPE");

	public static final GenericTableColumn DISPLAY_NAME = createColumn("DISPLAY_NAME");

	public static final GenericTableColumn WORK_TYPE = createColumn("WORK_TYPE");

	public static final GenericTableColumn MODALITY = createColumn("MODALITY");

	public static final GenericTableColumn PROCEDURE_DESCRIPTION = createColumn("PROCEDURE_DESCRIPTION");

	public static final GenericTableColumn ORGANIZATION_CODE = createColumn("ORGANIZATION_CODE");

	/**
	 * Callers iterate columns in this order, and SCOPE comes last here even though it is declared
	 * second.
	 */
	public static List values() {
		return CollectionUtilities.finalList(ACTIVE, DISPLAY_NAME, WORK_TYPE, MODALITY, PROCEDURE_DESCRIPTION,
				ORGANIZATION_CODE, SCOPE);
	}

	private static GenericTableColumn createColumn(String name) {
		return GenericTableColumn.create(ManageTemplateColumn.class, name);
	}
}
