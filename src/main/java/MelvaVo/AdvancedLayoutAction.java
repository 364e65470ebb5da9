/*
 * Handles the ADVANCED-LAYOUT action command by asking the layout handler given at construction to
 * toggle advanced layout for the window the event came from; other commands do nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class AdvancedLayoutAction extends OsxAwareAction
{
    private AdvancedLayoutHandler layoutController;
    
    public AdvancedLayoutAction(AdvancedLayoutHandler controller)
    {
        layoutController = controller;
    }
    
    @Override
    public void executeAction(ActionEvent event)
    {
        String command = event.getActionCommand();
        if (command.equals("ADVANCED-LAYOUT"))
        {
            layoutController.toggleAdvancedLayout(EventSources.getWindowFrom(event));
        }
    }
}
