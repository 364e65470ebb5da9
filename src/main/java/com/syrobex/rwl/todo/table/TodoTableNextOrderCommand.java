package com.syrobex.rwl.todo.table;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TodoTableNextOrderCommand implements NextOrderCommand {
	/**
	 * Accession numbers of orders flagged current; nothing in this class removes them, so once an
	 * order has been opened, later searches skip it.
	 */
	private final Set mSeenOrders = new HashSet();
	private final NextOrderCallback mNextOrderCallback;
	/**
	 * Accession numbers excluded only while lockError runs its nested nextOrder search; they are
	 * added just before that call and removed just after.
	 */
	private final Set mTransientErrorOrders = new HashSet();
	/**
	 * Insertion-ordered, so findLast returns the most recently opened item that has not been
	 * closed.
	 */
	private final Set mOpenUniversalItemIds = new LinkedHashSet();
	/**
	 * When true, the selection provider is searched; when false, the top-of-table provider is
	 * searched; see setMode.
	 */
	private boolean mUseSelectMode = false;
	private final WorklistLockingErrorHandler mWorklistOrderListener;
	private final OrderClosingTabListener mTabListener;
	private final OrderProvider mSelectedItemTracker;
	private final OrderProvider mTopOrderProvider;
	private final String mUsername;
	
	private final LocalOrderStateTracker mLocalOrderStateTracker;

	/**
	 * The three outcomes nextOrder ends in: load an order, raise an already open item, or fall
	 * back to the worklist tab.
	 */
	public interface NextOrderCallback {
		void loadOrder(WorklistOrder aWorklistOrder, WorklistLockingErrorHandler aWorklistOrderListener, OrderClosingTabListener aTabListener);

		void bringToFront(UniversalWorkflowItemId anItemId);

		void selectTheTodoTab();
	}

	/**
	 * A cursor over candidate orders: getFirstOrder restarts it, nextOrder advances it, and null
	 * from either means there are no more orders.
	 */
	public interface OrderProvider {
		WorklistOrder getFirstOrder();

		int getNumberOfOrders();

		int getCurrentSelectionIndex();

		WorklistOrder nextOrder();
	}

	/**
	 * Wires the command to a live table: a selection-based provider and a top-down provider over
	 * the same table, plus panel-backed callbacks and a tab listener.
	 */
	public TodoTableNextOrderCommand(TodoPanelInterface worklistPanel, TodoTable aTable, String aUsername, LocalOrderStateTracker aLocalOrderStateTracker) {
		this(worklistPanel, createNextOrderCallback(worklistPanel), new SelectedItemProvider(aTable, aTable.getModel()), buildFindOrderFromTop(aTable), createTabCloseListener(worklistPanel), aUsername, aLocalOrderStateTracker);
	}

	/**
	 * Builds its lock-error handler from the panel, so lock failures can re-enter nextOrder on
	 * this instance.
	 */
	public TodoTableNextOrderCommand(TodoPanelInterface tpi, NextOrderCallback aNextOrderCallback, OrderProvider aSelectedItemTracker, OrderProvider aTopOrderProvider, OrderClosingTabListener aTabListener, String aUsername, LocalOrderStateTracker aLocalOrderStateTracker) {
		mUsername = aUsername;
		mSelectedItemTracker = aSelectedItemTracker;
		mTopOrderProvider = aTopOrderProvider;
		mWorklistOrderListener = createWorklistLoadListener(tpi);
		mNextOrderCallback = aNextOrderCallback;
		mTabListener = aTabListener;
		mLocalOrderStateTracker = aLocalOrderStateTracker;
	}

	/**
	 * Takes the lock-error handler ready-made instead of building one from a panel.
	 */
	public TodoTableNextOrderCommand(NextOrderCallback aNextOrderCallback, OrderProvider aSelectedItemTracker, OrderProvider aTopOrderProvider, WorklistLockingErrorHandler worklistLockingErrorHandler, OrderClosingTabListener aTabListener, String aUsername, LocalOrderStateTracker aLocalOrderStateTracker) {
		mTabListener = aTabListener;
		mUsername = aUsername;
		mSelectedItemTracker = aSelectedItemTracker;
		mTopOrderProvider = aTopOrderProvider;
		mWorklistOrderListener = worklistLockingErrorHandler;
		mNextOrderCallback = aNextOrderCallback;
		mLocalOrderStateTracker = aLocalOrderStateTracker;
	}

	/**
	 * An open item takes priority: while any order is open, pressing next only raises the last
	 * opened one and no search runs.
	 */
	public void nextOrder() {
		if (!mOpenUniversalItemIds.isEmpty()) {
			UniversalWorkflowItemId theUniversalItemId = findLast(new ArrayList(mOpenUniversalItemIds));
			mNextOrderCallback.bringToFront(theUniversalItemId);
			return;
		}
		// A null result means the list was empty or every candidate was skipped.
		WorklistOrder theOrder = findNextOrder();

		if (theOrder == null) {
			mNextOrderCallback.selectTheTodoTab();
		} else {
			mNextOrderCallback.loadOrder(theOrder, mWorklistOrderListener, mTabListener);
		}
	}

	/**
	 * The caller must pass a non-empty list; nextOrder ensures this by checking the set first.
	 */
	private static UniversalWorkflowItemId findLast(List anIds) {
		return (UniversalWorkflowItemId) anIds.get(anIds.size() - 1);
	}

	private WorklistOrder findNextOrder() {
		return findNextOrder(mUseSelectMode ? mSelectedItemTracker : mTopOrderProvider);
	}

	/**
	 * Scans forward from the provider's first order and returns the first one that passes all
	 * three checks. The checks run in the order openable, seen, lock-failed, so an order failing
	 * several is counted only under the first; for example, an already seen order that is not
	 * dictatable adds to the not-dictatable count.
	 */
	private WorklistOrder findNextOrder(OrderProvider anOrderProvider) {
		int theNotDicatableOrdersCount = 0;
		int theAlreadyViewedOrdersCount = 0;
		int theErrorOrdersCount = 0;
		// Adds one to the zero-based cursor index so the trace reads as a one-based row number.
		DebugManager.getDefault().printTrace("Begin to search for next order to launch, starting from row number [" + (anOrderProvider.getCurrentSelectionIndex() + 1) + "] to last " + "row number [" + anOrderProvider.getNumberOfOrders() + "] Choose Next order: " + (mUseSelectMode ? "Use Table Selection" : "Select the First Order in the Table"));
		WorklistOrder theOrder = anOrderProvider.getFirstOrder();
		while (theOrder != null) {
			if (!isOpenableNext(theOrder, mLocalOrderStateTracker, mUsername)) {
				DebugManager.getDefault().printTrace("Skipping order " + theOrder.getAccessionNumber() + " in the todo list because it's not dictatable");
				theOrder = anOrderProvider.nextOrder();
				theNotDicatableOrdersCount++;
			} else if (mSeenOrders.contains(theOrder.getAccessionNumber())) {
				DebugManager.getDefault().printTrace("Skipping order " + theOrder.getAccessionNumber() + " in the todo list because it's " + "already been viewed.");
				theOrder = anOrderProvider.nextOrder();
				theAlreadyViewedOrdersCount++;
			} else if (mTransientErrorOrders.contains(theOrder.getAccessionNumber())) {
				DebugManager.getDefault().printTrace("Skipping order " + theOrder.getAccessionNumber() + " because we failed to lock it.");
				theOrder = anOrderProvider.nextOrder();
				theErrorOrdersCount++;
			} else {
				return theOrder;
			}
		}
		DebugManager.getDefault().printTrace("Switching to Ready Tab because no suitable next order found: " + "Found [" + theNotDicatableOrdersCount + "] not dictatable orders, [" + theAlreadyViewedOrdersCount + "] orders already viewed, [" + theErrorOrdersCount + "] orders that cannot be locked");
		return null;
	}

	/**
	 * Both conditions must hold: the local state must be resumable, and the order must be openable
	 * for dictation by this user.
	 */
	private static boolean isOpenableNext(WorklistOrder anOrder, LocalOrderStateTracker localOrderStateTracker, String aUsername) {
		LocalState.checkExpectedStates(13);
		return LocalStateTrackerUtilities.isResumable(localOrderStateTracker.getLocalState(WorklistOrderUtils.extractWorfklowItemId(anOrder))) && com.syrobex.rwl.util.WorklistOrderUtils.isOpenableForDictation(anOrder, localOrderStateTracker, aUsername);
	}

	/**
	 * Walks the table in view order, so sorting the table changes which order comes first; mIndex
	 * is a view row, converted to a model row before lookup.
	 */
	private static OrderProvider buildFindOrderFromTop(TodoTable todoTable) {
		return new OrderProvider() {
			private int mIndex = 0;

			public WorklistOrder nextOrder() {
				EventQueueUtilities.ensureEventDispatcherThread();
				mIndex++;
				return getWorklistOrder();
			}

			public WorklistOrder getFirstOrder() {
				EventQueueUtilities.ensureEventDispatcherThread();
				mIndex = 0;
				return todoTable.getRowCount() == 0 ? null : getWorklistOrder();
			}

			private WorklistOrder getWorklistOrder() {
				EventQueueUtilities.ensureEventDispatcherThread();
				// With three rows, indices 0 to 2 return rows, and the call that moves mIndex to 3
				// returns null, which ends the search loop.
				return todoTable.getRowCount() <= mIndex ? null:todoTable.getModel().getRow(todoTable.convertRowIndexToModel(mIndex));
			}

			public int getNumberOfOrders() {
				return todoTable.getRowCount();
			}

			public int getCurrentSelectionIndex() {
				return mIndex;
			}
		};
	}

	/**
	 * Ignored while any item is open, so the mode cannot change while an order is still in use.
	 */
	public void setMode(boolean isSelectMode) {
		if (mOpenUniversalItemIds.isEmpty()) {
			mUseSelectMode = isSelectMode;
		}
	}

	public void flagOrderAsClosed(OrderEvent event) {
		mOpenUniversalItemIds.remove(event.getLoadedItemId());
	}

	/**
	 * Events without an item id are ignored; otherwise the item becomes the newest open one and
	 * its accession is marked seen, so later searches skip it.
	 */
	public void flagOrderAsCurrent(OrderEvent event) {
		if(event.getLoadedItemId() != null) {
			mOpenUniversalItemIds.add(event.getLoadedItemId());
			mSeenOrders.add(event.getLoadedItemId().getAccessionNumber());
		}
	}

	private WorklistLockingErrorHandler createWorklistLoadListener(final TodoPanelInterface todoPanel) {
		return new WorklistLockingErrorHandler() {
			// The failed item stops counting as open, so the nested nextOrder searches instead of
			// just raising it. Its accession is excluded only for that search and then released,
			// so a later search may offer it again.
			public void lockError(String message, UniversalWorkflowItemId itemId) {
				EventQueueUtilities.ensureEventDispatcherThread();
				DebugManager.getDefault().printTrace(message + ". Moving on to the next in the list.");
				mOpenUniversalItemIds.remove(itemId);
				mTransientErrorOrders.add(itemId.getAccessionNumber());
				TodoTableNextOrderCommand.this.nextOrder();
				todoPanel.fireCloseOrderEvent(itemId);
				mTransientErrorOrders.remove(itemId.getAccessionNumber());
			}

			// Unlike lockError, this does not advance: it closes the item, shows the worklist and
			// reports the message.
			public void unknownLockingError(String message, UniversalWorkflowItemId itemId) {
				todoPanel.fireCloseOrderEvent(itemId);
				todoPanel.selectWorklistTab();
				JOptionPane.showMessageDialog(null, message);
			}
		};
	}

	public static NextOrderCallback createNextOrderCallback(final TodoPanelInterface todoPanel) {
		return new NextOrderCallback() {
			public void selectTheTodoTab() {
				EventQueueUtilities.ensureEventDispatcherThread();
				todoPanel.selectWorklistTab();
			}

			public void bringToFront(UniversalWorkflowItemId anItemId) {
				EventQueueUtilities.ensureEventDispatcherThread();
				todoPanel.bringToFront(anItemId);
			}

			// Deferred with invokeLater, so linking and the dictation request run after the
			// current event finishes; if linking yields no item id, the worklist tab is shown
			// instead.
			public void loadOrder(final WorklistOrder aWorklistOrder, final WorklistLockingErrorHandler aWorklistOrderListener, final OrderClosingTabListener aTabListener) {
				EventQueueUtilities.ensureEventDispatcherThread();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						UniversalWorkflowItemId theUniversalItemId = OrderLinkingUtilities.computeOrderLinking(com.syrobex.rwl.util.WorklistOrderUtils.extractOrderId(aWorklistOrder), todoPanel.getOrderLinker());
						if (theUniversalItemId == null) {
							selectTheTodoTab();
						} else {
							todoPanel.fireDictationRequest(theUniversalItemId, aWorklistOrder.getPatient(), aWorklistOrderListener, aTabListener);
						}
					}
				});
			}
		};
	}

	/**
	 * Used only by the table-bound constructor; it brings the worklist back when the last patient
	 * tab opened from it closes.
	 */
	private static OrderClosingTabListener createTabCloseListener(final TodoPanelInterface todoPanel) {
		return new OrderClosingTabListener() {
			public void lastTabClosed(UniversalWorkflowItemId item) {
				EventQueueUtilities.ensureEventDispatcherThread();
				DebugManager.getDefault().printTrace("Setting focus on Worklist since the last patient record tab was closed (" + item + ") and it was launched from there");
				todoPanel.selectWorklistTab();
			}
		};
	}
}
