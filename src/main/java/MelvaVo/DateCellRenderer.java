package MelvaVo;

import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
    public final QueueManagerWindow queueWindow;

    DateCellRenderer(QueueManagerWindow queueWindow) {
        super();
        this.queueWindow = queueWindow;
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast assumes the column holds Date values or null; QueueManagerWindow registers this
        // renderer for the Date column class.
        Date dateValue = (Date)value;
        String displayValue = dateValue != null ?
            DicomTagFormatterUtilities.formatDate(dateValue, false) : "-";
        super.getTableCellRendererComponent(
            table, displayValue, isSelected, hasFocus, row, column);
        // Returns itself because the superclass call already set this label's text, colours and
        // focus border.
        return this;
    }
}
