/*
 * Implements PatientRecordPanelExtender with every hook left empty, and confirmClosing returns an
 * empty immutable list. PatientRecordPanelExtender.NULL_INSTANCE is an instance of it, so callers
 * can hold an extender that contributes nothing instead of checking for null.
 */
package com.syrobex.rwl.feature;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;

import java.util.List;

/**
 * Patient record panel extender that does nothing.
 */
public class NullPatientRecordPanelExtender implements PatientRecordPanelExtender {

    /**
     * Leaves the table structure exactly as received.
     */
    @Override
    public void extendPatientOrderTableStructure(PatientOrderTableStructure patientOrderTableStructure) {
    }

    @Override
    public void extendPatientDescriptionDisplay(String headerColumn, Optional richTextOptional,
                                                PatientDescriptionDisplayContainer descriptionDisplayContainer) {
    }

    /**
     * Adds no component to the order display, whatever the current or selected flags are.
     */
    @Override
    public void extendPatientOrderDisplay(WorklistOrder order, boolean orderIsCurrent, boolean orderIsSelected,
                                          OrderDisplayContainer orderDisplay) {
    }

    /**
     * Subscribe to or start fetching here
     */
    @Override
    public void init(UniversalWorkflowItemId universalWorkflowItemId, PatientOrderTableInterface patientOrderTable) {
    }

    /**
     * Unsubscribe or close things here
     */
    @Override
    public void close() {
    }

    /**
     * Refresh the visual.
     */
    @Override
    public void refresh() {
    }

    /**
     * Returns an empty list, so in PatientRecordPanelExtenderList.confirmClosing it adds nothing
     * to the combined result.
     */
    @Override
    public ImmutableList confirmClosing() {
        return ImmutableList.of();
    }

    /**
     * Some orders have been added or removed
     */
    @Override
    public void patientOrdersUpdated(List orderItems) {
    }
}
