/*
 * Exposes whether something is editable and which table cell editor it supplies.
 */
package MelvaVo;

import javax.swing.table.TableCellEditor;

public interface EditableCellSource {
    boolean isEditable();

    TableCellEditor getCellEditor();
}
