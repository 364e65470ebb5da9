/*
 * Loads the most recent patient note and alert in the background and passes the outcome to a
 * PatientNoteViewModel. Each query cancels any tasks still in its TaskManager, submits a callable
 * that calls the underlying note service, and marks the model as loading. On success the call
 * listener hands the returned note and alert to the model; on failure it puts the model in its
 * error state. The four show methods only switch the model's note or alert display format and
 * start no query.
 */
package com.syrobex.rwl.note;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.noteservice.lib.NoteService1;
import com.syrobex.noteservice.lib.WorkflowPatientNoteAndAlert;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.concurrent.Callable;

public class PatientNotePresenter {
  private final TaskManager mTaskManager = new TaskManager();
  private final NoteService1 mNoteService;
  private final PatientNoteViewModel mNoteViewModel;

  /**
   * Only the NoteService1 obtained from the wrapper is kept; the wrapper itself is not stored.
   */
  public PatientNotePresenter(NoteService noteService1, PatientNoteViewModel viewModel) {
    mNoteService = noteService1.getNoteService1();
    mNoteViewModel = viewModel;
  }

  public void queryMostRecentPatientNoteAndAlert(final String patientId) {
    // Cancelling first stops tasks from earlier queries, for instance for another patient, before
    // the new one is submitted.
    cancelAllTasks();
    Callable callable = createCallable(patientId);
    CallListener listener = createCallListener(patientId);

    // The callable and listener are built for each query and capture patientId, so every trace
    // message names the patient being loaded.
    mTaskManager.execute(callable, listener);
    mNoteViewModel.setLoadingState();
  }

  private Callable createCallable(final String patientId) {
    return new Callable() {
      public WorkflowPatientNoteAndAlert call() throws Exception {
        DebugUtilities.printTrace(
            "Retrieving most recent patient note and alert for patient id: " + patientId);
        WorkflowPatientNoteAndAlert workflowPatientNoteAndAlert =
            mNoteService.getMostRecentPatientNoteAndAlert(patientId);
        return workflowPatientNoteAndAlert;
      }
    };
  }

  private CallListener createCallListener(final String patientId) {
    return new CallAdapter() {
      // The note and the alert both come from the one result, so the model receives them together
      // in a single call.
      public void handleSuccess(WorkflowPatientNoteAndAlert result) {
        DebugUtilities.printTrace(
            "Successfully retrieved most recent patient note and alert for patient id: " + patientId);
        mNoteViewModel.setPatientNoteAndAlert(result.getPatientNote(), result.getPatientAlert());
      }

      // On failure the exception is logged with the patient id and the model switches to its error
      // state; no note or alert is passed on.
      public void handleException(Exception e) {
        DebugUtilities.printException(
            "Failed to retrieve most recent patient note and alert for patient id: " + patientId, e);
        mNoteViewModel.setErrorState();

      }

      // The adapter reports results untyped; forward them to the typed handler.
      public void handleSuccess(Object result) {
        handleSuccess((WorkflowPatientNoteAndAlert) result);
      }
    };
  }

  public void showNoteSummary() {
    mNoteViewModel.setNoteDisplayFormat(PatientNoteViewModel.NoteDisplayFormat.SUMMARY);
  }

  public void showNoteDetails() {
    mNoteViewModel.setNoteDisplayFormat(PatientNoteViewModel.NoteDisplayFormat.DETAILS);
  }

  public void showAlertSummary() {
    mNoteViewModel.setAlertDisplayFormat(PatientNoteViewModel.NoteDisplayFormat.SUMMARY);
  }

  public void showAlertDetails() {
    mNoteViewModel.setAlertDisplayFormat(PatientNoteViewModel.NoteDisplayFormat.DETAILS);
  }

  public void cancelAllTasks() {
    mTaskManager.cancelTasks();
  }
}
