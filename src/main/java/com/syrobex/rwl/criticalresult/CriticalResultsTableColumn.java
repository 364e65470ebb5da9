/*
 * Declares the columns of the critical-results table as GenericTableColumn constants tied to this
 * class. Columns shared with the to-do table take their name from the CommonColumn constant's
 * name(), the rest from string literals, and getAll asks the registry for every column created
 * against this class.
 */
package com.syrobex.rwl.criticalresult;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumnRegistry;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory.CommonColumn;

public class CriticalResultsTableColumn {

    /**
     * The name comes from CommonColumn.STATE, so this column is named "STATE", not "ORDER_STATUS";
     * ORDER_PRIORITY likewise gets "PRIORITY".
     */
    public static final GenericTableColumn ORDER_STATUS = create(CommonColumn.STATE);
    /**
     * Columns with string literals exist only for this table, such as status, due time, priority
     * level and finding.
     */
    public static final GenericTableColumn CRITICAL_RESULT_STATUS = create("CRITICAL_RESULT_STATUS");
    public static final GenericTableColumn DUE_IN = create("DUE_IN");
    public static final GenericTableColumn PRIORITY_LEVEL = create("PRIORITY_LEVEL");

    public static final GenericTableColumn FINDING = create("FINDING");

    public static final GenericTableColumn PATIENT_NAME = create(CommonColumn.PATIENT_NAME);
    public static final GenericTableColumn PATIENT_ID = create(CommonColumn.PATIENT_ID);
    public static final GenericTableColumn ACCESSION_NUMBER = create(CommonColumn.ACCESSION_NUMBER);
    public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");
    public static final GenericTableColumn MODALITY = create(CommonColumn.MODALITY);
    public static final GenericTableColumn STUDY_DESCRIPTION = create(CommonColumn.STUDY_DESCRIPTION);
    public static final GenericTableColumn ASSIGNED_TO = create("ASSIGNED_TO");
    public static final GenericTableColumn ORDER_PRIORITY = create(CommonColumn.PRIORITY);
    public static final GenericTableColumn ORGANIZATION = create(CommonColumn.ORGANIZATION);
    public static final GenericTableColumn ENTERING_ORGANIZATION = create(CommonColumn.ENTERING_ORGANIZATION);
    public static final GenericTableColumn SITE_CODE = create(CommonColumn.SITE_CODE);
    public static final GenericTableColumn PATIENT_CLASS = create(CommonColumn.PATIENT_CLASS);
    public static final GenericTableColumn PATIENT_LOCATION = create(CommonColumn.PATIENT_LOCATION);
    public static final GenericTableColumn READING_GROUP = create(CommonColumn.READING_GROUP);
    public static final GenericTableColumn PATIENT_AGE = create(CommonColumn.PATIENT_AGE);
    public static final GenericTableColumn DATE_OF_BIRTH = create(CommonColumn.DATE_OF_BIRTH);
    public static final GenericTableColumn REFERRING_DOCTOR = create(CommonColumn.REFERRING_DOCTOR);
    public static final GenericTableColumn REQUESTED_DATE_TIME = create(CommonColumn.REQUESTED_DATE_TIME);
    public static final GenericTableColumn PATIENT_INSURANCE_TYPE = create(CommonColumn.PATIENT_INSURANCE_TYPE);

    /**
     * Uses the literal as the column name, always under this class as owner.
     */
    private static GenericTableColumn create(String name) {
        return GenericTableColumn.create(CriticalResultsTableColumn.class, name);
    }

    /**
     * Uses the enum constant's name() so shared columns keep the same name string as in
     * CommonColumn.
     */
    private static GenericTableColumn create(CommonColumn column) {
        return GenericTableColumn.create(CriticalResultsTableColumn.class, column.name());
    }

    /**
     * Calling this static method initializes the class first, so every constant above has been
     * created before the registry is queried.
     */
    public static ImmutableList<GenericTableColumn> getAll() {
        return GenericTableColumnRegistry.getAllColumns(CriticalResultsTableColumn.class);
    }

}
