/*
 * Displays each Category in a list or combo box by passing its label, not the object, to a wrapped
 * DefaultListCellRenderer, which keeps the standard selection and focus painting.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.gui;

import com.syrobex.rwl.integration.multimethodreporting.addword.Category;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CategoryListCellRenderer implements ListCellRenderer {

  private final DefaultListCellRenderer mRenderer;

  public CategoryListCellRenderer() {
    super();
    mRenderer = new DefaultListCellRenderer();
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // Every value must be a Category; any other type fails the cast.
    Category category = (Category) value;
    return mRenderer.getListCellRendererComponent(list, category.getLabel(), index, isSelected,
        cellHasFocus);
  }

}
