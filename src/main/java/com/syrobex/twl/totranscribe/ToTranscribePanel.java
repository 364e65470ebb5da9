/*
 * Shows the worklist of dictations waiting for transcription in a table with a filter panel and a
 * status area, and starts transcription of a chosen item. The constructor registers listeners: the
 * session tracker stops and restarts the periodic searcher, the searcher's results replace the
 * table model's items after locally finished items are dropped, and the local-state tracker forces
 * a refresh when an item is marked DONE. Selection, double-click, right-click and keyboard input
 * all reach the behavior's actions, which share one action context pointing back at this panel.
 * setTranscriptionControl must be called before fireTranscriptionRequest reaches a transcribable
 * item, because the control starts null.
 */
package com.syrobex.twl.totranscribe;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.engine.ui.StatusPanel;
import com.syrobex.lib.desktoputilities.filtering.DesktopFilterController;
import com.syrobex.lib.desktoputilities.filtering.FilterPanelBuilder;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowLockingException;
import com.syrobex.twl.localstate.LocalTranscriptionState;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.ToTranscribePanelBehavior;
import com.syrobex.twl.table.ToTranscribePanelUtils;
import com.syrobex.twl.table.ToTranscribeTable;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.decorator.PipelineEvent;
import org.jdesktop.swingx.decorator.PipelineListener;

public class ToTranscribePanel implements ToTranscribePanelInterface
{
	/**
	 * Serves as the visible component, the selection source and the holder of the item model;
	 * getTable, getSelection and the action context all return it.
	 */
	private final ToTranscribeTable mToTranscribeTable;
	public boolean mLastVisibleState;
	private final SessionIdListener mSessionIdListener;
	private final SessionIdTracker mSessionIdTracker;
	private TranscriptionControl mControl = null;
	private final DesktopFilterController mFilterController;
	private WorklistSearchListener mTableSearchListener;
	private final PeriodicWorklistItemSearcher mItemSearcher;
	private final JPanel mFilterPanel;
	private final StatusPanel mStatus;
	/**
	 * Kept in a field, like mSessionIdListener, because it is registered through a weak-listener
	 * method; the field ties its lifetime to the panel's.
	 */
	private LocalStateListener mListener;
	private final LocalTranscriptionStateTracker mTracker;

	private final String mCurrentUsername;
	private final ToTranscribePanelBehavior mToTranscribeBehavior;

	private final TableActionContext mActionContext;

	/**
	 * Order matters here: the search listener is registered before the filter controller's init
	 * and refresh and before startPeriodicSearch, and every action receives mActionContext before
	 * searching begins, so results and action updates arriving afterwards find both in place.
	 */
	public ToTranscribePanel(final SessionIdTracker sessionIdTracker, final ToTranscribeTable table, final PeriodicWorklistItemSearcher itemSearch,
		final ToTranscribeFilters filters, final ToTranscribePanelBehavior behavior, final DesktopFilterController filterController,
		final ToTranscribeFilterMatchExpressionBuilder expressionBuilder, final Action refreshAction, final LocalTranscriptionStateTracker tracker,
		final String currentUsername)
	{
		mTracker = tracker;
		mCurrentUsername = currentUsername;
		mStatus = new StatusPanel(refreshAction);
		mSessionIdTracker = sessionIdTracker;
		mItemSearcher = itemSearch;
		mToTranscribeBehavior = behavior;
		mFilterController = filterController;

		mSessionIdListener = createSessionIdListener();
		mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);

		mToTranscribeTable = table;

		mTableSearchListener = createItemSearchListener();
		mItemSearcher.addWorklistSearchListener(mTableSearchListener);

		mFilterPanel = FilterPanelBuilder.buildFilterPanel(mToTranscribeTable, mFilterController, filters.getColumnFilterValueConverter(), null);

		ToTranscribePanelUtils.setupFilterListeners(mToTranscribeTable, mFilterController, mFilterController.getFilterManager(), expressionBuilder);

		DebugUtilities.printTrace(">> Initializing ToTranscribe panel. Filter Controller and Loading the filters from preferences.");
		mFilterController.init();
		mFilterController.refresh();

		setupListeners();
		setupAcceleratorKeys();

		mActionContext = createActionContext();
		setContextForActions(mToTranscribeBehavior.getAllActions(), mActionContext);

		mItemSearcher.startPeriodicSearch(true);

