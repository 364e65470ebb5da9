/*
 * Table cell renderer that shows a roster presence as its PresenceStatus label and icon instead of
 * the value's default text.
 */
package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RosterPresenceRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{
		// The superclass call applies the selection and focus colours and border first. The text
		// and icon set after it replace the default text. The cell value must be a RosterPresence.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		final PresenceStatus status = PresenceStatus.forPresence((RosterPresence) value);
		setText(status.getLabel());
		setIcon(status.getIcon());

		return this;
	}
}
