/*
 * Defines the five column identifiers of the to-sign table. Each is registered under this class,
 * keyed by its constant's own name.
 */
package com.syrobex.rwl.tosign.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class ToSignColumn {

	public static final GenericTableColumn PRIORITY = create("PRIORITY");
	public static final GenericTableColumn PATIENT_NAME = create("PATIENT_NAME");
	public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");
	public static final GenericTableColumn MODALITY = create("MODALITY");
	public static final GenericTableColumn PROCEDURE_DESCRIPTION = create("PROCEDURE_DESCRIPTION");

	/**
	 * Every column is tied to ToSignColumn.class, and ToSignTable passes the same class to its
	 * superclass.
	 */
	private static GenericTableColumn create(String name) {
		return GenericTableColumn.create(ToSignColumn.class, name);
	}
}
