/*
 * Wraps another TableCellEditor and forwards each call to it with the same arguments, returning
 * its result unchanged. Listeners are added to and removed from the wrapped editor, so only that
 * editor fires editing events. A subclass can override single methods and keep the rest of the
 * wrapped behaviour.
 */
package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class DelegatingCellEditor implements TableCellEditor {
  /**
   * Must not be null: every method calls it without a check.
   */
  private final TableCellEditor delegate;

  public DelegatingCellEditor(final TableCellEditor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void cancelCellEditing() {
    this.delegate.cancelCellEditing();
  }

  @Override
  public boolean stopCellEditing() {
    return this.delegate.stopCellEditing();
  }

  @Override
  public Object getCellEditorValue() {
    return this.delegate.getCellEditorValue();
  }

  @Override
  public boolean isCellEditable(final EventObject eo) {
    return this.delegate.isCellEditable(eo);
  }

  @Override
  public boolean shouldSelectCell(final EventObject anEvent) {
    return this.delegate.shouldSelectCell(anEvent);
  }

  @Override
  public void addCellEditorListener(final CellEditorListener l) {
    this.delegate.addCellEditorListener(l);
  }

  @Override
  public void removeCellEditorListener(final CellEditorListener l) {
    this.delegate.removeCellEditorListener(l);
  }

  @Override
  public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
    return this.delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
  }
}
