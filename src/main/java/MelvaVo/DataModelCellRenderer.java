/*
 * Renders a table cell as a centred status icon with a tooltip. Both are derived from the row's
 * DataModel record, not from the cell value.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DataModelCellRenderer extends DefaultTableCellRenderer
{
	private final DataSourceRegistry dataModelSource;
	private final QueryContext iconProvider;
	private final boolean showTooltip;

	public DataModelCellRenderer(DataSourceRegistry source, QueryContext iconStyle, boolean activateTooltip)
	{
		this.dataModelSource = source;
		this.iconProvider = iconStyle;
		this.showTooltip = activateTooltip;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// 0 is SwingConstants.CENTER.
		setHorizontalAlignment(0);
		DataModel record = SearchUtilities.getModelRowAt(table, row);
		// The icon name and label come from the row record, the data-source registry and query
		// context; the label becomes the tooltip when showTooltip allows.
		TransferStatus tooltip = SearchUtilities.computeModelState(this.dataModelSource, this.iconProvider, record, this.showTooltip);
		setIcon(IconLoader.getIcon(tooltip.getIconName()));
		setToolTipText(tooltip.getLabel());
		return this;
	}

	@Override
	public void setValue(Object value)
	{
		// Blanks the text for every value so the cell shows only the icon.
		super.setValue("");
	}
}
