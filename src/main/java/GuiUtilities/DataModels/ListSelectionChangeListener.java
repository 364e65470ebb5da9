/*
 * Moves a list's selection to follow a property that holds the selected index.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;

public class ListSelectionChangeListener implements PropertyChangeListener {

    private final JList mList;

    public ListSelectionChangeListener(JList list) {
        mList = list;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be an Integer; a null value throws on unboxing.
        mList.setSelectedIndex((Integer) evt.getNewValue());
    }
}
