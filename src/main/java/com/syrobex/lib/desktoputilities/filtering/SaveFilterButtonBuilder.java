/*
 * Builds a Save button that turns the table's current column filter values into a preset filter. A
 * click first asks the FilterManager whether a filter already exists for exactly those values. If
 * one does, it is added to and selected in TodaysFilterModel. Otherwise a new named
 * TableFilterDefinition is created, registered with the FilterManager and selected there. A
 * FilterManager listener enables the action only when exactly one filter is selected and
 * TodaysFilterModel does not already contain it, and the action disables itself after every save.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.CollapsibleJButton;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

public class SaveFilterButtonBuilder {

    private SaveFilterButtonBuilder() {
        // utility-class
    }

    /**
     * Only the filter selection listener registered here re-enables the action after it starts
     * disabled.
     */
    public static JButton buildSaveFilterButton(final FilterableTable filterableTable,
            final FilterManager filterManager,
            final TodaysFilterModel todaysFilterController,
            final FilterNameGenerator filterNameGenerator,
            final int iconSize) {
        Action action = createSaveAction(filterManager, todaysFilterController, filterNameGenerator, filterableTable,
                iconSize);
        JButton button = createButton(action);
        filterManager.addFilterManagerListener(createFilterManagerListener(action, todaysFilterController));
        return button;
    }

    private static Action createSaveAction(final FilterManager filterManager,
            final TodaysFilterModel todaysFilterModel,
            final FilterNameGenerator filterNameGenerator,
            final FilterableTable filterableTable, final int iconSize) {
        return new AbstractAction() {
            {
                putValue(Action.NAME, "Save");
                putValue(Action.SMALL_ICON, DesktopUtilitiesGuiCache.loadImage("save.png", iconSize, iconSize));
                putValue(Action.ACTION_COMMAND_KEY, "saveFilter");
                putValue(Action.SHORT_DESCRIPTION, "Save current column filters values as preset filter");
                setEnabled(false);
            }

            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                Set<ColumnFilterDefinition> columnFilterValues = filterableTable.getColumnFilterValues();
                TableFilterDefinition filterDefinition;
                // A non-null lookup means a filter with exactly these column values already
                // exists, so it is reused instead of creating a duplicate definition.
                if (filterManager.getFilter(columnFilterValues) != null) {
                    filterDefinition = filterManager.getFilter(columnFilterValues);
                    todaysFilterModel.addFilter(filterDefinition);
                    todaysFilterModel.selectFilter(filterDefinition);
                } else {
                    // The constructor copies columnFilterValues into its own set, so later edits
                    // to the table's filters do not alter the saved filter.
                    String filterName = filterNameGenerator.generateFilterName(columnFilterValues);
                    filterDefinition = new TableFilterDefinition(filterName, columnFilterValues);
                    filterManager.addFilter(filterDefinition);
                    // The new filter is selected on its own as a singleton set, replacing any
                    // previous selection passed through this call.
                    filterManager.selectFilters(Collections.singleton(filterDefinition));
                    DebugManager.getDefault().printTrace("New filter created: " + filterDefinition.toStringDetailed());
                }
                // Runs after either branch, so the same values cannot be saved twice in a row
                // until a selection event re-enables the action.
                setEnabled(false);
            }
        };
    }

    private static FilterManagerListener createFilterManagerListener(final Action saveAction,
            final TodaysFilterModel todaysFilterManager) {
        return new FilterManagerListenerAdapter() {
            @Override
            public void filtersSelected(final Set<TableFilterDefinition> selectedFilterDefinitions) {
                // Example: selecting two filters, or none, disables Save. Selecting one filter
                // that TodaysFilterModel already reports as existing also disables it.
                if (selectedFilterDefinitions.size() == 1) {
                    saveAction.setEnabled(!todaysFilterManager.filterExists(selectedFilterDefinitions.iterator().next()));
                } else {
                    saveAction.setEnabled(false);
                }
            }
        };
    }

    private static JButton createButton(final Action action) {
        JButton button = new CollapsibleJButton(action);
        RollOverUtilities.enableRollOverEffect(button);
        button.setFocusPainted(false);
        return button;
    }
}
