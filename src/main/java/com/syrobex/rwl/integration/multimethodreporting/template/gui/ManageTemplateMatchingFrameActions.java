/*
 * Builds Swing Action objects for the template-matching management dialog, each of which forwards
 * its click to a ManageTemplateTable, a ManageTemplateMatchingScreen or a TemplatePersister
 * captured when the action is created. The class keeps no state beyond label constants; every
 * factory is static and returns a fresh anonymous AbstractAction. The scope filter actions reuse
 * the scope constants as their labels, and the reset action re-selects the all-templates string in
 * the scope drop-down. The edit action reads the table selection, runs the match editor on it and
 * writes the returned rows back into the model, while the save action starts persistence and then
 * shows the saving progress overlay.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateModel;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTable;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTableModel;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;

public class ManageTemplateMatchingFrameActions {

    /**
     * Scope labels double as the names of the three filter actions; the reset action selects
     * ALL_TEMPLATES_SCOPE by value, so an uneditable drop-down only changes if it holds an item
     * equal to this string.
     */
    private static final String ALL_TEMPLATES_SCOPE = "All Templates";
    private static final String MY_TEMPLATES_SCOPE = "My Templates";
    private static final String PUBLIC_TEMPLATES_SCOPE = "Public Templates";
    private static final String INACTIVE = "Inactive";
    private static final String ACTIVE = "Active";

    public static Action createSelectAllAction(final ManageTemplateTable templateTable) {
        return new AbstractAction("Select All") {

            @Override
            public void actionPerformed(ActionEvent e) {
                templateTable.selectAll();
            }

        };
    }

    public static Action createResetFiltersAction(final ManageTemplateTable templateTable,
            final JComboBox templateScopeDropDown) {
        return new AbstractAction("Reset Filters") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Filters are cleared on the table first, then the drop-down is moved back to the
                // all-templates scope, so the filter state and the scope control agree again.
                templateTable.clearFilters();
                templateScopeDropDown.setSelectedItem(ALL_TEMPLATES_SCOPE);
            }

        };
    }

    public static Action createFilterMyTemplatesAction(final ManageTemplateTable templateTable) {
        return new AbstractAction(MY_TEMPLATES_SCOPE) {

            @Override
            public void actionPerformed(ActionEvent e) {
                templateTable.filterMyTemplates();

            }

        };
    }

    public static Action createFilterPublicTemplatesAction(final ManageTemplateTable templateTable) {
        return new AbstractAction(PUBLIC_TEMPLATES_SCOPE) {

            @Override
            public void actionPerformed(ActionEvent e) {
                templateTable.filterPublicTemplates();
            }

        };
    }

    public static Action createFilterAllTemplatesAction(final ManageTemplateTable templateTable) {
        return new AbstractAction(ALL_TEMPLATES_SCOPE) {

            @Override
            public void actionPerformed(ActionEvent e) {
                templateTable.filterAllTemplates();
            }

        };
    }

    public static Action createChangeActiveForMany(final ManageTemplateTable templateTable,
            final boolean active) {
        // The label is chosen from the flag, e.g. active = false gives "Mark as Inactive", and the
        // same flag is passed unchanged to changeActiveForMany.
        return new AbstractAction("Mark as " + (active ? ACTIVE : INACTIVE)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                templateTable.changeActiveForMany(active);
            }

        };
    }

    public static Action createChangeActiveEmptyAction() {
        // Does nothing when fired; it only carries the "Mark All As..." label.
        return new AbstractAction("Mark All As...") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }

        };
    }

    public static Action createEditMatchAction(final ManageTemplateMatchingScreen screen,
            final ManageTemplateTable templateTable) {
        return new AbstractAction("Edit Selected Row") {

            @Override
            public void actionPerformed(ActionEvent e) {
                List<ManageTemplateRow> selectedItems = templateTable.getSelectedItems();

                // The editor is given the template name of every selected row plus whether the
                // table reports public templates among the selection.
                List<String> templateNames = new ArrayList<String>();

                for (ManageTemplateRow model : selectedItems) {
                    templateNames.add(model.getTemplateName());
                }

                boolean publicTemplates = templateTable.hasSelectedPublicTemplates();
                // Each row returned by show is passed to rowChanged on the ManageTemplateModel
                // reached by unwrapping the table's model twice, so the table reflects the edits;
                // an empty returned list updates nothing.
                ManageTemplateMatchingMatchEditor matchEditor = new ManageTemplateMatchingMatchEditor(screen.getDialog(),
                        templateNames, publicTemplates);

                //Get the result for updating
                List<ManageTemplateRow> updatedRows = matchEditor.show(selectedItems);

                //Upadet table data model rows.
                for (ManageTemplateRow row : updatedRows) {
                    ((ManageTemplateModel) ((ManageTemplateTableModel) templateTable.getModel()).getModel()).rowChanged(row);
                }
            }

        };
    }

    public static Action createDiscardAction(final ManageTemplateMatchingScreen screen) {
        return new AbstractAction("Cancel") {

            @Override
            public void actionPerformed(ActionEvent e) {
                screen.close();
            }

        };
    }

    public static Action createSaveAction(final ManageTemplateMatchingScreen screen,
            final ManageTemplateModel model, final CallListener saveTemplateAssociationCallListener,
            final TemplatePersister persister) {
        return new AbstractAction("OK") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Persistence is started first with the caller's listener, then the saving
                // progress panel is enabled as the glass pane; this action never disables it
                // again.
                persister.saveTemplateAssociations(model.getTemplateRows(), saveTemplateAssociationCallListener);
                screen.setGlassPaneEnabled(screen.getSavingProgressPanel().getProgressPanel(), true);
            }

        };
    }

}
