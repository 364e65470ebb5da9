/*
 * A table of study-matching rules with multi-row selection, built on GenericTable with a
 * ResultRowTableModel and the StudyMatchColumns set. It tracks which rule-type columns are shown:
 * each show method sets the visibility of the study description, USD and procedure code columns
 * and records the matching MatchingRuleType for getMatchingRuleType. The row selection helpers
 * take model indices, convert them to view indices and ignore rows that are negative or not
 * present in the view. A customFilter flag is only stored and returned here.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.viewer.studyclassifiermatchingrules.MatchingRuleType;

import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;

public class ProtocolExplorerTable extends GenericTable {
    private static final String TABLE_NAME = "Protocol Explorer Table";

    private boolean customFilter;
    /**
     * Starts as ALL without touching column visibility. It changes only through the show methods.
     */
    private MatchingRuleType matchingRuleType = MatchingRuleType.ALL;

    public ProtocolExplorerTable(StudyTableStructure studyTableStructure, PreferenceNodeInterface columnLayoutPreference) {
        super(new ResultRowTableModel(studyTableStructure), studyTableStructure, columnLayoutPreference, TABLE_NAME, StudyMatchColumns.class);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // matchingRuleColumn is the only one of these four that none of the show methods hides.
        return CollectionUtilities.finalSet(new GenericTableColumn[]{StudyMatchColumns.matchingRuleColumn, StudyMatchColumns.studyDescriptionColumn,
                StudyMatchColumns.procedureCodeColumn, StudyMatchColumns.usdColumn});
    }

    public LabeledItem getSelectedEntry() {
        // Returns the first selected item, or null when nothing is selected. With several rows
        // selected, the others are ignored.
        List selectedItems = this.getSelectedItems();
        if (selectedItems.isEmpty()) {
            return null;
        }
        return (LabeledItem) selectedItems.get(0);
    }

    /**
     * row is a model index. It replaces the current selection and scrolls column 0 of that row
     * into view.
     */
    public void selectRow(int row) {
        if (row < 0) {
            return;
        }
        int viewRow = this.convertRowIndexToView(row);
        // convertRowIndexToView gives -1 when sorting or filtering has removed the row from the
        // view.
        if (viewRow < 0) {
            return;
        }
        this.setRowSelectionInterval(viewRow, viewRow);
        this.scrollCellToVisible(viewRow, 0);
    }

    /**
     * Same checks as selectRow, but it extends the current selection, which the
     * MULTIPLE_INTERVAL_SELECTION mode set in the constructor allows.
     */
    public void addRowToSelection(int row) {
        if (row < 0) {
            return;
        }
        int viewRow = this.convertRowIndexToView(row);
        if (viewRow < 0) {
            return;
        }
        this.addRowSelectionInterval(viewRow, viewRow);
        this.scrollCellToVisible(viewRow, 0);
    }

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    public void setCustomFilter(boolean customFilter) {
        this.customFilter = customFilter;
    }

    public boolean isCustomFilter() {
        return this.customFilter;
    }

    /**
     * Shows only the USD column of the three rule-type columns.
     */
    public void showUsdColumns() {
        this.getColumnExt(StudyMatchColumns.studyDescriptionColumn).setVisible(false);
        this.getColumnExt(StudyMatchColumns.usdColumn).setVisible(true);
        this.getColumnExt(StudyMatchColumns.procedureCodeColumn).setVisible(false);
        this.matchingRuleType = MatchingRuleType.USD;
    }

    public void showProcedureCodeColumns() {
        this.getColumnExt(StudyMatchColumns.studyDescriptionColumn).setVisible(false);
        this.getColumnExt(StudyMatchColumns.usdColumn).setVisible(false);
        this.getColumnExt(StudyMatchColumns.procedureCodeColumn).setVisible(true);
        this.matchingRuleType = MatchingRuleType.PROCEDURE_CODE;
    }

    public void showStudyDescriptionColumns() {
        this.getColumnExt(StudyMatchColumns.studyDescriptionColumn).setVisible(true);
        this.getColumnExt(StudyMatchColumns.usdColumn).setVisible(false);
        this.getColumnExt(StudyMatchColumns.procedureCodeColumn).setVisible(false);
        this.matchingRuleType = MatchingRuleType.STUDY_DESCRIPTION;
    }

    /**
     * Shows all three rule-type columns and restores the initial ALL type.
     */
    public void showAllColumns() {
        this.getColumnExt(StudyMatchColumns.studyDescriptionColumn).setVisible(true);
        this.getColumnExt(StudyMatchColumns.usdColumn).setVisible(true);
        this.getColumnExt(StudyMatchColumns.procedureCodeColumn).setVisible(true);
        this.matchingRuleType = MatchingRuleType.ALL;
    }

    public MatchingRuleType getMatchingRuleType() {
        return this.matchingRuleType;
    }
}
