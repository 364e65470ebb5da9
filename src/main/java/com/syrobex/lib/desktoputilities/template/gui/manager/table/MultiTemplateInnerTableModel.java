/*
 * Pairs one template category with the table model listing that category's templates, forming one
 * section of the multi-table. getName returns the enum constant name, such as "MY_TEMPLATES", not
 * the display label shown by the category separator.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;

public class MultiTemplateInnerTableModel implements InnerTableModel {

  private final TemplateListTableModel mTableModel;
  private final TemplateCategory mTemplateCategory;

  public MultiTemplateInnerTableModel(TemplateCategory templateCategory,
                                      TemplateListTableModel tableModel) {
    mTemplateCategory = templateCategory;
    mTableModel = tableModel;
  }

  public TemplateListTableModel getTableModel() {
    return mTableModel;
  }

  public String getName() {
    return mTemplateCategory.name();
  }

  /**
   * @return the templateCategory
   */
  public TemplateCategory getTemplateCategory() {
    return mTemplateCategory;
  }

}
