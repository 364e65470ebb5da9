/*
 * Both the row count and each row are re-read from the TemplateListModel's getAllTemplates on
 * every call, so the table follows its current list.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.List;

/**
 * The rows are the {@link TemplateListModel}'s TemplateItems.
 */
public class TemplateListTableModel extends GenericTableModel {

  public TemplateListTableModel(TemplateListModel model, TemplateListTableStructure structure) {
    super(model, structure);
  }

  @Override
  public int getRowCount() {
    return getRows().size();
  }

  @Override
  public Object getRow(int rowIndex) {
    return getRows().get(rowIndex);
  }

  @Override
  public List getRows() {
    // Casts the wrapped model back to the TemplateListModel given to the constructor.
    return ((TemplateListModel) getModel()).getAllTemplates();
  }
}
