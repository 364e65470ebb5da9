package GuiUtilities.Util.AutoFillWidget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The choices of an {@link AutoFillBox}: the items of a match list's first list, then those of
 * its second list.
 */
public class AutoFillListModel extends AbstractListModel implements ComboBoxModel
{
    private final List choices = new ArrayList();
    private Object selectedItem;

    /**
     * Replaces the choices with those of the match list, telling no listener: the combo box sets
     * its editor to the selected item on every change of its model, over the text being typed. The
     * box then sets its selection (displayMatches), which tells the listeners.
     */
    public void updateMatchList(MatchListInfo matchList)
    {
        choices.clear();
        choices.addAll(matchList.getFirstList());
        choices.addAll(matchList.getSecondList());
    }

    /** @return True if a choice equals the text. */
    public boolean contains(String text)
    {
        return choices.contains(text);
    }

    public int getSize()
    {
        return choices.size();
    }

    /** The choice at the index, or null for an index out of range (as the box asks for its last selection's). */
    public Object getElementAt(int index)
    {
        return index >= 0 && index < choices.size() ? choices.get(index) : null;
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }

    /** Selects the item; the listeners are told also when it was selected already, as the choices may have changed. */
    public void setSelectedItem(Object item)
    {
        selectedItem = item;
        fireContentsChanged(this, -1, -1);
    }
}
