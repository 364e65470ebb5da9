/*
 * Combo box whose items are replaced wholesale by setItems. Its renderer shows each
 * SelectableItem's label and copies that label into both the cell's and the combo box's tooltip.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class DataSourceComboBox extends JComboBox
{
	public void setItems(List filters)
	{
		// The Vector copy means later changes to the caller's list do not reach the combo box
		// model.
		super.setModel(new DefaultComboBoxModel(new Vector(filters)));
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// Set here rather than in a constructor so renderer and background are reapplied after
		// every look-and-feel change; the background is a fresh panel's background dimmed by 0.1.
		setRenderer(new DataSourceCellRenderer(this));
		setBackground(ThemeUtils.dimIntensity(new JPanel().getBackground(), 0.1F));
	}

	static class DataSourceCellRenderer extends JLabel
	implements ListCellRenderer
	{
		private JComboBox comboBox;

		public DataSourceCellRenderer(JComboBox comboBox)
		{
			this.comboBox = comboBox;
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Only SelectableItem values can be rendered; null renders as empty text, anything else throws.
			if (value instanceof SelectableItem)
				setText(((SelectableItem)value).getLabel());
			else if (value == null)
				setText("");
			else
				throw new IllegalArgumentException("Cannot render " + value + ", only accepts DataSourceFilter");
			setToolTipText(getText());
			// The combo box tooltip ends up holding the text of whichever cell was rendered last.
			this.comboBox.setToolTipText(getText());
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
	}
}
