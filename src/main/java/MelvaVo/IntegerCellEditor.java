/*
 * Forwards each TableCellEditor call, listener registration included, to the one editor given at
 * construction, so the value, the stop and cancel results and the events fired all come from that
 * editor, and this wrapper keeps no state of its own.
 */
package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * The table's editor for Integer cells, wrapped so a subclass can adjust the editing component;
 * everything else goes to the wrapped editor.
 */
public class IntegerCellEditor implements TableCellEditor {
    /**
     * Set once and never replaced; a null editor is not checked here, so the first forwarded call
     * would throw NullPointerException.
     */
    private final TableCellEditor editor;

    public IntegerCellEditor(TableCellEditor editor) {
        this.editor = editor;
    }

    /**
     * Returns the wrapped editor's component unchanged; a subclass that overrides this can adjust
     * that component before the table shows it.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getCellEditorValue() {
        return editor.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject event) {
        return editor.isCellEditable(event);
    }

    public boolean shouldSelectCell(EventObject event) {
        return editor.shouldSelectCell(event);
    }

    public boolean stopCellEditing() {
        return editor.stopCellEditing();
    }

    public void cancelCellEditing() {
        editor.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener listener) {
        editor.addCellEditorListener(listener);
    }

    public void removeCellEditorListener(CellEditorListener listener) {
        editor.removeCellEditorListener(listener);
    }
}
