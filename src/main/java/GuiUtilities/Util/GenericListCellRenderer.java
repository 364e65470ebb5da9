/*
 * Lets list items render themselves: a value that implements ListCellRenderer supplies its own
 * cell component.
 */
package GuiUtilities.Util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class GenericListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof ListCellRenderer) {
            // The value is passed to itself as the value argument.
            return ((ListCellRenderer) value).getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
        }
        // Other values get this renderer back as is, since the superclass method is never called
        // to set its text or colours.
        return this;
    }
}
