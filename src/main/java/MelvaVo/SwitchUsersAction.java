/*
 * Handles the SWITCH-USERS command and ignores any other; once the user confirms closing the
 * workflow sessions in a dialog with localized logout texts, all sessions are closed and
 * full-screen mode is turned off.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class SwitchUsersAction extends OsxAwareAction
{
   @Override
   public void executeAction(final ActionEvent event) {
      if (!event.getActionCommand().equals("SWITCH-USERS")) {
         return;
      }
      if (!ConfirmationDialogs.confirmClosing(WorkflowService.getInstance().getSessions(), null, Messages.localize("SwitchUsersHandler.Logout.Dialog.Message"), Messages.localize("SwitchUsersHandler.Logout.Dialog.Title"), Messages.localize("SwitchUsersHandler.Logout.Dialog.ActionVerb"), true)) {
         return;
      }
      WorkflowService.getInstance().closeAllSessions();
      FullScreenController.setFullScreen(false);
   }
}
