/*
 * Shows templates as a stack of per-category tables with a header above each, built from the inner
 * models of MultiTemplateTableModel. There is no master table: every inner model becomes a slave
 * table sharing one table structure, the preferences, and a double-click action that asks the
 * controller to edit. A model listener rebuilds all tables on each content change. Every selection
 * change makes the controller select the current row. The constructor registers itself as the
 * model's only allowed listener, so one model can back only one table.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateItem;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateManagerController;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.multitable.DefaultMultiTableFilterHandler;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTable;
import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSelectionListener;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class MultiTemplateTable extends GenericMultiTable {

  private final Action mDoubleClickAction;

  @SuppressWarnings("unchecked")
  public MultiTemplateTable(MultiTemplateTableModel tableModel,
                            PreferenceNodeInterface preferences,
                            TemplateManagerController controller) {
    super(tableModel, false, preferences, new DefaultMultiTableFilterHandler());

    // setListener throws IllegalStateException if the model already has a listener, so
    // constructing a second table on the same model fails here.
    tableModel.setListener(createModelListener());
    setSelectionListener(createSelectionListener(createTemplateSelectionAction(controller)));
    // createSlaveTable passes this action to each table it builds, so it is assigned before the
    // first rebuild below.
    mDoubleClickAction = createDoubleClickAction(controller);

    // The model only notifies its listener on later setContent calls, so this initial rebuild
    // shows content loaded before the table existed.
    handleModelChanged();
  }

  public void applyFilterValues(TemplateListTable table) {
    if (table == null) return;

  }

  /**
   * Returning null leaves the multi-table without a master section; every category is shown as a
   * slave table.
   */
  @Override
  public MultiTemplateInnerTableModel getMasterInnerTableModel() {
    // no master in multi-template manager
    return null;
  }

  @Override
  public List getSlaveInnerTableModels() {
    return ((MultiTemplateTableModel)getModel()).getInnerTableModels();
  }

  public MultiTableSeparator createTableSeparator(MultiTemplateInnerTableModel innerTableModel) {
    return new TemplateCategorySeparator(new TemplateCategorySeparatorModel(innerTableModel.getTemplateCategory()));
  }

  /**
   * Called with an inner model, this builds an ordinary slave table, so a master request produces
   * the same table as a slave request.
   */
  public TemplateListTable createMasterTable(MultiTemplateInnerTableModel masterInnerModel) {
    // no master in multi-template manager
    return createSlaveTable(masterInnerModel);
  }

  public TemplateListTable createSlaveTable(MultiTemplateInnerTableModel slaveInnerModel) {
    return new TemplateListTable(slaveInnerModel.getTableModel(),
                                 (TemplateListTableStructure)((MultiTemplateTableModel)getModel()).getTableStructure(),
                                 getPreferences(),
                                 mDoubleClickAction);
  }

  private void handleModelChanged() {
    rebuildTables();
  }

  private MultiTemplateTableModel.MultiTemplateTableModelListener createModelListener() {
    return new MultiTemplateTableModel.MultiTemplateTableModelListener() {
      public void modelChanged() {
        handleModelChanged();
      }
    };
  }

  private Action createTemplateSelectionAction(final TemplateManagerController controller) {
    return new AbstractAction("Preview Template") {
      {
        putValue(Action.ACTION_COMMAND_KEY, "PreviewTemplateAction");
      }

      public void actionPerformed(ActionEvent e) {
        // Rows are TemplateItem objects; the selected row is read at the time of the action, not
        // taken from the event.
        controller.selectTemplate((TemplateItem)getSelectedRow());
      }
    };
  }

  private Action createDoubleClickAction(final TemplateManagerController controller) {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        controller.editTemplate();
      };
    };
  }

  /**
   * The selection listener ignores the item it receives and fires the action with a null event;
   * the action then reads the selection itself through getSelectedRow.
   */
  private MultiTableSelectionListener createSelectionListener(final Action templateSelectionAction) {
    return new MultiTableSelectionListener() {
      public void selectionChanged(TemplateItem selectedItem) {
        templateSelectionAction.actionPerformed(null);
      }

      public void selectionChanged(Object selectedItem) {
        // The untyped callback casts to TemplateItem and delegates to the typed overload.
        selectionChanged((TemplateItem)selectedItem);
      }
    };
  }

  /**
   * The overrides of the generic table methods below cast to the template-specific types and
   * delegate, so passing inner models or tables of other types raises ClassCastException.
   */
  @Override
  public void applyFilterValues(GenericTable table) {
    applyFilterValues((TemplateListTable)table);
  }

  @Override
  public GenericTable createSlaveTable(InnerTableModel slaveInnerModel) {
    return createSlaveTable((MultiTemplateInnerTableModel)slaveInnerModel);
  }

  @Override
  public GenericTable createMasterTable(InnerTableModel masterInnerModel) {
    return createMasterTable((MultiTemplateInnerTableModel)masterInnerModel);
  }

  @Override
  public MultiTableSeparator createTableSeparator(InnerTableModel innerTableModel) {
    return createTableSeparator((MultiTemplateInnerTableModel)innerTableModel);
  }

}
