/*
 * Edits a table cell by showing one shared ConnectorComboPanel. The panel is filled with the
 * children of the cell model's image set and preselected on the model's current series.
 * getTableCellEditorComponent must run first, because it records the element that later commits
 * write to. Each selection event, and each stopCellEditing call, copies the panel's selected item
 * into that element's model.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class FilterTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private ConnectorComboPanel editorPanel = new ConnectorComboPanel();

    /**
     * Element being edited; it is null until the first edit, and commits do nothing while it is
     * null.
     */
    private TableCellRendererEditor currentElement;

    public FilterTableCellEditor() {
        editorPanel.addSelectionListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Only the SELECTED event of a selection change commits, so the DESELECTED event
                // for the old item writes nothing.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    commitValue();
                }
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value,
            final boolean isSelected, final int row, final int column) {
        if (value instanceof TableCellRendererEditor) {
            currentElement = (TableCellRendererEditor) value;
            editorPanel.setItems(currentElement.getModel().getImageSet().getChildren());
            editorPanel.setSelectedItem(currentElement.getModel().getSeries());
            return editorPanel;
        }

        // Any other value type, null included, fails here instead of producing an editor.
        throw new IllegalArgumentException("Only accepts FilterTableElement, received " + value);
    }

    @Override
    public boolean stopCellEditing() {
        // Commits before notifying listeners, so they see the model already updated, and always
        // reports that editing stopped.
        commitValue();
        super.stopCellEditing();
        return true;
    }

    private void commitValue() {
        if (currentElement != null) {
            currentElement.getModel().setSeries(editorPanel.getSelectedItem());
        }
    }

    @Override
    public Object getCellEditorValue() {
        return editorPanel.getSelectedItem();
    }

    /**
     * Reapplies the current look and feel to the shared panel and its children.
     */
    public void refreshUi() {
        SwingUtilities.updateComponentTreeUI(editorPanel);
    }
}
