/*
 * Combines several PatientRecordPanelExtender instances into one and forwards each interface call
 * to every wrapped extender, in list order, with the same arguments. The only state is the list
 * given to the constructor, which is kept as passed. confirmClosing is the one method that merges
 * results. An exception from one extender ends the loop, so the extenders after it in the list are
 * not called for that method.
 */
package com.syrobex.rwl.feature;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;

import java.util.List;

public class PatientRecordPanelExtenderList implements PatientRecordPanelExtender {

    /**
     * List order sets the order in which every hook reaches the extenders, and it is the same for
     * all methods.
     */
    private final ImmutableList<PatientRecordPanelExtender> mExtenders;

    public PatientRecordPanelExtenderList(ImmutableList<PatientRecordPanelExtender> orderDisplayExtenders) {
        // Stores the given ImmutableList as is; because it is immutable, the set of extenders
        // cannot change later.
        mExtenders = orderDisplayExtenders;
    }

    @Override
    public void extendPatientOrderTableStructure(PatientOrderTableStructure patientOrderTableStructure) {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            // Every extender gets the same structure object, one after another, in list order.
            orderDisplayExtender.extendPatientOrderTableStructure(patientOrderTableStructure);
        }
    }

    @Override
    public void extendPatientDescriptionDisplay(String headerColumn, Optional richTextOptional,
                                                PatientDescriptionDisplayContainer descriptionDisplayContainer) {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            // The Optional and the container are passed through unchanged to each extender.
            orderDisplayExtender.extendPatientDescriptionDisplay(headerColumn, richTextOptional, descriptionDisplayContainer);
        }
    }

    @Override
    public void extendPatientOrderDisplay(WorklistOrder order, boolean orderIsCurrent, boolean orderIsSelected,
                                 OrderDisplayContainer orderDisplay) {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            orderDisplayExtender.extendPatientOrderDisplay(order, orderIsCurrent, orderIsSelected, orderDisplay);
        }
    }

    @Override
    public void init(UniversalWorkflowItemId universalWorkflowItemId, PatientOrderTableInterface patientOrderTable) {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            // Each extender is initialised with the same item id and order table.
            orderDisplayExtender.init(universalWorkflowItemId, patientOrderTable);
        }
    }

    @Override
    public void close() {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            // Closes extenders in the order they were listed.
            orderDisplayExtender.close();
        }
    }

    @Override
    public void refresh() {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            orderDisplayExtender.refresh();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ImmutableList confirmClosing() {
        // Concatenates each extender's list in list order. For example, lists [a] and [b, c] give
        // [a, b, c], and extenders that all return empty lists give an empty list.
        ImmutableList.Builder result = ImmutableList.builder();
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            result.addAll(orderDisplayExtender.confirmClosing());
        }
        return result.build();
    }

    @Override
    public void patientOrdersUpdated(List orderItems) {
        for (PatientRecordPanelExtender orderDisplayExtender : mExtenders) {
            // The same orderItems list object is handed to every extender.
            orderDisplayExtender.patientOrdersUpdated(orderItems);
        }
    }
}
