/*
 * Defines the template manager table's only column and reports it as always visible. The
 * constructor registers the column under the NAME key, and getAlwaysVisibleColumns names the same
 * key.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.google.common.collect.Sets;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateItem;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;

import java.util.Set;

/**
 * The template manager's tables have one column: the template's name, sorted ascending.
 */
public class TemplateListTableStructure extends GenericTableStructure {

  /**
   * The column key is built from this class and "NAME". Both the constructor and
   * getAlwaysVisibleColumns use it, so they refer to the same column.
   */
  public static final GenericTableColumn NAME = GenericTableColumn.create(TemplateListTableStructure.class, "NAME");

  public TemplateListTableStructure() {
    // Each row is cast to TemplateItem, so a row of any other type throws ClassCastException. The
    // template's name is the column's value and is compared as a String.
    createColumn(NAME, "Template", String.class, new IdentityExtractorFactory(new ComparableExtractor() {
      public Comparable extractValue(Object templateItem) {
        return ((TemplateItem) templateItem).getTemplate().getName();
      }
    }), null, null, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_ASCENDING, 200),
        "Template");
  }

  @Override
  public Set getAlwaysVisibleColumns() {
    // A new set is built on each call, so a caller that changes it affects no other caller.
    return Sets.newHashSet(NAME);
  }
}
