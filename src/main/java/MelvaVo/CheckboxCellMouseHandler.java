/*
 * Mouse listener for a DataSourceTable that turns a left press on a checkbox cell into a toggle of
 * the table's selection for that cell's image set.
 */
package MelvaVo;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class CheckboxCellMouseHandler extends MouseAdapter
{
	public void mousePressed(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
		{
			onLeftClick(e);
		}
		else if (SwingUtilities.isRightMouseButton(e))
		{
			onRightClick(e);
		}
	}

	private void onRightClick(MouseEvent e)
	{
	}

	private void onLeftClick(MouseEvent e)
	{
		// The event source must be a DataSourceTable, or this cast throws ClassCastException.
		DataSourceTable table = (DataSourceTable)e.getSource();
		Point currentPoint = e.getPoint();
		int r = table.rowAtPoint(currentPoint);
		int c = table.columnAtPoint(currentPoint);
		// Only cells whose value is a DataSourceCellRenderer react; the new state is the inverse
		// of the renderer's current one, passed with its image set.
		if (table.getValueAt(r, c) instanceof DataSourceCellRenderer)
		{
			DataSourceCellRenderer checkboxComponent = (DataSourceCellRenderer)table
				.getValueAt(r, c);
			table.setSelected(!checkboxComponent.isSelected(), checkboxComponent.getImageSet());
		}
	}


}
