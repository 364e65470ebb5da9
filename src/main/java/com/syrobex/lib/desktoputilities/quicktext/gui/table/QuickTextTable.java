/*
 * A single-selection table of quick texts whose structure, columns and persisted preferences come
 * from the supplied model and preference node. The constructor asks the structure's filters to
 * configure themselves on this table and keeps the returned column-to-filter map. The scope
 * methods then rewrite only the SCOPE column's filter to show all, private or public rows.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableFilterUtils;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;

public class QuickTextTable extends GenericTable {

    private Map mFilterMapping;

    public QuickTextTable(QuickTextTableModel tableModel, PreferenceNodeInterface preferenceNode, String modelName) {
        super(tableModel, tableModel.getStructure(), preferenceNode, modelName, QuickTextColumn.class);

        setColumnControlVisible(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Needs this table already built by super, since the configurator binds filters to it; the
        // map is keyed by column.
        mFilterMapping = getStructure().getFilters().configureFilters(this);
    }

    public void filterAllQuickTexts() {
        // An empty list clears the scope filter, so rows of both scopes are shown.
        filterByScope(Collections.emptyList());
    }

    public void filterMyQuickTexts() {
        // The scope value is !isPrivate(), so "false" keeps only private quick texts.
        filterByScope(CollectionUtilities.finalList(new String[] { Boolean.FALSE.toString() }));
    }

    public void filterPublicQuickTexts() {
        // "true" keeps only public quick texts.
        filterByScope(CollectionUtilities.finalList(new String[] { Boolean.TRUE.toString() }));
    }

    @Override
    public QuickTextTableStructure getStructure() {
        return (QuickTextTableStructure) super.getStructure();
    }

    private void filterByScope(List values) {
        // Assumes the SCOPE entry in the map is a MultiColumnPatternFilter; any other filter type
        // fails the cast.
        GenericTableFilterUtils.setStringFilterContent(
            (MultiColumnPatternFilter) mFilterMapping.get(QuickTextColumn.SCOPE), values);
    }

}
