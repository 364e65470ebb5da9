/*
 * Declares the column keys of the patient order table as shared constants, each built once when
 * the class loads through the one factory below.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class PatientOrderColumn {
    public static final GenericTableColumn RELEVANT_PRIOR = create("RELEVANT_PRIOR");
    public static final GenericTableColumn STATE = create("STATE");
    public static final GenericTableColumn STUDY_DESCRIPTION = create("STUDY_DESCRIPTION");
    public static final GenericTableColumn MODALITY = create("MODALITY");
    public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");
    public static final GenericTableColumn BODY_PART = create("BODY_PART");
    public static final GenericTableColumn OBSERVATION_DATE = create("OBSERVATION_DATE");
    public static final GenericTableColumn COMPLETED_DATE = create("COMPLETED_DATE");
    public static final GenericTableColumn REQUESTED_DATE_TIME = create("REQUESTED_DATE_TIME");
    public static final GenericTableColumn NORMALIZED_MODALITY = create("NORMALIZED_MODALITY");
    public static final GenericTableColumn NORMALIZED_CODE = create("NORMALIZED_CODE");

    /**
     * Delegates to GenericTableColumn.create with this class as the owner, so each column is
     * identified by this class together with its string name; every name string here matches its
     * constant's name, and a new column follows the same pattern.
     */
    public static GenericTableColumn create(final String name) {
        return GenericTableColumn.create(PatientOrderColumn.class, name);
    }
}
