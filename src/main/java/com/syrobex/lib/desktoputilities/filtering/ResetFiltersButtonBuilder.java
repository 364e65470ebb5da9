/*
 * Builds Swing buttons that clear table filters, enabled only while there is something to clear.
 * Each builder hands one Action to a CollapsibleJButton and toggles that Action's enabled flag
 * from filter listeners. The action starts disabled, disables itself when clicked and then
 * delegates to a listener that does the actual reset. buildResetFiltersButton resets through the
 * DesktopFilterController and listens to both controller selections and table header changes.
 * buildResetPatientOrderFiltersButton works only on the table's own column filter values.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.CollapsibleJButton;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

public final class ResetFiltersButtonBuilder {

    private ResetFiltersButtonBuilder() {
        // utility-class
    }

    /**
     * The one Action is shared by the button and both listeners, so whichever event fires last
     * sets its state. For example, an empty controller selection disables it, and a later header
     * change that leaves values enables it again.
     */
    public static JButton buildResetFiltersButton(final FilterableTable filterableTable,
            final DesktopFilterController filterController,
            final int iconSize) {
        ActionListener actionListener = createResetFilterActionListener(filterController);
        Action action = createResetFiltersAction(actionListener, iconSize);
        JButton button = createButton(action);
        filterController.addFilterManagerListener(createTodoFilterManagerListener(action));
        filterableTable.addFilterHeaderListener(createTodoFilterHeaderListener(action, filterableTable));
        return button;
    }
    /**
     * Only filter header events drive the enabled state here, through the listener registered
     * below.
     */
    public static JButton buildResetPatientOrderFiltersButton(final FilterableTable filterableTable, final int iconSize) {
        ActionListener actionListener = createResetActionListener(filterableTable);
        Action action = createResetFiltersAction(actionListener, iconSize);
        JButton button = createButton(action);
        filterableTable.addFilterHeaderListener(createPatientOrderFilterHeaderListener(action, filterableTable));
        return button;
    }

    private static ActionListener createResetActionListener(final FilterableTable filterableTable) {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Passing an empty set asks the table to drop every column filter value.
                filterableTable.setColumnFilterValues(Collections.EMPTY_SET);
            }
        };
    }

    private static FilterHeaderListener createPatientOrderFilterHeaderListener(final Action resetAction,
            final FilterableTable filterableTable) {
        return new FilterHeaderListener() {
            @Override
            public void filterValueChanged(final FilterHeaderEvent event) {
                // Enabled exactly when at least one column filter value remains, so a table with
                // no filters shows a disabled button.
                resetAction.setEnabled(!filterableTable.getColumnFilterValues().isEmpty());
            }
        };
    }

    private static ActionListener createResetFilterActionListener(final DesktopFilterController filterController) {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Resetting all filters.
                filterController.clearSelectedFilters();
            }
        };
    }

    private static FilterManagerListener createTodoFilterManagerListener(final Action action) {
        return new FilterManagerListenerAdapter() {
            @Override
            public void filtersSelected(final Set<TableFilterDefinition> selectedFilterDefinitions) {
                // An empty selection of filter definitions disables reset; any selected definition
                // enables it.
                action.setEnabled(!selectedFilterDefinitions.isEmpty());
            }
        };
    }

    private static FilterHeaderListener createTodoFilterHeaderListener(final Action action,
            final FilterableTable filterableTable) {
        return new FilterHeaderListener() {
            @Override
            public void filterValueChanged(final FilterHeaderEvent event) {
                // Same rule as the header listener for the other builder: enabled only while the
                // table still holds column filter values.
                action.setEnabled(!filterableTable.getColumnFilterValues().isEmpty());
            }
        };
    }

    private static Action createResetFiltersAction(final ActionListener actionListener,
            final int iconSize) {
        // The instance initializer sets display properties and starts disabled, so nothing can be
        // reset until a listener sees active filters.
        Action action = new AbstractAction() {
            {
                putValue(Action.NAME, "Reset");
                putValue(Action.SMALL_ICON, DesktopUtilitiesGuiCache.loadImage("reset.png", iconSize, iconSize));
                putValue(Action.ACTION_COMMAND_KEY, "resetColumnFilters");
                putValue(Action.SHORT_DESCRIPTION, "Reset column filters");
                setEnabled(false);
            }

            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                DebugManager.getDefault().printTrace("Resetting all filters.");
                // Disabling before delegating turns the action off at once; it does not wait for a
                // later listener event to do so.
                setEnabled(false);
                actionListener.actionPerformed(actionEvent);
            }
        };
        return action;
    }

    private static JButton createButton(final Action action) {
        JButton button = new CollapsibleJButton(action);
        // The rollover effect and the unpainted focus are applied the same way in both builders
        // through this one helper.
        RollOverUtilities.enableRollOverEffect(button);
        button.setFocusPainted(false);
        return button;
    }

}
