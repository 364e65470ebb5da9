/*
 * Builds the labeled separator row shown between tables of a multi-table view. The label is fixed
 * at construction. Each getComponent call builds a new panel: preview-pane background, black line
 * border, and the label in bold at the top-left.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledTableSeparator implements MultiTableSeparator
{
	public final String label;

	public LabeledTableSeparator(String label)
	{
		this.label = label;
	}

	@Override
	public JComponent getComponent()
	{
		JPanel result = new JPanel(new GridBagLayout());
		result.setBackground(ColoredMetalTheme.getPreviewPaneBackgroundColor());
		// The empty inner border adds two pixels of padding on the left and right inside the black
		// line.
		result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(0, 2, 0, 2)));

		GridBagBuilder layoutBuilder = new GridBagBuilder().setLocation(0, 0).setSize(1, 1).setInsets(5, 2, 3, 0);

		JLabel labelComp = new JLabel();
		// The bold font is derived from the label's own default font, so its family and size stay
		// the same.
		labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
		labelComp.setText(label);
		result.add(labelComp, layoutBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(17, 1.0, 0).getConstraints());

		return result;
	}
}
