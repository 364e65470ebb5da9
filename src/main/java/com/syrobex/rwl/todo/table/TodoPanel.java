package com.syrobex.rwl.todo.table;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.engine.ui.StatusPanel;
import com.syrobex.lib.desktoputilities.filtering.FilterPanelBuilder;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.TabHeader;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.history.CachedWorklistOrderProvider;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.previewpanel.PreviewArea;
import com.syrobex.rwl.toread.CounterTabHeaderWithIndicator;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.DictationLockStatus.StatusType;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.decorator.PipelineEvent;
import org.jdesktop.swingx.decorator.PipelineListener;

/**
 * Subclasses get a fully wired panel from any constructor and can react to visibility changes by
 * overriding visibilityChangedImpl.
 */
public abstract class TodoPanel implements TodoPanelInterface {
    private final TodoTableNextOrderCommand mOrderCommand;
    private final SessionIdListener mSessionIdListener;
    private final TodoTable mTodoTable;
    private final JPanel mFilterPanel;
    private final StatusPanel mStatusPanel;
    private final CounterTabHeader mTabHeader;
    private final PeriodicWorklistItemSearcher mOrderSearcher;
    /**
     * The only field that is not final: it stays null until setWorklistListener is called, and
     * every method that forwards a dictation, open, bring-to-front or close request dereferences
     * it.
     */
    private WorkflowWorklistControl mWorklistListener;
    private final WorklistTabSelector mTabSelector;
    private final TableActionContext mActionContext;
    private final WorklistSearchListener mTableSearchListener;
    private final WorklistSearchListener mTabHeaderSearchListener;
    private final SessionIdTracker mSessionIdTracker;
    private final TodoFilterController mFilterController;
    private final PreviewArea mPreviewArea;
    /**
     * Notified in registration order by fireWorklistOrderSelected and fireWorklistOrderDeselected;
     * the preview-area listener is added in setupListeners.
     */
    private final List<WorklistOrderSelectionListener> mOrderSelectionListeners;
    private final WorklistDataService mWorklistDataService;
    private final TodoPanelBehavior mTodoBehavior;
    private final String mPanelUiName;
    /**
     * Decides which orders of each search result reach the table model; the constructors without
     * an explicit filter pass NULL_SEARCH_RESULT_FILTER, which their doc describes as keeping
     * every result.
     */
    private final TodoPanelSearchResultFilter mOrderFilter;
    private final OrderLinker mOrderLinker;

    // Whether the todo panel is currently visible. Callers keep it up to date by calling
    // visibilityChanged accordingly.
    public boolean mLastVisibleState;

    public TodoPanel(WorklistDataService worklistDataService,
                     LocalOrderStateTracker localStateTracker,
                     SessionIdTracker sessionIdTracker,
                     CounterTabHeader tabHeader,
                     TodoPanelUtils.UsableItemCounter usableItemCounter,
                     PreviewArea previewArea,
                     GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder,
                     WorklistTabSelector tabSelector,
                     PeriodicWorklistItemSearcher searcher,
                     AbstractWorklistTableFilters allFilters,
                     TodoPanelBehavior behavior,
                     TodoFilterController filterController,
                     TodoTable todoTable,
                     TodoPanelSearchResultFilter searchResultFilter,
                     String uiName,
                     OrderLinker orderLinker) {
        // Passes no double-click order action and an empty list of refresh-triggering local
        // states, so with this constructor a local state change only repaints the table and never
        // starts a refresh.
        this(worklistDataService, localStateTracker, sessionIdTracker, tabHeader, usableItemCounter,
             previewArea, filterMatchExpressionBuilder, tabSelector,
             searcher, allFilters, behavior, filterController, todoTable, searchResultFilter, uiName, orderLinker,
             null, Lists.<LocalState>newArrayList());
    }

