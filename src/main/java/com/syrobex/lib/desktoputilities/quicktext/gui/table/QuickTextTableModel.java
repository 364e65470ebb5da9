/*
 * Adapts a QuickTextModel to a Swing table model, taking rows from the model and notifying
 * listeners whenever the data is replaced.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.List;

public class QuickTextTableModel extends GenericTableModel {

    public QuickTextTableModel(QuickTextModel quickTextsModel, QuickTextTableStructure quickTextsStructure) {
        super(quickTextsModel, quickTextsStructure);
    }

    @Override
    public int getRowCount() {
        // getRows copies the whole list, so each row count allocates a new list the size of the
        // data.
        return getRows().size();
    }

    @Override
    public QuickText getRow(int rowIndex) {
        return ((QuickTextModel) getModel()).getRowAt(rowIndex);
    }

    @Override
    public List getRows() {
        return ((QuickTextModel) getModel()).getRows();
    }

    public void setData(List quickTexts) {
        ((QuickTextModel) getModel()).setQuickTexts(quickTexts);
        // Fired after the replacement so that views redraw using the new rows.
        fireTableDataChanged();
    }
}
