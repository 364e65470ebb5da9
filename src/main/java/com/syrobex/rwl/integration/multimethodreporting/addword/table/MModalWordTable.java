/*
 * Builds the Add Word table from a table model, taking the column structure from that model and
 * passing a preference node and a title to GenericTable. It then allows multiple row intervals to
 * be selected and installs the header filters.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.ListSelectionModel;

/**
 * A table that displays mmodal words.
 */
public class MModalWordTable extends GenericTable {
    public MModalWordTable(MModalWordTableModel a_model, PreferenceNodeInterface a_preferenceNode) {
        super(a_model, a_model.getStructure(), a_preferenceNode, "Add Word Manager Table", MModalWordColumn.class);
        setColumnControlVisible(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Must follow the super call, which supplies the structure that getStructure casts and
        // whose filters are attached here.
        getStructure().getFilters().configureFilters(this);
        enableClearSelectionWhenFiltering();
    }

    @Override
    public MModalWordTableStructure getStructure() {
        return (MModalWordTableStructure) super.getStructure();
    }
}