    /**
     * For panels without order linking that keep every search result; the image count provider
     * is installed by the panel's builder.
     */
    public TodoPanel(WorklistDataService worklistDataService, LocalOrderStateTracker localStateTracker,
                     SessionIdTracker sessionIdTracker, CounterTabHeader tabHeader,
                     TodoPanelUtils.UsableItemCounter usableItemCounter, PreviewArea previewArea,
                     GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder, WorklistTabSelector tabSelector,
                     PeriodicWorklistItemSearcher searcher, AbstractWorklistTableFilters allFilters,
                     TodoPanelBehavior behavior, TodoFilterController filterController, TodoTable todoTable,
                     String uiName, CachedLocalImageCountProvider imageCountProvider) {
        // Delegates with the null result filter and a null order linker, so getOrderLinker returns
        // null for panels built this way.
        this(worklistDataService, localStateTracker, sessionIdTracker, tabHeader, usableItemCounter, previewArea,
             filterMatchExpressionBuilder, tabSelector, searcher, allFilters, behavior, filterController, todoTable,
             TodoPanelSearchResultFilter.NULL_SEARCH_RESULT_FILTER, uiName, null);
    }

    /**
     * For panels whose orders come from a cached provider, which the panel's builder keeps and
     * refreshes, as it does the image count provider.
     */
    public TodoPanel(WorklistDataService worklistDataService, LocalOrderStateTracker localStateTracker,
                     SessionIdTracker sessionIdTracker, CounterTabHeader tabHeader,
                     TodoPanelUtils.UsableItemCounter usableItemCounter, PreviewArea previewArea,
                     GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder, WorklistTabSelector tabSelector,
                     PeriodicWorklistItemSearcher searcher, CachedWorklistOrderProvider orderProvider,
                     AbstractWorklistTableFilters allFilters, TodoPanelBehavior behavior,
                     TodoFilterController filterController, TodoTable todoTable, String uiName,
                     CachedLocalImageCountProvider imageCountProvider, OrderLinker orderLinker) {
        // Keeps the given order linker but uses the null result filter, so every search result
        // reaches the table.
        this(worklistDataService, localStateTracker, sessionIdTracker, tabHeader, usableItemCounter, previewArea,
             filterMatchExpressionBuilder, tabSelector, searcher, allFilters, behavior, filterController, todoTable,
             TodoPanelSearchResultFilter.NULL_SEARCH_RESULT_FILTER, uiName, orderLinker);
    }

