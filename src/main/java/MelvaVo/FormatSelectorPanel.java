/*
 * Shows a labelled drop-down of the constants of one enum class on a single GridBag row, and lets
 * callers enable it and read or set the chosen constant.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormatSelectorPanel {
    private final JComboBox formatCombo;

    public FormatSelectorPanel(final Class formatClass) {
        // The items are the class's constants in declaration order, so the class passed must be an
        // enum type for getSelectedFormat's cast to hold.
        formatCombo = new JComboBox(formatClass.getEnumConstants());
    }

    public JComponent createPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder()
        .setAnchor(GridBagConstraints.WEST)
        .setFill(GridBagConstraints.NONE, 0.1, 0);
        int column = 0;
        panel.add(new JLabel("Format : "), builder.setLocation(column++, 0).setInsets(2,2,2,2).getConstraints());
        // The builder is shared, so this fill change reaches only the combo: the label was added
        // with fill NONE, and only the combo stretches.
        panel.add(formatCombo, builder.setLocation(column++, 0).setInsets(2,2,2,2).setFill(GridBagConstraints.HORIZONTAL, 0.1, 0).getConstraints());
        return panel;
    }
    
    public void setFormatEnabled(final boolean enabled) {
    	formatCombo.setEnabled(enabled);
    }

    public Enum getSelectedFormat() {
        return (Enum) formatCombo.getSelectedItem();
    }

    public void setSelectedFormat(Enum format) {
        formatCombo.setSelectedItem(format);
    }
}
