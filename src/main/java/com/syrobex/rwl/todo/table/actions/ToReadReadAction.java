/*
 * Handles the "Read" action on the selected order in the to-read table. If the order can be opened
 * for dictation, it builds a workflow item id, running the panel's order linker when needed, and
 * asks the panel to start dictation. Otherwise it shows the lock reason and offers to open the
 * images only. If dictation hits a locking error, the handler goes back to the worklist tab,
 * closes the current item, refreshes the results and offers the same images-only dialog. The
 * worklist username and the local state tracker given to the constructor feed both the openability
 * check and the linking check.
 */
package com.syrobex.rwl.todo.table.actions;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.DefaultOrderId;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ToReadReadAction extends ReadOrderAction {
	private final String mWorklistUsername;
	private final LocalOrderStateTracker mLocalStateTracker;
	
	public ToReadReadAction (String worklistUsername, LocalOrderStateTracker localStateTracker) {
    	mWorklistUsername = worklistUsername;
    	mLocalStateTracker = localStateTracker;
    	// NAME is the Swing Action key for the label shown on the button or menu item bound to
    	// this action.
    	this.putValue(NAME, "Read");
    }
    
	public void actionPerformed(ActionEvent event) {
	    // The cast assumes the table holds WorklistOrder rows; any other selected type throws
	    // ClassCastException here.
	    final WorklistOrder selectedOrder = (WorklistOrder)getContext().getTableSelection().getSelectedItem();
	    // A null selection means the action ran while it should have been disabled, so it fails at
	    // once rather than opening nothing silently.
	    if (selectedOrder == null) {
	    	throw new IllegalStateException("Nothing is selected. " +
	    			"The ToRead tab ReadAction should be disabled.");
	    }
	    
	    TodoPanelInterface callback = (TodoPanelInterface)getContext().getTableCallback();
	    String uiName = callback.getPanelUiName();
	    DebugUtilities.printTrace("====[ Loading Order From WorkList(" + uiName + ") ]===="); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    DebugUtilities.printTrace("Opening order from " + uiName + " tab for Acc#" 		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    						 + selectedOrder.getAccessionNumber() + " - Patient "   //$NON-NLS-1$
	    						 + selectedOrder.getPatient().getProperty(
	    								 		  WorklistPatient.PatientName) );

	    // The same openability test is used again by shouldRunOrderLinker, so an order sent down
	    // the dictation path will also pass that half of the linking check.
	    if (WorklistOrderUtils.isOpenableForDictation(selectedOrder, 
	    		mLocalStateTracker, mWorklistUsername)) {
	    	openDictatableOrder(selectedOrder);
	    } else {
	    	doAskBeforeOpening(selectedOrder);
	    }
	}
    
	/**
	 * Builds the lock message from the order and the tracker, then opens in unknown mode only if
	 * the user picks "View Images" and an id can be built.
	 */
	private void doAskBeforeOpening (WorklistOrder order) {
        String lockReason = 
            DictationSystemUtilities.buildWarningMessageWithLockOwner(
            		order, mLocalStateTracker);
        
	    int decision = showOpenInViewOnlyModeDialog(order.getAccessionNumber(), lockReason);
	    // The returned index matches the options array: 0 is "View Images" and 1 is "Cancel".
	    // Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), so it is treated as a cancel
	    // too.
	    if (decision != 0) {
	        return;
	    }
	    
	    UniversalWorkflowItemId id = getUniversalWorkflowItemIdWithLinks(order);
	    // A null id from linking ends the action without opening anything.
	    if (id == null) {
	    	return;
	    }
	    fireOpenInUnkownModeRequest(id, order.getPatient());    
	}
	
	private void openDictatableOrder (WorklistOrder selectedOrder) {
    	UniversalWorkflowItemId id = getUniversalWorkflowItemIdWithLinks(selectedOrder);
    	if (id == null) {
    		return;
    	}
        fireDictationRequest(selectedOrder.getPatient(), id);		
	}
	
	/**
	 * Builds the id from the patient id and the accession number. Linking is skipped, giving an id
	 * with an empty link set, when the linker is the identity linker or shouldRunOrderLinker says
	 * no; otherwise computeOrderLinking decides the links.
	 */
	private UniversalWorkflowItemId getUniversalWorkflowItemIdWithLinks(
			WorklistOrder order) {
		DefaultOrderId id = new DefaultOrderId(
				order.getPatient().getPatientId(), 
				order.getAccessionNumber());
		
	    OrderLinker orderLinker = ((TodoPanelInterface)getContext()
	    		        .getTableCallback()).getOrderLinker();
		 		
		if (orderLinker.isIdentityLinker() || 
			!shouldRunOrderLinker(order, mLocalStateTracker, mWorklistUsername)) {
			return OrderLinkingUtilities.createUniversalWorkflowItemId(id, 
					ImmutableSet.of());
		} else {
			return OrderLinkingUtilities.computeOrderLinking(
					id, orderLinker);		
		}
	}
	
	/**
	 * Returns true only when both conditions hold: the order's local state allows linking, and the
	 * order is either openable for dictation by this user or has already been dictated.
	 */
	@VisibleForTesting
	public static boolean shouldRunOrderLinker (WorklistOrder order, 
			LocalOrderStateTracker orderStateTracker, String username) {
		LocalState.checkExpectedStates(13);
		return isLocalStateShouldRunOrderLinker(orderStateTracker.getLocalState(
				com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(order))) && 
				(WorklistOrderUtils.isOpenableForDictation(order,  
				orderStateTracker, username) || 
				WorklistOrderUtils.hasBeenDictated(order,  
				orderStateTracker));
	}
	
	/**
	 * Allows linking for resumable states and for three transfer or cancel states. For example,
	 * ADDENDUM_TRANSFERRING returns true even when isResumable returns false for it.
	 */
	private static boolean isLocalStateShouldRunOrderLinker (LocalState localState) {
		boolean isTransferState = LocalState.ADDENDUM_TRANSFERRING.equals(
				localState) || 
				LocalState.ADDENDUM_TRANSFERRING_DRAFT.equals(
				localState) || 		
				LocalState.CANCEL_PENDING.equals(localState);
		return LocalStateTrackerUtilities.isResumable(localState) || 
		       isTransferState; 		
	}
	
    private void fireDictationRequest (
    		final WorklistPatient patient, final UniversalWorkflowItemId id) {
        // Both lock callbacks take the same recovery path, so a lock conflict and an unknown
        // locking error look the same to the user.
        WorklistLockingErrorHandler errorHandler = new WorklistLockingErrorHandler () {
            public void lockError (String requestedOrderId, UniversalWorkflowItemId currentItemId) {
                handleError(requestedOrderId, currentItemId);
            }
            
            public void unknownLockingError (String requestedOrderId, UniversalWorkflowItemId currentItemId) {
                handleError(requestedOrderId, currentItemId);
            } 
            
            private void handleError(String requestedOrderId, UniversalWorkflowItemId currentItemId) {
        		TodoPanelInterface callback = (TodoPanelInterface)getContext().getTableCallback();
        		callback.selectWorklistTab();
        		fireCloseOrderEvent(currentItemId);
        		callback.refreshResults();

        		// Uses the three-argument overload, which shows the requested order id as the
        		// dialog's message text instead of a message built from the tracker.
        		doAskBeforeOpening(patient, id, requestedOrderId);
            }
        };
        
        final TableSelection selection = getContext().getTableSelection();
        DebugUtilities.printDebug("Firing dictation request, is current selection first row? " + selection.isSelectionOnFirstRow());
        // Next-order mode is on only when a row is selected and it is not the first row. For
        // example, a selection on row 0 gives false, and so does a selection on row 5 once it is
        // cleared.
        boolean fireNextOrderEvent = (selection.getSelectedItem() != null);

        if (selection.isSelectionOnFirstRow()) {
            fireNextOrderEvent = false;
        }

        TodoPanelInterface callback = (TodoPanelInterface)getContext().getTableCallback();
        callback.setNextOrderMode(fireNextOrderEvent);
        callback.fireDictationRequest(id, patient, errorHandler, createTabShiftFocusListener());
    }
    
    private void doAskBeforeOpening (WorklistPatient patient, UniversalWorkflowItemId id, String requestedOrderId) {
        // The requested order id stands in as the whole reason text above the question.
        String lockReason = requestedOrderId;
        
        int decision = showOpenInViewOnlyModeDialog(id.getAccessionNumber(), lockReason);
        if (decision != 0) {
            return;
        }
        
        fireOpenInUnkownModeRequest(id, patient);
    }
    
    /**
     * The parent is null, and the default button is the last option, "Cancel", so accepting the
     * default does not open anything.
     */
    private static int showOpenInViewOnlyModeDialog (String accessionNum, String lockedReason) {
        String[] options = new String[] {"View Images", "Cancel"};  //$NON-NLS-1$ //$NON-NLS-2$
        return MultiMonitorOptionDialog.showOptionDialog(null, lockedReason + "\n\nWould you like to view the images anyway?",  //$NON-NLS-1$
                "Open order '" + accessionNum + "' to view images?",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[options.length - 1]);
    }    
    
    /**
     * The listener brings focus back to the worklist tab when the last record tab it launched is
     * closed.
     */
    private OrderClosingTabListener createTabShiftFocusListener() {
        return  new OrderClosingTabListener() {
            public void lastTabClosed (UniversalWorkflowItemId closedId) {
                DebugManager.getDefault().printTrace("Setting focus on Worklist since the last patient record tab was closed (" +  //$NON-NLS-1$
                        closedId + ") and it was launched from there"); //$NON-NLS-1$
                
                ((TodoPanelInterface)getContext().getTableCallback()).selectWorklistTab();
            }
        };        
    }
}
