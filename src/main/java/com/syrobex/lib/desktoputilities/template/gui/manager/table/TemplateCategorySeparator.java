/*
 * Header component shown above each category's table: a panel holding a bold label that names the
 * category. The labels are My Templates, Site Wide Templates and Other Templates.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TemplateCategorySeparator implements MultiTableSeparator {

  private final JPanel mPanel;

  public TemplateCategorySeparator(TemplateCategorySeparatorModel templateCategory) {
    mPanel = new JPanel();
    mPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    mPanel.add(createCategoryLabel(templateCategory));
  }

  public JComponent getComponent() {
    return mPanel;
  }

  private static JLabel createCategoryLabel(TemplateCategorySeparatorModel templateCategory) {
    JLabel categoryLabel = new JLabel(getCategoryName(templateCategory.getCategory()));
    categoryLabel.setFont(FontConstants.MEDIUM_FONT.deriveFont(Font.BOLD));
    return categoryLabel;
  }

  /**
   * Any category without a case throws IllegalArgumentException when the separator is built; a
   * null category fails in the switch with NullPointerException.
   */
  private static String getCategoryName(TemplateCategory templateCategory) {
    switch (templateCategory) {
      case MY_TEMPLATES:
        return "My Templates";
      case SITE_WIDE_TEMPLATES:
        return "Site Wide Templates";
      case OTHER_USER_TEMPLATES:
        return "Other Templates";
      default:
        throw new IllegalArgumentException("Unknown category: " + templateCategory);
    }
  }

}
