/*
 * Wires the to-transcribe table's column filter header and a FilterManager together so that each
 * drives the other. Header edits become a filter definition that is applied through the
 * FilterController, while choosing saved filters in the manager rewrites the header's values. A
 * private helper also sets a tab header's counter text after checking the calling thread.
 */
package com.syrobex.twl.table;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.filtering.CombinedTableFilterDefinition;
import com.syrobex.lib.desktoputilities.filtering.FilterController;
import com.syrobex.lib.desktoputilities.filtering.FilterManager;
import com.syrobex.lib.desktoputilities.filtering.FilterManagerListenerAdapter;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.Set;

public final class ToTranscribePanelUtils {
    private ToTranscribePanelUtils() {
    }

    /**
     * Both listeners capture the given objects, so call this once per table; each call registers
     * another pair of listeners.
     */
    public static void setupFilterListeners(final ToTranscribeTable toTranscribeTable, final FilterController filterController, final FilterManager filterManager, final GenericFilterMatchExpressionBuilder filterMatchExpressionBuilder) {
        toTranscribeTable.addFilterHeaderListener(new FilterHeaderListener() {
            public void filterValueChanged(final FilterHeaderEvent event) {
                DebugManager.getDefault().printTrace("Header column filter changed: " + event.getColumn() + "=" + event.getFilterValues());

                // The filter is rebuilt from every column's current values, not just the changed
                // column named in the event, which is only logged.
                final Set columnFilterValues = toTranscribeTable.getColumnFilterValues();
                // A saved definition matching these values is reused; otherwise the values are
                // wrapped in a new definition with an empty name.
                TableFilterDefinition filter = filterManager.getFilter(columnFilterValues);
                if (filter == null) {
                    filter = new TableFilterDefinition("", columnFilterValues);
                }
                filterController.applyFilter(CombinedTableFilterDefinition.create(filter));
            }
        });

        filterManager.addFilterManagerListener(new FilterManagerListenerAdapter() {
            public void filtersSelected(final Set selectedFilters) {
                // The header is cleared first, so selecting zero or several filters leaves it
                // empty; only a single selected definition is shown in the header.
                toTranscribeTable.setColumnFilterValues(Collections.emptySet());

                if (selectedFilters.size() == 1) {
                    final TableFilterDefinition definition = (TableFilterDefinition) selectedFilters.iterator().next();
                    final Set columnFilterDefinitions = filterMatchExpressionBuilder.getColumnFilterDefinitions(definition);
                    toTranscribeTable.setColumnFilterValues(columnFilterDefinitions);
                }
            }
        });
    }

    private static void setTabHeaderOrderCount(final CounterTabHeader header, final String count) {
        EventQueueUtilities.ensureEventDispatcherThread();
        header.getModel().setCounterValue(count);
    }
}
