/*
 * A GenericTable with single selection and a mouse listener that forwards qualifying clicks to the
 * given Action, with the table as the event source.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A table of the templates of one category; a left double-click on a row runs the double-click
 * action.
 */
public class TemplateListTable extends GenericTable {

  public TemplateListTable(TemplateListTableModel tableModel, TemplateListTableStructure structure,
                           PreferenceNodeInterface preferences, final Action doubleClickAction) {
    super(tableModel, structure, preferences, "Template List Table", TemplateListTableStructure.class);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // Only a click count of exactly 2 fires, so a third rapid click does not run the action
        // again; with no selected item the double-click is ignored.
        if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event) && isItemSelected()) {
          // The event carries the table as source and a null command string.
          doubleClickAction.actionPerformed(new ActionEvent(TemplateListTable.this, ActionEvent.ACTION_PERFORMED, null));
        }
      }
    });
  }
}