		mListener = new LocalStateListener()
		{
			@Override
			public void stateChanged(final LocalStateEvent localStateEvent)
			{
				// Only a transition to DONE triggers a refresh; filterDone then drops that item
				// from the next result, so it leaves the table without waiting for the next
				// periodic search.
				if (LocalTranscriptionState.DONE.equals(localStateEvent.getLocalState()))
				{
					mItemSearcher.refresh();
				}
			}
		};
		mTracker.addWeakListener(mListener);
	}

	@Override
	public JComponent getTable()
	{
		return mToTranscribeTable;
	}

	@Override
	public void setTranscriptionControl(final TranscriptionControl control)
	{
		mControl = control;
	}

	@Override
	public void handleSessionClosed()
	{
		mSessionIdTracker.removeSessionIdListener(mSessionIdListener);
		mStatus.stopSearch();
		mItemSearcher.dispose();
		mItemSearcher.removeListener(mTableSearchListener);
	}

	@Override
	public TableSelection getSelection()
	{
		return mToTranscribeTable;
	}

	/**
	 * Each callback asserts it runs on the event dispatch thread before touching Swing state; a
	 * failure is shown in the status panel and logged rather than rethrown.
	 */
	private WorklistSearchListener createItemSearchListener()
	{
		return new WorklistSearchListener()
		{
			@Override
			public void handleSearchResults(final WorklistItemSearchResult searchResult)
			{
				EventQueueUtilities.ensureEventDispatcherThread();
				handleSearchResult(searchResult);
			}

			@Override
			public void handleSearchFailure(final Exception exception)
			{
				EventQueueUtilities.ensureEventDispatcherThread();
				mStatus.searchFailed("Error refreshing worklist.");
				DebugManager.getDefault().printException("Error while querying worklist service.", exception);
			}

			@Override
			public void searchStarted()
			{
				EventQueueUtilities.ensureEventDispatcherThread();
				mStatus.searchStarted();
			}
		};
	}

	/**
	 * The result is cast to TranscriptionistQueryResult, so the searcher must deliver that type.
	 * Selected row objects are saved, the selection cleared, and both adjusting flags raised while
	 * the model's items are replaced, so the selection listener from setupListeners ignores the
	 * intermediate events. For example, 10 items from the service with 2 marked DONE locally leave
	 * 8 rows and a worklist size of 8 in the status panel.
	 */
	private void handleSearchResult(final WorklistItemSearchResult result)
	{
		EventQueueUtilities.ensureEventDispatcherThread();
		final List<TranscriptionistWorklistItem> items = filterDone(((TranscriptionistQueryResult) result.getMatchResult().getResult()).getItems());

		final List prevSelection = mToTranscribeTable.getSelectedRowObjects();
		mToTranscribeTable.clearSelection();
		mToTranscribeTable.setSelectionIsAdjusting(true);
		mToTranscribeTable.getSelectionModel().setValueIsAdjusting(true);

		mToTranscribeTable.getModel().replaceItems(items);

		mToTranscribeTable.getSelectionModel().setValueIsAdjusting(false);
		mToTranscribeTable.setSelectionIsAdjusting(false);
		// Reselection runs after both flags are lowered, so its selection event passes the
		// listener's checks and action states are updated for the restored selection.
		mToTranscribeTable.selectRows(prevSelection);

		mStatus.setWorklistSize(items.size());
		mStatus.searchDone();
		mFilterController.refreshOrderCountStatus();
	}

	/**
	 * Keeps items whose dictation id the tracker does not report as locally DONE.
	 * Collections2.filter gives a lazy view; copying it into a new ArrayList evaluates the
	 * predicate once per item now, so the returned list does not change if local states change
	 * later.
	 */
	private List<TranscriptionistWorklistItem> filterDone(final List<TranscriptionistWorklistItem> worklistItems)
	{
		return Lists.newArrayList(Collections2.filter(worklistItems, new Predicate<TranscriptionistWorklistItem>()
		{
			@Override
			public boolean apply(final TranscriptionistWorklistItem item)
			{
				return !LocalTranscriptionState.DONE.equals(mTracker.getLocalState(item.getDictationId()));
			}
		}));
	}

	private void setupListeners()
	{
		mToTranscribeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent lse)
			{
				// Events during adjustment, whether flagged by the selection model or by the
				// table's own flag set in handleSearchResult, are skipped so action states are
				// recomputed only once the selection settles.
				if (lse.getValueIsAdjusting() || mToTranscribeTable.getSelectionIsAdjusting())
				{
					return;
				}

				if (lse.getSource() == mToTranscribeTable.getSelectionModel() && mToTranscribeTable.getRowSelectionAllowed())
				{
					// row selection event
					final int row = mToTranscribeTable.getSelectedRow();
					// getSelectedRow returns -1 when nothing is selected.
					if (row < 0)
					{
						return;
					}
					// The view row is converted to a model index because sorting and filtering
					// reorder the view; actions are updated only when a worklist item exists at
					// that index.
					final int modelIndex = mToTranscribeTable.convertRowIndexToModel(row);
					if (mToTranscribeTable.getModel().getWorklistItem(modelIndex) == null)
					{
						return;
					}

					updateToTranscribeActionsState();
				}
			}
		});

		mToTranscribeTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// Only a double-click fires the behavior's double-click action, and only when some
				// item is selected and the click landed on an existing row rather than empty space
				// below the rows.
				if (e.getClickCount() != 2)
				{
					return;
				}
				if (!mToTranscribeTable.isItemSelected())
				{
					return;
				}
				if (!mToTranscribeTable.rowExistsAt(e.getPoint()))
				{
					return;
				}
				fireAction(mToTranscribeBehavior.getDoubleClickAction(), e);
			}
		});

		mToTranscribeTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				if (!SwingUtilities.isRightMouseButton(e))
				{
					return;
				}
				if (!mToTranscribeTable.rowExistsAt(e.getPoint()))
				{
					return;
				}

				// Right-clicking inside an existing multi-row selection keeps it, so the popup
				// acts on all those rows; clicking any other row replaces the selection with just
				// that row. For example, with rows 2 and 3 selected, a right-click on row 3 keeps
				// both, while one on row 5 selects only row 5.
				final int pointRow = mToTranscribeTable.rowAtPoint(e.getPoint());

				// if the row with the popup menu is not selected, select only
				// that row
				final ListSelectionModel selectionModel = mToTranscribeTable.getSelectionModel();
				final Set<Integer> selectedRows = new HashSet<Integer>();
				for (final int row : mToTranscribeTable.getSelectedRows())
				{
					selectedRows.add(row);
				}
				if (!selectedRows.contains(pointRow))
				{
					selectionModel.setSelectionInterval(pointRow, pointRow);
				}

				// The popup is built anew on each right-click from the shared action context.
				final JPopupMenu popup = mToTranscribeBehavior.buildRightClickPopupMenu(mActionContext);
				popup.show(mToTranscribeTable, e.getX(), e.getY());
			}
		});
		mToTranscribeTable.getFilters().addPipelineListener(new PipelineListener()
		{
			@Override
			public void contentsChanged(final PipelineEvent pipelineEvent)
			{
				// After pipeline events of this type, the selected row is scrolled to the middle
				// of the view so it stays visible once the filters change.
				if (pipelineEvent.getType() == 1)
				{
					final int selected = mToTranscribeTable.getSelectedRow();
					if (selected > 0)
					{
						GuiUtilities.centerRow(mToTranscribeTable, selected);
					}
				}
			}
		});
	}

	/**
	 * The behavior's actions are bound in the table's focused input map, so their keys work only
	 * while the table has focus; the refresh action is bound in the WHEN_IN_FOCUSED_WINDOW map, so
	 * its key works anywhere in the window.
	 */
	private void setupAcceleratorKeys()
	{
		for (final Action action : mToTranscribeBehavior.getAllActions())
		{
			GuiUtilities.installAccelerator(action, mToTranscribeTable.getActionMap(), mToTranscribeTable.getInputMap());
		}

		GuiUtilities.installAccelerator(mToTranscribeBehavior.getRefreshAction(), mToTranscribeTable.getActionMap(), mToTranscribeTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
	}

	@Override
	public void fireTranscriptionRequest(final TranscriptionistWorklistItem item)
	{
		// A null item is ignored. An item failing the transcribability check never reaches the
		// control; instead the owner and state stored on the item feed a dialog, with a missing
		// owner or state falling back to the defaults in buildLockMessage.
		if (item == null)
		{
			return;
		}
		else if (!couldBeTranscribable(item))
		{
			DebugUtilities.printTrace("User tried to open an item that could not be dictated because it is locked or reserved by someone else: " + item.getDictationId() + ". The item was not opened.");

			final WorklistPersonName rawName = item.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerPersonName);
			final TranscriptionState state = item.getProperty(TranscriptionistWorklistItem.TranscriptionState);
			final String owner = rawName == null ? "" : ExtractorUtilities.toTitleCase(rawName);
			final String message = "You cannot open this dictation for transcription.\n" + buildLockMessage(owner, state == null ? null : state.getName());
			MultiMonitorOptionDialog.showMessageDialog(mToTranscribeTable, message, "Start Transcription Failed", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		try
		{
			// Throws NullPointerException if setTranscriptionControl has not been called; service
			// failures are turned into a dialog by handleException.
			mControl.openAndAcquireLock(item);
		}
		catch (final ServiceException e)
		{
			handleException(e);
		}
	}

	@Override
	public boolean couldBeTranscribable(final TranscriptionistWorklistItem item)
	{
		// Decided by the shared utility from the item, the local-state tracker and the current
		// username.
		return TranscriptionistWorklistItemUtils.couldBeTranscribable(item, mTracker, mCurrentUsername);
	}

	private static void setContextForActions(final Set<TableAction> actions, final TableActionContext context)
	{
		for (final TableAction action : actions)
		{
			action.setContext(context);
		}
	}

	/**
	 * One context is created per panel and given to every action; it exposes the table as dialog
	 * parent and as selection, and this panel as the callback.
	 */
	private TableActionContext createActionContext()
	{
		return new TableActionContext()
		{
			@Override
			public JComponent getComponentToUseAsDialogParent()
			{
				return mToTranscribeTable;
			}

			@Override
			public ToTranscribePanelInterface getTableCallback()
			{
				return ToTranscribePanel.this;
			}

			@Override
			public TableSelection getTableSelection()
			{
				return mToTranscribeTable;
			}
		};
	}

	/**
	 * Locking exceptions produce a message with the lock owner and lock type; otherwise a message
	 * containing "AlreadyTranscribedException" is matched by substring to tell the user to
	 * refresh, and anything else gets a generic error. Each case ends in the same information
	 * dialog.
	 */
	private void handleException(final ServiceException serviceException)
	{
		final String errorMessage;
		if (serviceException instanceof TranscriptionistWorkflowLockingException)
		{
			errorMessage = buildLockMessage(serviceException);
		}
		else
		{
			final String exceptionString = serviceException.getMessage();

			if (!StringCheck.isStringBlank(exceptionString) && exceptionString.indexOf("AlreadyTranscribedException") != -1)
			{
				errorMessage = "Dictation has already been transcribed by another user.\n" + "Click the Refresh button or press F5 to refresh the worklist.";
			}
			else
			{
				errorMessage = "An error occurred while starting the transcription.\n" + "Contact your PACS admin if the problem persist.";
			}
		}
		MultiMonitorOptionDialog.showMessageDialog(mToTranscribeTable, errorMessage, "Start Transcription Failed", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void selectTranscriptionistWorklistTab()
	{
	}

	/**
	 * Runs after a settled row selection so each action can recompute its state from the new
	 * selection.
	 */
	private void updateToTranscribeActionsState()
	{
		for (final TableAction action : mToTranscribeBehavior.getAllActions())
		{
			action.updateState();
		}
	}

	/**
	 * The synthetic event reuses the mouse event's source and id and carries the action's command
	 * key.
	 */
	private static void fireAction(final Action action, final MouseEvent e)
	{
		action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), (String) action.getValue(Action.ACTION_COMMAND_KEY)));
	}

	private static String buildLockMessage(final ServiceException exception)
	{
		// The cast relies on the caller having checked instanceof
		// TranscriptionistWorkflowLockingException, as handleException does.
		final TranscriptionistWorkflowLockingException lockingException = (TranscriptionistWorkflowLockingException) exception;
		return buildLockMessage(lockingException.getLockOwner(), lockingException.getLockType());
	}

	/**
	 * A blank state becomes "locked", and the TRANSCRIBING state's name is also shown as "locked";
	 * other states are lower-cased, and a blank owner becomes "Unknown User". For example, a null
	 * state and an empty owner give "The dictation is currently locked by user: Unknown User".
	 */
	private static String buildLockMessage(final String lockOwner, final String lockState)
	{
		String currentLockState = StringUtils.isBlank(lockState) ? "locked" : lockState;
		if (currentLockState.equals(TranscriptionState.TRANSCRIBING.getName()))
		{
			currentLockState = "locked";
		}
		final String currentOwner = StringUtils.isBlank(lockOwner) ? "Unknown User" : lockOwner;

		return "The dictation is currently " + currentLockState.toLowerCase() + " by user: " + currentOwner;
	}

	/**
	 * Pauses periodic searching while the session id is being invalidated and restarts it when the
	 * session is renewed, so searches are not scheduled between those two events.
	 */
	private SessionIdListener createSessionIdListener()
	{
		return new SessionIdListener()
		{
			@Override
			public void sessionIdWillInvalidate()
			{
				mItemSearcher.stopPeriodicSearch();
			}

			@Override
			public void sessionIdRenewed()
			{
				mItemSearcher.startPeriodicSearch(true);
			}
		};
	}

	@Override
	public JComponent getStatusArea()
	{
		return mStatus;
	}

	@Override
	public JComponent getFilterPanel()
	{
		return mFilterPanel;
	}

	@Override
	public void refreshResults()
	{
		// Asks the searcher for a new search; its results come back through the same search
		// listener as periodic ones.
		mItemSearcher.refresh();
	}
}
