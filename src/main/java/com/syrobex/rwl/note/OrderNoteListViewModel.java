/*
 * Holds the loading state and the current order notes for a note list and tells one listener after
 * every state change. It starts in LOADING with an empty list and a do-nothing listener, so
 * changes made before setListener reach no one. setLoadingState and setErrorState clear the notes
 * before switching state, while setOrderNotes stores the given list and switches to LOADED.
 */
package com.syrobex.rwl.note;

import com.google.common.collect.ImmutableList;

public class OrderNoteListViewModel {
  private OrderNoteListViewModelListener mViewModelListener;
  private ImmutableList mOrderNotes;
  private NoteLoadingState mLoadingState;

  public OrderNoteListViewModel() {
    mViewModelListener = OrderNoteListViewModelListener.NULL_INSTANCE;
    mLoadingState = NoteLoadingState.LOADING;
    resetNoteItems();
  }

  private void resetNoteItems() {
    mOrderNotes = ImmutableList.of();
  }

  public NoteLoadingState getLoadingState() {
    return mLoadingState;
  }

  public void setLoadingState() {
    resetNoteItems();
    updateLoadingState(NoteLoadingState.LOADING);
  }

  public void setErrorState() {
    resetNoteItems();
    updateLoadingState(NoteLoadingState.ERROR);
  }

  /**
   * The state is assigned before the listener runs, so the callback reads the new state. The
   * listener fires even when the state is unchanged, for example on two LOADED updates in a row.
   */
  private void updateLoadingState(NoteLoadingState noteLoadingState) {
    mLoadingState = noteLoadingState;
    mViewModelListener.loadingStateChanged();
  }

  public void setOrderNotes(ImmutableList orderNotes) {
    mOrderNotes = orderNotes;
    updateLoadingState(NoteLoadingState.LOADED);
  }

  public ImmutableList getOrderNotes() {
    return mOrderNotes;
  }

  public void setListener(OrderNoteListViewModelListener listener) {
    mViewModelListener = listener;
  }

  public enum NoteLoadingState {
    LOADING, LOADED, ERROR
  }

  public interface OrderNoteListViewModelListener {
    public static final OrderNoteListViewModelListener NULL_INSTANCE = new OrderNoteListViewModelListener() {
      public void loadingStateChanged() {
      }
    };

    void loadingStateChanged();
  }
}
