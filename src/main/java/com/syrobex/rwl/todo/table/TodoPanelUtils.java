package com.syrobex.rwl.todo.table;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.filtering.CombinedTableFilterDefinition;
import com.syrobex.lib.desktoputilities.filtering.FilterController;
import com.syrobex.lib.desktoputilities.filtering.FilterManager;
import com.syrobex.lib.desktoputilities.filtering.FilterManagerListenerAdapter;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.toread.CounterTabHeaderWithIndicator;
import com.syrobex.rwl.util.WorklistMatchUtils;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public final class TodoPanelUtils {

    private TodoPanelUtils() {
    }

    /**
     * Listener for a header with an indicator. A failed search shows " ? " with the indicator off.
     * A successful one shows the counter's result and turns the indicator on when
     * WorklistMatchUtils.findPriorityKey returns true for the orders and statPriorityKey. For
     * example, 4 orders of which the counter accepts 3 show "3".
     */
    public static WorklistSearchListener createTabHeaderSearchListener(final LocalOrderStateTracker localStateTracker,
                                                                       final String username,
                                                                       final WorklistPropertyKey statPriorityKey,
                                                                       final CounterTabHeaderWithIndicator tabHeader,
                                                                       final UsableItemCounter usableItemCounter) {
        return new WorklistSearchListener() {

            @Override
            public void handleSearchFailure(Exception ex) {
                setTabHeaderOrderCount(tabHeader, " ? ", false);
            }

            @Override
            public void handleSearchResults(WorklistItemSearchResult result) {
                // Assumes the match result is a WorklistQueryResult; the number comes from the
                // counter passed in, which need not be calculateNumberOfReadableOrders below.
                List orders = ((WorklistQueryResult) result.getMatchResult().getResult()).getOrders();
                int numberOfOrders =
                    usableItemCounter.calculateNumberOfReadableOrders(orders, localStateTracker, username);
                setTabHeaderOrderCount(tabHeader, String.valueOf(numberOfOrders),
                    WorklistMatchUtils.findPriorityKey(orders, statPriorityKey));
            }

            @Override
            public void searchStarted() {
                // don't care
            }
        };
    }

    /**
     * Same as above for a plain counter header: no indicator, just " ? " on failure or the counted
     * number on success.
     */
    public static WorklistSearchListener createTabHeaderSearchListener(final LocalOrderStateTracker localStateTracker,
                                                                       final String username,
                                                                       final CounterTabHeader tabHeader,
                                                                       final UsableItemCounter usableItemCounter) {
        return new WorklistSearchListener() {

            @Override
            public void handleSearchFailure(Exception ex) {
                setTabHeaderOrderCount(tabHeader, " ? ");
            }

            @Override
            public void handleSearchResults(WorklistItemSearchResult result) {
                List orders = ((WorklistQueryResult) result.getMatchResult().getResult()).getOrders();
                int numberOfOrders =
                    usableItemCounter.calculateNumberOfReadableOrders(orders, localStateTracker, username);
                setTabHeaderOrderCount(tabHeader, String.valueOf(numberOfOrders));
            }

            @Override
            public void searchStarted() {
                // don't care
            }
        };
    }

    /**
     * Keeps the two filter sources in step. Editing a column filter in the table header applies a
     * filter built from all current header values, reusing the FilterManager's definition for that
     * value set when one exists. Selecting saved filters clears the header. Only when exactly one
     * filter is selected is the header refilled with that filter's column definitions; selecting
     * none or several leaves it empty.
     */
    public static void setupFilterListeners(final TodoTable todoTable,
                                            final FilterController filterController,
                                            final FilterManager filterManager,
                                            final GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder) {
        todoTable.addFilterHeaderListener(new FilterHeaderListener() {
            @Override
            public void filterValueChanged(FilterHeaderEvent e) {
                DebugManager.getDefault().printTrace(
                    "Header column filter changed: " + e.getColumn() + "=" + e.getFilterValues());
                Set columnFilterValues = todoTable.getColumnFilterValues();

                TableFilterDefinition tableFilter = filterManager.getFilter(columnFilterValues);
                if (tableFilter == null) {
                    // Ad hoc definition with an empty name, used when no saved filter matches the
                    // header values.
                    tableFilter = new TableFilterDefinition("", columnFilterValues);
                }
                filterController.applyFilter(
                    CombinedTableFilterDefinition.create(tableFilter));
            }
        });

        filterManager.addFilterManagerListener(new FilterManagerListenerAdapter() {
            @Override
            public void filtersSelected(Set selectedFilters) {
                // Cleared first, so a multi-selection or an empty selection never leaves earlier
                // column values in the header.
                todoTable.setColumnFilterValues(Collections.emptySet());
                if (selectedFilters.size() == 1) {
                    TableFilterDefinition selectedFilter = (TableFilterDefinition) selectedFilters.iterator().next();
                    Set columnFilterDefinitions =
                        filterMatchExpressionBuilder.getColumnFilterDefinitions(selectedFilter);
                    todoTable.setColumnFilterValues(columnFilterDefinitions);
                }
            }
        });
    }

    private static void setTabHeaderOrderCount(final CounterTabHeaderWithIndicator tabHeader, final String count,
                                               final boolean displayHighlight) {
        // Swing models belong to the event dispatch thread, hence the thread check before the
        // counter text is changed.
        EventQueueUtilities.ensureEventDispatcherThread();
        tabHeader.getModel().updateCounterAndIndicator(count, displayHighlight);
    }

    private static void setTabHeaderOrderCount(final CounterTabHeader tabHeader, final String count) {
        EventQueueUtilities.ensureEventDispatcherThread();
        tabHeader.getModel().setCounterValue(count);
    }

    /**
     * Accepts exactly the orders that WorklistOrderUtils.isOpenableForDictation reports as
     * openable for this user given their local state.
     */
    private static Predicate createUndictatablePredicate(final LocalOrderStateTracker localOrderStateTracker,
                                                        final String username) {
        return new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                return WorklistOrderUtils
                    .isOpenableForDictation((WorklistOrder) object, localOrderStateTracker, username);
            }
        };
    }

    /**
     * Default count matching UsableItemCounter's parameters: null yields 0, otherwise the number
     * of orders passing the dictation predicate. For example, 5 orders of which 2 are openable by
     * username give 2.
     */
    public static int calculateNumberOfReadableOrders(List orders,
                                                      final LocalOrderStateTracker localOrderStateTracker,
                                                      final String username) {
        if (orders == null) {
            return 0;
        }
        return CollectionUtilities.filter(orders, createUndictatablePredicate(localOrderStateTracker, username)).size();
    }

    /**
     * Counting strategy used by the tab header listeners; an implementation can simply delegate to
     * the static calculateNumberOfReadableOrders.
     */
    public interface UsableItemCounter {

        int calculateNumberOfReadableOrders(List orders,
                                            final LocalOrderStateTracker localOrderStateTracker,
                                            final String username);

    }
}
