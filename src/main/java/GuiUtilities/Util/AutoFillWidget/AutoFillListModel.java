package GuiUtilities.Util.AutoFillWidget;

import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

/**
 * The choices of an {@link AutoFillBox}: the items of a match list's first list, then those of
 * its second list.
 */
public class AutoFillListModel extends DefaultComboBoxModel
{
    /** True while the choices are replaced, which tells no listener. */
    private boolean mUpdating;

    /**
     * Replaces the choices with those of the match list without an event: the box's editor would
     * take the changed selection as typed text and match again. The box shows the new choices as
     * it selects among them.
     */
    public void updateMatchList(MatchListInfo matchList)
    {
        mUpdating = true;
        // removeAllElements clears the selection and the first addElement selects the first
        // choice, so after an update the first choice is selected without any event.
        removeAllElements();
        for (Iterator it = matchList.getFirstList().iterator(); it.hasNext();)
        {
            addElement(it.next());
        }
        for (Iterator it = matchList.getSecondList().iterator(); it.hasNext();)
        {
            addElement(it.next());
        }
        mUpdating = false;
    }

    /** @return True if a choice equals the text. */
    public boolean contains(String text)
    {
        // getIndexOf uses equals, so the text matches only a choice equal to that String, case
        // included.
        return getIndexOf(text) >= 0;
    }

    @Override
    protected void fireContentsChanged(Object source, int index0, int index1)
    {
        // Events are dropped only while mUpdating is set; selection changes at other times still
        // reach the listeners.
        if (!mUpdating)
        {
            super.fireContentsChanged(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1)
    {
        if (!mUpdating)
        {
            super.fireIntervalAdded(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1)
    {
        if (!mUpdating)
        {
            super.fireIntervalRemoved(source, index0, index1);
        }
    }
}
