/*
 * Defines the fixed set of table columns for the overview worklist as shared constants. Each
 * constant is registered under OverviewColumn.class through GenericTableColumn.create, so getAll
 * can later fetch every column registered for this class from GenericTableColumnRegistry. Most
 * constants reuse the name of a CommonColumn value, while STUDY_DATE, COMPLETED_DATE and
 * OBSERVATION_DATE are named by plain strings.
 */
package com.syrobex.rwl.overview;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumnRegistry;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory.CommonColumn;

public class OverviewColumn {
	public static final GenericTableColumn STATE = create(CommonColumn.STATE);
	public static final GenericTableColumn IMPRESSION = create(CommonColumn.IMPRESSION);
	public static final GenericTableColumn PRIORITY = create(CommonColumn.PRIORITY);
	/**
	 * Named by a plain string instead of a CommonColumn value, but registered the same way as the
	 * CommonColumn-based constants.
	 */
	public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");
	public static final GenericTableColumn ORGANIZATION = create(CommonColumn.ORGANIZATION);
	public static final GenericTableColumn SITE_CODE = create(CommonColumn.SITE_CODE);
	public static final GenericTableColumn MODALITY = create(CommonColumn.MODALITY);
	public static final GenericTableColumn STUDY_DESCRIPTION = create(CommonColumn.STUDY_DESCRIPTION);
	public static final GenericTableColumn PATIENT_NAME = create(CommonColumn.PATIENT_NAME);
	public static final GenericTableColumn PATIENT_LOCATION = create(CommonColumn.PATIENT_LOCATION);
	public static final GenericTableColumn ACCESSION_NUMBER = create(CommonColumn.ACCESSION_NUMBER);
	public static final GenericTableColumn IMAGE_COUNT = create(CommonColumn.IMAGE_COUNT);
	public static final GenericTableColumn PATIENT_ID = create(CommonColumn.PATIENT_ID);
	public static final GenericTableColumn PATIENT_AGE = create(CommonColumn.PATIENT_AGE);
	public static final GenericTableColumn DATE_OF_BIRTH = create(CommonColumn.DATE_OF_BIRTH);
	public static final GenericTableColumn REFERRING_DOCTOR = create(CommonColumn.REFERRING_DOCTOR);
	public static final GenericTableColumn COMPLETED_DATE = create("COMPLETED_DATE");
	public static final GenericTableColumn OBSERVATION_DATE = create("OBSERVATION_DATE");
	public static final GenericTableColumn REQUESTED_DATE_TIME = create(CommonColumn.REQUESTED_DATE_TIME);

	private static GenericTableColumn create(String columnName) {
		return GenericTableColumn.create(OverviewColumn.class, columnName);
	}

	/**
	 * Uses the enum constant's name() as the column name, so CommonColumn.PRIORITY registers a
	 * column named PRIORITY under this class.
	 */
	private static GenericTableColumn create(CommonColumn column) {
		return GenericTableColumn.create(OverviewColumn.class, column.name());
	}

	/**
	 * Returns the columns the registry holds for OverviewColumn.class, which include those created
	 * by the constants above once this class has been initialized.
	 */
	@SuppressWarnings("unchecked")
	public static ImmutableList<GenericTableColumn> getAll() {
		return GenericTableColumnRegistry.getAllColumns(OverviewColumn.class);
	}
}
