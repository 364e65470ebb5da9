package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * Operations the worklist requests from the viewer; results come back through the listener set
 * with setViewerListener.
 */
public interface WorkflowViewer {

    /**
     * Errors from taking the lock come back through the handler; the tab listener hears when the
     * last tab closes.
     */
    public void dictateOrder(UniversalWorkflowItemId itemId, String userName,
            WorklistLockingErrorHandler worklistLockErrorHandler, OrderClosingTabListener orderCloseTabListener);

    /**
     * This method should bring viewer item into focus. This is used in response to user double clicking on a worklist
     * listitem.
     * 
     * @param itemId
     *            order that you wish to make current
     * @param userName
     * @param orderCloseTabListener
     *            listens for the order tab which the tab server signals as ready to close
     */
    public void viewOrder(UniversalWorkflowItemId itemId, String userName, OrderClosingTabListener orderCloseTabListener);

    /**
     * Opens without a view or dictate intention; the spelling of the method name must be kept as
     * it stands for implementors.
     */
    public void openOrderInUnkownMode(UniversalWorkflowItemId universalId, String userName, OrderClosingTabListener orderCloseTabListener);

    /**
     * There can be several different actions in here because two threads can generate the same gesture. One reason could
     * be that you want to reload the data for that item because it has changed in the db. The other is that you're open
     * the item to a different location and therefore it is important to make the tab take the focus. It is the
     * responsibility of the client to separate between these two instances and handle them properly. We leave it up to
     * the client because it will be easier to decouple the code this way.
     * 
     * @param itemId
     *            order that you wish to make current
     */
    public void refreshOrder(UniversalWorkflowItemId itemId);

    /**
     * This method should bring viewer item into focus. This is used in response to user double clicking on a worklist
     * listitem. It is any method that should put the the tab in focus
     * 
     * @param itemId
     *            order that you wish to make current
     */
    public void makeCurrent(UniversalWorkflowItemId itemId);

    /**
     * This method is for requesting to close order item. It is upto the viewer to check to see if it can close or not.
     * 
     * @param itemId
     *            order for which you wish to close
     */
    public void closeOrder(UniversalWorkflowItemId itemId);

    /**
     * Only one listener at a time; see WorkflowViewerListener.
     */
    public void setViewerListener(WorkflowViewerListener listener);

    /**
     * @param universalId:
     *            order for which you have called canWeClose()
     * @return empty list if it's okay to close, else returns a field of Message objects references to client.unicis
     */
    public List confirmClosing(UniversalWorkflowItemId universalId);
}
