/*
 * Immutable holder of the category that a separator header displays.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

public class TemplateCategorySeparatorModel {

  private final TemplateCategory mCategory;

  public TemplateCategorySeparatorModel(TemplateCategory category) {
    mCategory = category;
  }

  public TemplateCategory getCategory() {
    return mCategory;
  }

}
