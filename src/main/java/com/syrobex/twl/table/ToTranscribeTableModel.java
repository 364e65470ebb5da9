/*
 * Adapts a TranscriptionistWorklistModel to table rows, reading each row and the count straight
 * from the worklist's current item list and telling the table to reload whenever the worklist
 * reports a change.
 */
package com.syrobex.twl.table;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.List;

public class ToTranscribeTableModel extends GenericTableModel {

    public ToTranscribeTableModel(final TranscriptionistWorklistModel model, final ToTranscribeTableStructure tableStructure) {
        super(model, tableStructure);
        // Every worklist change fires a full data change, so views re-read all rows rather than
        // tracking single updates.
        model.addModelListener(new TranscriptionistWorklistModel.TranscriptionistWorklistModelListener() {
            @Override
            public void modelChanged() {
                fireTableDataChanged();
            }
        });
    }

    @Override
    public TranscriptionistWorklistItem getRow(final int rowIndex) {
        return ((TranscriptionistWorklistModel) getModel()).getItems().get(rowIndex);
    }

    /**
     * Linear scan by dictation id, returning the first matching model index, or -1 when none
     * matches; each model item's id must be non-null for equals to be called on it.
     */
    public int getRowIndex(final TranscriptionistWorklistItem item) {
        int index = 0;
        for (final TranscriptionistWorklistItem modelItem : ((TranscriptionistWorklistModel) getModel()).getItems()) {
            if (modelItem.getDictationId().equals(item.getDictationId())) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public List getRows() {
        return ((TranscriptionistWorklistModel) getModel()).getItems();
    }

    @Override
    public int getRowCount() {
        return ((TranscriptionistWorklistModel) getModel()).getItems().size();
    }

    /**
     * Replacement goes to the worklist itself; the table refreshes only if the worklist then
     * notifies its listeners.
     */
    public void replaceItems(final List only) {
        ((TranscriptionistWorklistModel) getModel()).replaceItems(only);
    }

    public TranscriptionistWorklistItem getWorklistItem(final int rowIndex) {
        return ((TranscriptionistWorklistModel) getModel()).getItems().get(rowIndex);
    }
}
