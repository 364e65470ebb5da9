/*
 * Swing table renderer that shows a Boolean in column 0 as a centred 16x16 lock icon, present for
 * true and blank for false. Every other cell is rendered as a left-aligned plain value.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LockIconCellRenderer extends DefaultTableCellRenderer {
    private static final ImageIcon lockIcon=IconLoader.getScaledIcon("lock24.png", 16, 16);

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean
            isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // The focus border is never drawn, so a focused cell looks the same as an unfocused one.
        setBorder(noFocusBorder);
        
        if (column == 0 && value instanceof Boolean ) {
            showLockState((Boolean) value, lockIcon);
        } else {
            showValue(value);
        }
        return this;
    }

    private void showValue( Object value) {
        this.setHorizontalAlignment(SwingConstants.LEFT);
        // The one renderer component is reused for every cell, so the icon and alignment a lock
        // cell set must be cleared again here.
        this.setIcon(null);
        this.setValue(value);
    }

    private void showLockState( Boolean lockState, ImageIcon icon) {
        this.setHorizontalAlignment(SwingConstants.CENTER);
        // Clearing the value keeps any text from appearing beside the lock icon.
        this.setValue(null);
        if (lockState) {
            this.setIcon(icon);
        }
        else {
            this.setIcon(null);
        }
    }
}
