package com.syrobex.rwl.note;

import com.google.common.collect.Maps;
import com.syrobex.rwl.dataservice.NoteService;

import java.util.Iterator;
import java.util.Map;

/**
 * One note list panel per accession number, built and queried the first time it is asked for.
 */
public class OrderNoteListPanelCache {
  private final NoteService mNoteService;
  private final Map mNotePanels = Maps.newHashMap();

  public OrderNoteListPanelCache(NoteService noteService) {
    mNoteService = noteService;
  }

  public OrderNoteListPanel getNotePanel(String accessionNumber) {
    // HashMap accepts a null key, so a null accession number still maps to a single panel.
    OrderNoteListPanel panel = (OrderNoteListPanel) mNotePanels.get(accessionNumber);
    if (panel != null) {
      return panel;
    }
    OrderNoteListViewModel viewModel = new OrderNoteListViewModel();
    OrderNoteListPresenter presenter = new OrderNoteListPresenter(mNoteService, viewModel, accessionNumber);
    panel = new OrderNoteListPanel(presenter, new OrderNoteListView(viewModel).getComponent());
    // Stored before querying, so a request made during the query reuses this panel instead of
    // starting another.
    mNotePanels.put(accessionNumber, panel);
    presenter.queryOrderNotes();
    return panel;
  }

  /**
   * Cancels the pending queries; the next request builds and queries a new panel.
   */
  public void clear() {
    // Cancel before clearing, since after clearing these presenters are no longer reachable from
    // here.
    for (Iterator it = mNotePanels.values().iterator(); it.hasNext();) {
      ((OrderNoteListPanel) it.next()).getPresenter().cancelQueryTasks();
    }
    mNotePanels.clear();
  }
}
