/*
 * Gives every PatientRecordPanelExtender method an empty default, so a subclass overrides only the
 * hooks it needs. The defaults add no table structure, no display content and no lifecycle
 * behaviour.
 */
package com.syrobex.rwl.feature;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;

import java.util.List;

public abstract class AbstractPatientRecordPanelExtender implements PatientRecordPanelExtender {
    @Override
    public void extendPatientOrderTableStructure(PatientOrderTableStructure patientOrderTableStructure) {
    }

    @Override
    public void extendPatientDescriptionDisplay(String userFullName, Optional localPatientId, PatientDescriptionDisplayContainer container) {
    }

    @Override
    public void extendPatientOrderDisplay(WorklistOrder worklistOrder, boolean selected, boolean redLetterUser, OrderDisplayContainer container) {
    }

    @Override
    public void init(UniversalWorkflowItemId universalWorkflowItemId, PatientOrderTableInterface patientOrderTableInterface) {
    }

    @Override
    public void close() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public ImmutableList confirmClosing() {
        // Returns an empty immutable list rather than null, so a caller can loop over the result
        // without a null check.
        return ImmutableList.of();
    }

    @Override
    public void patientOrdersUpdated(List worklistOrders) {
    }
}
