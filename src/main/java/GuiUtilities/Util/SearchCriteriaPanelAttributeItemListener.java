/*
 * Reacts to changes of a row's attribute choice. The panel refreshes its selectable items for that
 * row on every item event, deselection included, but only a selection also fires a rows change and
 * refits the row's value field.
 */
package GuiUtilities.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class SearchCriteriaPanelAttributeItemListener implements ItemListener
{
    public final SearchCriteriaPanel panel;
    public final SearchCriteriaPanelExclusiveAttributeOperatorValue exclusiveValue;


    public SearchCriteriaPanelAttributeItemListener(final SearchCriteriaPanelExclusiveAttributeOperatorValue value, final SearchCriteriaPanel searchPanel)
    {
        exclusiveValue = value;
        panel = searchPanel;
    }

    public void itemStateChanged( ItemEvent evt )
    {
        panel.refreshSelectedItems(exclusiveValue);
        if ( evt.getStateChange() == ItemEvent.SELECTED )
        {
            panel.fireRowsChanged();
            exclusiveValue.updateValueField();
        }
    }
}
