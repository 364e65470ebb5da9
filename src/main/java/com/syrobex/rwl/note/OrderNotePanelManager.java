/*
 * Builds the notes area for a patient by stacking an optional new-note editor above that patient's
 * order note list. List panels come from an OrderNoteListPanelCache keyed by patient, and new-note
 * panels are kept in a map keyed by patient id, so returning to a patient reuses both. When an
 * editor reports a saved note, its listener asks that patient's list panel to query its notes
 * again. confirmClosing collects the closing metadata that each cached editor reports, and reset
 * empties only the list cache.
 */
package com.syrobex.rwl.note;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.rwl.dataservice.NoteService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class OrderNotePanelManager {
  private final NoteService mNoteService;
  private boolean mAllowNoteCreation;
  private final OrderNoteListPanelCache mNoteListPanelCache;
  private final Map mNewNotePanelCache = Maps.newHashMap();

  public OrderNotePanelManager(NoteService noteService, boolean allowNoteCreation) {
    mNoteService = noteService;
    mNoteListPanelCache = new OrderNoteListPanelCache(mNoteService);
    mAllowNoteCreation = allowNoteCreation;
  }

  /**
   * A new outer panel is made on every call, but the inner components are cached, so each call
   * re-adds the same components to a fresh parent. In Swing, adding a component to a new parent
   * removes it from its previous one.
   */
  public JComponent getNotePanel(String patientId, String visitId) {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setOpaque(false);
    GridBagBuilder bagBuilder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1, 0);

    if (mAllowNoteCreation) {
      JComponent newNotePanelComponent =
          getNewNotePanel(patientId, visitId).getComponent();
      mainPanel.add(newNotePanelComponent, bagBuilder
          .setLocation(0, 0)
          .setFill(GridBagConstraints.BOTH, 1, 1)
          .setInsets(0, 0, 10, 0)
          .getConstraints());
    }

    JComponent orderNoteListComponent =
        mNoteListPanelCache.getNotePanel(patientId).getComponent();
    // The list goes in row 2 and row 1 is never filled, so the list sits directly under the
    // editor's 10-pixel bottom inset. With note creation off, the list is the only child.
    mainPanel.add(orderNoteListComponent, bagBuilder
        .setLocation(0, 2)
        .setFill(GridBagConstraints.BOTH, 1, 1)
        .getConstraints());

    return mainPanel;
  }

  /**
   * The cache is keyed by patient id only. visitId is used only when the editor is first created,
   * so a later call for the same patient with another visit id gets the editor built for the first
   * visit.
   */
  private NewOrderNotePanel getNewNotePanel(String patientId, String visitId) {
    NewOrderNotePanel result = (NewOrderNotePanel) mNewNotePanelCache.get(patientId);
    if (result != null) {
      return result;
    }
    NewOrderNotePanel notePanel =
        createNewNotePanel(patientId, visitId);
    mNewNotePanelCache.put(patientId, notePanel);
    return notePanel;
  }

  private NewOrderNotePanel createNewNotePanel(String patientId, String visitId) {
    NewOrderNoteViewModel newNoteViewModel = new NewOrderNoteViewModel();
    NewOrderNotePresenter notePresenter =
        new NewOrderNotePresenter(mNoteService, newNoteViewModel, patientId, visitId,
            createNewOrderNotePresenterListener());
    NewOrderNoteView view = new NewOrderNoteView(newNoteViewModel, notePresenter);
    return new NewOrderNotePanel(notePresenter,
        view.getComponent());
  }

  private NewOrderNotePresenter.NewOrderNotePresenterListener createNewOrderNotePresenterListener() {
    return new NewOrderNotePresenter.NewOrderNotePresenterListener() {
      // Fetching the list panel through the cache creates one if the patient has none; its
      // presenter then queries again so the new note appears.
      public void orderNoteAdded(String patientId) {
        mNoteListPanelCache.getNotePanel(patientId).getPresenter().queryOrderNotes();
      }
    };
  }

  public void reset() {
    mNoteListPanelCache.clear();
  }

  /**
   * An editor whose presenter returns an absent Optional adds nothing. The order of the result
   * follows the hash map's iteration, which is unspecified.
   */
  public ImmutableList confirmClosing() {
    ImmutableList.Builder closingMetadataListBuilder = ImmutableList.builder();
    for (Iterator iterator = mNewNotePanelCache.values().iterator(); iterator.hasNext();) {
      NewOrderNotePanel notePanel = (NewOrderNotePanel) iterator.next();
      Optional closingMetadataOptional =
          notePanel.getPresenter().getClosingMetadata();
      if (closingMetadataOptional.isPresent()) {
        closingMetadataListBuilder.add(closingMetadataOptional.get());
      }
    }
    return closingMetadataListBuilder.build();
  }

  /**
   * Pairs an editor's presenter with its Swing component, so the manager can both show the editor
   * and ask it for closing metadata.
   */
  public static class NewOrderNotePanel {
    private final NewOrderNotePresenter mPresenter;
    private final JComponent mComponent;

    public NewOrderNotePanel(NewOrderNotePresenter presenter, JComponent component) {
      mPresenter = presenter;
      mComponent = component;
    }

    public NewOrderNotePresenter getPresenter() {
      return mPresenter;
    }

    public JComponent getComponent() {
      return mComponent;
    }
  }
}
