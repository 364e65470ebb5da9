/*
 * Adapts an MModalWordModel to the generic table model, with a new MModalWordTableStructure
 * defining the columns; row count and row lookups all delegate to the wrapped model.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

import java.util.List;
import java.util.Set;

/**
 * Table model.
 */
public class MModalWordTableModel extends GenericTableModel {
    public MModalWordTableModel(MModalWordModel a_model) {
        super(a_model, new MModalWordTableStructure());
    }

    @Override
    public int getRowCount() {
        // Counts through getRows, which copies the whole row list on each call.
        return getRows().size();
    }

    @Override
    public MModalWord getRow(int a_rowIndex) {
        return ((MModalWordModel) getModel()).getRowAt(a_rowIndex);
    }

    @Override
    public List getRows() {
        return ((MModalWordModel) getModel()).getRows();
    }

    public void setData(Set a_data) {
        ((MModalWordModel) getModel()).setUserWords(a_data);
        // Listeners are notified only after the rows are replaced, so they read the new data.
        fireTableDataChanged();
    }
}
