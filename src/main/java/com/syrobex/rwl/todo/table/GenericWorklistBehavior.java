/*
 * Builds the to-do table's order actions and right-click menu, with each reservation request
 * ending in a worklist data-service call. The constructor stores the shared manager, state
 * tracker, prefetch provider and counter, then builds one item reserver before creating the
 * actions that use it. Each reservation action pairs a ReservationCall or AbstractReservationCall
 * with the reserver, and the calls cast each ReservationItem back to its WorklistOrder. The popup
 * menu is rebuilt on every request from the registered actions, and which reservation entries
 * appear depends on what the ReservationManager permits.
 */
package com.syrobex.rwl.todo.table;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.reservation.gui.DefaultReservableCounter;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservableCounter;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationCall;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilities;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilitiesItemReserver;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilitiesReserveForActionFactory;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveForAction;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveItemAction;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveItemByUserAction;
import com.syrobex.lib.desktoputilities.reservation.gui.UnreserveItemAction;
import com.syrobex.lib.desktoputilities.table.RefreshAction;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.todo.table.actions.AbstractReservationCall;
import com.syrobex.rwl.todo.table.actions.ReadOrderAction;
import com.syrobex.rwl.todo.table.actions.WorklistOrderReservationItemConverter;
import com.syrobex.rwl.todo.table.actions.WorklistReservationAvailability;
import com.syrobex.rwl.util.ImagePrefetchProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GenericWorklistBehavior extends TodoPanelBehavior {
	
	/**
	 * Passed to every reservation action as the item type name and verb; only the unreserve action
	 * gets DICTATE_VERB, the reserve actions get DICTATING_VERB.
	 */
	private static final String DICTATE_VERB = "dictate";
	private static final String DICTATING_VERB = "dictating";
	private static final String ITEM_TYPE_NAME = "order";
	private final ReservationManager mReservationManager;
	private final LocalOrderStateTracker mOrderStateTracker;
	private final ImagePrefetchProvider mImagePrefetchProvider;
	/**
	 * Single reserver shared by the unreserve, reserve, by-user and reserve-for actions, so all of
	 * them send their requests through the same data service.
	 */
	private final ReservationUtilitiesItemReserver mItemReserver;
	/**
	 * Handed to the reserve-for submenu builder together with the current selection.
	 */
	private final ReservableCounter mReservableCounter;
	
	public GenericWorklistBehavior(ReservationManager reservationManager,
			LocalOrderStateTracker orderStateTracker,
			ImagePrefetchProvider imagePrefetchProvider,
			final WorklistDataService dataService,
			PreferenceNodeInterface applicationPreferences,
			ReadOrderAction readOrderAction) {
		
		// Delegates with a default counter, a DefaultReservableCounter built on a
		// WorklistReservationAvailability over the same order state tracker.
		this(reservationManager, orderStateTracker, imagePrefetchProvider, 
				dataService, applicationPreferences, createReservableCounter(orderStateTracker),
				readOrderAction);
	}
	
	public GenericWorklistBehavior(ReservationManager reservationManager,
			LocalOrderStateTracker orderStateTracker,
			ImagePrefetchProvider imagePrefetchProvider,
			final WorklistDataService dataService,
			PreferenceNodeInterface applicationPreferences,
			ReservableCounter reservableCounter,
			ReadOrderAction readOrderAction) {
					
		this.mReservationManager = reservationManager;
		this.mOrderStateTracker = orderStateTracker;
		this.mImagePrefetchProvider = imagePrefetchProvider;
		this.mReservableCounter = reservableCounter;
				
		// Must run before the addAction calls. createReserveOrderByUserAction passes the value of
		// mItemReserver into its call when the action is built, so a reserver created later would
		// leave that action holding null.
		this.mItemReserver = createItemReserver(dataService);
		
		// Each action is registered once here, and buildRightClickPopupMenu later looks them up by
		// key when it builds a menu.
		addAction(readOrderAction);
		addAction(createReservationAction());
		addAction(createReserveOrderByUserAction(applicationPreferences));
		addAction(createUnreserveOrderAction());
		addAction(new RefreshAction());
	}
	
	private TableAction createUnreserveOrderAction() {
		ReservationCall baseCall = new ReservationCall() {
			@Override
			public void execute(ReservationItem reservationItem, ReservationUser reservationUser)
					throws ServiceException {
				
				// An order that WorklistOrderUtils says cannot be unreserved is skipped without
				// error, so a multi-item unreserve goes on with the remaining items.
				if (WorklistOrderUtils.canUnreserve((WorklistOrder)reservationItem.getUnderlyingObject())) {
					mItemReserver.unreserve(reservationItem);
				}
			}
		};
		
		ReservationCall call = baseCall;
				
		// The availability object and the converter decide which selected orders the action
		// applies to, while the call performs the service request for each one.
		return new UnreserveItemAction(mReservationManager, call, 
				new WorklistReservationAvailability(mOrderStateTracker), 
				mItemReserver, new WorklistOrderReservationItemConverter(),
				ITEM_TYPE_NAME, DICTATE_VERB);
	}

	private TableAction createReserveOrderByUserAction(PreferenceNodeInterface applicationPreferences) {
		// Uses the same reserve-for call as the submenu, so reserving through the by-user dialog
		// sends the request for the user that was picked.
		AbstractReservationCall baseCall = createReserveForCall(mOrderStateTracker, mImagePrefetchProvider, mItemReserver); 
		
		AbstractReservationCall call = baseCall;
				
		return new ReserveItemByUserAction(mReservationManager, call, 
				new WorklistOrderReservationItemConverter(), applicationPreferences, 
				ITEM_TYPE_NAME,
				DICTATING_VERB);
	}

	private TableAction createReservationAction() {
		// Reserves for the current user through mItemReserver.reserve; the user passed in by the
		// framework is ignored.
		AbstractReservationCall baseCall = new AbstractReservationCall(mOrderStateTracker, mImagePrefetchProvider) {
			@Override
			public void reserve(ReservationItem item, ReservationUser reservationUser)
					throws ServiceException {
				
				// in the action for the button, we don't use the reservation user because we only allow reserving for me
				mItemReserver.reserve(item);				
			}
		};
		
		AbstractReservationCall call = baseCall;
				
		return new ReserveItemAction(mReservationManager, call, 
				new WorklistReservationAvailability(mOrderStateTracker), 
				new WorklistOrderReservationItemConverter(),
				ITEM_TYPE_NAME, DICTATING_VERB);
	}
	
	/**
	 * Static, so it depends only on the given data service. Each method casts the item's
	 * underlying object to WorklistOrder and turns it into a WorkflowItemId before calling the
	 * workflow service.
	 */
	private static ReservationUtilitiesItemReserver createItemReserver(final WorklistDataService dataService) {
		return new ReservationUtilitiesItemReserver() {
			@Override
			public void unreserve(ReservationItem reservationItem) throws ServiceException {
				WorklistOrder orderToUnreserve = (WorklistOrder)reservationItem.getUnderlyingObject();
				
				DebugUtilities.printTrace("Unreserving order accession number:" + orderToUnreserve.getAccessionNumber());
				// Used to trace how long the service call takes: a start of 1000 ms and an end of
				// 1250 ms logs "took: 250 ms". A ServiceException skips the second trace.
				long startTime = System.currentTimeMillis();
				
				WorkflowItemId idToUnreserve = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(orderToUnreserve);
												
				dataService.getWorkflowServices().unreserveForDictation(idToUnreserve);
				
				DebugUtilities.printTrace(">> Unreserving order took: " + (System.currentTimeMillis() - startTime) + " ms");
			}
			
			@Override
			public void reserve(ReservationItem reservationItem)
					throws ServiceException {
				WorklistOrder orderToReserve = (WorklistOrder)reservationItem.getUnderlyingObject();
				
				WorkflowItemId idToReserve = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorkflowItemId(orderToReserve);
				
				dataService.getWorkflowServices().reserveForDictation(idToReserve);
			}

			@Override
			public void reserveFor(ReservationItem reservationItem,
					ReservationUser reservationUser) throws ServiceException {
				
				WorklistOrder item = (WorklistOrder)reservationItem.getUnderlyingObject();
				// The ReservationUser must wrap a WorklistUser, or this cast throws
				// ClassCastException before any service call.
				WorklistUser user = (WorklistUser)reservationUser.getUnderlyingUser();
				DebugUtilities.printTrace("Reserving the item for user " + reservationUser.getPersonName().getFullName() + " [" + reservationUser.getUsername() + "]");
				WorkflowItemId idToReserve = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorkflowItemId(item);
				
				// Reserving for another user goes through getWorkflowServices2, while reserve and
				// unreserve use getWorkflowServices.
				dataService.getWorkflowServices2().reserveForDictationByUser(user, idToReserve);				
			}
		};
	}
	
	@Override
	public JPopupMenu buildRightClickPopupMenu(TableActionContext context) {
		JPopupMenu popupMenu = new JPopupMenu() {
			@Override
			public void show(Component invoker, int x, int y) {
				// Refreshes the UI delegates of the menu and its items just before each display,
				// so a menu built earlier matches the current look and feel.
				SwingUtilities.updateComponentTreeUI(this);				
				super.show(invoker, x, y);
			}
		};
		
		popupMenu.add(getAction("read"));
		popupMenu.addSeparator();

		addReservationSection(context, popupMenu);
		
		constructPrioritySubMenu(context, popupMenu);
		
		// Runs after the menu is filled, so the state of every registered action is updated for
		// the current context before the menu is returned.
		updateActions(getAllActions());
		return popupMenu;
	}

	private void addReservationSection(final TableActionContext context, JPopupMenu popupMenu) {
		// The whole reservation block, including unreserve and its trailing separator, appears
		// only when the manager allows reserving for self or for others.
		if (ReservationUtilities.canReserveForOther(mReservationManager) || ReservationUtilities.canReserveItem(mReservationManager)) {
			if (ReservationUtilities.canReserveItem(mReservationManager)) {
				popupMenu.add(getAction("reserve"));			
			}
			
			if (ReservationUtilities.canReserveForOther(mReservationManager)) {
				// Copies the needed outer fields into its own final fields and builds a fresh
				// ReserveForAction for each user offered in the submenu, each with its own
				// reserve-for call.
				ReservationUtilitiesReserveForActionFactory factory = new ReservationUtilitiesReserveForActionFactory() {
					private final TableActionContext mContext = context;
					private final ReservationManager mReservationManager = GenericWorklistBehavior.this.mReservationManager;
					private final ReservationUtilitiesItemReserver mItemReserver = GenericWorklistBehavior.this.mItemReserver;
					private final ImagePrefetchProvider mImagePrefetchProvider = GenericWorklistBehavior.this.mImagePrefetchProvider;
					private final LocalOrderStateTracker mOrderStateTracker = GenericWorklistBehavior.this.mOrderStateTracker;
					
					@Override
					public Action build(ReservationUser user) {
						AbstractReservationCall baseCall = createReserveForCall(mOrderStateTracker, mImagePrefetchProvider, mItemReserver);
						
						AbstractReservationCall call = baseCall;
								
						return new ReserveForAction(user, mReservationManager, mContext, 
								call, new WorklistOrderReservationItemConverter(),
								ITEM_TYPE_NAME,	DICTATING_VERB);
					}
				};
				
				// Selected rows are converted to ReservationItems so the submenu builder can work
				// with the actual orders the user picked.
				List<ReservationItem> worklistItems = new WorklistOrderReservationItemConverter().convert(context.getTableSelection().getSelectedItems());				
				// The reserveByUser action is passed along with the factory, so the submenu can
				// offer the by-user dialog as well as the per-user actions built by the factory.
				ReservationUtilities.addReserveForSubMenu(popupMenu, mReservationManager, mReservableCounter, factory, getAction("reserveByUser"), worklistItems);
			}
			popupMenu.add(getAction("unreserve"));
			popupMenu.addSeparator();
		}
	}


	/**
	 * Shared by the by-user action and every submenu action. reserve forwards the chosen user to
	 * itemReserver.reserveFor instead of reserving for the current user.
	 */
	private static AbstractReservationCall createReserveForCall(
			final LocalOrderStateTracker orderStateTracker,
			final ImagePrefetchProvider imagePrefetchProvider,
			final ReservationUtilitiesItemReserver itemReserver) {
		AbstractReservationCall baseCall = new AbstractReservationCall(orderStateTracker, imagePrefetchProvider) {
			@Override
			public void reserve(ReservationItem reservationItem,
					ReservationUser reservationUser) throws ServiceException {
				itemReserver.reserveFor(reservationItem, reservationUser);
			}

		};
		AbstractReservationCall call = baseCall;
		return call;
	}

	/**
	 * Counts reservable items with the same availability rule that the reserve and unreserve
	 * actions use.
	 */
	private static DefaultReservableCounter createReservableCounter(
			final LocalOrderStateTracker orderStateTracker) {
		DefaultReservableCounter reserableCounter = new DefaultReservableCounter(new WorklistReservationAvailability(orderStateTracker));			
		return reserableCounter;
	}
	
}