    public TodoPanel(WorklistDataService worklistDataService,
                     LocalOrderStateTracker localStateTracker,
                     SessionIdTracker sessionIdTracker,
                     CounterTabHeader tabHeader,
                     TodoPanelUtils.UsableItemCounter usableItemCounter,
                     PreviewArea previewArea,
                     GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder,
                     WorklistTabSelector tabSelector,
                     PeriodicWorklistItemSearcher searcher,
                     AbstractWorklistTableFilters allFilters,
                     TodoPanelBehavior behavior,
                     final TodoFilterController filterController,
                     TodoTable todoTable,
                     TodoPanelSearchResultFilter searchResultFilter,
                     String uiName,
                     OrderLinker orderLinker,
                     Action doubleClickOrderAction,
                     List<LocalState> localStatesToTriggerRefresh) {
        mSessionIdTracker = sessionIdTracker;
        mTabHeader = tabHeader;
        mPreviewArea = previewArea;
        mTabSelector = tabSelector;
        mTodoBehavior = behavior;
        mOrderSearcher = searcher;
        mTodoTable = todoTable;
        mFilterController = filterController;
        mWorklistDataService = worklistDataService;
        mOrderFilter = searchResultFilter;
        mPanelUiName = uiName;
        mOrderLinker = orderLinker;

        mWorklistListener = null;
        // The table listener is registered on the searcher before the tab header listener further
        // down, so for each result the table is updated before the tab counter.
        mTableSearchListener = createOrderSearchListener(localStateTracker);
        mOrderSelectionListeners = new ArrayList<>();

        mOrderSearcher.addWorklistSearchListener(mTableSearchListener);
        // The status panel receives the behavior's refresh action; the same action also gets a
        // window-wide accelerator in setupAcceleratorKeys.
        mStatusPanel = new StatusPanel(mTodoBehavior.getRefreshAction());
        mFilterPanel = FilterPanelBuilder.buildFilterPanel(mTodoTable,
                                                           mFilterController,
                                                           allFilters.getColumnFilterValueConverter(),
                                                           doubleClickOrderAction);

        // create all listeners. They must be wired to refresh list.
        TodoPanelUtils.setupFilterListeners(mTodoTable, mFilterController, mFilterController.getFilterManager(),
                                            filterMatchExpressionBuilder);

        DebugManager.getDefault()
                .printTrace(">> Initializing '" + getPanelUiName()
                        + "' Filter Controller and Loading the filters from preferences.");

        // The filter controller is initialised, which loads the stored filters, and refreshed
        // before the selection, mouse and state listeners are attached and before any search runs.
        mFilterController.init();
        mFilterController.refresh();

        setupListeners(localStateTracker, new HashSet<>(localStatesToTriggerRefresh));
        setupAcceleratorKeys();
        // The next-order command needs the panel, the table, the current user's name and the state
        // tracker; getNextOrderCommand and setNextOrderMode both rely on this instance.
        mOrderCommand =
                new TodoTableNextOrderCommand(this, mTodoTable, mWorklistDataService.getUser().getUsername(),
                                              localStateTracker);
        // The listener is kept in a field so that handleSessionClosed can remove this same
        // instance from the tracker.
        mSessionIdListener = createSessionIdListener();
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
        // A header with an indicator also receives the site's stat case priority key; any other
        // header gets the plain counting listener.
        if (mTabHeader instanceof CounterTabHeaderWithIndicator) {
            mTabHeaderSearchListener =
                    TodoPanelUtils.createTabHeaderSearchListener(localStateTracker, mWorklistDataService.getUser()
                            .getUsername(), mWorklistDataService.getSiteConfiguration().getStatCasePriorityKey(),
                                                                 (CounterTabHeaderWithIndicator)mTabHeader,
                                                                 usableItemCounter);
        } else {
            mTabHeaderSearchListener =
                    TodoPanelUtils.createTabHeaderSearchListener(localStateTracker,
                                                                 mWorklistDataService.getUser().getUsername(),
                                                                 mTabHeader, usableItemCounter);
        }
        mOrderSearcher.addWorklistSearchListener(mTabHeaderSearchListener);
        // setup context. It is assumed that the actions associated with any button is the same. So there is no need to
        // re-define the context for each button. The context may be updated on the fly.
        mActionContext = createTodoActionContext();
        setContextForActions(mTodoBehavior.getAllActions(), mActionContext);
        // Clears the preview so it starts empty until a row is selected.
        mPreviewArea.clearActiveWorklistOrder();
        // Started last, so that every listener, the filters and the action context are in place
        // before the first results are delivered.
        mOrderSearcher.startPeriodicSearch(true);
    }

    public PeriodicWorklistItemSearcher getOrderSearcher() {
        return mOrderSearcher;
    }

    @Override
    public TodoFilterController getFilterController() {
        return mFilterController;
    }

    @Override
    public JComponent getStatusArea() {
        return mStatusPanel;
    }

    @Override
    public JComponent getFilterPanel() {
        return mFilterPanel;
    }

    @Override
    public JComponent getTable() {
        return mTodoTable;
    }

    @Override
    public TabHeader getTabHeader() {
        return mTabHeader;
    }

    @Override
    public TodoTableNextOrderCommand getNextOrderCommand() {
        return mOrderCommand;
    }

    @Override
    public void setWorklistListener(WorkflowWorklistControl listener) {
        mWorklistListener = listener;
    }

    @Override
    public void handleSessionClosed() {
        mSessionIdTracker.removeSessionIdListener(mSessionIdListener);
        mOrderSearcher.dispose();
        mStatusPanel.stopSearch();
    }

    @Override
    public void refreshResults() {
        // Only asks the searcher for a new search; the rows reach the table through the listener
        // registered in the constructor, which calls handleSearchResult.
        mOrderSearcher.refresh();
    }

    @Override
    public void selectWorklistTab() {
        mTabSelector.selectWorklistTab();
    }

    @Override
    public void setNextOrderMode(boolean enabled) {
        mOrderCommand.setMode(enabled);
    }

