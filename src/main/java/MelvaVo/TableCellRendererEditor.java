/*
 * Table cell renderer and editor source for a DataSourceCellRenderer model. One
 * ConnectorComboPanel renderer and one FilterTableCellEditor are shared by every instance through
 * static fields. The renderer method therefore refreshes the shared panel from this instance
 * before returning it. refreshUi updates those shared components after a look-and-feel change.
 */
package MelvaVo;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererEditor implements EditableCellSource, TableCellRenderer, ImageSetSource {
    private static ConnectorComboPanel renderer = new ConnectorComboPanel();
    private static FilterTableCellEditor editor = new FilterTableCellEditor();
    private DataSourceCellRenderer model;

    public TableCellRendererEditor(DataSourceCellRenderer model) {
        this.model = model;
    }
    
    public DataSourceCellRenderer getModel() {
        return model;
    }

    @Override
    public TableCellEditor getCellEditor() {
        return editor;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
    
    /**
     * The table, value, selection, focus, row and column arguments are ignored; the panel shows
     * only state drawn from this instance.
     */
    @Override
    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        renderer.updateFromContext(this);
        return renderer;
    }

    @Override
    public SeriesLocator getImageSet() {
        return getModel().getImageSet();
    }
    
    public static void refreshUi() {
        javax.swing.SwingUtilities.updateComponentTreeUI(renderer);
        editor.refreshUi();
        DataSourceCellRenderer.updateRendererUi();
    }
}
