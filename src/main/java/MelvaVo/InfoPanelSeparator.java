/*
 * Draws a header row for one section of a multi-table: a small square icon in the label's color,
 * followed by the label's text. Both sit on row 0 of a grid-bag panel, anchored to the north-west.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoPanelSeparator implements MultiTableSeparator {

    private final JPanel panel;

    public InfoPanelSeparator(SectionLabel labelInfo) {
        panel = new JPanel(new GridBagLayout());

        GridBagBuilder gcBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

        // The column counter places the icon at column 0 and the text at column 1.
        int column = 0;
        panel.add(new JLabel(new ColorSquareIcon(labelInfo.getColor(), 8)),
                gcBuilder.setLocation(column++, 0).setInsets(9, 3, 3, 3).getConstraints());
        panel.add(new JLabel(labelInfo.getText()), gcBuilder.setLocation(column++, 0).setInsets(5, 5, 5, 5).getConstraints());
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

}
