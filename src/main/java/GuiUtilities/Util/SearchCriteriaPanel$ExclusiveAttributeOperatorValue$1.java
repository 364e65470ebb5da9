package GuiUtilities.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Attribute combo listener: deselect and select events both trigger the exclusivity pass, but only
 * a selection notifies listeners and rebuilds the value field.
 */
public class SearchCriteriaPanel$ExclusiveAttributeOperatorValue$1 implements ItemListener
{
    public final SearchCriteriaPanel panel;
    public final SearchCriteriaPanel$ExclusiveAttributeOperatorValue exclusiveValue;


    public SearchCriteriaPanel$ExclusiveAttributeOperatorValue$1(final SearchCriteriaPanel$ExclusiveAttributeOperatorValue value, final SearchCriteriaPanel searchPanel)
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
