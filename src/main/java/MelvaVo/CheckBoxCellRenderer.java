/*
 * Renders a boolean table cell as a centered check box whose colors follow the table's selection
 * state. One check box is reused and reconfigured for every cell painted.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

//class for rendering a check box in the table cell
public class CheckBoxCellRenderer implements TableCellRenderer {
	private final JCheckBox cb = new JCheckBox();

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The cast unboxes the value, so a null or non-Boolean cell value throws instead of
		// rendering.
		cb.setSelected((boolean) value);
		cb.setHorizontalAlignment(JCheckBox.CENTER);
		applySelectionColors(cb, isSelected, table);
		return cb;
	}

	private void applySelectionColors(JCheckBox cb, boolean isSelected, JTable table) {
		if (isSelected) {
			cb.setForeground(table.getSelectionForeground());
			cb.setBackground(table.getSelectionBackground());
		} else {
			cb.setForeground(table.getForeground());
			cb.setBackground(table.getBackground());
		}
	}
}
