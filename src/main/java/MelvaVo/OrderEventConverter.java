/*
 * Translates workflow item events from the ProtocolRepository into order lifecycle callbacks on a
 * WorkflowViewerListener. The listener created in the constructor routes selection, change,
 * addition and removal to activateOrder, bringOrderToFront, loadOrder and unloadOrder through the
 * static ...For helpers. currentOrderId is the shared state: fireOrderCurrent sets it, while
 * fireOrderBackgrounded and unloadOrder clear it, and the other paths compare against it to decide
 * whether to fire. Without a viewer listener, the state still changes but no callbacks go out.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowViewerListener;
import com.syrobex.worklist.workflow.WorklistLoadType;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.util.Iterator;

import javax.swing.JOptionPane;

public class OrderEventConverter
{
	private static final boolean VERBOSE = true;
	/**
	 * Id of the order last made current; null when no order is current.
	 */
	private UniversalWorkflowItemId currentOrderId = null;
	private WorkflowViewerListener viewerListener;
	private final ProtocolRepository workflow;
	private final Debug debug;
	private WorkflowItemListener workflowListener;
	private WorklistLockingErrorHandler lockingErrorHandler;
	private OrderClosingTabListener orderClosingListener;

	public OrderEventConverter(ProtocolRepository aWorkflowProxy)
	{
		workflow = aWorkflowProxy;
		debug = DebugManager.getDefault();
		workflowListener = createWorkflowListener();

		workflow.addListener(OneViewEvent.class, workflowListener);

		// Passing null leaves the closing listener unset and installs the default dialog-based
		// locking handler.
		setOrderClosingTabListener(null);
		setLockingErrorHandler(null);
	}

	public void releaseListener()
	{
		workflowListener = null;
	}

	public void setLockingErrorHandler(WorklistLockingErrorHandler handler)
	{
		lockingErrorHandler = handler;
		// A null handler is replaced by a default that shows each locking message in a plain
		// message dialog. Because of this, getLockingErrorHandler never returns null after
		// construction.
		if (lockingErrorHandler == null)
		{
			lockingErrorHandler = new WorklistLockingErrorHandler()
			{
				@Override
				public void lockError(String message, UniversalWorkflowItemId workflowItem)
				{
					JOptionPane.showMessageDialog(null, message);
				}

				@Override
				public void unknownLockingError(String message, UniversalWorkflowItemId workflowItem)
				{
					JOptionPane.showMessageDialog(null, message);
				}
			};
		}
	}

	public void setOrderClosingTabListener(OrderClosingTabListener aOrderClosingListener)
	{
		orderClosingListener = aOrderClosingListener;
	}

	public WorklistLockingErrorHandler getLockingErrorHandler()
	{
		return lockingErrorHandler;
	}

	public OrderClosingTabListener getOrderClosingTabListener()
	{
		return orderClosingListener;
	}

	public void setViewerListener(WorkflowViewerListener workflowListener)
	{
		viewerListener = workflowListener;
	}

	private WorkflowItemListener createWorkflowListener()
	{
		return new WorkflowItemListener()
		{
			@Override
			public void onItemSelected(OneViewEvent event)
			{
				activateOrderFor(OrderEventConverter.this, event.getWorkflowItemId(), event.getViewer().getLoadManager().getPatientName());
			}

			@Override
			public void onItemRemoved(OneViewEvent event)
			{
				unloadOrderFor(OrderEventConverter.this, event.getViewer(), event.isAdjusting());
			}

			@Override
			public void onItemChanged(OneViewEvent event)
			{
				bringOrderToFrontFor(OrderEventConverter.this, event.getWorkflowItemId(), event.getViewer().getLoadManager().getPatientName());
			}

			@Override
			public void onItemAdded(OneViewEvent event)
			{
				LoadLifetimeManager manager = event.getViewer().getLoadManager();
				// The load type from the viewer's load context decides in loadOrder whether the
				// previous order is backgrounded first.
				loadOrderFor(OrderEventConverter.this, event.getWorkflowItemId(), manager.getPatientName(), manager.getLoadContext().getWorklistLoadType());
			}
		};
	}

	/**
	 * Checks three preconditions, each throwing IllegalStateException: the viewer has a workflow
	 * item id, the id passes IdValidator.hasRelevantOrder, and no other viewer holds the same id.
	 * Clears currentOrderId only when the closed order is the current one, then fires orderClosed
	 * in either case.
	 */
	private void unloadOrder(Viewer viewer, boolean isAdjusting)
	{
		UniversalWorkflowItemId itemId = viewer.getLoadManager().getWorkflowItemId();
		if (itemId == null)
			throw new IllegalStateException("getUniversalWorkflowItemId() cannot be return null.");

		if (!IdValidator.hasRelevantOrder(itemId))
			throw new IllegalStateException("Cannot unload an invalid UniversalWorkflowItemId.");

		if (!hasSingleFrame(viewer))
			throw new IllegalStateException("EventConverter assumes one frame per order");

		if (currentOrderId != null && currentOrderId.equals(itemId))
		{
			currentOrderId = null;
		}

		fireOrderClosed(itemId, isAdjusting);
	}

	/**
	 * Scans every viewer in the workflow, skipping those without a relevant order. Fails when a
	 * different viewer instance, compared by identity, carries the same item id; the checked
	 * viewer matching itself is allowed.
	 */
	private boolean hasSingleFrame(Viewer currentViewer)
	{
		final UniversalWorkflowItemId itemId = currentViewer.getLoadManager().getWorkflowItemId();
		for (Iterator iter = workflow.getViewers().iterator(); iter.hasNext();)
		{
			Viewer viewer = (Viewer) iter.next();
			if (!IdValidator.hasRelevantOrder(viewer.getLoadManager().getWorkflowItemId()))
				continue;
			if (viewer.getLoadManager().getWorkflowItemId().equals(itemId) && currentViewer != viewer)
				return false;
		}
		return true;
	}

	private void loadOrder(UniversalWorkflowItemId itemId, String patientName, WorklistLoadType loadType)
	{
		// A REFRESH load keeps the current order without backgrounding it. Any other type,
		// including null, backgrounds the previous order before the new one becomes current.
		if (!WorklistLoadType.REFRESH.equals(loadType))
			fireOrderBackgrounded();
		log("Loading new order: " + itemId + " with load type " + loadType);//NON-NLS
		// Only this path forwards the locking handler and the closing listener; the other
		// fireOrderCurrent calls pass null for load type, handler and listener.
		fireOrderCurrent(itemId, patientName, loadType, lockingErrorHandler, orderClosingListener);
	}

	private void bringOrderToFront(UniversalWorkflowItemId itemId, String patientName)
	{
		// Does nothing when no order is current or when the changed item is not the current one,
		// so a change to a background order fires nothing.
		if (currentOrderId == null)
			return;
		if (currentOrderId.equals(itemId))
		{
			log("Bring Order to front: " + itemId);//NON-NLS
			fireOrderCurrent(itemId, patientName, null, null, null);
		}
	}

	private void activateOrder(UniversalWorkflowItemId orderId, String patientName)
	{
		// Reselecting the current order does nothing. Switching from another order backgrounds it
		// first, and with no current order the new one is made current directly.
		if (currentOrderId != null)
		{
			if (currentOrderId.equals(orderId))
				return;
			fireOrderBackgrounded();
		}
		fireOrderCurrent(orderId, patientName, null, null, null);
	}

	private void fireOrderBackgrounded()
	{
		// currentOrderId is cleared before the early returns, so it ends null even when nothing is
		// fired.
		UniversalWorkflowItemId oldId = currentOrderId;
		currentOrderId = null;

		if (oldId == null)
			return;

		if (viewerListener == null)
			return;

		log("Firing Order Backgrounded: " + oldId);
		viewerListener.orderBackgrounded(new OrderEvent(oldId, true));
	}

	private void fireOrderCurrent(UniversalWorkflowItemId currentId, String patientName, WorklistLoadType loadType, WorklistLockingErrorHandler lockingErrorHandler2, OrderClosingTabListener orderClosingListener2)
	{
		// Set before the listener check, so the current order is tracked even without a viewer
		// listener.
		currentOrderId = currentId;

		// Blank names are passed on unformatted.
		if (!StringCheck.isStringBlank(patientName))
		{
			patientName = DicomTagFormatterUtilities.formatPatientName(patientName);
		}

		if (viewerListener == null)
			return;

		log("Firing Order Current: " + currentOrderId);
		viewerListener.orderCurrent(new OrderEvent(currentOrderId, loadType, false, lockingErrorHandler2, orderClosingListener2, patientName));
	}

	private void fireOrderClosed(UniversalWorkflowItemId itemId, boolean isAdjusting)
	{
		if (viewerListener == null)
			return;

		log("Firing Order Closed: " + itemId + ", isAjusting=" + isAdjusting); // NON-NLS
		viewerListener.orderClosed(new OrderEvent(itemId, isAdjusting));
	}

	private void log(String message)
	{
		debug.printTrace(message);
	}

	/**
	 * Static entry points that let the anonymous listener reach the private order methods of the
	 * given converter.
	 */
	public static void activateOrderFor(OrderEventConverter target, UniversalWorkflowItemId itemId, String patientName)
	{
		target.activateOrder(itemId, patientName);
	}

	public static void loadOrderFor(OrderEventConverter target, UniversalWorkflowItemId itemId, String patientName, WorklistLoadType loadType)
	{
		target.loadOrder(itemId, patientName, loadType);
	}

	public static void bringOrderToFrontFor(OrderEventConverter target, UniversalWorkflowItemId itemId, String patientName)
	{
		target.bringOrderToFront(itemId, patientName);
	}

	public static void unloadOrderFor(OrderEventConverter target, Viewer viewer, boolean isAdjusting)
	{
		target.unloadOrder(viewer, isAdjusting);
	}
}
