package GuiUtilities.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Operator combo listener: only selections fire a rows change, and attribute exclusivity is
 * untouched.
 */
public class SearchCriteriaPanel$ExclusiveAttributeOperatorValue$2 implements ItemListener
{
    public final SearchCriteriaPanel panel;
    public final SearchCriteriaPanel$ExclusiveAttributeOperatorValue exclusiveValue;


    public SearchCriteriaPanel$ExclusiveAttributeOperatorValue$2(final SearchCriteriaPanel$ExclusiveAttributeOperatorValue value, final SearchCriteriaPanel searchPanel)
    {
        exclusiveValue = value;
        panel = searchPanel;
    }

    public void itemStateChanged( ItemEvent evt ) {
        if ( evt.getStateChange() == ItemEvent.SELECTED ){
            panel.fireRowsChanged();
        }
    }
}
