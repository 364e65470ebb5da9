/*
 * Shows one DataSourceComboBox with a gray connector line painted to its left. The panel passes
 * items, selection and item listeners straight through to the combo box, and updateFromContext
 * fills it from a table cell context's image set.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JPanel;

public class ConnectorComboPanel extends JPanel
{
	private static final int LINE_OFFSET = 20;
	private DataSourceComboBox comboBox = new DataSourceComboBox();

	public ConnectorComboPanel()
	{
		// The 22-pixel horizontal gap keeps the combo box clear of the connector line, which ends
		// at x = 20.
		setLayout(new FlowLayout(FlowLayout.LEFT, 22, 0));
		add(comboBox);
	}

	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		// Draws an L shape: down from the top at x = 10 to half the height, then right to
		// LINE_OFFSET. For a height of 30, the lines run (10,0)-(10,15) and (10,15)-(20,15).
		graphics.setColor(Color.GRAY);
		graphics.drawLine(10, 0, 10, getHeight() / 2);
		graphics.drawLine(10, getHeight() / 2, LINE_OFFSET, getHeight() / 2);
	}

	public void setItems(List items)
	{
		comboBox.setItems(items);
	}

	public void setSelectedItem(Object item)
	{
		comboBox.setSelectedItem(item);
	}

	public SearchRefiner getSelectedItem()
	{
		// The cast throws ClassCastException if the selected item is not a SearchRefiner; with no
		// selection it returns null.
		return (SearchRefiner)comboBox.getSelectedItem();
	}

	public void addSelectionListener(ItemListener listener)
	{
		comboBox.addItemListener(listener);
	}

	public void removeSelectionListener(ItemListener listener)
	{
		comboBox.removeItemListener(listener);
	}

	public void updateFromContext(TableCellRendererEditor context)
	{
		// The items become the image set's children and the selection becomes the model's current
		// series.
		setItems(context.getModel().getImageSet().getChildren());
		setSelectedItem(context.getModel().getSeries());
	}
}
