/*
 * Drives the form for adding a note to one order, identified by an accession number and patient
 * id. It moves the view model between three states: the new-note button, the form, and in transit.
 * Sending builds a note from the view model, runs the service call through a task manager and
 * shows the in-transit state. The result callback then either resets the form and notifies the
 * listener, or flags an error and shows the form again. When the enclosing tab closes, it reports
 * whether an unsent note must be saved or discarded.
 */
package com.syrobex.rwl.note;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.workflownote.PersonName;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ReadyToCloseCommand;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.noteservice.lib.NoteService1;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.Date;
import java.util.concurrent.Callable;

public class NewOrderNotePresenter {
    /**
     * Each presenter owns its own TaskManager, used only for add-note calls.
     */
    private final TaskManager mAddNoteTaskManager = new TaskManager();
    private final NoteService1 mNoteService;
    private final NewOrderNoteViewModel mNoteViewModel;
    private final String mAccessionNumber;
    private final String mPatientId;
    private final NewOrderNotePresenterListener mPresenterListener;

    public NewOrderNotePresenter(final NoteService dataService, final NewOrderNoteViewModel noteViewModel, final String accessionNumber, final String patientId,
            final NewOrderNotePresenterListener listener) {
        // The NoteService1 is fetched once here and reused for every note added.
        mNoteService = dataService.getNoteService1();
        mNoteViewModel = noteViewModel;
        mAccessionNumber = accessionNumber;
        mPatientId = patientId;
        mPresenterListener = listener;
    }

    public void showNewNoteForm() {
        setEditNoteState(NewOrderNoteViewModel.EditNoteState.SHOW_NEW_FORM);
    }

    public void addNewNote() {
        // Text, audience and alert flag are read from the view model at submit time, so later
        // edits do not reach the note being sent.
        Callable<WorkflowOrderNote> addNoteTask = createAddNoteTask(createNote(mNoteViewModel.getSelectedAudienceList(), mNoteViewModel.getNoteText(),
                mNoteViewModel.isNoteFlaggedAsAlert()));
        CallListener addNoteListener = createAddNoteListener();

        mAddNoteTaskManager.execute(addNoteTask, addNoteListener);
        // The view shows the in-transit state until the listener moves it either to the button or
        // back to the form.
        setEditNoteState(NewOrderNoteViewModel.EditNoteState.SHOW_IN_TRANSIT);
    }

    private WorkflowOrderNote createNote(final ImmutableList selectedAudienceList,
            final String orderNoteText, final boolean flaggedAsAlert) {
        // The id, the empty string field and the blank author name are sent as they are. The date
        // is the moment the note is built at submit.
        return new WorkflowOrderNote("", mAccessionNumber, mPatientId, orderNoteText, new Date(), "", new PersonName("", "", ""), flaggedAsAlert, selectedAudienceList);
    }

    public void cancelNewNote() {
        // The entered data is cleared before the button is shown, the same order used after a
        // successful add.
        mNoteViewModel.resetNoteData();
        setEditNoteState(NewOrderNoteViewModel.EditNoteState.SHOW_NEW_BUTTON);
    }

    private void setEditNoteState(NewOrderNoteViewModel.EditNoteState editNoteState) {
        mNoteViewModel.setEditNoteState(editNoteState);
    }

    private Callable<WorkflowOrderNote> createAddNoteTask(final WorkflowOrderNote orderNote) {
        return new Callable<WorkflowOrderNote>() {
            @Override
            public WorkflowOrderNote call() throws Exception {
                DebugUtilities.printTrace("Adding order note for accession number: " + mAccessionNumber);
                // The note built at submit time is captured here, so the task sends exactly that
                // snapshot.
                return mNoteService.addOrderNote(orderNote);
            }
        };
    }

    private CallListener createAddNoteListener() {
        return new CallAdapter<WorkflowOrderNote>() {
            @Override
            public void handleSuccess(final WorkflowOrderNote newOrderNote) {
                DebugUtilities.printTrace("Successfully added order note for accession number: " + mAccessionNumber);

                mNoteViewModel.resetNoteData();
                mNoteViewModel.setEditNoteState(NewOrderNoteViewModel.EditNoteState.SHOW_NEW_BUTTON);

                // The listener is told only after the view model is reset. It receives the
                // accession number, not the stored note.
                mPresenterListener.orderNoteAdded(mAccessionNumber);
            }

            @Override
            public void handleException(final Exception caughtException) {
                DebugUtilities.printWarning("Failed to add order note for accession number: " + mAccessionNumber);
                // The typed data is not reset on failure, so the form comes back with the user's
                // text and the error flag set.
                mNoteViewModel.setErrorAddingNote(true);
                mNoteViewModel.setEditNoteState(NewOrderNoteViewModel.EditNoteState.SHOW_NEW_FORM);
            }
        };
    }

    public Optional<ClosingMetadata> getClosingMetadata() {
        // There are three outcomes. A valid note gives metadata with a CloseCommand that can save
        // it. An invalid note with unsaved data gives non-ready metadata offering discard or
        // cancel. An invalid note with nothing unsaved gives absent, so closing is not held up.
        if (!mNoteViewModel.isValidNote()) {
            if (mNoteViewModel.hasUnsavedData()) {
                ReadyToCloseCommand readyToCloseCommand = createReadyToCloseCommand();
                return Optional.of(ClosingMetadata.createNonReadyToCloseMedatadata(ClosingMetadata.ClosingContext.ORDER_NOTE,
                        "There is an unsent order note.", readyToCloseCommand));
            } else { //no close requirements
                return Optional.absent();
            }
        }

        //at this point, we know that the note is valid and can be sent
        return Optional.of(new ClosingMetadata(ClosingMetadata.ClosingContext.ORDER_NOTE,
                "There is an unsent order note.", createCloseCommand()));
    }

    private ReadyToCloseCommand createReadyToCloseCommand() {
        return new ReadyToCloseCommand() {
            @Override
            public void close() {
                // Discarding only logs here; the view model data is left untouched.
                DebugUtilities.printTrace("Discarding changes to the order note for accession number " + mAccessionNumber);
            }

            @Override
            public void cancelWithAction() {
                // cancelWithAction behaves exactly like a plain cancel.
                cancel();
            }

            @Override
            public void cancel() {
                DebugUtilities.printTrace("Cancelling close of patient record tab. There are pending modifications to the order note for accession number "
                        + mAccessionNumber);
            }

            @Override
            public String[] getDialogOptionLabels() {
                // The labels come in this order: Discard, then Cancel.
                return new String[]{"Discard", "Cancel"};
            }
        };

    }

    private CloseCommand createCloseCommand() {
        return new CloseCommand() {
            @Override
            public void save() {
                // Validity is checked again at save time. If the note became invalid after
                // getClosingMetadata, checkState throws IllegalStateException and nothing is sent.
                Preconditions.checkState(mNoteViewModel.isValidNote());
                DebugUtilities.printTrace("Saving order note through CloseCommand. AccessionNumber=[" + mAccessionNumber + "]");
                // Saving uses the same path as a user send, so the add runs through the task
                // manager and the view shows the in-transit state.
                addNewNote();
            }

            @Override
            public void discard() {
                DebugUtilities.printTrace("Discaring order note through CloseCommand. AccessionNumber=[" + mAccessionNumber + "]");
            }

            @Override
            public void cancel() { //nothing to do
            }
        };
    }

    /**
     * Called once for each note added successfully, with the accession number of the order it
     * belongs to.
     */
    public interface NewOrderNotePresenterListener {
        public void orderNoteAdded(String accessionNumber);
    }
}
