/*
 * Combo box whose items are FilteredSeriesList values shown by their names. It keeps the current
 * look-and-feel renderer but replaces each cell's text and right padding.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class TextComboBox
extends RollOverComboBox {
    public TextComboBox() {
        super(new DefaultComboBoxModel());
        this.setRenderer(this.wrapRenderer(this.getRenderer()));
        this.setOpaque(true);
    }

    private ListCellRenderer wrapRenderer(final ListCellRenderer renderer) {
        return new ListCellRenderer(){

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The wrapped renderer must return a JLabel, and each non-null item must be a
                // FilteredSeriesList, or these casts throw ClassCastException.
                JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                FilteredSeriesList series = (FilteredSeriesList)value;
                // A null item, such as an empty selection, shows blank text instead of failing.
                label.setText(series == null ? "" : series.getName());
                Insets insets = label.getInsets();
                // Keeps the label's current top, left and bottom insets, sets the right inset to
                // 10 pixels, and replaces the label's border.
                label.setBorder(new EmptyBorder(insets.top, insets.left, insets.bottom, 10));
                return label;
            }
        };
    }

}
