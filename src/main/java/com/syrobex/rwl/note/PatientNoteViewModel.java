/*
 * Holds the state for a note panel: a loading state and two items, the note and the alert, each
 * with its own display format. Every loading state change goes through updateLoadingState, which
 * fires loadingStateChanged; each format change fires its own callback instead. Until setListener
 * is called, events go to a no-op listener, so the model can be filled before any view is
 * attached. Each load or reset replaces both items, which returns their formats to SUMMARY.
 */
package com.syrobex.rwl.note;

import com.google.common.base.Optional;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;

/**
 * Holds the patient's most recent note and alert, the loading state and how each is displayed,
 * for PatientNoteView, and notifies one listener on every change.
 */
public class PatientNoteViewModel {
  /**
   * Holds one listener only; setListener replaces the previous one instead of adding to it.
   */
  private PatientNoteViewModelListener mViewModelListener;
  private NoteLoadingState mLoadingState;
  private PatientNoteItem mPatientNoteItem;
  private PatientNoteItem mPatientAlertItem;

  public PatientNoteViewModel() {
    mViewModelListener = PatientNoteViewModelListener.NULL_INSTANCE;
    mLoadingState = NoteLoadingState.LOADING;
    // Both items start absent rather than null, so the item getters have something to return right
    // after construction.
    resetNoteItems();
  }

  private void resetNoteItems() {
    mPatientNoteItem = new PatientNoteItem(Optional.<WorkflowPatientNote>absent());
    mPatientAlertItem = new PatientNoteItem(Optional.<WorkflowPatientNote>absent());
  }

  public NoteLoadingState getLoadingState() {
    return mLoadingState;
  }

  /**
   * Entering LOADING or ERROR clears the previous note and alert.
   */
  public void setLoadingState() {
    // The items are replaced before the listener fires, so the callback already sees empty items.
    resetNoteItems();
    updateLoadingState(NoteLoadingState.LOADING);
  }

  public void setErrorState() {
    resetNoteItems();
    updateLoadingState(NoteLoadingState.ERROR);
  }

  private void updateLoadingState(NoteLoadingState noteLoadingState) {
    mLoadingState = noteLoadingState;
    mViewModelListener.loadingStateChanged();
  }

  /**
   * Both start in SUMMARY.
   */
  public void setPatientNoteAndAlert(Optional<WorkflowPatientNote> patientNote,
      Optional<WorkflowPatientNote> patientAlert) {
    // The items are set before the state change is announced, so loadingStateChanged can read the
    // new note and alert.
    mPatientNoteItem = new PatientNoteItem(patientNote);
    mPatientAlertItem = new PatientNoteItem(patientAlert);
    updateLoadingState(NoteLoadingState.LOADED);
  }

  public PatientNoteItem getPatientNoteItem() {
    return mPatientNoteItem;
  }

  public PatientNoteItem getPatientAlertItem() {
    return mPatientAlertItem;
  }

  public void setNoteDisplayFormat(NoteDisplayFormat displayFormat) {
    // Changes the current item in place. The next load or reset builds new items and so drops this
    // format.
    mPatientNoteItem.mDisplayFormat = displayFormat;
    mViewModelListener.noteDisplayFormatChanged();
  }

  public void setAlertDisplayFormat(NoteDisplayFormat displayFormat) {
    mPatientAlertItem.mDisplayFormat = displayFormat;
    mViewModelListener.alertDisplayFormatChanged();
  }

  public void setListener(PatientNoteViewModelListener listener) {
    mViewModelListener = listener;
  }

  public enum NoteLoadingState {
    LOADING, LOADED, ERROR
  }

  public enum NoteDisplayFormat {
    SUMMARY, DETAILS
  }

  /**
   * A note, if there is one, and how it is displayed.
   */
  public static class PatientNoteItem {
    private final Optional<WorkflowPatientNote> mPatientNote;
    private NoteDisplayFormat mDisplayFormat = NoteDisplayFormat.SUMMARY;

    PatientNoteItem(Optional<WorkflowPatientNote> patientNote) {
      mPatientNote = patientNote;
    }

    public Optional<WorkflowPatientNote> getPatientNote() {
      return mPatientNote;
    }

    public NoteDisplayFormat getDisplayFormat() {
      return mDisplayFormat;
    }
  }

  public interface PatientNoteViewModelListener {
    /**
     * No-op default, so the model can fire events without checking whether a listener is set.
     */
    public static final PatientNoteViewModelListener NULL_INSTANCE = new PatientNoteViewModelListener() {
      public void loadingStateChanged() {
      }

      public void noteDisplayFormatChanged() {
      }

      public void alertDisplayFormatChanged() {
      }
    };

    void loadingStateChanged();

    void noteDisplayFormatChanged();

    void alertDisplayFormatChanged();
  }
}
