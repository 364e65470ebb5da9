/*
 * Tells the search criteria panel that its rows changed when a row's operator is selected. Only
 * SELECTED events count, so a switch that also deselects the old operator fires the change once.
 */
package GuiUtilities.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class SearchCriteriaPanelOperatorItemListener implements ItemListener
{
    public final SearchCriteriaPanel panel;
    public final SearchCriteriaPanelExclusiveAttributeOperatorValue exclusiveValue;


    public SearchCriteriaPanelOperatorItemListener(final SearchCriteriaPanelExclusiveAttributeOperatorValue value, final SearchCriteriaPanel searchPanel)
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
