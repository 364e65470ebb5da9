/*
 * Defines the column set of the in-progress worklist table as constants, each built by
 * `GenericTableColumn.create` against `InProgressColumn.class` and a column name. Most names are
 * taken from `CommonColumn` constants shared with the to-do table. A few (`REPORTING_DOCTOR`,
 * `STUDY_DATE`, `OBSERVATION_DATE`, `LOCAL_STATE`, `LOCK_OWNER`, `LOCK_STATE`) are given as
 * literal strings. `getAll` asks `GenericTableColumnRegistry` for the columns held under this
 * class.
 */
package com.syrobex.rwl.inprogress;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumnRegistry;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory.CommonColumn;

public class InProgressColumn {

    public static final GenericTableColumn STATE = create(CommonColumn.STATE);

    public static final GenericTableColumn PRIORITY = create(CommonColumn.PRIORITY);

    /**
     * The literal name here must match the key the filter and match-converter classes look up,
     * because no `CommonColumn` constant ties it to the shared to-do columns.
     */
    public static final GenericTableColumn REPORTING_DOCTOR = create("REPORTING_DOCTOR");

    public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");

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

    public static final GenericTableColumn OBSERVATION_DATE = create("OBSERVATION_DATE");

    public static final GenericTableColumn REQUESTED_DATE_TIME = create(CommonColumn.REQUESTED_DATE_TIME);

    public static final GenericTableColumn PATIENT_INSURANCE_TYPE = create(CommonColumn.PATIENT_INSURANCE_TYPE);

    public static final GenericTableColumn LOCAL_STATE = create("LOCAL_STATE");

    public static final GenericTableColumn LOCK_OWNER = create("LOCK_OWNER");

    public static final GenericTableColumn LOCK_STATE = create("LOCK_STATE");

    /**
     * Both overloads bind the column to `InProgressColumn.class`, so an equal name under another
     * owner class yields a separate column.
     */
    private static GenericTableColumn create(String columnName) {
        return GenericTableColumn.create(InProgressColumn.class, columnName);
    }

    /**
     * The column name is the enum constant's `name()`, so `CommonColumn.STATE` produces the name
     * "STATE"; renaming an enum constant silently renames the column.
     */
    private static GenericTableColumn create(CommonColumn column) {
        return GenericTableColumn.create(InProgressColumn.class, column.name());
    }

    /**
     * Calling this static method first initialises the class, so every constant above has been
     * created before the registry is queried.
     */
    public static ImmutableList getAll() {
        return GenericTableColumnRegistry.getAllColumns(InProgressColumn.class);
    }
}
