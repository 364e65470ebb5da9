/*
 * Declares the fixed set of to-read worklist table columns as static GenericTableColumn constants,
 * each built by one of two private create overloads that tag the column with ToReadColumn.class
 * and a string key. Shared columns take their key from a CommonColumn constant's name(), while the
 * to-read-only ones use a literal string, and getAll then asks GenericTableColumnRegistry for the
 * columns filed under that same class.
 */
package com.syrobex.rwl.toread;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumnRegistry;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory.CommonColumn;

public class ToReadColumn {

	/**
	* *** for common columns, prefer these keys ***
	*
	*  PRIORITY           (combo box)
	*  ORGANIZATION       (combo box)
	*  ENTERING_ORGANIZATION       (text)
	*  MODALITY           (combo box)
	*  STUDY_DESCRIPTION  (text)
	*  REFERRING_DOCTOR   (text)
	*  PATIENT_CLASS	  (combo box)
	*  PATIENT_LOCATION   (combo box)
	*  PATIENT_NAME       (text)
	*  PATIENT_ID         (text)
	*  ACCESSION_NUMBER   (text)
	*  IMAGE_COUNT        (combo box)
	*  OBSERVATION_DATE   (date)
	*  SITE_CODE          (combo box)
	*  PATIENT_AGE        (date)
	*  PATIENT_INSURANCE_TYPE        (text)
	*/

	// ensure that all columns use different keys
	public static final GenericTableColumn STATE = create(CommonColumn.STATE);
	public static final GenericTableColumn PRIORITY = create(CommonColumn.PRIORITY);
	/**
	 * Literal keys and CommonColumn names end up as plain strings in one key space, so a literal
	 * here must not match the name() of any CommonColumn used in this class.
	 */
	public static final GenericTableColumn REPORTING_DOCTOR = create("REPORTING_DOCTOR");
	public static final GenericTableColumn OBSERVATION_DATE = create("OBSERVATION_DATE");
	public static final GenericTableColumn ORGANIZATION = create(CommonColumn.ORGANIZATION);
	public static final GenericTableColumn ENTERING_ORGANIZATION = create(CommonColumn.ENTERING_ORGANIZATION);
	public static final GenericTableColumn SITE_CODE = create(CommonColumn.SITE_CODE);
	public static final GenericTableColumn MODALITY = create(CommonColumn.MODALITY);
	public static final GenericTableColumn STUDY_DESCRIPTION = create(CommonColumn.STUDY_DESCRIPTION);
	public static final GenericTableColumn PATIENT_NAME = create(CommonColumn.PATIENT_NAME);
	public static final GenericTableColumn PATIENT_CLASS = create(CommonColumn.PATIENT_CLASS);
	public static final GenericTableColumn PATIENT_LOCATION = create(CommonColumn.PATIENT_LOCATION);
	public static final GenericTableColumn ACCESSION_NUMBER = create(CommonColumn.ACCESSION_NUMBER);
	public static final GenericTableColumn IMAGE_COUNT = create(CommonColumn.IMAGE_COUNT);
	public static final GenericTableColumn PATIENT_ID = create(CommonColumn.PATIENT_ID);
	public static final GenericTableColumn READING_GROUP = create(CommonColumn.READING_GROUP);
	public static final GenericTableColumn PATIENT_AGE = create(CommonColumn.PATIENT_AGE);

	public static final GenericTableColumn DATE_OF_BIRTH = create(CommonColumn.DATE_OF_BIRTH);

	public static final GenericTableColumn REFERRING_DOCTOR = create(CommonColumn.REFERRING_DOCTOR);
	public static final GenericTableColumn ACTUAL_OBSERVATION_DATE = create("ACTUAL_OBSERVATION_DATE");
	public static final GenericTableColumn COMPLETED_DATE = create("COMPLETED_DATE");
	public static final GenericTableColumn REQUESTED_DATE_TIME = create(CommonColumn.REQUESTED_DATE_TIME);
	public static final GenericTableColumn DUE_IN = create("DUE_IN");
	public static final GenericTableColumn PATIENT_INSURANCE_TYPE = create(CommonColumn.PATIENT_INSURANCE_TYPE);

	public static final GenericTableColumn LOCAL_STATE = create("LOCAL_STATE");

	public static final GenericTableColumn LOCK_OWNER = create("LOCK_OWNER");
	public static final GenericTableColumn LOCK_STATE = create("LOCK_STATE");

	/**
	 * Every column is filed under ToReadColumn.class, so the key given here is the only thing that
	 * tells two columns of this class apart.
	 */
	private static GenericTableColumn create(final String key) {
		return GenericTableColumn.create(ToReadColumn.class, key);
	}

	/**
	 * Looks up by ToReadColumn.class, the class every create call in this file passes; the list is
	 * raw, so callers must cast its elements to GenericTableColumn.
	 */
	public static ImmutableList getAll() {
		return GenericTableColumnRegistry.getAllColumns(ToReadColumn.class);
	}

	/**
	 * Uses the enum constant's name() as the key, so CommonColumn.PRIORITY gives the key
	 * "PRIORITY", and renaming an enum constant changes the column key here too.
	 */
	private static GenericTableColumn create(final CommonColumn commonColumn) {
		return GenericTableColumn.create(ToReadColumn.class, commonColumn.name());
	}
}
