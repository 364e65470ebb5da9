package com.syrobex.rwl.todo.table;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.table.TableCallback;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.guiutilities.tab.TabHeader;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import javax.swing.JComponent;

public interface TodoPanelInterface extends TableCallback {

    String getPanelUiName();

    TodoFilterController getFilterController();

    JComponent getStatusArea();

    JComponent getFilterPanel();

    JComponent getTable();

    TabHeader getTabHeader();

    TodoTableNextOrderCommand getNextOrderCommand();

    void setWorklistListener(WorkflowWorklistControl listener);

    void handleSessionClosed();

    void setNextOrderMode(boolean enable);

    void selectWorklistTab();

    TableSelection getSelection();

    /**
     * Both open requests identify the order by UniversalWorkflowItemId and pass its
     * WorklistPatient alongside; the parameter order differs between them, with the
     * OrderClosingTabListener last here and first in fireOpenInUnkownModeRequest.
     */
    void fireDictationRequest(UniversalWorkflowItemId orderId, WorklistPatient patientId,
                              WorklistLockingErrorHandler lockingErrorHandler,
                              OrderClosingTabListener onTabClosedListener);

    void bringToFront(UniversalWorkflowItemId orderId);

    void fireOpenInUnkownModeRequest(OrderClosingTabListener orderClosingTabListener,
                                     UniversalWorkflowItemId orderId,
                                     WorklistPatient patientId);

    void fireCloseOrderEvent(UniversalWorkflowItemId orderId);

    void visibilityChanged(boolean isVisible);

    DefaultColumnVisibility getDefaultColumnVisibility(GenericTableColumn column);

    boolean isColumnSupported(GenericTableColumn editAction);

    String getBasePreferencePath();

    String getPreferencesBaseKeyName();

    String getColumnDisplayName(GenericTableColumn column);

    OrderLinker getOrderLinker();

    ImmutableList<GenericTableColumn> getAllColumns();
}