    @Override
    public void fireDictationRequest(UniversalWorkflowItemId orderIdentifier,
                                     WorklistPatient patient,
                                     WorklistLockingErrorHandler errorHandler,
                                     OrderClosingTabListener closingListener) {
        // Must run on the event thread, because it changes the table cursor and may show errors
        // through the handler.
        EventQueueUtilities.ensureEventDispatcherThread();
        final Cursor oldCursor = mTodoTable.getCursor();
        mTodoTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Tries to take the dictation lock before any dictation starts; the wait cursor stays on
        // the table for as long as the call blocks.
        final DictationLockStatus status = mWorklistListener.acquireDictationLock(orderIdentifier);
        if (!status.isSuccess()) {
            // On failure the cursor is restored before the error handler runs, and the method
            // returns without starting dictation.
            mTodoTable.setCursor(oldCursor);
            // An ERROR status carries its own message. Any other failure is reported with a
            // message built from the lock owner, the lock status and the order's accession number.
            if (status.getStatusType() == StatusType.ERROR) {
                errorHandler.unknownLockingError(status.getOtherErrorMessage(), orderIdentifier);
            } else {
                errorHandler.lockError(DictationSystemUtilities.buildLockingErrorMessage(status.getLockOwner(),
                                                                                         status.getLockStatus(),
                                                                                         orderIdentifier
                                                                                             .getAccessionNumber()),
                                       orderIdentifier);
            }
            return;
        }
        // The lock is held at this point; the patient name is converted to DICOM format before the
        // request is forwarded, and the cursor is restored only after the forwarding call returns.
        fireDictationRequest(errorHandler, closingListener, orderIdentifier,
                             WorklistOrderUtils.extractDicomFormatedPatientName(patient));
        mTodoTable.setCursor(oldCursor);
    }

    @Override
    public void bringToFront(UniversalWorkflowItemId orderIdentifier) {
        mWorklistListener.makeCurrent(orderIdentifier);
    }

    @Override
    public void fireOpenInUnkownModeRequest(OrderClosingTabListener closingListener, UniversalWorkflowItemId item,
                                            WorklistPatient patient) {
        EventQueueUtilities.ensureEventDispatcherThread();
        String patientName = WorklistOrderUtils.extractDicomFormatedPatientName(patient);
        // Unlike fireDictationRequest, no lock is taken here; the item, the DICOM-formatted
        // patient name and the closing listener are handed straight to the worklist control.
        mWorklistListener.startUnknownModeRequest(item, patientName, closingListener);
    }

