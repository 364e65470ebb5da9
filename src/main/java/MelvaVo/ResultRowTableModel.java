/*
 * Serves LabeledItem rows to a generic table and keeps the rows themselves in a ResultRowModel.
 * Each mutator forwards to that model and then fires a full data-changed event so attached views
 * redraw. Lookups match rows by the UUID of their view definition. getRowValues collects each
 * row's title.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultRowTableModel extends GenericTableModel {
    public ResultRowTableModel(StudyTableStructure studyTableStruct) {
        // A new ResultRowModel is created here, and every method below casts getModel() back to
        // that type.
        super(new ResultRowModel(), studyTableStruct);
    }

    @Override
    public LabeledItem getRow(int invalidPatternLookup) {
        // The index goes straight to the model with no bounds check in this class.
        return ((ResultRowModel) getModel()).rowAt(invalidPatternLookup);
    }

    @Override
    public int getRowCount() {
        return ((ResultRowModel) getModel()).rowCount();
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        // Only the active column can be edited.
        return getStructure().getColumnIndex(StudyMatchColumns.activeColumn) == j;
    }

    public void replaceRows(Collection studyCollection, Collection studyCollection1, Collection studyCollection2) {
        // clearRows fires its own change event, so a replace fires two.
        clearRows();
        ((ResultRowModel) getModel()).replaceRows(studyCollection, studyCollection1, studyCollection2);
        // This second event announces the rows added after clearing.
        fireTableDataChanged();
    }

    /**
     * Matches rows by UUID. Returns null when no row matches.
     */
    public LabeledItem findRow(StudyViewDefinition studyViewDefinition) {
        for (LabeledItem oject : (List<LabeledItem>) getRows()) {
            // The first match wins, so if two rows share a UUID the later one is never returned.
            if (oject.getViewDefinition().getUuid().equals(studyViewDefinition.getUuid())) {
                return oject;
            }
        }
        return null;
    }

    public void refreshRow(StudyViewDefinition studyViewDefinition) {
        ((ResultRowModel) getModel()).updateRow(studyViewDefinition);
        // Like the other mutators, this fires a whole-table event rather than a row-level one,
        // even when only one row changed.
        fireTableDataChanged();
    }

    public void setRowValue(LabeledItem LabeledItem, StudyViewDefinition studyViewDefinition, boolean patternFrame) {
        ((ResultRowModel) getModel()).setRowValue(LabeledItem, studyViewDefinition, patternFrame);
        fireTableDataChanged();
    }

    public void setRowValue(LabeledItem LabeledItem, StudyViewDefinition studyViewDefinition) {
        ((ResultRowModel) getModel()).setRowValue(LabeledItem, studyViewDefinition);
        fireTableDataChanged();
    }

    public void setRowFlag(LabeledItem o, boolean complete) {
        ((ResultRowModel) getModel()).setRowFlag(o, Boolean.valueOf(complete));
        fireTableDataChanged();
    }

    public void removeRow(LabeledItem LabeledItem) {
        ((ResultRowModel) getModel()).removeRow(LabeledItem);
        fireTableDataChanged();
    }

    /**
     * Same UUID match by index. Returns -1 when no row matches.
     */
    public int indexOfRow(StudyViewDefinition studyViewDefinition) {
        for (int i = 0; i < getRowCount(); i++) {
            // Uses the same UUID test as findRow, but counts by index. With rows whose UUIDs are
            // a, b and c, a definition with UUID b returns 1.
            if (getRow(i).getViewDefinition().getUuid().equals(studyViewDefinition.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    public void clearRows() {
        ((ResultRowModel) getModel()).clearRows();
        fireTableDataChanged();
    }

    /**
     * Unlike the other mutators, this fires no table event.
     */
    public void setRowFilter(DisplayUpdateListener studyViewDefinitionBaseFilter) {
        ((ResultRowModel) getModel()).setRowFilter(studyViewDefinitionBaseFilter);
    }

    /**
     * Names (titles) of all rows' rules, in row order.
     */
    public List getRowValues() {
        List rows = new ArrayList();
        for (LabeledItem labeledItem : (List<LabeledItem>) getRows()) {
            // Entries follow getRows order, so index i here matches row i of the table.
            rows.add(labeledItem.getTitle());
        }
        return rows;

    }

    @Override
    public List getRows() {
        return ((ResultRowModel) getModel()).getRows();
    }
}
