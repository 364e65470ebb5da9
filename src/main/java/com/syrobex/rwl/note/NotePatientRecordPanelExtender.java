/*
 * Adds note displays to a patient record: a patient-level note view in the description area and an
 * order note panel for each displayed order. One PatientNoteViewModel and one presenter are shared
 * by every description view built here, while the order panels come from an OrderNotePanelManager.
 * refresh and close both cancel the patient presenter's tasks and reset the manager, and
 * confirmClosing passes the question to the manager.
 */
package com.syrobex.rwl.note;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientDescriptionDisplayContainer;

public class NotePatientRecordPanelExtender extends AbstractPatientRecordPanelExtender
{
    public static final String TITLE = "Notes";
    
    /**
     * Shared by every view built in extendPatientDescriptionDisplay, so all of them show the same
     * patient note state.
     */
    private final PatientNoteViewModel mPatientNoteViewModel = new PatientNoteViewModel();
    private final PatientNotePresenter mPatientNotePresenter;

    private final OrderNotePanelManager mOrderNotePanelManager;

    public NotePatientRecordPanelExtender(NoteService noteService, boolean noteEditingAllowed)
    {
        mPatientNotePresenter = new PatientNotePresenter(noteService, mPatientNoteViewModel);

        // The editing permission goes only to the order note panels.
        mOrderNotePanelManager = new OrderNotePanelManager(noteService, noteEditingAllowed);
    }

    @Override
    public void extendPatientDescriptionDisplay(String patientId, Optional orderOption,
            PatientDescriptionDisplayContainer container)
    {
        PatientNoteView patientNoteView = new PatientNoteView(mPatientNoteViewModel, mPatientNotePresenter);
        container.addComponent(patientNoteView.getComponent());

        // A new view is built on each call, and then the query for this patient id is started.
        mPatientNotePresenter.queryMostRecentPatientNoteAndAlert(patientId);
    }

    @Override
    public void extendPatientOrderDisplay(WorklistOrder retrievedOrder, boolean isPrimaryOrder,
            boolean displayContainsMultipleOrders, OrderDisplayContainer container)
    {
        String accessionNumber = retrievedOrder.getAccessionNumber();
        String patientId = retrievedOrder.getPatient().getPatientId();
        // Adds the panel for this accession number and patient under the "Notes" title.
        container.addComponent(mOrderNotePanelManager.getNotePanel(accessionNumber, patientId), TITLE);
    }

    @Override
    public void refresh()
    {
        reset();
    }

    @Override
    public ImmutableList<ClosingMetadata> confirmClosing()
    {
        return mOrderNotePanelManager.confirmClosing();
    }

    @Override
    public void close()
    {
        reset();
    }

    /**
     * Used by both refresh and close.
     */
    private void reset()
    {
        mPatientNotePresenter.cancelAllTasks();
        mOrderNotePanelManager.reset();
    }

}
