/*
 * Opens a new full-screen session, passing true, when the action command is NEW-SESSION; any other
 * command returns without effect.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class NewSessionAction extends OsxAwareAction
{
    @Override
    public void executeAction(ActionEvent event)
    {
        String command = event.getActionCommand();
        if (!command.equals("NEW-SESSION"))
        {
            return;
        }
        FullScreenController.openNewSession(true);
    }
}
