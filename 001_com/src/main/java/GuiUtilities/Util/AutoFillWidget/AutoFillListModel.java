package GuiUtilities.Util.AutoFillWidget;

import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

/**
 * The choices of an {@link AutoFillBox}: the items of a match list's first list, then those of
 * its second list.
 */
public class AutoFillListModel extends DefaultComboBoxModel
{
    /** Replaces the choices with those of the match list. */
    public void updateMatchList(MatchListInfo matchList)
    {
        removeAllElements();
        for (Iterator it = matchList.getFirstList().iterator(); it.hasNext();)
        {
            addElement(it.next());
        }
        for (Iterator it = matchList.getSecondList().iterator(); it.hasNext();)
        {
            addElement(it.next());
        }
    }

    /** @return True if a choice equals the text. */
    public boolean contains(String text)
    {
        return getIndexOf(text) >= 0;
    }
}
