/*
 * Sets up the actions and right-click menu of the to-transcribe table, and links them to the
 * reservation manager and the transcriptionist workflow service. The constructor builds one item
 * reserver that turns each request into a workflow service call on the item's dictation ID. It
 * then wraps that reserver in calls for the reserve, reserve-by-user and unreserve actions, and
 * registers these with the transcribe and refresh actions. The reserve paths go through
 * AbstractReservationCall, so the local state tracker can refuse them. Each right click builds a
 * new popup, adds reservation entries only as the manager permits, and then refreshes all actions.
 */
package com.syrobex.twl.table;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.reservation.gui.DefaultReservableCounter;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationCall;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilities;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilitiesItemReserver;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationUtilitiesReserveForActionFactory;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveForAction;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveItemAction;
import com.syrobex.lib.desktoputilities.reservation.gui.ReserveItemByUserAction;
import com.syrobex.lib.desktoputilities.reservation.gui.UnreserveItemAction;
import com.syrobex.lib.desktoputilities.table.AbstractTableBehavior;
import com.syrobex.lib.desktoputilities.table.RefreshAction;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.actions.TranscribeAction;
import com.syrobex.twl.table.actions.TranscriptionistWorklistReservationAvailability;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ToTranscribePanelBehavior extends AbstractTableBehavior {
	/**
	 * Measured in the popup's font and added to its preferred width, which gives the menu entries
	 * extra horizontal room.
	 */
	private static final String POPUPMENU_PADDING = "XXXXXX";
	/**
	 * These strings are passed to the reservation actions as the item type name and verb: the
	 * unreserve action gets the base form, and the reserve actions get the -ing form.
	 */
	private static final String ITEM_TYPE_NAME = "dictation";
	private static final String TRANSCRIBE_VERB = "transcribe";
	private static final String TRANSCRIBING_VERB = "transcribing";

	private final ReservationManager mReservationManager;
	private final LocalTranscriptionStateTracker mLocalStateTracker;

	/**
	 * Uses the same availability rule as the reserve and unreserve actions; it is passed only to
	 * the reserve-for submenu.
	 */
	private final DefaultReservableCounter mReservableCounter;

	private final ReservationUtilitiesItemReserver mItemReserver;

	private final TranscribeAction mTranscribeAction;

	private TableAction mReservationAction;
	private TableAction mReserveItemByUserAction;
	private TableAction mUnreserveItemAction;

	public ToTranscribePanelBehavior(final ReservationManager reservationManager,
	                                 final LocalTranscriptionStateTracker localStateTracker,
	                                 final TranscriptionistDataService dataService,
	                                 final PreferenceNodeInterface preferenceNode,
	                                 final TranscribeAction transcribeAction) {
		mReservationManager = reservationManager;
		mLocalStateTracker = localStateTracker;
		mTranscribeAction = transcribeAction;
		mReservableCounter = createReservableCounter(localStateTracker);
		
		// Must come before the by-user and unreserve actions, which receive mItemReserver's value
		// as an argument; if it were assigned later, they would receive null.
		mItemReserver = createItemReserver(dataService);

		mReservationAction = createReservationAction();

		mReserveItemByUserAction = createReserveOrderByUserAction(preferenceNode);

		mUnreserveItemAction = createUnreserveOrderAction();

		addAction(mTranscribeAction);
		addAction(mReservationAction);
		addAction(mReserveItemByUserAction);
		addAction(mUnreserveItemAction);
		addAction(new RefreshAction());
	}

	@Override
	public Action getDoubleClickAction() {
		return mTranscribeAction;
	}

	private static DefaultReservableCounter createReservableCounter(final LocalTranscriptionStateTracker localStateTracker) {
		return new DefaultReservableCounter(new TranscriptionistWorklistReservationAvailability(localStateTracker));
	}

	private TableAction createReservationAction() {
		// Reserves for the current user: the call ignores its user argument and uses plain
		// reserve, and the tracker check in AbstractReservationCall may skip the item first.
		ReservationCall call = new AbstractReservationCall(mLocalStateTracker) {
			@Override
			public void reserve(ReservationItem item, ReservationUser user) throws ServiceException {
				mItemReserver.reserve(item);
			}
		};

		return new ReserveItemAction(mReservationManager,
		                             call,
		                             new TranscriptionistWorklistReservationAvailability(mLocalStateTracker),
		                             new TranscriptionReservationItemConverter(),
		                             ITEM_TYPE_NAME,
		                             TRANSCRIBING_VERB);
	}
	
	private TableAction createReserveOrderByUserAction(final PreferenceNodeInterface localPreferenceNode) {
		// Unlike the plain reservation action, this call passes the chosen user on to reserveFor,
		// so the item is reserved on that transcriptionist's behalf.
		ReservationCall call = createAbstractReservationCall(mLocalStateTracker, mItemReserver);
		return new ReserveItemByUserAction(mReservationManager,
		                                   call,
		                                   new TranscriptionReservationItemConverter(),
		                                   localPreferenceNode,
		                                   ITEM_TYPE_NAME,
		                                   TRANSCRIBING_VERB);
	}
	
	private TableAction createUnreserveOrderAction() {
		// Unreserving does not go through AbstractReservationCall. It skips the local tracker,
		// checks only canUnreserve, and quietly does nothing for items that fail; the user
		// argument is unused.
		ReservationCall call = new ReservationCall() {
			@Override
			public void execute(ReservationItem item, ReservationUser user) throws ServiceException {
				TranscriptionistWorklistItem twlItem = (TranscriptionistWorklistItem) item.getUnderlyingObject();

				if (TranscriptionistWorklistItemUtils.canUnreserve(twlItem)) {
					mItemReserver.unreserve(item);
				}
			}
		};

		return new UnreserveItemAction(mReservationManager,
		                               call,
		                               new TranscriptionistWorklistReservationAvailability(mLocalStateTracker),
		                               mItemReserver,
									   new TranscriptionReservationItemConverter(),
		                               ITEM_TYPE_NAME,
		                               TRANSCRIBE_VERB);
	}

	/**
	 * Each method sends a one-element list holding the item's dictation ID to the workflow
	 * service. The casts assume that the reservation item wraps a TranscriptionistWorklistItem
	 * and, in reserveFor, that the user wraps a Transcriptionist. Service failures propagate as
	 * ServiceException to the reservation call.
	 */
	private static ReservationUtilitiesItemReserver createItemReserver(final TranscriptionistDataService dataService) {
		return new ReservationUtilitiesItemReserver() {
			@Override
			public void reserve(final ReservationItem reservationItem) throws ServiceException {
				TranscriptionistWorklistItem twlItem = (TranscriptionistWorklistItem) reservationItem.getUnderlyingObject();
				TranscriptionistItemId dictationId = twlItem.getDictationId();
				dataService.getTranscriptionistWorkflowService2().reserveForTranscription(Lists.newArrayList(dictationId));
			}

			@Override
			public void reserveFor(final ReservationItem reservationItem,
			                       final ReservationUser reservationUser) throws ServiceException {
				TranscriptionistWorklistItem twlItem = (TranscriptionistWorklistItem) reservationItem.getUnderlyingObject();
				Transcriptionist transcriptionist = (Transcriptionist) reservationUser.getUnderlyingUser();
				// The trace is written before the service call, so it appears even when the
				// reservation then fails.
				DebugUtilities.printTrace("Reserving the item for user " + reservationUser.getPersonName().getFullName() + " [" + reservationUser.getUsername() + "]");
				TranscriptionistItemId dictationId = twlItem.getDictationId();
				dataService.getTranscriptionistWorkflowService2().reserveForTranscriptionByUser(transcriptionist, Lists.newArrayList(dictationId));
			}

			@Override
			public void unreserve(final ReservationItem reservationItem) throws ServiceException {
				TranscriptionistWorklistItem twlItem = (TranscriptionistWorklistItem) reservationItem.getUnderlyingObject();
				DebugUtilities.printTrace("Unreserving item: " + twlItem.toString());

				// Only the service call falls inside the timed span, not the cast or the trace
				// above.
				long start = System.currentTimeMillis();
				TranscriptionistItemId dictationId = twlItem.getDictationId();
				dataService.getTranscriptionistWorkflowService2().unreserveForTranscription(Lists.newArrayList(dictationId));
				long end = System.currentTimeMillis();
				DebugUtilities.printTrace(">> Unreserving item took: " + (end - start) + " ms");
			}
		};
	}

	@Override
	public JPopupMenu buildRightClickPopupMenu(TableActionContext context) {
		JPopupMenu popup = new JPopupMenu() {
			@Override
			public void show(final Component invoker, final int x, final int y) {
				// Updates the look-and-feel of the menu and its items each time it is shown, so a
				// theme change is applied before it is displayed.
				SwingUtilities.updateComponentTreeUI(this);
				super.show(invoker, x, y);
			}

			@Override
			public Dimension getPreferredSize() {
				// For example, if the padding string measures 48 pixels and the content wants 120,
				// the menu is made 168 pixels wide; the height is left unchanged.
				FontMetrics fm = getFontMetrics(getFont());
				int pad = fm.stringWidth(POPUPMENU_PADDING);
				Dimension realSize = super.getPreferredSize();
				return new Dimension((int) realSize.getWidth() + pad, (int) realSize.getHeight());
			}
		};

		popup.add(mTranscribeAction);
		addReservationSection(context, popup);
		// Runs after the menu is filled, so every registered action is refreshed before the popup
		// is returned, including the ones it contains.
		updateActions(getAllActions());

		return popup;
	}

	@SuppressWarnings("unchecked")
	private void addReservationSection(TableActionContext context, JPopupMenu popup) {
		// Reservation entries appear only if the manager allows either reserving for others or
		// reserving at all. With neither permission, the menu holds only the transcribe entry and
		// no separator.
		boolean isUserAuthorized = ReservationUtilities.canReserveForOther(mReservationManager);
		boolean isReservationAllowed = ReservationUtilities.canReserveItem(mReservationManager);

		if (!isUserAuthorized && !isReservationAllowed) {
			return;
		}

		popup.addSeparator();

		// Repeats the check behind isReservationAllowed, so the plain reserve entry appears only
		// when ordinary reservation is permitted.
		if (ReservationUtilities.canReserveItem(mReservationManager)) {
			popup.add(mReservationAction);
		}

		if (isUserAuthorized) {
			// Each call to build creates a new reserve-for action for the given user. It reserves
			// through reserveFor and targets the context captured for this popup.
			ReservationUtilitiesReserveForActionFactory factory = new ReservationUtilitiesReserveForActionFactory() {
				private final TableActionContext mContext = context;
				private final ReservationManager mReservationManager = ToTranscribePanelBehavior.this
					.mReservationManager;
				private final ReservationUtilitiesItemReserver mItemReserver = ToTranscribePanelBehavior.this.mItemReserver;
				private final LocalTranscriptionStateTracker mLocalStateTracker = ToTranscribePanelBehavior.this
					.mLocalStateTracker;

				@Override
				public Action build(ReservationUser user) {
					ReservationCall call = createAbstractReservationCall(mLocalStateTracker, mItemReserver);
					return new ReserveForAction(user,
					                            mReservationManager,
					                            mContext,
					                            call,
					                            new TranscriptionReservationItemConverter(),
					                            ITEM_TYPE_NAME,
					                            TRANSCRIBING_VERB);
				}
			};

			// The selection is converted once, when the menu is built, so the submenu works on the
			// rows selected at the moment of the right click.
			List<ReservationItem> items =
				new TranscriptionReservationItemConverter().convert(context.getTableSelection().getSelectedItems());

			ReservationUtilities.addReserveForSubMenu(popup,
			                                          mReservationManager,
			                                          mReservableCounter,
			                                          factory,
			                                          mReserveItemByUserAction,
			                                          items);
		}

		// Unreserve is added whenever either reservation permission holds; there is no separate
		// permission check for it.
		popup.add(mUnreserveItemAction);
	}

	/**
	 * Shared by the reserve-by-user action and every reserve-for action. The tracker check runs
	 * first, then reserveFor with the user supplied to execute.
	 */
	private static ReservationCall createAbstractReservationCall(final LocalTranscriptionStateTracker localTranscriptionStateTracker,
	                                                             final ReservationUtilitiesItemReserver itemReserver) {
		return new AbstractReservationCall(localTranscriptionStateTracker) {
			@Override
			public void reserve(ReservationItem item, ReservationUser user) throws ServiceException {
				itemReserver.reserveFor(item, user);
			}
		};
	}
}
