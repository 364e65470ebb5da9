/*
 * Wraps another table cell renderer and sets each cell's foreground by whether the enclosing
 * FrameContext grants readable access to that row's series.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Greys out unselected series rows that the enclosing frame does not support.
 */
public class SeriesCellRenderer implements TableCellRenderer
{
    private final TableCellRenderer delegate;

    public SeriesCellRenderer(TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        Component comp = delegate
           .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The row's data model is wrapped in a series header so access is checked per row; the
        // FrameContext is found as an ancestor of the table.
        DataModel model = SearchUtilities.getModelRowAt(table, row);
        SeriesHeader header = new DataModelSeriesHeader(model);

        FrameContext context = (FrameContext) GuiUtilities.getAncestorOfClass(table, FrameContext.class);
        if (isSelected) {
            // nothing to do, we're already selected
        } else if (!context.hasReadableAccess(header)) {
            comp.setForeground(ThemeUtils.getThemeColor("SupportedSeries.Foreground", Color.GRAY));
        } else {
            // Resetting to the table colour matters because renderer components are commonly
            // reused, so a grey set for one row would otherwise stay on the next.
            comp.setForeground(table.getForeground());
        }

        return comp;
    }
}
