/*
 * Sets out the hooks through which code extends a patient record panel. Per the comments in
 * NullPatientRecordPanelExtender, init is where an extender subscribes or starts fetching and
 * close is where it unsubscribes. In between come the extend methods, refresh and
 * patientOrdersUpdated. confirmClosing reports items to check before closing.
 */
package com.syrobex.rwl.feature;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;

import java.util.List;

public interface PatientRecordPanelExtender {
    /**
     * A shared extender that does nothing, for use where no extension is configured.
     */
    @SuppressWarnings("checkstyle:all")
    PatientRecordPanelExtender NULL_INSTANCE = new NullPatientRecordPanelExtender();

    @SuppressWarnings("checkstyle:HiddenField")
    void extendPatientOrderTableStructure(PatientOrderTableStructure patientOrderTableStructure);

    @SuppressWarnings("checkstyle:HiddenField")
    void extendPatientDescriptionDisplay(String headerColumn, Optional richTextOptional,
                                         PatientDescriptionDisplayContainer descriptionDisplayContainer);

    @SuppressWarnings("checkstyle:HiddenField")
    void extendPatientOrderDisplay(WorklistOrder order, boolean orderIsCurrent, boolean orderIsSelected,
                                   OrderDisplayContainer orderDisplay);

    @SuppressWarnings("checkstyle:HiddenField")
    void init(UniversalWorkflowItemId universalWorkflowItemId, PatientOrderTableInterface patientOrderTable);

    void close();

    void refresh();

    /**
     * Returns a raw list. PatientRecordPanelExtenderList concatenates the lists of all wrapped
     * extenders into one.
     */
    ImmutableList confirmClosing();

    void patientOrdersUpdated(List orderItems);
}