    @Override
    public void fireCloseOrderEvent(UniversalWorkflowItemId orderIdentifier) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mWorklistListener.closeOrderRequest(orderIdentifier);
    }

    @Override
    public String getPanelUiName() {
        return mPanelUiName;
    }

    @Override
    public TableSelection getSelection() {
        return mTodoTable;
    }

    /**
     * Creates the action context for the currently shown todo panel.
     *
     * @return The Todo panel action context.
     */
    private TableActionContext createTodoActionContext() {
        // The context reads mTodoTable each time it is asked, so actions always see the live
        // selection rather than a snapshot.
        return new TableActionContext() {

            @Override
            public JComponent getComponentToUseAsDialogParent() {
                return mTodoTable;
            }

            @Override
            public TodoPanelInterface getTableCallback() {
                return TodoPanel.this;
            }

            @Override
            public TableSelection getTableSelection() {
                return mTodoTable;
            }
        };
    }

    /**
     * All actions share one context instance, so updating what the context returns affects every
     * action at once.
     */
    private static void setContextForActions(Set<TableAction> actions, TableActionContext context) {
        for (TableAction action : actions) {
            action.setContext(context);
        }
    }

    private void fireDictationRequest(WorklistLockingErrorHandler errorHandler,
                                      OrderClosingTabListener closingListener,
                                      UniversalWorkflowItemId identifier,
                                      String patientName) {
        // Forwards an already locked order; only the public fireDictationRequest overload, after a
        // successful lock, calls this method.
        mWorklistListener.startDictationRequest(identifier, patientName, errorHandler, closingListener);
    }

    private WorklistSearchListener createOrderSearchListener(final LocalOrderStateTracker localStateTracker) {
        return new WorklistSearchListener() {
            @Override
            public void handleSearchResults(WorklistItemSearchResult searchResult) {
                handleSearchResult(searchResult, localStateTracker);
            }

            @Override
            public void handleSearchFailure(Exception searchException) {
                // On failure the table keeps the rows from the previous result and only the status
                // panel shows the error; the exception is logged.
                mStatusPanel.searchFailed("Error refreshing worklist.");
                DebugManager.getDefault().printException("Error while querying worklist service.", searchException);
            }

            @Override
            public void searchStarted() {
                mStatusPanel.searchStarted();
            }
        };
    }

    private void handleSearchResult(WorklistItemSearchResult searchResult, LocalOrderStateTracker localStateTracker) {
        // Runs on the event thread because it replaces the table model and selection. Order
        // matters: the current selection is saved first, then both adjusting flags are raised
        // before the selection is cleared and the model is replaced. They are lowered before
        // selectRows restores the selection, so listeners see one settled change instead of a
        // deselect followed by a reselect.
        EventQueueUtilities.ensureEventDispatcherThread();
        final List<WorklistOrder> selection = mTodoTable.getSelectedRowObjects();
        mTodoTable.setSelectionIsAdjusting(true);
        mTodoTable.getSelectionModel().setValueIsAdjusting(true);
        mTodoTable.clearSelection();
        // The result filter may drop orders; the state tracker is passed so that the filter can
        // take the local state of each order into account.
        List<WorklistOrder> results = mOrderFilter.filterOrders(searchResult, localStateTracker);
        mTodoTable.getModel().replaceOrders(results);
        mTodoTable.getSelectionModel().setValueIsAdjusting(false);
        mTodoTable.setSelectionIsAdjusting(false);
        // Restores the saved rows by object rather than by index, because a row index can point at
        // a different order once the results are replaced. Saved orders that are no longer in the
        // results cannot be reselected, and when none is, the deselect is the settled change.
        mTodoTable.selectRows(selection);
        // A deselect is fired only if something was selected before the refresh and none of it
        // came back. Example: orders A and B are selected and only B remains, so B is reselected
        // and no event fires. If nothing was selected before, no event fires either.
        if (!selection.isEmpty() && mTodoTable.getSelectedRow() < 0) {
            fireWorklistOrderDeselected();
        }
        mStatusPanel.searchDone();
        // ensures also correct worklist items count is displayed
        // (even if less orders were found)
        mStatusPanel.setWorklistSize(mTodoTable.getModel().getRowCount());
        // Runs last, so the filter controller counts against the newly replaced model.
        mFilterController.refreshOrderCountStatus();
    }

    private void setupListeners(final LocalOrderStateTracker localStateTracker, final Set<LocalState> refreshOnTheseStates) {
        mTodoTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // Skips intermediate drag events and everything raised while handleSearchResult
                // swaps the model. Without this check the preview would clear and reload on every
                // refresh.
                if (event.getValueIsAdjusting() || mTodoTable.getSelectionIsAdjusting()) {
                    return;
                }
                // Ignores events from any model other than the current selection model, and
                // ignores all events when row selection is turned off.
                if (event.getSource() != mTodoTable.getSelectionModel() || !mTodoTable.getRowSelectionAllowed()) {
                    return;
                }
                // With several rows selected this is the lowest selected view index, so that row
                // alone drives the preview.
                int selectedRow = mTodoTable.getSelectedRow();
                if (selectedRow < 0) {
                    fireWorklistOrderDeselected();
                    return;
                }

                // The view index is converted to a model index, because sorting and filtering can
                // put a different order at the same view row.
                WorklistOrder selectedOrder =
                        mTodoTable.getModel().getWorklistOrder(mTodoTable.convertRowIndexToModel(selectedRow));
                if (selectedOrder == null) {
                    return;
                }

                // Action states are updated before the listeners run, and only when an order is
                // selected; the deselect path above returns without updating them.
                updateTodoActionsState();
                fireWorklistOrderSelected(selectedOrder);
            }
        });
        mOrderSelectionListeners.add(new WorklistOrderSelectionListener() {
            @Override
            public void worklistOrderSelected(WorklistOrder order) {
                DebugUtilities.printTrace("Selecting order from " + getPanelUiName() + " tab for Acc#"
                        + order.getAccessionNumber() + " - Patient "
                        + order.getPatient().getProperty(WorklistPatient.PatientName));
                // Logs the accession number and patient name, then shows the order in the preview
                // area; a deselect clears the preview instead.
                mPreviewArea.displayOrder(order);
            }

            @Override
            public void worklistOrderDeselected() {
                mPreviewArea.clearActiveWorklistOrder();
            }
        });
        mTodoTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // only react to double click
                if (mouseEvent.getClickCount() != 2) {
                    return;
                }
                // only react if selection is available
                if (!mTodoTable.isItemSelected()) {
                    return;
                }
                // Stops a double-click in the empty area below the last row from acting on the
                // previous selection.
                if (!mTodoTable.rowExistsAt(mouseEvent.getPoint())) {
                    return;
                }
                // The double-click action is taken from the behavior on each click, not cached.
                fireAction(mTodoBehavior.getDoubleClickAction(), mouseEvent);
            }
        });
        mTodoTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (!SwingUtilities.isRightMouseButton(mouseEvent)) {
                    return;
                }
                // Right-clicks outside any row show no menu and leave the selection unchanged.
                if (!mTodoTable.rowExistsAt(mouseEvent.getPoint())) {
                    return;
                }
                int rightClickRowIndex = mTodoTable.rowAtPoint(mouseEvent.getPoint());
                ListSelectionModel selectionModel = mTodoTable.getSelectionModel();
                // The selected view indexes are copied into a set so the clicked row can be looked
                // up directly.
                Set<Integer> selectedRows = new HashSet<>();
                int[] selectedIndexes = mTodoTable.getSelectedRows();
                for (int i = 0; i < selectedIndexes.length; i++) {
                    selectedRows.add(selectedIndexes[i]);
                }
                // Right-clicking inside the selection keeps a multi-row selection. Example: rows
                // 2, 3 and 5 are selected; a right-click on row 3 keeps all three, while a
                // right-click on row 7 selects only row 7.
                if (!selectedRows.contains(rightClickRowIndex)) {
                    selectionModel.setSelectionInterval(rightClickRowIndex, rightClickRowIndex);
                }
                // A new popup is built from the shared action context on each right-click and
                // shown at the click position.
                mTodoBehavior.buildRightClickPopupMenu(mActionContext).show(mTodoTable, mouseEvent.getX(),
                                                                            mouseEvent.getY());
            }
        });
        mTodoTable.getFilters().addPipelineListener(new PipelineListener() {
            @Override
            public void contentsChanged(PipelineEvent pipelineEvent) {
                // Pipeline events of any other type are ignored.
                if (pipelineEvent.getType() != 1) {
                    return;
                }
                // keep the position of selected row after a column/filter change
                int selectedRow = mTodoTable.getSelectedRow();
                // Row 0 and the no-selection value -1 are skipped; any other selected row is
                // scrolled back to the centre after the filter or column change.
                if (selectedRow > 0) {
                    GuiUtilities.centerRow(mTodoTable, selectedRow);
                }
            }
        });

        localStateTracker.addListener(new LocalStateListener() {

            @Override
            public void stateChanged(LocalStateEvent stateEvent) {
                // Must run on the event thread; the repaint redraws the rows so they show the new
                // local state.
                EventQueueUtilities.ensureEventDispatcherThread();
                // update the local state column
                mTodoTable.repaint();

                LocalState state = (LocalState) stateEvent.getLocalState();
                // A refresh happens only for states in the set built from the constructor's list;
                // that list is empty for the delegating constructor, so that constructor's panels
                // only repaint.
                if (refreshOnTheseStates.contains(state)) {
                    refreshResults();
                }
            }
        });
    }

    private void updateTodoActionsState() {
        // Each action recomputes its own enabled state from the shared context, which reads the
        // current table selection.
        for (TableAction action : mTodoBehavior.getAllActions()) {
            action.updateState();
        }
    }

    private static void fireAction(Action action, MouseEvent mouseEvent) {
        // The synthetic event reuses the mouse event's source and id and takes its command string
        // from the action's ACTION_COMMAND_KEY value.
        action.actionPerformed(new ActionEvent(mouseEvent.getSource(), mouseEvent.getID(), (String) action
                .getValue(Action.ACTION_COMMAND_KEY)));
    }

    private void setupAcceleratorKeys() {
        for (TableAction action : mTodoBehavior.getAllActions()) {
            // Table actions go into the table's focused input map, so their keys work only while
            // the table has focus.
            GuiUtilities.installAccelerator(action, mTodoTable.getActionMap(), mTodoTable.getInputMap());
        }
        // The refresh accelerator uses the WHEN_IN_FOCUSED_WINDOW map, so it works from anywhere
        // in the window, not only from the table.
        GuiUtilities.installAccelerator(mTodoBehavior.getRefreshAction(), mTodoTable.getActionMap(),
                mTodoTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));

    }

    private void fireWorklistOrderSelected(WorklistOrder order) {
        for (WorklistOrderSelectionListener listener : mOrderSelectionListeners) {
            listener.worklistOrderSelected(order);
        }
    }

    private void fireWorklistOrderDeselected() {
        for (WorklistOrderSelectionListener listener : mOrderSelectionListeners) {
            listener.worklistOrderDeselected();
        }
    }

    private SessionIdListener createSessionIdListener() {
        return new SessionIdListener() {

            @Override
            public void sessionIdWillInvalidate() {
                // Stops polling while the session id is being invalidated; the renewal below
                // restarts it with the same argument the constructor uses.
                mOrderSearcher.stopPeriodicSearch();
            }

            @Override
            public void sessionIdRenewed() {
                mOrderSearcher.startPeriodicSearch(true);
            }
        };
    }

    @Override
    public void visibilityChanged(boolean contextuallyVisible) {
        // mLastVisibleState starts as false, so a first call with false does nothing and only real
        // transitions reach visibilityChangedImpl.
        if (mLastVisibleState == contextuallyVisible) {
            return; // No change.
        }

        // Notify about visibility change and store the new visible state for future reference.
        visibilityChangedImpl(contextuallyVisible);
        mLastVisibleState = contextuallyVisible;
    }

    /**
     * Called when the todo panel visibility is changed.
     * @param visible if the todo panel is visible or not.
     */
    public void visibilityChangedImpl(boolean visible) {
        // Nothing to do.
    }

    @Override
    public DefaultColumnVisibility getDefaultColumnVisibility(GenericTableColumn column) {
        // Maps the column to its index in the table structure, then reads the default visibility
        // from that column's metadata.
        return mTodoTable.getStructure().getColumnMetadata(getColumnIndex(column)).getColumnDefault()
                .getColumnVisibility();
    }

    @Override
    public String getBasePreferencePath() {
        return mTodoTable.getPreferencesRelativeRoot();
    }

    @Override
    public String getPreferencesBaseKeyName() {
        return mTodoTable.getPreferencesBaseKeyName();
    }

    @Override
    public String getColumnDisplayName(GenericTableColumn column) {
        // Uses the same column-to-index lookup as getDefaultColumnVisibility, but reads the column
        // name.
        return mTodoTable.getStructure().getColumnMetadata(getColumnIndex(column)).getColumnName();
    }

    private int getColumnIndex(GenericTableColumn column) {
        // Every column-metadata method goes through this lookup, so they all agree on which index
        // a column has.
        return mTodoTable.getStructure().getColumnIndex(column);
    }

    @Override
    public boolean isColumnSupported(GenericTableColumn column) {
        return mTodoTable.getStructure().isColumnSupported(column);
    }

    @Override
    public OrderLinker getOrderLinker() {
        // Is null for panels built with the constructor that takes no order linker.
        return mOrderLinker;
    }
}
