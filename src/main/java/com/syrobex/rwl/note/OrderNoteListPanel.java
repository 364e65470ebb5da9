package com.syrobex.rwl.note;

import javax.swing.JComponent;

/**
 * The note list shown for one order, with the presenter that loads it.
 */
public class OrderNoteListPanel {
  private final OrderNoteListPresenter mPresenter;
  private final JComponent mComponent;

  /**
   * Both parts are fixed at construction; the cache pairs a view's component with the presenter
   * that shares its view model.
   */
  public OrderNoteListPanel(OrderNoteListPresenter presenter, JComponent component) {
    mPresenter = presenter;
    mComponent = component;
  }

  public OrderNoteListPresenter getPresenter() {
    return mPresenter;
  }

  public JComponent getComponent() {
    return mComponent;
  }
}
