/*
 * Table cell renderer that draws a RankedValue as a progress bar, or as plain text through a
 * default renderer when the value is marked invalid. One bar instance is reconfigured for every
 * cell and used only to paint, so its validate, revalidate, repaint and property-change methods
 * are no-ops.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

    private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
        // Every value in the column must be a RankedValue; a null value throws at ranked.valid.
        RankedValue ranked = (RankedValue) value;
        if (!ranked.valid) {
            return defaultRenderer.getTableCellRendererComponent(
                        table, ranked.label, isSelected, hasFocus, row, column);
        }
        setBorder(new EmptyBorder(1, 5, 1, 5));
        setOrientation(SwingConstants.HORIZONTAL);
        setMinimum(0);
        setMaximum(Integer.MAX_VALUE);
        // A negative value shows an indeterminate bar.
        setIndeterminate(ranked.value < 0.0);
        // Scales the fraction onto 0..Integer.MAX_VALUE, so 0.5 gives 1073741823. Values above 1.0
        // saturate at Integer.MAX_VALUE in the int cast.
        setValue((int) (ranked.value * Integer.MAX_VALUE));
        setString(ranked.label);
        // Text is painted only when the label is not blank.
        setStringPainted(!StringCheck.isStringBlank(ranked.label));
        return this;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void validate() {
    }

    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    @Override
    public void repaint(Rectangle r) {
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }
}
