package com.syrobex.rwl.toread;

import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.guiutilities.table.EnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.generic.GenericAndLegacyPreferenceSupport;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.todo.table.TodoTableStructure;

import java.util.Map;

public class ToReadTable extends TodoTable {

  public ToReadTable(TodoTableStructure columnStructure, Map headerEditorRendererMap, PreferenceNodeInterface preferenceRoot) {
    super(columnStructure, headerEditorRendererMap, preferenceRoot, "Todo Table", ToReadColumn.class,
        new TableColorsStruct("toread"));
  }

  @Override
  public EnhancedJXTablePreferencesSupport createDefaultEnhancedJXTablePreferencesSupport(PreferenceNodeInterface preferenceRoot, String tableName) {
    return new GenericAndLegacyPreferenceSupport(this, preferenceRoot, tableName);
  }

}
