/*
 * Holds one category's templates as an immutable copy, so later changes to the passed list do not
 * affect it; ImmutableList.copyOf rejects null elements.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.List;

public class TemplateListModel implements GenericModel {

  private final ImmutableList mTemplates;

  public TemplateListModel(List templates) { // Warning: list of TemplateItem
    mTemplates = ImmutableList.copyOf(templates);
  }

  public List getAllTemplates() { // List<TemplateItem>
    return mTemplates;
  }

}
